/*
 * Shows a popup form that edits an address already held by the caller, passed in the "direccion"
 * extra, and saves it through two chained SOAP calls to the "WSMiCuenta" service. onCreate fills
 * the form, and the accept button checks connectivity and required fields before calling
 * request_update. When "updateAddress" succeeds, its callback starts "updateContact". Only when
 * both succeed does the activity set USER_UPDATE_DATA as its result and finish. Both requests
 * share one progress dialog, the soap_request field and error_msg, which holds the text show_error
 * displays when either step fails.
 */
package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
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
import mx.sellevel.officedepot.mx.objetos.Direccion;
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

@SuppressLint("ShowToast")
public class PopupUpdateDireccionActivity extends Activity 
{
	/**
	 * Tag string exposed to other classes; nothing in this class reads it.
	 */
	public static final String TAG = "PopupUpdateDireccionActivity";
	
	/**
	 * Holds the request most recently started, so the progress dialog's cancel listener cancels
	 * whichever of the two calls is in flight.
	 */
	private OpSoapRequestOD soap_request;
	/**
	 * Message shown by show_error; the process_result methods overwrite it when a reply is a
	 * failure or cannot be read.
	 */
	private String error_msg;
	/**
	 * Created by the first request's onPreExecute and dismissed only when the second call ends or
	 * either call fails, so it covers both calls.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Supplies the client id sent as "idCliente" in both requests.
	 */
	private ODSession OD_session;
	
	/**
	 * Address being edited; its idAddress identifies the record in both requests, and its other
	 * fields only pre-fill the form.
	 */
	private Direccion direccion;
	private Spinner spinner_state;
	private EditText editText_local, editText_colony, editText_street, editText_extNumber, editText_intNumber, editText_zipCode, editText_contactName, editText_contactPhone;

	
	
	// ON CREATE --------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Must run before super.onCreate and setContentView, because Android refuses window
		// features requested after the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_update_direccion);
		
		// This blank value is replaced with the connection error at the end of onCreate. That
		// makes it the message show_error uses when a request fails before process_result sets its
		// own text. Each request sets it back to that error before it is sent.
		error_msg = "";
		
		// Without extras or without a "direccion" entry, an empty Direccion is used, so
		// set_data_direccion_section never works on a null address.
		Bundle parametros = getIntent().getExtras();
		if (parametros != null)
		{
			if (parametros.getParcelable("direccion") != null)
				 direccion = (Direccion)parametros.getParcelable("direccion");
			else direccion = new Direccion();
		}
		else direccion = new Direccion();

		
		OD_session = new ODSession(this);

		
		spinner_state = (Spinner)findViewById(R.id.spinner_state);
		// The spinner shows ARRAY_ESTADOS, while get_edo_index and request_update use the same
		// position in ARRAY_ESTADOS_CODES, so both arrays must stay the same length and in the
		// same order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, PaisValues.ARRAY_ESTADOS);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner_state.setAdapter(adapter);
		
		editText_local = (EditText)findViewById(R.id.editText_local);
		editText_colony = (EditText)findViewById(R.id.editText_colony);
		editText_street = (EditText)findViewById(R.id.editText_street);
		editText_extNumber = (EditText)findViewById(R.id.editText_extNumber);
		editText_intNumber = (EditText)findViewById(R.id.editText_intNumber);
		editText_zipCode = (EditText)findViewById(R.id.editText_zipCode);
		editText_contactName = (EditText)findViewById(R.id.editText_contactName);
		editText_contactPhone = (EditText)findViewById(R.id.editText_contactPhone);
		
