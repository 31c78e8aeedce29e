/*
 * Stand-in for HoloEverywhere's AdapterView: the type of the views whose listeners the app gives
 * as AdapterView.OnItemClickListener and AdapterView.OnItemSelectedListener with a holo
 * AdapterView parent. The views (Spinner here, the carousel list) are platform adapter views
 * that also carry this type and hand themselves to these listeners.
 */
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * An interface holding only the listener types here, while HoloEverywhere's AdapterView is an
 * abstract view class.
 */
public interface AdapterView<T extends Adapter> {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
