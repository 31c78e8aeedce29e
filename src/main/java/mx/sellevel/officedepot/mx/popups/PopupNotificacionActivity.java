/*
 * Shows a push notification text in a title-less popup and lets the user either open HomeActivity
 * or just close the popup. The text comes from the "push_message" intent extra.
 */
package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import mx.sellevel.officedepot.mx.HomeActivity;
import mx.sellevel.officedepot.mx.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

@SuppressLint("ShowToast")
public class PopupNotificacionActivity extends Activity{
	
	public static final String TAG = "PopupNotificacionActivity";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        /** Contenido **/
        setContentView(R.layout.popup_notificacion);
        // With no extras or no "push_message" string the popup opens with an empty message instead
        // of failing.
        String push_message = "";
        Bundle parametros = this.getIntent().getExtras();
        if(parametros != null){
        	if(parametros.getString("push_message")!=null){
        		push_message = parametros.getString("push_message");
        	}
        }
        TextView txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg.setText(push_message);
        /** Botones **/
        Button button_abrir = (Button) findViewById(R.id.button_abrir);
        button_abrir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abrir();
			}
		});
        Button button_cerrar = (Button) findViewById(R.id.button_cerrar);
        button_cerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cerrar();
			}
		});
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
	
	private void abrir(){
		/** Abrir actividad home **/
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes whatever sits above an existing HomeActivity in the task; finish()
		// also closes this popup when there is none.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        /** Cerrar esta ventana **/
        finish();
	}
	
	private void cerrar(){
		finish();
	}
}