		// Accepts or rejects each inserted chunk as a whole: a single character that is neither a
		// letter, a digit nor whitespace makes it return "" and drops the whole chunk. For
		// example, pasting "CALLE 5-B" inserts nothing because of the '-'. Returning null keeps
		// the text as typed.
		InputFilter filter_justLettersDigitsOrSpace = new InputFilter() 
		{
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		    {
		        for (int i = start; i < end; i++)
		            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i)))
		                return "";
		        return null;
		    }
		};
		
		InputFilter filter_maxLengt10 = new InputFilter.LengthFilter(10);
		InputFilter filter_maxLengt6 = new InputFilter.LengthFilter(6);
		InputFilter filter_allCaps = new InputFilter.AllCaps();
		
		// Filters run in array order, so characters are checked first and then made upper case.
		editText_local.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_colony.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_street.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_extNumber.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_intNumber.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		// The zip code and phone fields only get a length limit of 6 and 10 characters; the
		// character filter is not applied to them.
		editText_zipCode.setFilters(new InputFilter[] {filter_maxLengt6});
		editText_contactName.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_contactPhone.setFilters(new InputFilter[] {filter_maxLengt10});
		
		// Runs after the filters are set, so pre-filled values pass through them too, such as
		// lower-case letters turned to upper case.
		set_data_direccion_section();
		
		Button button_aceptar = (Button)findViewById(R.id.button_aceptar);
		button_aceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editar_direccion();
			}
		});
		
		Button button_cancelar = (Button)findViewById(R.id.button_cancelar);
		button_cancelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelar();
			}
		});
		
		// Keeps the keyboard from opening by itself when the popup appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		error_msg = getString(R.string.error_conexion);
	}
	// ON CREATE --------------------------------------------------------------------------------------------------------------------
	
	
	
	// ------------------------------------------------------------------------------------------------------------------------------
	private void set_data_direccion_section()
	{
		// Maps the stored state code to a spinner position; an unknown code selects position 0.
		spinner_state.setSelection(get_edo_index(direccion.estado));
		editText_local.setText(direccion.municipio);
		editText_colony.setText(direccion.colonia);
		editText_street.setText(direccion.calle);
		editText_extNumber.setText(direccion.noExt);
		editText_intNumber.setText(direccion.noInt);
		editText_zipCode.setText(direccion.zipCode);
		editText_contactName.setText(direccion.contactoName);
		editText_contactPhone.setText(direccion.contactoPhone);
	}
	
	/**
	 * Linear, case-insensitive search of ARRAY_ESTADOS_CODES. A code that is not found, including
	 * null (equalsIgnoreCase(null) is false), falls back to index 0. For example, "jal" matches
	 * "JAL" if that code is in the array.
	 */
	private int get_edo_index(String edoSearch)
	{
		for (int i=0; i<PaisValues.ARRAY_ESTADOS_CODES.length; i++)
		{
			if (PaisValues.ARRAY_ESTADOS_CODES[i].equalsIgnoreCase(edoSearch))
				return i;
		}
		
		return 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------------
	
	
	
	// BUTTONS ACTIONS --------------------------------------------------------------------------------------------------------------------
	private void cancelar()
	{
		// Leaves without setting a result, so the caller gets the default result.
		finish();
	}
	
	private void cerrar_teclado()
	{
		// Moving focus to this layout takes it away from every EditText before the keyboard is
		// hidden.
		LinearLayout esconder_focus = (LinearLayout)findViewById(R.id.esconder_focus);
		esconder_focus.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		// Any view in this window gives a valid token; the phone field is used only as a source
		// for it.
		inputManager.hideSoftInputFromWindow(editText_contactPhone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void editar_direccion()
	{
		// The keyboard is closed first, so the toasts below are not covered by it.
		cerrar_teclado();
		
		if (NetworkState.verificar_conexion(this))
		{
			// Colours are reset on every attempt, so fields filled since the last try lose their
			// red background.
			reset_editTextFields_color();
			
			// The interior number is the only optional field. The state check fails when the
			// selected ARRAY_ESTADOS entry is an empty string, so such an entry counts as "no
			// state chosen".
			if (	PaisValues.ARRAY_ESTADOS[spinner_state.getSelectedItemPosition()].length() > 0 &&
					editText_local.getText().toString().trim().length() > 0 &&
					editText_colony.getText().toString().trim().length() > 0 &&
					editText_street.getText().toString().trim().length() > 0 &&
					editText_extNumber.getText().toString().trim().length() > 0 &&
					editText_zipCode.getText().toString().trim().length() > 0 &&
					editText_contactName.getText().toString().trim().length() > 0 &&
					editText_contactPhone.getText().toString().trim().length() > 0
			)
			{
				request_update();
			}
			else
			{
				// Marks only the empty fields, using the same trimmed-length test as the check
				// above.
				color_red_editTextFields();
				Toast toast = Toast.makeText(this, getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);				
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	private void reset_editTextFields_color()
	{
		editText_local.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_colony.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_street.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_extNumber.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_zipCode.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_contactName.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_contactPhone.setBackgroundResource(R.drawable.edit_text_holo_light);
	}
	
	private void color_red_editTextFields()
	{
		// A field holding only spaces counts as empty, because its text is trimmed before its
		// length is tested.
		if (editText_local.getText().toString().trim().length() <= 0) editText_local.setBackgroundResource(R.color.red_error);
		if (editText_colony.getText().toString().trim().length() <= 0) editText_colony.setBackgroundResource(R.color.red_error);
		if (editText_street.getText().toString().trim().length() <= 0) editText_street.setBackgroundResource(R.color.red_error);
		if (editText_extNumber.getText().toString().trim().length() <= 0) editText_extNumber.setBackgroundResource(R.color.red_error);
		if (editText_zipCode.getText().toString().trim().length() <= 0) editText_zipCode.setBackgroundResource(R.color.red_error);
		if (editText_contactName.getText().toString().trim().length() <= 0) editText_contactName.setBackgroundResource(R.color.red_error);
		if (editText_contactPhone.getText().toString().trim().length() <= 0) editText_contactPhone.setBackgroundResource(R.color.red_error);
	}
	// BUTTONS ACTIONS --------------------------------------------------------------------------------------------------------------------
	
	
	
	// REQUEST UPDATE DIRECCION --------------------------------------------------------------------------------------------------------------------
	private void request_update()
	{
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		// Parameters are sent in the order they are added, and every text value is trimmed first.
		// The state is sent as its code, not as the name shown in the spinner.
		String web_service = "WSMiCuenta";
		String soap_method = "updateAddress";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		soap_params.add(new Parametro("idAddress", direccion.idAddress));
		soap_params.add(new Parametro("state", PaisValues.ARRAY_ESTADOS_CODES[spinner_state.getSelectedItemPosition()]));
		soap_params.add(new Parametro("local", editText_local.getText().toString().trim()));
		soap_params.add(new Parametro("colony", editText_colony.getText().toString().trim()));
		soap_params.add(new Parametro("street", editText_street.getText().toString().trim()));
		soap_params.add(new Parametro("extNumber", editText_extNumber.getText().toString().trim()));
		soap_params.add(new Parametro("intNumber", editText_intNumber.getText().toString().trim()));
		soap_params.add(new Parametro("zipCode", editText_zipCode.getText().toString().trim()));
		soap_params.add(new Parametro("contactName", editText_contactName.getText().toString().trim()));
		soap_params.add(new Parametro("contactPhone", editText_contactPhone.getText().toString().trim()));
		
		// The request runs in the background, and its result comes back through
		// OpSoapRequestInterface.
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
	
	// ASYNC TASK -------------------------------------------------------
	public class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{
		@Override
		public void context_onPreExecute()
		{
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if (success && response != null)
		    {
				if (process_result(response))
				{
					// The dialog stays open here and closes when the second callback finishes.
					request_updateContact();
				}
				else
				{
					// A reply that arrived but failed to parse shows the message process_result
					// just set.
					dismissDialog();
					show_error();	
				}
		    }
			else
			{
				// A failed call or a null response leaves error_msg at the connection error set in
				// request_update.
				dismissDialog();
				show_error();
			}
		}
	}
	// ASYNC TASK -------------------------------------------------------
	
	// RESULT ------------------
	public boolean process_result(Object response)
	{
		boolean response_success = false;
		
		try
		{
			SoapObject resSoap = (SoapObject)response;
	        String resultado = resSoap.getProperty(0).toString().trim();			
				
			if (resultado.startsWith("00"))
	        {
				response_success = true;
	        }
			else
			{
				// RESULTADO DE ERROR...
				
				if (resultado.equalsIgnoreCase("anyType{}")) error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				else if (resultado.length() <= 3) error_msg = WSMiCuenta.errorType(resultado);
				else error_msg = getString(R.string.error_error) + resultado;
			}
		}
		catch (Exception e)
		{
			// ERROR DIFERENTE AL ESPERADO...
			
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return response_success;
	}
	// RESULT ------------------
	// REQUEST UPDATE DIRECCION --------------------------------------------------------------------------------------------------------------------
	
	
	
	// REQUEST UPDATE CONTACTO --------------------------------------------------------------------------------------------------------------------
	private void request_updateContact()
	{
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		String web_service = "WSMiCuenta";
		String soap_method = "updateContact";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		soap_params.add(new Parametro("idAddress", direccion.idAddress));
		soap_params.add(new Parametro("idContact", "0"));
		soap_params.add(new Parametro("contactName", editText_contactName.getText().toString().trim()));
		soap_params.add(new Parametro("contactPhone", editText_contactPhone.getText().toString().trim()));
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestUpdateContactoInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}

	// ASYNC TASK -------------------------------------------------------
	public class OpSoapRequestUpdateContactoInterface implements InterfaceContextAsyncTask
	{
		@Override
		public void context_onPreExecute()
		{
		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if (success && response != null)
		    {
				if (process_result_updateContact(response))
				{
					// The dialog is dismissed before finishing, so it is not left attached to a
					// closing window.
					dismissDialog();
					goBack_success();
				}
				else
				{
					dismissDialog();
					show_error();	
				}
		    }
			else
			{
				dismissDialog();
				show_error();
			}
		}
	}
	// ASYNC TASK -------------------------------------------------------
	
	// RESULT ------------------
	public boolean process_result_updateContact(Object response)
	{
		boolean response_success = false;
		
		try
		{
			SoapObject resSoap = (SoapObject)response;
	        String resultado = resSoap.getProperty(0).toString().trim();			
				
			if (resultado.startsWith("00"))
	        {
				response_success = true;
	        }
			else
			{
				// RESULTADO DE ERROR...
				
				if (resultado.equalsIgnoreCase("anyType{}")) error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				else if (resultado.length() <= 3) error_msg = WSMiCuenta.errorType(resultado);
				else error_msg = getString(R.string.error_error) + resultado;
			}
		}
		catch (Exception e)
		{
			// ERROR DIFERENTE AL ESPERADO...
			
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return response_success;
	}
	// RESULT ------------------
	// REQUEST UPDATE CONTACTO --------------------------------------------------------------------------------------------------------------------
	
	
	
	// -----------------------------------------------------------------------------------------------------------------------------------------------
	private void show_error()
	{
		// Shows whatever error_msg holds at call time, so the callbacks always call it after the
		// parsing step.
		Toast toast = Toast.makeText(this, error_msg, Toast.LENGTH_SHORT);
		// ToastExpander keeps the toast on screen for 1500 ms.
		ToastExpander.showFor(toast, 1500);
	}
	// -----------------------------------------------------------------------------------------------------------------------------------------------
	
	
	
	// ON START / ON STOP -------------------------------------------------------------------------------------------
	@Override
    public void onStart()
	{
	  super.onStart();
	  // Analytics tracking is paired with onStop, so each visible period of the popup is reported
	  // as one activity session.
	  EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
    public void onStop()
	{
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}
	// ON START / ON STOP -------------------------------------------------------------------------------------------
	
	
	
	// MY DIALOG
	private void showDialog()
	{
		// A new dialog is built on each call.
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key cannot close the dialog while a request runs. The listener below cancels
		// soap_request only when the dialog is cancelled.
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				soap_request.cancel(true);
			}
		});
		progress_dialog.show();
	}
		
	private void dismissDialog()
	{
		// Needs showDialog to have run first, otherwise progress_dialog is null; both callbacks
		// call this only after the first request's onPreExecute. The isShowing check makes a
		// second call do nothing.
		if (progress_dialog.isShowing())
			progress_dialog.dismiss();
	}
	// MY DIALOG
	
	private void goBack_success()
	{
		Toast toast = Toast.makeText(this, getString(R.string.msg_operacion_exitosa), Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
		
		// USER_UPDATE_DATA is the result code the caller receives, telling it the stored address
		// changed and should be reloaded.
		setResult(OnActivityResultCodes.USER_UPDATE_DATA);
		finish();
	}
}
