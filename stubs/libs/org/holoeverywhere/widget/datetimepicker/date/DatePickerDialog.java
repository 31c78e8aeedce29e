/*
 * Stand-in for HoloEverywhere's DatePickerDialog: it shows the platform date picker dialog and
 * hands the chosen date (month from 0) to its OnDateSetListener.
 */
package org.holoeverywhere.widget.datetimepicker.date;

import android.app.Activity;
import android.widget.DatePicker;

public class DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private int year;
	private int month;
	private int day;
	private CharSequence title;
	private boolean cancelable = true;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = monthOfYear;
		dialog.day = dayOfMonth;
		return dialog;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * HoloEverywhere's dialog is a DialogFragment shown through a FragmentManager; here a platform
	 * dialog is shown straight from the activity.
	 */
	public void show(Activity activity) {
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (listener != null) {
					listener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
				}
			}
		}, year, month, day);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
