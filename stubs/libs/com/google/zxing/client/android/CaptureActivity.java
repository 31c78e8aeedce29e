/*
 * Stand-in for zxing's CaptureActivity, the camera barcode scanner. There is no camera here: the
 * code is typed in place of the camera picture (field android.R.id.edit, button android.R.id.button1
 * "Aceptar"). Aceptar returns OnActivityResultCodes.SCAN_RESULT with the code in the extra
 * "SCAN_RESULT"; leaving the screen any other way returns SCAN_CLOSED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;

public class CaptureActivity extends Activity {

	private EditText editText_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(OnActivityResultCodes.SCAN_CLOSED);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		editText_code = new EditText(this);
		editText_code.setId(android.R.id.edit);
		editText_code.setHint("Código de barras");
		editText_code.setSingleLine(true);
		layout.addView(editText_code);

		Button button_aceptar = new Button(this);
		button_aceptar.setId(android.R.id.button1);
		button_aceptar.setText("Aceptar");
		button_aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aceptar();
			}
		});
		layout.addView(button_aceptar);

		setContentView(layout);
	}

	/**
	 * A scanner reads no empty code: with the field empty the screen stays.
	 */
	private void aceptar() {
		String code = editText_code.getText().toString().trim();
		if (code.length() > 0) {
			Intent data = new Intent();
			// Only the SCAN_RESULT extra is set, while zxing's scanner also returns the barcode
			// format in SCAN_RESULT_FORMAT.
			data.putExtra("SCAN_RESULT", code);
			setResult(OnActivityResultCodes.SCAN_RESULT, data);
			finish();
		}
	}
}
