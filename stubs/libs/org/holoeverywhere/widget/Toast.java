/*
 * Stand-in for HoloEverywhere's Toast: a platform text toast.
 */
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
