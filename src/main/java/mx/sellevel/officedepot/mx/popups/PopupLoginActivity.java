/*
 * Lets a user sign in from a popup. login checks the network and the two fields,
 * request_autentificacion sends a SOAP login call, and OpSoapRequestInterfaceLogin passes the
 * reply to process_result_login. A successful login stores the session and goes straight to
 * get_itemsCart, whose reply is handled by OpSoapRequestInterfaceItemsCart and
 * process_result_itemsCarrito before HomeActivity opens. Both requests share soap_request,
 * progress_dialog and error_msg. The progress dialog opened by the first request stays up through
 * the second, and any failure resets the session and shows error_msg.
 */
package mx.sellevel.officedepot.mx.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import mx.sellevel.officedepot.mx.HomeActivity;
import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSLogin;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.ItemCarrito;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.parsers.ParserItemCarrito;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class PopupLoginActivity extends Activity{
	
	public static final String TAG = "PopupLoginActivity";
	
	private EditText editText_email;
	private EditText editText_passwd;
	private String email;
	private String password;
	
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;
	/**
	 * Holds the message show_error displays. Each login request resets it to error_conexion, so a
	 * request that fails without setting it shows that.
	 */
	private String error_msg="";
	
	/**
	 * requestWindowFeature runs before super.onCreate and setContentView because window features
	 * can only be requested before content is set; dropping the title bar lets the layout show as
	 * a bare popup.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        /** Contenido **/
        setContentView(R.layout.popup_login);
        editText_email = (EditText) findViewById(R.id.editText_email);
        editText_passwd = (EditText) findViewById(R.id.editText_passwd);
        editText_passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// Done on the password keyboard only hides the keyboard and consumes the action;
        		// it does not submit, so the accept button is still needed.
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
				login();
			}
		});
        Button button_cancelar = (Button) findViewById(R.id.button_cancelar);
        button_cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelar();
			}
		});
        /** Textos resaltados **/
        org.holoeverywhere.widget.TextView txt_recovery = (org.holoeverywhere.widget.TextView) findViewById(R.id.txt_recovery);
        txt_recovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goTo_recovery();
			}
		});
        org.holoeverywhere.widget.TextView txt_registro = (org.holoeverywhere.widget.TextView) findViewById(R.id.txt_registro);
        txt_registro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goTo_registro();
			}
		});
        // Keeps the soft keyboard hidden when the popup window gains focus, so it appears only
        // once a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Mensaje de error inicial
        error_msg = getString(R.string.error_conexion);
    }
	
	private void goTo_recovery(){
		/** Abrir actividad **/
		Intent intent = new Intent(this, PopupRecoveryPasswordActivity.class);
        // finish() right after starting the next popup, here and in goTo_registro, keeps the login
        // popup from remaining underneath it.
        startActivity(intent);
		/** Cerrar esta actividad **/
		finish();
	}
	
	private void goTo_registro(){
		/** Abrir actividad **/
		Intent intent = new Intent(this, PopupRegistroActivity.class);
        startActivity(intent);
		/** Cerrar esta actividad **/
		finish();
	}
	
	private void login(){
		cerrar_teclado();
		
		
		// The network check comes first, so with no connection nothing is validated and red marks
		// from an earlier attempt stay as they were.
		if(NetworkState.verificar_conexion(this)==true){
			// Restaurar color campos
			editText_email.setBackgroundResource(R.drawable.edit_text_holo_light);
			// Both backgrounds are reset before validation so a field marked red on an earlier try
			// loses the mark once it is filled.
			editText_passwd.setBackgroundResource(R.drawable.edit_text_holo_light);
			
			// Checar campos llenos
			if(editText_email.getText().toString().trim().length()>0 && editText_passwd.getText().toString().trim().length()>0){
				// Procesar login
				email = editText_email.getText().toString().trim();
				// Both values are trimmed, so spaces around the password are not sent, and a
				// password of only spaces counts as empty above.
				password = editText_passwd.getText().toString().trim();
				request_autentificacion();
			}
			else{
				if(editText_email.getText().toString().trim().length()<=0){
					editText_email.setBackgroundResource(R.color.red_error);
				}
				if(editText_passwd.getText().toString().trim().length()<=0){
					editText_passwd.setBackgroundResource(R.color.red_error);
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
		// Moving focus to the esconder_focus layout takes it off both edit texts before the
		// keyboard is closed.
		esconder_focus.requestFocus();
		// Cerrar teclado
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText_passwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void request_autentificacion(){
		// Each request starts from the connection error, not an earlier reply's message.
		error_msg = getString(R.string.error_conexion);
		/** Web Service **/
		String web_service = "WSLogin";
		String soap_method = "searchUserLogon";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idUser", email));
		soap_params.add(new Parametro("password", password));
		// The callback object, service name, method and the ordered idUser/password pair go to
		// OpSoapRequestOD; the callback's context_onPreExecute opens the progress dialog.
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceLogin(), 
				web_service,
				soap_method,
				soap_params);
		soap_request.execute((Void) null);
	}
	
	/**
	 * Only a reply starting with "00;" that splits into exactly three fields can succeed:
	 * "00;123;456" stores the session with "123" and "456", while a "00" in either field sets the
	 * support error. A reply like "00;123" or "00;123;" (split drops the trailing empty field)
	 * returns false and keeps the connection error. The literal "anyType{}" has its own message,
	 * other replies are looked up in WSLogin by the text before the first ";", and a cast or
	 * property exception gives the response-error message.
	 */
	private boolean process_result_login(Object response){
		boolean success = false;
		
		try{
			String resultado = ((SoapObject)response).getProperty(0).toString().trim();
			
			if(resultado.startsWith("00;")){
				String[] array_resultado = resultado.split(";");
				
				if(array_resultado.length==3){
					if(array_resultado[1].equalsIgnoreCase("00")==true || array_resultado[2].equalsIgnoreCase("00")==true){
						success = false;
						error_msg = getString(R.string.error_od_soporte);
					}
					else{
						success = true;
						/** Guardar sesion **/
						ODSession odSession = new ODSession(PopupLoginActivity.this);
						odSession.storeSession(array_resultado[1], array_resultado[2]);
					}
				}
			}
			else if(resultado.equalsIgnoreCase("anyType{}")){
				error_msg = getString(R.string.error_ws_sin_datos_recibidos);
			}
			else{
				String error_code = resultado.split(";")[0];
				error_msg = WSLogin.errorType(error_code);
			}
		}
		catch(Exception error){
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return success;
	}
	
	/**
	 * Reads idClient and idUser from the session process_result_login just stored, so it may only
	 * run after a successful login. Reassigning soap_request makes cancelling the still-open
	 * dialog stop this cart request.
	 */
	private void get_itemsCart(){
		/** Web Service **/
		String web_service = "WSCart";
		String soap_method = "getItemsCart";
		
		ODSession odSession = new ODSession(PopupLoginActivity.this);
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient",odSession.getIdClient()));
		soap_params.add(new Parametro("idUser",odSession.getIdUser()));
		
		soap_request = null;
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceItemsCart(), 
				web_service, 
				soap_method, 
				soap_params);
		soap_request.execute((Void) null);
	}
	
	/**
	 * A reply containing "00:Exitoso" is split on "|" after one leading and one trailing "|" are
	 * removed. Each segment that ParserItemCarrito turns into an item adds its qty: "|A|B|"
	 * becomes "A|B", and quantities 2 and 3 store 5. A non-numeric qty is skipped. "anyType{}"
	 * succeeds without touching the stored count. Any other reply returns false with error_msg
	 * still holding the connection error from the login request.
	 */
	private boolean process_result_itemsCarrito(Object response){
		boolean success = false;
		
		try{
			String resultado = ((SoapObject)response).getProperty(0).toString().trim();
			
			if(resultado.contains("00:Exitoso") == true){
				// Limpiar inicios y finales |
				if(resultado.startsWith("|")){
					resultado = resultado.substring(1, resultado.length());
				}
				if(resultado.endsWith("|")){
					resultado = resultado.substring(0, resultado.length()-1);
				}
				success = true;
				// Separar los items recibidos
				String[] array_resultados = resultado.split("\\|");
				/** Contar los items en el carro **/
				int total_items=0;
				for(int i=0; i<array_resultados.length; i++){
					ItemCarrito item = ParserItemCarrito.getObject(array_resultados[i], getApplicationContext());
					if(item != null){
						try{
							total_items = total_items + Integer.parseInt(item.qty);
						}
						catch(NumberFormatException num_error){
							// Cantidad no numerica, se ignora
						}
					}
				}
				/** Guardar en objeto de sesion **/
				ODSession odSession = new ODSession(PopupLoginActivity.this);
				odSession.setItemsInCart(total_items);
			}
			else if(resultado.equalsIgnoreCase("anyType{}")){
				success = true;
			}
		}
		catch(Exception error){
			error_msg = getString(R.string.error_ws_error_respuesta);
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Runs on every failure path, including a cart failure after the login already stored a
	 * session, and calls resetSession before the message. The support error is recognised by
	 * comparing the text with the error_od_soporte string and gets a non-cancelable dialog with a
	 * fuller message. Every other error becomes a toast.
	 */
	private void show_error(){
		ODSession odSession = new ODSession(PopupLoginActivity.this);
		odSession.resetSession();
		if(error_msg.equalsIgnoreCase(getString(R.string.error_od_soporte))){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.msg_error_od_problema_al_generar_cuenta))
	    	    	.setTitle(getString(R.string.txt_login))
	    	       	.setCancelable(false)
	    	       	.setPositiveButton(getString(R.string.txt_aceptar), new DialogInterface.OnClickListener() {
	    	           @Override
	    	           public void onClick(DialogInterface dialog, final int id) {
	    	        	   	dialog.dismiss();
	    	           }
	    	       	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
		else{
			ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT), 1500);
		}
	}
	
	/**
	 * Reached only after both requests succeed. If a HomeActivity is already in the task,
	 * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it, this popup included.
	 */
	private void start_session(){
		/** Abrir actividad home **/
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        /** Mensaje de bienvenida **/
        ToastExpander.showFor(Toast.makeText(this, getString(R.string.msg_bienvenido), 
        		Toast.LENGTH_SHORT), 1500);
	}
	
	/** Progress Dialog **/
	private void showDialog(){
	    progress_dialog = new ProgressDialog(PopupLoginActivity.this);
	    progress_dialog.setMessage(getString(R.string.msg_procesando));
	    progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Cancelling the dialog cancels whichever request soap_request holds at that moment, the
	    // login or the cart request.
	    progress_dialog.setCancelable(true);
	    progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				soap_request.cancel(true);
			}
		});
	    progress_dialog.show();
	}
	/**
	 * progress_dialog is created only by showDialog, so this needs the login request's
	 * context_onPreExecute to have run first, as both callbacks ensure.
	 */
	private void dismissDialog(){
		if(progress_dialog.isShowing()){
			progress_dialog.dismiss();
		}
	}
	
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
	
	/** SoapRequest: Datos de autentificacion **/
	private class OpSoapRequestInterfaceLogin implements InterfaceContextAsyncTask{
		
		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {
			// A failed transport result and a rejected login reply end the same way. On success
			// the dialog stays open while the cart request runs.
			if(success==true && response!=null){
				if(process_result_login(response)==true){
					/** Obtener el carro de compras **/
					get_itemsCart();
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
	
	/** SoapRequest: Items de carrito **/
	private class OpSoapRequestInterfaceItemsCart implements InterfaceContextAsyncTask{
		
		/**
		 * Nothing to open here because the progress dialog from the login request is still
		 * showing.
		 */
		@Override
		public void context_onPreExecute(){}
		
		@Override
		public void context_onPostExecute(boolean success, Object response){
			// Every path closes the dialog. Only a processed cart reply opens HomeActivity; a
			// failure resets the session the login stored.
			if(success==true && response!=null){
				if(process_result_itemsCarrito(response)==true){
					dismissDialog();
					/** Mensaje y abrir actividad **/
			        start_session();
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
}
