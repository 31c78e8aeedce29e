/*
 * Activity for a popup form that completes a user's registration and sends it to the WSMiCuenta
 * SOAP method addCompleteDataUserLight. onCreate pre-fills name, surnames, email and zip code from
 * an optional UserLightData extra and sets input filters on the fields. Accept runs sign_up, which
 * checks connectivity, reads the person type, checks the required fields and the email, and then
 * calls requestRegistro. The request runs through OpSoapRequestOD, and the inner callback shows a
 * progress dialog, parses the reply with process_result, and either finishes with
 * USER_COMPLETED_DATA or shows the toast text held in error_msg.
 */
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.UserLightData;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.values.PaisValues;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class PopupCompletarRegistroActivity extends Activity {

	public static final String TAG = "PopupCompletarRegistroActivity";
	
	/**
	 * Supplies the client id sent as idClienteLight in every registration request.
	 */
	private ODSession OD_session;
	/**
	 * Created anew by showDialog for each request; dismissDialog relies on it already existing.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Kept in a field so the dialog's cancel listener can reach the running request.
	 */
	private OpSoapRequestOD soap_request;
	/**
	 * Toast text for a failed request; process_result overwrites it with the reason found in the
	 * reply.
	 */
	private String error_msg = "";
	
	private String personType;	// F = fisica, M = moral, N = fisica y moral
	private EditText editText_userName;
	private EditText editText_userPat;
	private EditText editText_userMat;
	private EditText editText_email;
	private EditText editText_rfc;
	private EditText editText_local;
	private EditText editText_colony;
	private EditText editText_street;
	private EditText editText_extNumber;
	private EditText editText_intNumber;
	private EditText editText_phone;
	private EditText editText_zipCode;
	private EditText editText_contactName;
	private EditText editText_contactPhone;
	
	private RadioGroup radiogroup_personType;
	private Spinner spinner_state;
	
	/**
	 * Never null after onCreate: an empty instance stands in when the extra is missing.
	 */
	private UserLightData userLightData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_completar_registro);
		
		Bundle parametros = getIntent().getExtras();
        // Falls back to an empty UserLightData if there are no extras or no parcelable under
        // "userLightData", so the setText calls below never dereference null.
        if (parametros != null) {
        	if (parametros.getParcelable("userLightData") != null) {
        		userLightData = parametros.getParcelable("userLightData");
        	} else {
        		userLightData = new UserLightData();
        	}
        } else {
        	userLightData = new UserLightData();
        }
		
		OD_session = new ODSession(this);
		
		editText_userName = (EditText) findViewById(R.id.editText_userName);
		editText_userPat = (EditText) findViewById(R.id.editText_userPat);
		editText_userMat = (EditText) findViewById(R.id.editText_userMat);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_rfc = (EditText) findViewById(R.id.editText_rfc);
		editText_local = (EditText) findViewById(R.id.editText_local);
		editText_colony = (EditText) findViewById(R.id.editText_colony);
		editText_street = (EditText) findViewById(R.id.editText_street);
		editText_extNumber = (EditText) findViewById(R.id.editText_extNumber);
		editText_intNumber = (EditText) findViewById(R.id.editText_intNumber);
		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_zipCode = (EditText) findViewById(R.id.editText_zipCode);
		editText_contactName = (EditText) findViewById(R.id.editText_contactName);
		editText_contactPhone = (EditText) findViewById(R.id.editText_contactPhone);
		
		radiogroup_personType = (RadioGroup) findViewById(R.id.radiogroup_personType);
		
		spinner_state = (Spinner) findViewById(R.id.spinner_state);
		// The spinner shows ARRAY_ESTADOS, while requestRegistro sends ARRAY_ESTADOS_CODES at the
		// same position, so both arrays must stay index-aligned.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, PaisValues.ARRAY_ESTADOS);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner_state.setAdapter(adapter);
		
		/*
		 * Para que el teclado tambien se oculte al darle click a la flecha de Enter del teclado.
		 */
		editText_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only the Done action is consumed; other actions return false so the default
		        // handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	// Focus moves to the esconder_focus layout so no EditText keeps focus and
		        	// reopens the keyboard.
		        	LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
					esconder_focus.requestFocus();
		        	InputMethodManager inputManager = (InputMethodManager) 
				(getApplicationContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// Same Done handling as the phone field, for the last field of the form.
		editText_contactPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
					esconder_focus.requestFocus();
		        	InputMethodManager inputManager = (InputMethodManager) 
				(getApplicationContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// Returning "" drops the whole inserted chunk, not only the bad characters: pasting "AB-1"
		// inserts nothing. Returning null keeps the input unchanged.
		InputFilter filter_justLettersOrDigits = new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		        for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
		    }
		};
		
		// Same all-or-nothing rule as above, but whitespace is also accepted, so multi-word names
		// and addresses pass.
		InputFilter filter_justLettersDigitsOrSpace = new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		        for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
		    }
		};
		
		InputFilter filter_maxLengt13 = new InputFilter.LengthFilter(13);
		InputFilter filter_maxLengt10 = new InputFilter.LengthFilter(10);
		InputFilter filter_maxLengt6 = new InputFilter.LengthFilter(6);
		InputFilter filter_allCaps = new InputFilter.AllCaps();
		// Filters run in array order, so characters are checked before AllCaps turns them to upper
		// case.
		editText_userName.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_userPat.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_userMat.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		// RFC allows letters and digits only, capped at 13 characters and shown in upper case.
		editText_rfc.setFilters(new InputFilter[] {filter_justLettersOrDigits, filter_maxLengt13, filter_allCaps});
		editText_local.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_colony.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_street.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_extNumber.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_intNumber.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		// Zip code and phone fields get only length caps; any other character limits come from the
		// layout, not from this code.
		editText_zipCode.setFilters(new InputFilter[] {filter_maxLengt6});
		editText_phone.setFilters(new InputFilter[] {filter_maxLengt10});
		editText_contactName.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
		editText_contactPhone.setFilters(new InputFilter[] {filter_maxLengt10});
		
		Button button_aceptar = (Button) findViewById(R.id.button_aceptar);
		button_aceptar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sign_up();
			}
		});
		
		Button button_cancelar = (Button) findViewById(R.id.button_cancelar);
		button_cancelar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelar();
			}
		});
		
		// Keeps the keyboard closed when the popup opens, even though the fields are pre-filled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		/*
		 * Insertar datos de autollenado del usuario
		 */
		editText_userName.setText(userLightData.userName); 
		editText_userPat.setText(userLightData.userPat);
		editText_userMat.setText(userLightData.userMat);
		editText_email.setText(userLightData.email);
		editText_zipCode.setText(userLightData.zipCode);
		
		// Sets the default failure text; it applies if the request fails before process_result can
		// set a more specific one.
		error_msg = getString(R.string.error_conexion);
	}
	
	
	private void cancelar() {
		finish();
	}
	
	private void cerrar_teclado() {
		LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
		esconder_focus.requestFocus();
    	InputMethodManager inputManager = (InputMethodManager) 
		(getApplicationContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Any view in this window gives a valid token for hideSoftInputFromWindow, so the
    	// contact-phone field is used no matter which field had focus.
    	inputManager.hideSoftInputFromWindow(editText_contactPhone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void sign_up() {
		/*
		 * Para ocultar el teclado
		 */
		cerrar_teclado();
		
		// Nothing is validated and no field is coloured when the device is offline; only the
		// no-connection toast appears.
		if (NetworkState.verificar_conexion(this)) {
			// Clears the red marks from an earlier attempt before this attempt is checked.
			reset_editTextFields_color();
			
			int radiogroup_personType_checked = radiogroup_personType.getCheckedRadioButtonId();
			// Defaults to "F" when no radio button is checked (getCheckedRadioButtonId returns
			// -1), so the stricter rule set applies.
			personType = "F";
			switch (radiogroup_personType_checked) {
			case R.id.radiobutton_fisica:
				personType = "F";
				break;
			case R.id.radiobutton_moral:
				personType = "M";
				break;
			case R.id.radiobutton_fisicaYmoral:
				personType = "N";
				break;
			}
		
			// Types F and N also require both surnames. Type M checks the same fields without
			// them. Interior number is never required but is still sent.
			if (personType.equals("F") || personType.equals("N")) {
				// A field holding only spaces counts as empty because of trim(). A spinner
				// position whose label is empty fails the state check.
				if (editText_userName.getText().toString().trim().length() > 0 &&
						editText_userPat.getText().toString().trim().length() > 0 &&
						 editText_userMat.getText().toString().trim().length() > 0 &&
						 editText_email.getText().toString().trim().length() > 0 && 
						 editText_rfc.getText().toString().trim().length() > 0 && 
						 PaisValues.ARRAY_ESTADOS[spinner_state.getSelectedItemPosition()].length() > 0 && 
						 editText_local.getText().toString().trim().length() > 0 && 
						 editText_colony.getText().toString().trim().length() > 0 && 
						 editText_street.getText().toString().trim().length() > 0 && 
						 editText_extNumber.getText().toString().trim().length() > 0 && 
						 editText_zipCode.getText().toString().trim().length() > 0 && 
						 editText_phone.getText().toString().trim().length() > 0 && 
						 editText_contactName.getText().toString().trim().length() > 0 && 
						 editText_contactPhone.getText().toString().trim().length() > 0) {
						/*
						 * Ok, todos los campos obligatorios han sido llenados.
						 */
						/*
						 * Validar email.
						 */
						if (isEmailValid()) {
							requestRegistro();
						} else {
							// Only the email field is marked here; the required-field check has
							// already passed.
							editText_email.setBackgroundResource(R.color.red_error);
							Toast toast = Toast.makeText(PopupCompletarRegistroActivity.this, 
							getString(R.string.error_email_invalido), Toast.LENGTH_SHORT);
							ToastExpander.showFor(toast, 1500); 
						}
						
					} else {
						// Uses personType set above to decide whether empty surname fields are
						// marked.
						color_red_editTextFields();
						Toast toast = Toast.makeText(PopupCompletarRegistroActivity.this, 
								getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
						ToastExpander.showFor(toast, 1500);
					}
	
			} else {
				// Rule set for type M: the same checks as above minus the paternal and maternal
				// surnames.
				if (editText_userName.getText().toString().trim().length() > 0 &&
					 editText_email.getText().toString().trim().length() > 0 && 
					 editText_rfc.getText().toString().trim().length() > 0 && 
					 PaisValues.ARRAY_ESTADOS[spinner_state.getSelectedItemPosition()].length() > 0 && 
					 editText_local.getText().toString().trim().length() > 0 && 
					 editText_colony.getText().toString().trim().length() > 0 && 
					 editText_street.getText().toString().trim().length() > 0 && 
					 editText_extNumber.getText().toString().trim().length() > 0 && 
					 editText_zipCode.getText().toString().trim().length() > 0 && 
					 editText_phone.getText().toString().trim().length() > 0 && 
					 editText_contactName.getText().toString().trim().length() > 0 && 
					 editText_contactPhone.getText().toString().trim().length() > 0) {
					/*
					 * Ok, todos los campos obligatorios han sido llenados.
					 */
					/*
					 * Validar email.
					 */
					if (isEmailValid()) {
						requestRegistro();
					} else {
						editText_email.setBackgroundResource(R.color.red_error);
						Toast toast = Toast.makeText(PopupCompletarRegistroActivity.this, 
						getString(R.string.error_email_invalido), Toast.LENGTH_SHORT);
						ToastExpander.showFor(toast, 1500); 
					}
				} else {
					color_red_editTextFields();
					Toast toast = Toast.makeText(PopupCompletarRegistroActivity.this, 
							getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
					ToastExpander.showFor(toast, 1500);
				}
			} 
		} else {
			Toast toast = Toast.makeText(PopupCompletarRegistroActivity.this,
					getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500); 
		}
	}
	
	/**
	 * Resets every field that color_red_editTextFields can mark, using the default holo
	 * background. Interior number is never marked, so it is not listed.
	 */
	private void reset_editTextFields_color() {
		editText_userName.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_userPat.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_userMat.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_email.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_phone.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_rfc.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_local.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_colony.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_street.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_extNumber.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_zipCode.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_contactName.setBackgroundResource(R.drawable.edit_text_holo_light);
		editText_contactPhone.setBackgroundResource(R.drawable.edit_text_holo_light);
	}
	
	/**
	 * Marks only the empty fields that the current person type requires. It must run after sign_up
	 * has set personType. The state spinner is not marked.
	 */
	private void color_red_editTextFields() {
		if (editText_userName.getText().toString().trim().length() <= 0) {
			editText_userName.setBackgroundResource(R.color.red_error);
		}
		if (personType.equals("F") || personType.equals("N")) {
			if (editText_userPat.getText().toString().trim().length() <= 0) {
				editText_userPat.setBackgroundResource(R.color.red_error);
			}
			if (editText_userMat.getText().toString().trim().length() <= 0) {
				editText_userMat.setBackgroundResource(R.color.red_error);
			}
		}
		if (editText_email.getText().toString().trim().length() <= 0) {
			editText_email.setBackgroundResource(R.color.red_error);
		}
		if (editText_phone.getText().toString().trim().length() <= 0) {
			editText_phone.setBackgroundResource(R.color.red_error);
		}
		if (editText_rfc.getText().toString().trim().length() <= 0) {
			editText_rfc.setBackgroundResource(R.color.red_error);
		}
		if (editText_local.getText().toString().trim().length() <= 0) {
			editText_local.setBackgroundResource(R.color.red_error);
		}
		if (editText_colony.getText().toString().trim().length() <= 0) {
			editText_colony.setBackgroundResource(R.color.red_error);
		}
		if (editText_street.getText().toString().trim().length() <= 0) {
			editText_street.setBackgroundResource(R.color.red_error);
		}
		if (editText_extNumber.getText().toString().trim().length() <= 0) {
			editText_extNumber.setBackgroundResource(R.color.red_error);
		}
		if (editText_zipCode.getText().toString().trim().length() <= 0) {
			editText_zipCode.setBackgroundResource(R.color.red_error);
		}
		if (editText_contactName.getText().toString().trim().length() <= 0) {
			editText_contactName.setBackgroundResource(R.color.red_error);
		}
		if (editText_contactPhone.getText().toString().trim().length() <= 0) {
			editText_contactPhone.setBackgroundResource(R.color.red_error);
		}
	}
	
	private boolean isEmailValid() {
		boolean result = false;
		String email = editText_email.getText().toString().trim();
		
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		// CASE_INSENSITIVE lets [A-Z] accept a lowercase ending such as ".mx".
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			result = true;
		}
		
		return result;
	}
	
	private void requestRegistro() {
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		String web_service;
		String soap_method;
		ArrayList<Parametro> soap_params;
		
		web_service = "WSMiCuenta";
		soap_method = "addCompleteDataUserLight";

		// Parameters are sent in this order with these names. Every text value is trimmed as in
		// validation, so the server receives what was checked.
		soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClienteLight", OD_session.getIdClient()));
		soap_params.add(new Parametro("personType", personType));
		soap_params.add(new Parametro("userName", editText_userName.getText().toString().trim()));
		soap_params.add(new Parametro("userPat", editText_userPat.getText().toString().trim()));
		soap_params.add(new Parametro("userMat", editText_userMat.getText().toString().trim()));
		soap_params.add(new Parametro("rfc", editText_rfc.getText().toString().trim()));
		// compfis is always sent as "N"; the form has no input for it.
		soap_params.add(new Parametro("compfis", "N"));
		soap_params.add(new Parametro("zipCode", editText_zipCode.getText().toString().trim()));
		// Sends the state code at the spinner position, not the displayed name.
		soap_params.add(new Parametro("state", PaisValues.ARRAY_ESTADOS_CODES[spinner_state.getSelectedItemPosition()]));
		soap_params.add(new Parametro("local", editText_local.getText().toString().trim()));
		soap_params.add(new Parametro("colony", editText_colony.getText().toString().trim()));
		soap_params.add(new Parametro("street", editText_street.getText().toString().trim()));
		soap_params.add(new Parametro("extNumber", editText_extNumber.getText().toString().trim()));
		soap_params.add(new Parametro("intNumber", editText_intNumber.getText().toString().trim()));
		soap_params.add(new Parametro("phone", editText_phone.getText().toString().trim()));
		soap_params.add(new Parametro("email", editText_email.getText().toString().trim()));
		soap_params.add(new Parametro("contactName", editText_contactName.getText().toString().trim()));
		soap_params.add(new Parametro("contactPhone", editText_contactPhone.getText().toString().trim()));
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceCompleteDataUserLight(),
				web_service, soap_method, soap_params);
		
		// Runs asynchronously; results come back only through
		// OpSoapRequestInterfaceCompleteDataUserLight.
		soap_request.execute((Void) null);
	}
	
	/**
	 * Returns true only when the first property of the SoapObject starts with "00;". Otherwise it
	 * leaves a reason in error_msg for show_error.
	 */
	private boolean process_result(Object response) {
		boolean completed_successfully = false;
		try {  
			// A reply that is not a SoapObject, or has no property 0, throws here and is handled
			// by the catch block.
			SoapObject resultado_ws = (SoapObject) response;
            String cadena = resultado_ws.getProperty(0).toString().trim();
            
            if (cadena.startsWith("00;")) {
            	// Para saber si fue exitoso.
            	completed_successfully = true;
            } else if (cadena.equalsIgnoreCase("anyType{}")) {
            	error_msg = getString(R.string.error_ws_sin_datos_recibidos);
            } else {
            	// The error code is the text before the first ':', so "05:detalle" gives "05".
            	// With no colon, the whole string is used.
            	String error_code = cadena.split(":")[0];
            	error_msg = WSMiCuenta.errorType(error_code);
            }
		} catch (Exception e) {
            /*
             * NO se pudo leer la respuesta porque no trae el formato esperado.
             */
			error_msg = getString(R.string.error_ws_error_respuesta);
        }
		
		return completed_successfully;
	}
	
	/**
	 * Bridges the async request to the activity: the dialog opens before the request and closes on
	 * every outcome. Exactly one of goBack_success or show_error follows.
	 */
	private class OpSoapRequestInterfaceCompleteDataUserLight implements InterfaceContextAsyncTask {
		
		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean peticion_exitosa, Object response) {
			// A failed transport, a null response and a reply that fails parsing all take the same
			// error path. They differ only in the error_msg left by earlier steps.
			if (peticion_exitosa) {
				if (response != null) {
					boolean completed_successfully = process_result(response);
					if (completed_successfully) {
						// The dialog is dismissed before finish() so it is not left attached to a
						// finishing activity.
						dismissDialog();
						goBack_success();
					} else {
						dismissDialog();
						show_error();
					}
				} else {
					dismissDialog();
					show_error();
				}
			} else {
				dismissDialog();
				show_error();
			}
		}
		
	}
	
	private void show_error() {
		ToastExpander.showFor(Toast.makeText(PopupCompletarRegistroActivity.this,
				error_msg, Toast.LENGTH_SHORT), 1500);
	}
	
	private void showDialog() {
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancels the running request; the listener is tied to soap_request, so it must be
				// set before the dialog can be cancelled.
				soap_request.cancel(true);
				
			}
		});
		progress_dialog.show();
	}
	
	private void dismissDialog() {
		// Must only run after showDialog has created progress_dialog, which context_onPreExecute
		// ensures for requests started by requestRegistro.
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}
	
	private void goBack_success() {
		ToastExpander.showFor(Toast.makeText(PopupCompletarRegistroActivity.this, 
				getString(R.string.msg_operacion_exitosa), Toast.LENGTH_SHORT), 1500);
		
		// The caller receives USER_COMPLETED_DATA only on this path. Leaving through cancelar
		// never calls setResult, so the default result applies there.
		setResult(OnActivityResultCodes.USER_COMPLETED_DATA);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts analytics tracking for this screen; it is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
