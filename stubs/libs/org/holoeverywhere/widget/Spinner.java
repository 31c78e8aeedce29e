/*
 * Stand-in for HoloEverywhere's Spinner: the platform Spinner, which also takes a holo
 * AdapterView.OnItemSelectedListener and hands itself to it as the parent, with the selected
 * item's view (a child of the spinner) even where the platform gives none; before the first
 * layout there is none, and the call the layout makes hands it on.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {

	public Spinner(Context context) {
		super(context);
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				if (view == null)
					view = getSelectedView();
				if (view != null)
					listener.onItemSelected(Spinner.this, view, position, id);
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
				listener.onNothingSelected(Spinner.this);
			}
		});
	}
}
