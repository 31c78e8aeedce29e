/*
 * Stand-in for HoloEverywhere's AlertDialog: the platform AlertDialog, with a Builder whose
 * create() gives this class. A list of items (setItems, setSingleChoiceItems) is shown in a
 * ListView inside the dialog; a tap hands its position to the listener.
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private boolean cancelable = true;
		private CharSequence positive_text;
		private DialogInterface.OnClickListener positive_listener;
		private CharSequence negative_text;
		private DialogInterface.OnClickListener negative_listener;
		private ListAdapter items_adapter;
		private int checked_item = -1;
		private boolean single_choice;
		private DialogInterface.OnClickListener items_listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positive_text = text;
			positive_listener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negative_text = text;
			negative_listener = listener;
			return this;
		}

		/**
		 * As on the platform, a tap on an item also closes the dialog.
		 */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			items_adapter = new android.widget.ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items);
			single_choice = false;
			items_listener = listener;
			return this;
		}

		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
			items_adapter = adapter;
			checked_item = checkedItem;
			single_choice = true;
			items_listener = listener;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			dialog.setCancelable(cancelable);
			if (positive_text != null) {
				dialog.setButton(BUTTON_POSITIVE, positive_text, positive_listener);
			}
			if (negative_text != null) {
				dialog.setButton(BUTTON_NEGATIVE, negative_text, negative_listener);
			}
			// When a message and items are both set, this stub shows the list below the message as
			// a custom view, while the platform AlertDialog shows only the message and drops the
			// list.
			if (items_adapter != null) {
				ListView listView = new ListView(context);
				listView.setAdapter(items_adapter);
				if (single_choice) {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					if (checked_item >= 0) {
						listView.setItemChecked(checked_item, true);
					}
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (items_listener != null) {
							items_listener.onClick(dialog, position);
						}
						if (!single_choice) {
							dialog.dismiss();
						}
					}
				});
				dialog.setView(listView);
			}
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
