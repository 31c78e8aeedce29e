/*
 * Registration screen that collects a password, three name fields, a birth date, an email and a
 * zip code, checks them locally, and sends them in one SOAP call to addNewUserLight. Input filters
 * limit what each field accepts while typing. registrar runs both validators, copies the trimmed
 * values into fields, and then request_addNewUser builds the parameter list from those fields. The
 * async task reports back through the inner callback class, which shows and dismisses a progress
 * dialog and parses the reply. On success it stores the session and opens HomeActivity; otherwise
 * it toasts error_msg, the state shared between the parser and show_error.
 */
package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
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
import android.widget.TextView.OnEditorActionListener;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.sellevel.officedepot.mx.HomeActivity;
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
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class PopupRegistroActivity extends Activity {
	public static final String TAG = "PopupRegistroActivity";
    
    // Widgets
    private org.holoeverywhere.widget.EditText editText_passwd, editText_passwd2, editText_userName, editText_userPat, editText_userMat, editText_nacimiento, editText_email, editText_zipCode;
    private ProgressDialog progress_dialog;
    private DatePickerDialog datePicker_dialog;

    // Datos recibidos
    private int birthdate_day = 1;
    private int birthdate_month = 0;
    private int birthdate_year = 1950;

    // Datos a registrar
    private String password, userName, userPat, userMat, diaN, mesN, anioN, email, zipCode;
    /**
     * Kept as a field so the progress dialog's cancel listener can reach the running request.
     */
    private OpSoapRequestOD soap_request;
    private String error_msg = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_registro);

        // Obtenemos referencias de los campos
        editText_passwd = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_passwd);
        editText_passwd2 = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_passwd2);
        editText_userName = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_userName);
        editText_userPat = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_userPat);
        editText_userMat = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_userMat);
        editText_nacimiento = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_nacimiento);
        editText_email = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_email);
        editText_zipCode = (org.holoeverywhere.widget.EditText) findViewById(R.id.editText_zipCode);
        // On the last name field and the zip field, the Done key hides the keyboard. Returning
        // true marks the action as consumed.
        editText_userMat.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					cerrar_teclado();
                    handled = true;
                }
				return handled;
			}
        });
        editText_zipCode.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					cerrar_teclado();
                    handled = true;
                }
				return handled;
			}
        });
        
        // Definimos Input Filters de los campos
        InputFilter filter_justLettersOrDigits = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String output = null;
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        output = "";
                        break;
                    }
                }
                return output;
            }
        };
        InputFilter filter_justLettersDigitsOrSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String output = null;
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))
                            && !Character.isWhitespace(source.charAt(i))) {
                        output = "";
                        break;
                    }
                }
                return output;
            }
        };
        // LengthFilter(8) caps the password fields at eight characters, which is also the exact
        // length the validator demands.
        InputFilter filter_maxLength8 = new InputFilter.LengthFilter(8);
        InputFilter filter_maxLength6 = new InputFilter.LengthFilter(6);
        InputFilter filter_allCaps = new InputFilter.AllCaps();

        editText_passwd.setFilters(new InputFilter[] {filter_justLettersOrDigits, filter_maxLength8});
        editText_passwd2.setFilters(new InputFilter[] {filter_justLettersOrDigits, filter_maxLength8});
        // AllCaps upper-cases the names after the character filter accepts them, so they are sent
        // to the service in capitals.
        editText_userName.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
        editText_userPat.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
        editText_userMat.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
        // The zip field only gets a length cap here; any character class it may have comes from
        // the layout, not from this code.
        editText_zipCode.setFilters(new InputFilter[] {filter_maxLength6});
        // Definimos listener de fecha
        editText_nacimiento.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});

        // Definimos botones
        Button button_aceptar = (Button) findViewById(R.id.button_aceptar);
        button_aceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registrar();
			}
		});
        Button button_cancelar = (Button) findViewById(R.id.button_cancelar);
        button_cancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelar();
			}
		});
        
        // Ocultamos el teclado
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // show_error uses this default when the request fails or returns null, because
        // process_result_registro only runs on a non-null success. Each request sets it back
        // before it is sent.
        error_msg = getString(R.string.error_conexion);
    }
	
    private void showDatePickerDialog() {
    	// The picker opens on the last chosen date, or on the defaults before any choice.
    	datePicker_dialog = DatePickerDialog.newInstance(datePickerListener, birthdate_year, birthdate_month, birthdate_day);
    	datePicker_dialog.setTitle("");
    	datePicker_dialog.setCancelable(true);
    	datePicker_dialog.show(PopupRegistroActivity.this);
    }
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
    	@Override
		public void onDateSet(DatePickerDialog view, int selectedYear, int selectedMonth, int selectedDay) {
			birthdate_year = selectedYear;
			birthdate_month = selectedMonth;
			birthdate_day = selectedDay;
			// Shows the day, the one-based month and the year. For example, the picker values
			// 1990, 4, 17 give "17-5-1990 ". The trailing space does not matter to the validator,
			// which trims.
			editText_nacimiento.setText(birthdate_day+"-"+(birthdate_month+1)+"-"+birthdate_year+" ");
			editText_nacimiento.invalidate();
		}
    };

    private void registrar() {
    	cerrar_teclado();
    	if (NetworkState.verificar_conexion(PopupRegistroActivity.this)) {
			// Both validators are called before the && so that each one runs and highlights its
			// own bad fields; short-circuiting would skip the second set of highlights.
			boolean datosDeCuenta_validos = validarCampos_datosDeCuenta();
			boolean datosDeUsuario_validos = validarCampos_datosDeUsuario();
			if (datosDeCuenta_validos && datosDeUsuario_validos) {
				password = editText_passwd.getText().toString().trim();
				userName = editText_userName.getText().toString().trim();
				userPat = editText_userPat.getText().toString().trim();
				userMat = editText_userMat.getText().toString().trim();
				// The birth date is taken from the picker state, not parsed from the text field.
				// The month gets +1, so the service receives 1 to 12.
				diaN = ""+birthdate_day;
				mesN = ""+(birthdate_month+1);
				anioN = ""+birthdate_year;
				email = editText_email.getText().toString().trim();
				zipCode = editText_zipCode.getText().toString().trim();
				request_addNewUser();
			}
			else {
				Toast toast = Toast.makeText(PopupRegistroActivity.this, getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
				ToastExpander.showFor(toast, 1500);
			}
		}
		else {
			Toast toast = Toast.makeText(PopupRegistroActivity.this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
    }
    
    /**
     * Resets both password backgrounds, then requires each trimmed password to be exactly 8
     * characters long and the two to be equal. For example, "abc12345" twice passes. Two different
     * 8-character values turn both fields red. A 7-character value turns only that field red.
     */
    private boolean validarCampos_datosDeCuenta() {
    	// Pintamos el fondo blanco de cada dato
    	editText_passwd.setBackgroundResource(R.drawable.edit_text_holo_light);
    	editText_passwd2.setBackgroundResource(R.drawable.edit_text_holo_light);
    	// Validamos contraseña y password2
    	boolean validos = false;
    	if (editText_passwd.getText().toString().trim().length() == 8 && editText_passwd2.getText().toString().trim().length() == 8) {
			if (editText_passwd.getText().toString().trim().equals(editText_passwd2.getText().toString().trim()))
				validos = true;
			else {
				editText_passwd.setBackgroundResource(R.color.red_error);
				editText_passwd2.setBackgroundResource(R.color.red_error);
			}
		}
    	else {
    		if (editText_passwd.getText().toString().trim().length() != 8)
    			editText_passwd.setBackgroundResource(R.color.red_error);
    		if (editText_passwd2.getText().toString().trim().length() != 8)
    			editText_passwd2.setBackgroundResource(R.color.red_error);
    	}
		return validos;
    }

    /**
     * Requires a non-empty name, birth date, email and zip code, and an email that passes
     * validar_email. The two surname fields are not checked, so they may be sent empty. Only the
     * fields that fail get the red background.
     */
    private boolean validarCampos_datosDeUsuario() {
    	// Pintamos el fondo blanco de cada dato
    	editText_userName.setBackgroundResource(R.drawable.edit_text_holo_light);
    	editText_nacimiento.setBackgroundResource(R.drawable.edit_text_holo_light);
    	editText_email.setBackgroundResource(R.drawable.edit_text_holo_light);
    	editText_zipCode.setBackgroundResource(R.drawable.edit_text_holo_light);
    	// Validamos los datos del usuario
    	boolean validos = false;
    	if (editText_userName.getText().toString().trim().length() > 0 && editText_nacimiento.getText().toString().trim().length() > 0 && editText_email.getText().toString().trim().length() > 0 && editText_zipCode.getText().toString().trim().length() > 0) {
			if (validar_email())
				validos = true;
			else
				editText_email.setBackgroundResource(R.color.red_error);
		}
    	else {
    		if (editText_userName.getText().toString().trim().length() <= 0)
    			editText_userName.setBackgroundResource(R.color.red_error);
    		if (editText_nacimiento.getText().toString().trim().length() <= 0)
    			editText_nacimiento.setBackgroundResource(R.color.red_error);
    		if (editText_email.getText().toString().trim().length() <= 0)
    			editText_email.setBackgroundResource(R.color.red_error);
    		if (editText_zipCode.getText().toString().trim().length() <= 0)
    			editText_zipCode.setBackgroundResource(R.color.red_error);
    	}
		return validos;
    }

    private boolean validar_email() {
    	boolean result = false;
    	String email = editText_email.getText().toString().trim();
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
 
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        	result = true;
		return result;
	}

	private void cancelar() {
        finish();
    }

    private void cerrar_teclado() {
    	// Moving focus to the layout leaves no EditText focused. The keyboard is hidden with the
    	// password field's window token, which is the token shared by the whole window.
    	LinearLayout esconder_focus = (LinearLayout) findViewById(R.id.esconder_focus);
    	esconder_focus.requestFocus();
    	// Cerramos teclado
    	InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
    	inputManager.hideSoftInputFromWindow(editText_passwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    private void request_addNewUser() {
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		String web_service = "WSMiCuenta";
		String soap_method = "addNewUserLight";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		// The customer number is sent empty. The given name goes in the razonSocial slot, and all
		// values are the trimmed copies made by registrar.
		soap_params.add(new Parametro("numeroCliente", ""));
		soap_params.add(new Parametro("razonSocial", userName));
		soap_params.add(new Parametro("apellidoPaterno", userPat));
		soap_params.add(new Parametro("apellidoMaterno", userMat));
		soap_params.add(new Parametro("email", email));
		soap_params.add(new Parametro("diaNacimiento", diaN));
		soap_params.add(new Parametro("mesNacimiento", mesN));
		soap_params.add(new Parametro("anioNacimiento", anioN));
		soap_params.add(new Parametro("codigoPostal", zipCode));
		soap_params.add(new Parametro("password", password));
		// Enviamos la solicitud
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceRegistro(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
    }
    
    /**
     * Returns true only for a reply whose first property, once trimmed, starts with "00;" and has
     * an id after it. For example, "00;12345" stores id 12345 with the three name fields joined by
     * single spaces. "anyType{}" sets the no-data message. Any other reply, such as "05:text", is
     * split on ':' and its first part is passed to WSMiCuenta.errorType.
     */
    private boolean process_result_registro(Object response) {
    	boolean result = false;
    	try {
    		SoapObject soap_response = (SoapObject)response;
    		String resultado = soap_response.getProperty(0).toString().trim();
    		if (!resultado.startsWith("00;")) {
    			if (resultado.equalsIgnoreCase("anyType{}")) {
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				}
    			else {
        			String delim = ":";
        			String[] strings = resultado.split(delim);
        			String error_code = strings[0];
        			error_msg = WSMiCuenta.errorType(error_code);
				}
			}
    		else {
        		String delim = ";";
        		String[] strings = resultado.split(delim);
        		String idClient = strings[1];
        		ODSession odSession = new ODSession(PopupRegistroActivity.this);
        		odSession.storeSession(idClient, userName+" "+userPat+" "+userMat);	
        		result = true;
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
    	return result;
    }

    private class OpSoapRequestInterfaceRegistro implements InterfaceContextAsyncTask {
        @Override
        public void context_onPreExecute() {
			showDialog();
		}

        @Override
        public void context_onPostExecute(boolean success, Object response) {
            if (success && response != null) {
            	if (process_result_registro(response)) {
					dismissDialog();
					start_session();
				}
				else {
					dismissDialog();
					show_error();
				}
			}
            else {
				dismissDialog();
				show_error();
			}
        }
    }
    
    private void show_error() {
		Toast toast = Toast.makeText(PopupRegistroActivity.this, error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}

	private void start_session() {
		Intent intent = new Intent(PopupRegistroActivity.this, HomeActivity.class);
		// With CLEAR_TOP, if HomeActivity is already in the task, the activities above it, this
		// one included, are finished and HomeActivity comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		Toast toast = Toast.makeText(PopupRegistroActivity.this, getString(R.string.msg_bienvenido), Toast.LENGTH_SHORT);
    	ToastExpander.showFor(toast, 1500);
	}

	private void showDialog() {
		progress_dialog = new ProgressDialog(PopupRegistroActivity.this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// If the dialog is ever cancelled, the SOAP task is cancelled with interruption
				// allowed.
				soap_request.cancel(true);
			}
		});
		progress_dialog.show();
	}

	private void dismissDialog() {
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}

    @Override
    public void onStart() {
    	super.onStart();
    	// Analytics start and stop are paired with the visible lifecycle in onStart and onStop.
    	EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	EasyTracker.getInstance().activityStop(this);
    }
}
