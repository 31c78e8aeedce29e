/*
 * Collects the fields of a new address in a popup, checks them and sends them to the WSMiCuenta
 * SOAP service's addAddress method. onCreate binds the views and input filters, and the accept
 * button drives editar_direccion. That method checks the network and the required fields, then
 * calls request_add, which builds the parameter list and runs an OpSoapRequestOD with the inner
 * callback. The callback shows a progress dialog, and on completion process_result decides between
 * closing with a result code and showing a toast. error_msg is the state shared by request_add,
 * process_result and show_error.
 */
package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.values.PaisValues;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

/**
 * Toasts here are built with makeText and shown through ToastExpander.showFor instead of show(),
 * so the lint check for unshown toasts is suppressed.
 */
@SuppressLint("ShowToast")
public class PopupAddDirActivity extends Activity {

	public static final String TAG = "PopupAddDirActivity";

	/**
	 * The selected position indexes both PaisValues.ARRAY_ESTADOS (shown and validated) and
	 * ARRAY_ESTADOS_CODES (sent), so the two arrays must stay aligned entry for entry.
	 */
	private Spinner spinner_state;
	private EditText editText_local;
	private EditText editText_colony;
	private EditText editText_street;
	private EditText editText_extNumber;
	/**
	 * Interior number is the one text field left out of validation and of the red or normal
	 * background handling, so it is optional.
	 */
	private EditText editText_intNumber;
	private EditText editText_zipCode;
	private EditText editText_contactName;
	private EditText editText_contactPhone;
	
	/**
	 * request_add resets this to the connection error and process_result overwrites it; show_error
	 * reads whatever value is current when it runs.
	 */
	private String error_msg = "";

