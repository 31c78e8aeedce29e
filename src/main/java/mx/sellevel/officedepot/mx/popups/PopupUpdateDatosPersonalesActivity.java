/*
 * Shows a popup form where the user edits their personal data: first name, two surnames, RFC,
 * email and phone. It then sends the data to the WSMiCuenta SOAP service's updateUserInf method.
 * onCreate reads a DatosUsuario from the intent extras, binds the fields and installs input
 * filters. The accept button runs update_aceptar, which checks connectivity, required fields and
 * email format before get_update starts an OpSoapRequestOD. The inner OpSoapRequestInterface shows
 * a progress dialog before the request. Afterwards it uses process_result to choose between
 * goBack_success, which sets a result code and finishes, and show_error, which shows the shared
 * error_msg.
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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import mx.sellevel.officedepot.mx.objetos.DatosUsuario;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

/**
 * Toasts here are built with makeText and handed to ToastExpander.showFor instead of calling
 * show(), which is the pattern the ShowToast lint check would flag.
 */
@SuppressLint("ShowToast")
public class PopupUpdateDatosPersonalesActivity
extends org.holoeverywhere.app.Activity
{
	public static final String TAG = PopupUpdateDatosPersonalesActivity.class.getSimpleName();
	
	/**
	 * Its personType decides which fields are required, both in update_aceptar and in
	 * color_red_editTextFields; onCreate guarantees it is non-null.
	 */
	private DatosUsuario datos_usuario;
	/**
	 * Supplies the client id sent as the idCliente request parameter.
	 */
	private ODSession OD_session;
	private EditText editText_userName;
	private EditText editText_userPat;
	private EditText editText_userMat;
	private EditText editText_rfc;
	private EditText editText_email;
	private EditText editText_phone;
	/**
	 * Created only in showDialog, so dismissDialog must not run before the request's pre-execute
	 * callback has shown it.
	 */
	private org.holoeverywhere.app.ProgressDialog progress_dialog;
	/**
	 * Replaced on every get_update; kept in a field so the dialog's cancel listener can reach the
	 * request in flight.
	 */
	private OpSoapRequestOD soap_request;
	/**
	 * Set to the connection error message before each request. process_result overwrites it when
	 * the reply is an error, and show_error shows it.
	 */
	private String error_msg = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_update_datos);
        
        Bundle parametros = this.getIntent().getExtras();
        
        // A missing extras bundle and a missing parcel both fall back to an empty DatosUsuario, so
        // later personType checks always have an object to read.
        if (parametros != null)
        {
        	if (parametros.getParcelable("datos_usuario")!=null)
        	{
        		this.datos_usuario = (DatosUsuario) parametros.getParcelable("datos_usuario");
        	}
        	else
        	{
        		this.datos_usuario = new DatosUsuario();
        	}
        }
        else
        {
    		this.datos_usuario = new DatosUsuario();
        }
        
        this.OD_session = new ODSession(this);
        
        this.editText_userName = (EditText) this.findViewById(R.id.editText_userName);
        this.editText_userPat = (EditText) this.findViewById(R.id.editText_userPat);
        this.editText_userMat = (EditText) this.findViewById(R.id.editText_userMat);
        this.editText_email = (EditText) this.findViewById(R.id.editText_email);
        this.editText_rfc = (EditText) this.findViewById(R.id.editText_rfc);
        this.editText_phone = (EditText) this.findViewById(R.id.editText_phone);
        
        // Phone is handled as the last field: pressing Done on its keyboard moves focus to the
        // esconder_focus layout and hides the keyboard, the same steps as cerrar_teclado.
        this.editText_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
			{
				boolean handled = false;
				
				// Returning true consumes the Done action, so the keyboard's default Done handling
				// does not run.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					LinearLayout esconder_focus = 
							(LinearLayout) findViewById(R.id.esconder_focus);
					esconder_focus.requestFocus();
					
					InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				
				return handled;
			}
		});
        // Returning null keeps the inserted text, while returning "" drops the whole inserted
        // chunk. For example, pasting "AB-1" rejects all four characters, not just the hyphen.
        // Character.isLetterOrDigit is Unicode-aware, so accented letters pass.
        InputFilter filter_justLettersOrDigits = new InputFilter()
        {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                String result = null;
                
                for (int i = start; i < end; i++) 
                {
                    if (!Character.isLetterOrDigit(source.charAt(i)))
                    {
                        result = "";
                        break;
                    }
                }
                return result;
            }
        };
        // Same rule as the filter above, but whitespace is also accepted, so names such as "MARIA
        // JOSE" can be typed.
        InputFilter filter_justLettersDigitsOrSpace = new InputFilter()
        {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                String result = null;
                
                for (int i = start; i < end; i++) 
                {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i)))
                    {
                        result = "";
                        break;
                    }
                }
                return result;
            }
        };
        // The RFC is capped at 13 characters and the phone at 10; typing or pasting past the cap
        // is truncated.
        InputFilter filter_maxLengt13 = new InputFilter.LengthFilter(13);
        InputFilter filter_maxLengt10 = new InputFilter.LengthFilter(10);
        InputFilter filter_allCaps = new InputFilter.AllCaps();
        // Filters run in array order, so the character check sees the raw input before AllCaps
        // upper-cases it.
        this.editText_userName.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
        this.editText_userPat.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
        this.editText_userMat.setFilters(new InputFilter[] {filter_justLettersDigitsOrSpace, filter_allCaps});
        this.editText_rfc.setFilters(new InputFilter[] {filter_justLettersOrDigits, filter_maxLengt13, filter_allCaps});
        // The phone gets only the length cap here; no character filter is set on it in this code.
        this.editText_phone.setFilters(new InputFilter[] {filter_maxLengt10});
        
        Button button_cancelar = (Button) this.findViewById(R.id.button_cancelar);
        button_cancelar.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				cancelar();
			}
		});
        
        Button button_aceptar = (Button) this.findViewById(R.id.button_aceptar);
        button_aceptar.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				update_aceptar();
			}
		});

        // Default message shown by show_error if the request fails without a reply that
        // process_result can read.
        this.error_msg = this.getString(R.string.error_conexion);
	}
	
	private void cancelar()
	{
		this.finish();
	}
	
	private void cerrar_teclado()
	{
		LinearLayout esconder_focus = 
				(LinearLayout) this.findViewById(R.id.esconder_focus);
		esconder_focus.requestFocus();
		
		InputMethodManager inputManager = 
				(InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// All fields share one window, so the phone field's token hides the keyboard whichever
		// field has focus.
		inputManager.hideSoftInputFromWindow(this.editText_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Runs the checks in this order: keyboard, connectivity, colour reset, required fields, email
	 * format; only when all pass does get_update start the request.
	 */
	public void update_aceptar()
	{
		this.cerrar_teclado();
		
		// Verificar que hay conexión a internet
		if (NetworkState.verificar_conexion(this))
		{
			// Clears red marks from the previous attempt first, so fields the user has since
			// filled no longer show as errors.
			this.reset_editTextFields_color();
			
			// For person type F or N all six fields are required; for any other type the two
			// surnames are optional. Values are trimmed, so a field holding only spaces counts as
			// empty.
			if (this.datos_usuario.personType.equals("F") || this.datos_usuario.personType.equals("N"))
			{
				if (	this.editText_userName.getText().toString().trim().length() > 0 &&
						this.editText_userPat.getText().toString().trim().length() > 0 &&
						this.editText_userMat.getText().toString().trim().length() > 0 &&
						this.editText_email.getText().toString().trim().length() > 0 && 
						this.editText_rfc.getText().toString().trim().length() > 0 && 
						this.editText_phone.getText().toString().trim().length() > 0)
				{
					if (this.isEmailValid())
					{
						// Mandar actualizacion al servidor
						this.get_update();
					}
					else
					{
						// Marcar el campo de email con color de error
						this.editText_email.setBackgroundResource(R.color.red_error);
						
						// Despliegue
						Toast toast = Toast.makeText(this, this.getString(R.string.error_email_invalido), Toast.LENGTH_SHORT);
						ToastExpander.showFor(toast, 1500);
					}
				}
				else
				{
					// Marcar los campos de editText con color de error
					this.color_red_editTextFields();
					
					// Despliegue
					Toast toast = Toast.makeText(this, this.getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
					ToastExpander.showFor(toast, 1500);
				}

			}
			else
			{
				if (	this.editText_userName.getText().toString().trim().length() > 0 &&
						this.editText_email.getText().toString().trim().length() > 0 && 
						this.editText_rfc.getText().toString().trim().length() > 0 && 
						this.editText_phone.getText().toString().trim().length() > 0)
				{
					if (this.isEmailValid())
					{
						// Mandar actualizacion al servidor
						this.get_update();
					}
					else
					{
						// Marcar el campo de email con color de error
						this.editText_email.setBackgroundResource(R.color.red_error);
						
						// Despliegue
						Toast toast = Toast.makeText(this, this.getString(R.string.error_email_invalido), Toast.LENGTH_SHORT);
						ToastExpander.showFor(toast, 1500);
					}
				}
				else
				{
					// Marcar los campos de editText con color de error
					this.color_red_editTextFields();
					
					// Despliegue
					Toast toast = Toast.makeText(this, this.getString(R.string.error_completar_sus_datos), Toast.LENGTH_SHORT);
					ToastExpander.showFor(toast, 1500);
				}
			}

		}
		else
		{
			// Despliegue
			Toast toast = Toast.makeText(this, this.getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	
	/**
	 * Restores the default edit text background on all six fields.
	 */
	private void reset_editTextFields_color()
	{
		this.editText_userName.setBackgroundResource(R.drawable.edit_text_holo_light);
		this.editText_userPat.setBackgroundResource(R.drawable.edit_text_holo_light);
		this.editText_userMat.setBackgroundResource(R.drawable.edit_text_holo_light);
		this.editText_rfc.setBackgroundResource(R.drawable.edit_text_holo_light);
		this.editText_email.setBackgroundResource(R.drawable.edit_text_holo_light);
		this.editText_phone.setBackgroundResource(R.drawable.edit_text_holo_light);
	}
	
	/**
	 * Marks only the fields that are empty, using the same per-type required set as
	 * update_aceptar.
	 */
	private void color_red_editTextFields()
	{
		if (this.editText_userName.getText().toString().trim().length() <= 0)
			this.editText_userName.setBackgroundResource(R.color.red_error);
		
		// The surnames are required, and so marked, only for person types F and N.
		boolean apellidos = this.datos_usuario.personType.equals("F") || this.datos_usuario.personType.equals("N");
		if (apellidos && this.editText_userPat.getText().toString().trim().length() <= 0)
			this.editText_userPat.setBackgroundResource(R.color.red_error);
		
		if (apellidos && this.editText_userMat.getText().toString().trim().length() <= 0)
			this.editText_userMat.setBackgroundResource(R.color.red_error);
		
		if (this.editText_rfc.getText().toString().trim().length() <= 0)
			this.editText_rfc.setBackgroundResource(R.color.red_error);
		
		if (this.editText_email.getText().toString().trim().length() <= 0)
			this.editText_email.setBackgroundResource(R.color.red_error);
		
		if (this.editText_phone.getText().toString().trim().length() <= 0)
			this.editText_phone.setBackgroundResource(R.color.red_error);
	}
	
	private boolean isEmailValid()
	{
		boolean result = false;
		
		String email = this.editText_email.getText().toString().trim();
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		
		if(matcher.matches())
		{
			result = true;
		}
		
		return result;
	}
	
	private void get_update()
	{
		// Each request starts from the connection error, not an earlier reply's message.
		this.error_msg = this.getString(R.string.error_conexion);
		String web_service = "WSMiCuenta";
		String soap_method = "updateUserInf";
		// Parameter values are the trimmed field texts; compfis is always sent as "N", whatever
		// the person type.
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", this.OD_session.getIdClient()));
		soap_params.add(new Parametro("userName", this.editText_userName.getText().toString().trim()));
		soap_params.add(new Parametro("userPat", this.editText_userPat.getText().toString().trim()));
		soap_params.add(new Parametro("userMat", this.editText_userMat.getText().toString().trim()));
		soap_params.add(new Parametro("rfc", this.editText_rfc.getText().toString().trim()));
		soap_params.add(new Parametro("compfis", "N"));
		soap_params.add(new Parametro("phone", this.editText_phone.getText().toString().trim()));
		soap_params.add(new Parametro("email", this.editText_email.getText().toString().trim()));
		
		this.soap_request = new OpSoapRequestOD(
				new OpSoapRequestInterface(), 
				web_service, 
				soap_method, 
				soap_params);
		// Starts the asynchronous request; the results arrive through the OpSoapRequestInterface
		// callbacks, not through a return value here.
		soap_request.execute((Void) null);
	}
	
	/**
	 * Reads the first property of the reply as trimmed text; any reply starting with "00" counts
	 * as success and leaves error_msg unchanged. The success test comes first, so "007" succeeds
	 * even though it is only 3 characters long. Otherwise, the literal "anyType{}" means no data
	 * was received. A code of up to 3 characters, such as "105", is looked up in
	 * WSMiCuenta.errorType. Longer text, such as "Cliente no encontrado", is appended to a generic
	 * error prefix. Any exception, such as a reply that is not a SoapObject or has no properties,
	 * sets the bad-response message.
	 */
	public boolean process_result(Object response)
	{
		boolean ok = false;
		
		try
		{
			SoapObject result = (SoapObject) response;
			String resultado = result.getProperty(0).toString().trim();
			if (resultado.startsWith("00"))
			{
				ok = true;
			}
			else
			{
				if (resultado.equalsIgnoreCase("anyType{}"))
					this.error_msg = this.getString(R.string.error_ws_sin_datos_recibidos);
				else if (resultado.length()<=3)
					this.error_msg = WSMiCuenta.errorType(resultado);
				else
					this.error_msg = this.getString(R.string.error_error)+resultado;
			}
		}
		catch (Exception e)
		{
			this.error_msg = this.getString(R.string.error_ws_error_respuesta);
		}
		
		return ok;
	}
	
	/**
	 * Shows whatever message error_msg holds at the moment it is called.
	 */
	private void show_error()
	{
		ToastExpander.showFor(
				Toast.makeText(this, this.error_msg, Toast.LENGTH_SHORT), 
				1500);
	}
	
	
	private void showDialog()
	{
		this.progress_dialog = new org.holoeverywhere.app.ProgressDialog(PopupUpdateDatosPersonalesActivity.this);
		this.progress_dialog.setMessage(this.getString(R.string.msg_procesando));
		this.progress_dialog.setProgressStyle(org.holoeverywhere.app.ProgressDialog.STYLE_SPINNER);
		// The back key cannot dismiss the spinner, so the user stays on the form until the request
		// reports back.
		this.progress_dialog.setCancelable(false);
		this.progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
            public void onCancel(DialogInterface dialog) 
            {
                soap_request.cancel(true);
            }
        });
		this.progress_dialog.show();
	}
	
	private void dismissDialog()
	{
		// The isShowing check keeps a second call from dismissing a dialog that is already closed.
		if (this.progress_dialog.isShowing())
		{
			this.progress_dialog.dismiss();
		}
	}
	
	/**
	 * A toast is not tied to the activity's window, so the success message stays visible after
	 * finish closes the popup.
	 */
	private void goBack_success()
	{
		// Despliegue
		ToastExpander.showFor(
				Toast.makeText(this, this.getString(R.string.msg_operacion_exitosa), Toast.LENGTH_SHORT), 
				1500);
		
		// Returns only a result code, with no Intent data; the calling activity has to compare it
		// with USER_UPDATE_DATA to react.
		this.setResult(OnActivityResultCodes.USER_UPDATE_DATA);
		
		this.finish();
	}
	
	@Override
	public void onStart() 
	{
	    super.onStart();
	    
	    // Paired with activityStop in onStop, so analytics sees the popup's visible lifetime.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    
	    EasyTracker.getInstance().activityStop(this);
	}
	
	
	
	/**
	 * Bridges the request's lifecycle callbacks back to this activity's dialog, result parsing and
	 * navigation methods.
	 */
	private class OpSoapRequestInterface
	implements InterfaceContextAsyncTask
	{
		@Override
		public void context_onPreExecute() 
		{
			// Desplegue
			PopupUpdateDatosPersonalesActivity.this.showDialog();
		}

		/**
		 * There are three outcomes: the call failed or returned null, the reply was parsed as an
		 * error, or it was parsed as success. The dialog is dismissed on every path before a toast
		 * is shown or the activity finishes.
		 */
		@Override
		public void context_onPostExecute(boolean success, Object response) 
		{
			// procesar respuesta
			if (success && response != null)
			{
				if (PopupUpdateDatosPersonalesActivity.this.process_result(response))
				{
					// Quitar despliegue
					PopupUpdateDatosPersonalesActivity.this.dismissDialog();
					
					// Regresar con exito
					PopupUpdateDatosPersonalesActivity.this.goBack_success();
				}
				else
				{
					// Quitar despliegue
					PopupUpdateDatosPersonalesActivity.this.dismissDialog();
					
					// Despliegue de mensaje de error
					PopupUpdateDatosPersonalesActivity.this.show_error();
				}
			}
			else
			{
				// Quitar despliegue
				PopupUpdateDatosPersonalesActivity.this.dismissDialog();
				
				// Despliegue de mensaje de error
				PopupUpdateDatosPersonalesActivity.this.show_error();
			}
		}
	}

}
