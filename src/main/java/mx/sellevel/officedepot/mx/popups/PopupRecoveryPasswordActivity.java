/*
 * Asks the server to email a forgotten password. recovery checks the network and the email field,
 * request_recovery sends the SOAP call, and OpSoapRequestInterface passes the reply to
 * process_result_recovery after the progress dialog was shown. A reply judged successful closes
 * the popup with a confirmation toast. Any other outcome keeps the popup open and shows error_msg
 * as a toast, so the address can be corrected and resent. soap_request, progress_dialog and
 * error_msg are shared by the request, the cancel handler and the callback.
 */
package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class PopupRecoveryPasswordActivity extends Activity{
	
	public static final String TAG = "PopupRecoveryPasswordActivity";
	
	private EditText editText_email;
	private String email;
	
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;
	/**
	 * Text shown by show_error. request_recovery resets it to the connection error, which remains
	 * when the request fails before any reply is parsed.
	 */
	private String error_msg="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        /** Contenido **/
        setContentView(R.layout.popup_recovery_passwd);
        editText_email = (EditText) findViewById(R.id.editText_email);
        // Done only hides the keyboard and consumes the action; it does not start the recovery.
        editText_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		if (actionId==EditorInfo.IME_ACTION_DONE){
        			cerrar_teclado();
        			return true;
        		}
        		return false;
        	}
        });
        /** Botones **/
        Button button_aceptar = (Button) findViewById(R.id.button_aceptar);
        button_aceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recovery();
			}
		});
        Button button_cancelar = (Button) findViewById(R.id.button_cancelar);
        button_cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelar();
			}
		});
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Mensaje de error inicial
        error_msg = getString(R.string.error_conexion);
    }
	
	private void recovery(){
		cerrar_teclado();
		
		// With no connection nothing is validated, so a red mark from an earlier attempt stays
		// until the next connected try.
		if(NetworkState.verificar_conexion(this)==true){
			
			// Restaurar color campos
			editText_email.setBackgroundResource(R.drawable.edit_text_holo_light);
			// Checar campos llenos
			if(editText_email.getText().toString().trim().length()>0){
				// Procesar recuperacion
				email = editText_email.getText().toString().trim();
				request_recovery();
			}
			else{
				// Reached only when the single field is empty or all spaces, so that field is
				// always turned red here.
				if(editText_email.getText().toString().trim().length()<=0){
					editText_email.setBackgroundResource(R.color.red_error);
				}
				Toast toast = Toast.makeText(this, getString(R.string.error_completar_sus_datos),
						Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);
			}
		}
		else{
			Toast toast = Toast.makeText(this, getString(R.string.error_sin_conexion),
					Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	private void cancelar(){
		finish();
	}
	
	private void cerrar_teclado(){
		// Esconder foco
		LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
		esconder_focus.requestFocus();
		// Cerrar teclado
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText_email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void request_recovery(){
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		/** Web Service **/
		String web_service = "WSLogin";
		String soap_method = "recoverUserPassword";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		// The user parameter is always sent as an empty string, next to the trimmed address.
		soap_params.add(new Parametro("user",""));
		soap_params.add(new Parametro("email", email));
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), 
				web_service,
				soap_method,
				soap_params);
		soap_request.execute((Void) null);
	}
	
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask{
		
		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {
			if(success==true && response!=null){
				if(process_result_recovery(response)==true){
					dismissDialog();
					success();
				}
				else{
					dismissDialog();
					show_error();
				}
			}
			else{
				dismissDialog();
				show_error();
			}
		}
	}
	
	/**
	 * Any reply starting with "00" counts as success, such as "00" or "00;x". Everything else,
	 * "anyType{}" included, gets the account-not-found message, and a failed cast or property read
	 * gets the response-error message.
	 */
	private boolean process_result_recovery(Object response){
		boolean success = false;
		
		try{
			String resultado = ((SoapObject)response).getProperty(0).toString().trim();
			
			if(resultado.startsWith("00")){
				success = true;
			}
			else{
				error_msg = getString(R.string.error_ws_cuenta_no_encontrada);
			}
		}
		catch(Exception error){
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return success;
	}
	
	private void show_error(){
		ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT), 1500);
	}
	
	/**
	 * finish() runs first so the popup closes at once; the toast still uses this activity as
	 * context and is given 2000 instead of the 1500 used for errors.
	 */
	private void success(){
		/** Cerrar esta actividad **/
		finish();
		/** Mostrar mensaje de correo enviado **/
		ToastExpander.showFor(Toast.makeText(this, getString(R.string.msg_email_con_password_enviado), 
				Toast.LENGTH_SHORT), 2000);
	}
	
	/** Progress Dialog **/
	private void showDialog(){
	    progress_dialog = new ProgressDialog(PopupRecoveryPasswordActivity.this);
	    progress_dialog.setMessage(getString(R.string.msg_procesando));
	    progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Cancelling the spinner cancels the pending recovery request through soap_request.
	    progress_dialog.setCancelable(true);
	    progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				soap_request.cancel(true);
			}
		});
	    progress_dialog.show();
	}
	/**
	 * Reached only from the request callback, after context_onPreExecute has created
	 * progress_dialog.
	 */
	private void dismissDialog(){
		if(progress_dialog.isShowing()){
			progress_dialog.dismiss();
		}
	}
	
	/**
	 * Analytics tracking starts here and stops in onStop, pairing each visible span of the popup.
	 */
	@Override
    public void onStart() {
      super.onStart();
      // Iniciar analytics
      EasyTracker.getInstance().activityStart(this);
    }
	
	@Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
}