	/**
	 * Kept in a field so the progress dialog's cancel listener can reach the running request.
	 */
	private OpSoapRequestOD soap_request;
	/**
	 * Created in showDialog; dismissDialog reads it without a null check, so context_onPreExecute
	 * must run before any context_onPostExecute.
	 */
	private ProgressDialog progress_dialog;
	private ODSession OD_session;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_add_dir);

		// Session supplies the client id that request_add sends as idCliente.
		OD_session = new ODSession(this);
		
		spinner_state = (Spinner) findViewById(R.id.spinner_state);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, PaisValues.ARRAY_ESTADOS);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner_state.setAdapter(adapter);
		
		
		editText_local = (EditText) findViewById(R.id.editText_local);
		editText_colony = (EditText) findViewById(R.id.editText_colony);
		editText_street = (EditText) findViewById(R.id.editText_street);
		editText_extNumber = (EditText) findViewById(R.id.editText_extNumber);
		editText_intNumber = (EditText) findViewById(R.id.editText_intNumber);
		editText_zipCode = (EditText) findViewById(R.id.editText_zipCode);
		editText_contactName = (EditText) findViewById(R.id.editText_contactName);
		editText_contactPhone = (EditText) findViewById(R.id.editText_contactPhone);
		
		
		
		//Filtro para permitir solo letras, digitos y espacios
		InputFilter filter_justLettersDigitsOrSpace = new InputFilter() 
		{ 
		    // Checks the whole inserted chunk: returning "" drops all of it if any character is
		    // not a letter, digit or whitespace, and returning null keeps it as typed. For
		    // example, pasting "Calle 5#" inserts nothing, not "Calle 5".
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
		        for (int i = start; i < end; i++) { 
		            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i))) { 
		                return ""; 
		            } 
		        } 

		        return null; 
		    } 
		}; 
		
		//Filtro para establecer longitud
		InputFilter filter_maxLengt10 = new InputFilter.LengthFilter(10);
		// setFilters replaces any earlier filters on a field, including a length limit from the
		// layout, so these arrays are the complete rules for each field.
		InputFilter filter_maxLengt6 = new InputFilter.LengthFilter(6);
		
		//Filtro para mayusculas
		InputFilter filter_allCaps = new InputFilter.AllCaps();
		
		//Asignar a cada editText
		this.editText_local.setFilters(new InputFilter[]{filter_justLettersDigitsOrSpace, filter_allCaps});
		// The character filter runs before AllCaps, so typed "calle 5" is stored as "CALLE 5".
		this.editText_colony.setFilters(new InputFilter[]{filter_justLettersDigitsOrSpace, filter_allCaps});
		this.editText_street.setFilters(new InputFilter[]{filter_justLettersDigitsOrSpace, filter_allCaps});
		this.editText_extNumber.setFilters(new InputFilter[]{filter_justLettersDigitsOrSpace, filter_allCaps});
		this.editText_intNumber.setFilters(new InputFilter[]{filter_justLettersDigitsOrSpace, filter_allCaps});
		// Zip code and phone only get length limits (6 and 10), so they accept any characters and
		// are not upper-cased.
		this.editText_zipCode.setFilters(new InputFilter[]{filter_maxLengt6});
		this.editText_contactName.setFilters(new InputFilter[]{filter_justLettersDigitsOrSpace, filter_allCaps});
		this.editText_contactPhone.setFilters(new InputFilter[]{filter_maxLengt10});

		//Listener del boton aceptar
		Button button_aceptar = (Button) findViewById(R.id.button_aceptar);
		button_aceptar.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				editar_direccion();
			}
		});
		
		//Listener del boton cancelar
		Button button_cancelar = (Button) findViewById(R.id.button_cancelar);
		button_cancelar.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				cancelar();
			}
		});

		//Teclado desactivado y oculto hasta que el usuario lo requiera
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Default message in case an error toast appears before any request sets one.
		error_msg = getString(R.string.error_conexion);
	}

	//Si el usuario cancela, salir
	private void cancelar(){
		finish();
	}

	//Funcion para eliminar el teclado virtual de la vista
	private void cerrar_teclado(){

		// Moving focus onto a layout leaves no EditText focused, so the keyboard does not come
		// back after being hidden.
		LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
		esconder_focus.requestFocus();

		final InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in this window gives the same token; the phone field is just one at hand.
		inputManager.hideSoftInputFromWindow(editText_contactPhone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//Funcion que verifica conexion y los campos para posteriormente hacer el request
	private void editar_direccion(){

		// The keyboard closes on every accept, even when validation then fails.
		cerrar_teclado();

		// When offline, only a toast is shown and the field backgrounds are left as they were.
		if(NetworkState.verificar_conexion(this)){

			
			//Resetear color de los campos
			reset_editTextFields_color();
			
			// trim() makes whitespace-only input count as empty. An empty state entry also blocks
			// the request, but color_red_editTextFields does not mark the spinner, so that case
			// shows only the toast.
			if( PaisValues.ARRAY_ESTADOS[spinner_state.getSelectedItemPosition()].length() > 0
					&& editText_local.getText().toString().trim().length() > 0
					&& editText_colony.getText().toString().trim().length() > 0
					&& editText_street.getText().toString().trim().length() > 0
					&& editText_extNumber.getText().toString().trim().length() > 0
					&& editText_zipCode.getText().toString().trim().length() > 0
					&& editText_contactName.getText().toString().trim().length() > 0
					&& editText_contactPhone.getText().toString().trim().length() > 0 	){
				
				
				//Hacer REQUEST
				request_add();
			
			}
			else{
				//No ha llenado todos los campos, pintarlos de rojo
				color_red_editTextFields();
				
				// ToastExpander.showFor controls the display time (1500 ms) instead of
				// toast.show().
				Toast toast = Toast.makeText(PopupAddDirActivity.this, getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);
			}
		}
		else {

			Toast toast = Toast.makeText(PopupAddDirActivity.this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	//Resetea el color de los campos
	private void reset_editTextFields_color(){
		
		editText_local.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_colony.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_street.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_extNumber.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_zipCode.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_contactName.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_contactPhone.setBackgroundResource(R.drawable.edit_text_holo_light);
		
	}
	
	//Pinta de rojo los campos vacios
	private void color_red_editTextFields(){
		
		// Uses the same trimmed-empty test as editar_direccion, so exactly the fields that failed
		// validation are painted red.
		if(editText_local.getText().toString().trim().length() <= 0)
			editText_local.setBackgroundResource(R.color.red_error);
	
		if(editText_colony.getText().toString().trim().length() <= 0)
			editText_colony.setBackgroundResource(R.color.red_error);
	
		if(editText_street.getText().toString().trim().length() <= 0)
			editText_street.setBackgroundResource(R.color.red_error);
		
		if(editText_extNumber.getText().toString().trim().length() <= 0)
			editText_extNumber.setBackgroundResource(R.color.red_error);
	
		if(editText_zipCode.getText().toString().trim().length() <= 0)
			editText_zipCode.setBackgroundResource(R.color.red_error);
	
		if(editText_contactName.getText().toString().trim().length() <= 0)
			editText_contactName.setBackgroundResource(R.color.red_error);
	
		if(editText_contactPhone.getText().toString().trim().length() <= 0)
			editText_contactPhone.setBackgroundResource(R.color.red_error);
		
	}

	//Construir el request
	private void request_add(){
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		
		// Service and method names that OpSoapRequestOD uses to address the call.
		String web_service = "WSMiCuenta";
		String soap_method = "addAddress";

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		// Sends the state code at the selected index, not the displayed name.
		soap_params.add(new Parametro("state", PaisValues.ARRAY_ESTADOS_CODES[spinner_state.getSelectedItemPosition()]));
		soap_params.add(new Parametro("local", editText_local.getText().toString().trim()));
		soap_params.add(new Parametro("colony", editText_colony.getText().toString().trim()));
		soap_params.add(new Parametro("street", editText_street.getText().toString().trim()));
		soap_params.add(new Parametro("extNumber", editText_extNumber.getText().toString().trim()));
		// Sent even when empty, as a trimmed empty string.
		soap_params.add(new Parametro("intNumber", editText_intNumber.getText().toString().trim()));
		soap_params.add(new Parametro("zipCode", editText_zipCode.getText().toString().trim()));
		soap_params.add(new Parametro("contactName", editText_contactName.getText().toString().trim()));
		soap_params.add(new Parametro("contactPhone", editText_contactPhone.getText().toString().trim()));
		
		// A new request object is built for each submission and replaces the previous one in
		// soap_request.
		soap_request = new OpSoapRequestOD(new OpSoapRequestCreateDirInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void)null);
	}
	
	/**
	 * Bridges the request's lifecycle to this activity: progress dialog before the call, result
	 * routing after it.
	 */
	public class OpSoapRequestCreateDirInterface implements InterfaceContextAsyncTask{

		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {

			// On a failed call or a null response, error_msg keeps the connection error set when
			// the request was sent.
			if(success && response != null){
		
				

				// The dialog is dismissed before goBack_success calls finish, so it is closed in
				// both outcomes.
				if(process_result(response)){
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
	public boolean process_result(Object response){

		// Returns true only for replies starting with "00"; every other path stores a message in
		// error_msg.
		boolean success = false;

		try{
			SoapObject result = (SoapObject) response; 
			String resultado = result.getProperty(0).toString().trim();



			// Prefix match: any reply that begins with "00", such as "00" followed by more text,
			// counts as success.
			if(resultado.startsWith("00")){
				success = true;
			}
			else{

				// Checked in order: the literal "anyType{}" maps to the no-data message. Replies
				// of up to three characters are passed to WSMiCuenta.errorType as a code. Longer
				// ones are appended to the generic error text, so "XYZ failed" becomes error_error
				// followed by "XYZ failed".
				if(resultado.equalsIgnoreCase("anyType{}"))   error_msg = getString(R.string.error_ws_sin_datos_recibidos);	
				else if(resultado.length() <= 3)  			  error_msg = WSMiCuenta.errorType(resultado);
				else                              			  error_msg = getString(R.string.error_error) + resultado;

				success = false;
			}

		}
		catch(Exception e){
			// Any exception, for example a response that is not a SoapObject, ends up as the
			// response-error message.
			error_msg = getString(R.string.error_ws_error_respuesta);
			success = false;
		}


		return success;
	}

	//Muestra en ventana emergente el mensaje de error
	private void show_error(){
		// Shows whichever message process_result or request_add left in error_msg.
		ToastExpander.showFor(	Toast.makeText(PopupAddDirActivity.this, error_msg, Toast.LENGTH_SHORT),	1500);
	}


	//Funcion para mostrar Message mientras se realiza una operacion
	private void showDialog() {

		progress_dialog = new ProgressDialog(PopupAddDirActivity.this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key does not dismiss the dialog while the request runs.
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
		// Guarded so a dialog that is already closed is not dismissed again.
		if(progress_dialog.isShowing())
			progress_dialog.dismiss();
	}


	//Si se agrego correctamente la direccion, salir y mostrar mensaje en una ventana emergente
	private void goBack_success(){

		
		ToastExpander.showFor(	Toast.makeText(PopupAddDirActivity.this, getString(R.string.msg_direccion_agregada), Toast.LENGTH_SHORT),	1500);
		
		// The result code must be set before finish() so that it reaches the activity that
		// launched this popup.
		setResult(OnActivityResultCodes.USER_UPDATE_DATA);
		finish();
	}
	
	
		
	//--------------------------------------------------------------------------------	
	//Analytics
	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are paired per visible period for
		// analytics.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
