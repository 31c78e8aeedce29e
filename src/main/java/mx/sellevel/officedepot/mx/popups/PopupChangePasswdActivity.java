package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

/**
 * Toasts here are built with makeText and shown through ToastExpander.showFor instead of show(),
 * so the lint check for unshown toasts is suppressed.
 */
@SuppressLint("ShowToast")
public class PopupChangePasswdActivity extends Activity {

	public static final String TAG = "PopupChangePasswdActivity";

	private EditText editText_passwd;
	private EditText editText_passwd2;

	private String password; //se obtiene del campo editText_passwd, es el nuevo password
	private String error_msg = "";

	private OpSoapRequestOD soap_request;
	private ProgressDialog progress_dialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_change_passwd);

		editText_passwd = (EditText) findViewById(R.id.editText_passwd);
		editText_passwd2 = (EditText) findViewById(R.id.editText_passwd2);

		// Done on the second field hides the keyboard and consumes the action. Any other action
		// returns false and gets the default handling.
		editText_passwd2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean ret = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					cerrar_teclado();
					ret = true;
				}

				return ret;
			}
		});


		//Filtro para establecer longitud maxima de password
		InputFilter filter_maxLengt8 = new InputFilter.LengthFilter(8);

		//Filtro para permitir solo letras y digitos
		InputFilter filter_justLettersOrDigits = new InputFilter() 
		{ 
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				// A chunk with a space or symbol is dropped whole. This filter runs before the
				// 8-character cap because filters apply in array order.
				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i))) { 
						return ""; 
					} 
				} 

				return null; 
			} 
		}; 

		//Asignar los filtros
		editText_passwd.setFilters(new InputFilter[]{filter_justLettersOrDigits,filter_maxLengt8});
		// Both fields get identical rules, so any password accepted in one can be typed the same
		// way in the other.
		editText_passwd2.setFilters(new InputFilter[]{filter_justLettersOrDigits,filter_maxLengt8});

		//Listener para ejecutar click en boton aceptar
		Button button_aceptar = (Button) findViewById(R.id.button_aceptar);
		button_aceptar.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {

				aceptar();
			}
		});

		//Listener para ejecutar click en boton cancelar
		Button button_cancelar = (Button) findViewById(R.id.button_cancelar);
		button_cancelar.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {

				cancelar();
			}
		});

		//Teclado desactivado y oculto hasta que el usuario lo requiera
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		error_msg = getString(R.string.error_conexion);

	}


	//Si el usuario cancela, salir
	private void cancelar(){
		finish();
	}


	//Funcion para ocultar el keyboard
	private void cerrar_teclado(){

		LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
		esconder_focus.requestFocus();

		final InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText_passwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	

	}

	private void aceptar(){

		cerrar_teclado();

		if(NetworkState.verificar_conexion(this)){


			// Clear red marks left from a previous attempt before checking again.
			editText_passwd.setBackgroundResource(R.drawable.edit_text_holo_light);
			editText_passwd2.setBackgroundResource(R.drawable.edit_text_holo_light);

			//Verificar que ambos passwords tengan al menos 1 caracter
			if( editText_passwd.getText().toString().trim().length() > 0 
					&& editText_passwd2.getText().toString().trim().length() > 0){
				//Verificar que las dos contrasenas coincidan
				if( editText_passwd.getText().toString().trim().contentEquals( editText_passwd2.getText().toString().trim() )  ){

				
						//Cambiar Contrasena
						password = editText_passwd.getText().toString().trim();
						// The fields matched exactly, case included. password is stored here
						// because request_change reads this field, not the views.
						request_change();
				
				}
				else{

					// On a mismatch both fields turn red, since either one could be the wrong one.
					editText_passwd.setBackgroundResource(R.color.red_error);
					editText_passwd2.setBackgroundResource(R.color.red_error);

					Toast toast = Toast.makeText(PopupChangePasswdActivity.this, getString(R.string.error_passwords_diferentes), Toast.LENGTH_SHORT);
					ToastExpander.showFor(toast, 1500);
				}
			}
			else{

				// Only the empty fields are marked.
				if(editText_passwd.getText().toString().trim().length() <= 0)
					editText_passwd.setBackgroundResource(R.color.red_error);

				if(editText_passwd2.getText().toString().trim().length() <= 0)
					editText_passwd2.setBackgroundResource(R.color.red_error);

				Toast toast = Toast.makeText(PopupChangePasswdActivity.this, getString(R.string.error_completar_los_datos), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);

			}
		}
		else {

			Toast toast = Toast.makeText(PopupChangePasswdActivity.this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}

	//Funcion para cambiar password del cliente
	private void request_change() {
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);


		String web_service = "WSMiCuenta";
		String soap_method = "updateLoginInf";

		ODSession odSession = new ODSession(this);

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		// idUser is filled with the session's client id.
		soap_params.add(new Parametro("idUser", odSession.getIdClient()));
		soap_params.add(new Parametro("password", password));

		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void)null);
	}

	/**
	 * Closes the progress dialog on every outcome before showing the result.
	 */
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask{

		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {

			// Without a usable response, error_msg keeps the connection error set when the
			// request was sent.
			if(success && response != null){
				if(process_result (response)){		
					dismissDialog();
					goBack_success();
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


	//Funcion para procesar la respuesta del WS y obtener el resultado
	private boolean process_result(Object response){

		boolean success = false;

		try{
			SoapObject result = (SoapObject) response; 
			String resultado = result.getProperty(0).toString().trim();

			// Success here needs exactly "00", unlike the address popup, which accepts any prefix
			// "00".
			if(resultado.equalsIgnoreCase("00"))				 
				success = true;
			else{
				
				if(resultado.equalsIgnoreCase("anyType{}"))   
						error_msg = getString(R.string.error_ws_error_respuesta);
					else{
						// Error replies carry the code before the first ";", e.g. "05;texto" looks
						// up "05". With no ";" the whole reply is used as the code.
						String [] array = resultado.split(";");
						String error_code = array[0];
						error_msg = WSMiCuenta.errorType(error_code);
						
					} 
				
				success = false;
			}

		}
		catch(Exception e){
			// Replies that are not a SoapObject, or that have no properties, end up here.
			error_msg = getString(R.string.error_ws_error_respuesta);
			success = false;
		}

		return success;
	}


	//Muestra en ventana emergente el mensaje de error
	private void show_error(){
		ToastExpander.showFor(	Toast.makeText(PopupChangePasswdActivity.this, error_msg, Toast.LENGTH_SHORT),	1500);
	}

	//Funcion para mostrar Message mientras se realiza una operacion
	private void showDialog() {

		progress_dialog = new ProgressDialog(PopupChangePasswdActivity.this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override 
			public void onCancel(DialogInterface dialog) {

				soap_request.cancel(true);

			}
		});
		progress_dialog.show();
	}

	private void dismissDialog(){
		// The guard makes a call after the dialog is already gone do nothing.
		if(progress_dialog.isShowing())
			progress_dialog.dismiss();
	}

	//Si se cambio correctamente el password, mostrar mensaje y salir
	private void goBack_success(){

		ToastExpander.showFor(	Toast.makeText(PopupChangePasswdActivity.this, getString(R.string.msg_operacion_exitosa), Toast.LENGTH_SHORT),	1500);
		// No result code is set: the caller opens this popup with startActivity and reads no
		// result.
		finish();
	}



	//--------------------------------------------------------------------------------	
	//Analytics
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are paired with the visible lifecycle, so tracking covers only the time
		// the popup is on screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
