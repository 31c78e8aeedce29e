/*
 * Stand-in for the devsmart horizontal list view of the promotions carousel: an adapter view that
 * lays its items side by side, each as wide and high as the view, and shows the one at the scroll
 * offset. scrollTo(x) moves there with an animation (mScroller), scrollTo_withOutAnimation(x) at
 * once. A tap goes to the OnItemClickListener; a horizontal swipe goes to
 * listener.carruselListener_sweep, which moves one item.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Scroller;

import mx.sellevel.officedepot.mx.listeners.CarruselListener;

public class CarruselHorizontalListView extends android.widget.AdapterView<ListAdapter>
		implements org.holoeverywhere.widget.AdapterView<ListAdapter> {

	public CarruselListener listener;
	public Scroller mScroller;

	private ListAdapter mAdapter;
	private org.holoeverywhere.widget.AdapterView.OnItemClickListener mOnItemClicked;
	private GestureDetector mGesture;
	private boolean mDataChanged;
	private boolean mSwept;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				CarruselHorizontalListView.super.scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	public CarruselHorizontalListView(Context context) {
		this(context, null);
	}

	public CarruselHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		scrollTo_withOutAnimation(0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		scrollTo_withOutAnimation(position * getWidth());
	}

	public void setOnItemClickListener(org.holoeverywhere.widget.AdapterView.OnItemClickListener l) {
		mOnItemClicked = l;
	}

	public void scrollTo(int x) {
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	public void scrollTo_withOutAnimation(int x) {
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		super.scrollTo(x, 0);
	}

	/**
	 * Item i sits at x = i * width; the scroll offset picks the one on screen.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			int count = (mAdapter == null) ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// Every item is built at once, with no view passed in to reuse, while devsmart's
				// HorizontalListView adds only the items on screen and recycles the ones scrolled
				// off.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(i * width, 0, (i + 1) * width, height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	/**
	 * The fragment reads SWEEP_LEFT (1) as "show the previous item": a finger moving right.
	 */
	private void sweep(boolean to_right) {
		if (!mSwept && listener != null) {
			mSwept = true;
			listener.carruselListener_sweep(to_right ? CarruselListener.SWEEP_LEFT : CarruselListener.SWEEP_RIGHT);
		}
	}

	private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mSwept = false;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (getWidth() > 0) {
				int position = (int) ((e.getX() + getScrollX()) / getWidth());
				if (mOnItemClicked != null && position >= 0 && position < getChildCount()) {
					mOnItemClicked.onItemClick(CarruselHorizontalListView.this, getChildAt(position), position, mAdapter.getItemId(position));
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				sweep(velocityX > 0);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e1 != null) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > getWidth() / 3 && Math.abs(dx) > Math.abs(dy)) {
					sweep(dx > 0);
				}
			}
			return true;
		}
	};
}
