/*
 * Shows the account screen in one of two layouts, depending on whether the signed-in client is a
 * "light" user. If the launching intent does not say so, a SOAP call to isUserLight decides first.
 * A light result chains into getClientLightData, whose six-field reply fills userLightData. The
 * two request callbacks share one progress dialog, the current soap_request and error_msg.
 * Completing registration in the popup returns USER_COMPLETED_DATA, which switches the screen to
 * the full-data layout.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.UserLightData;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.popups.PopupChangePasswdActivity;
import mx.sellevel.officedepot.mx.popups.PopupCompletarRegistroActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")

public class MiCuentaActivity extends MenuActivity {
	public final String TAG = "MiCuentaActivity";
	/**
	 * Both request callbacks open and close this single dialog, and its cancel listener uses
	 * soap_request to stop whichever call is running.
	 */
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;
	/**
	 * The parse methods overwrite this when a request fails, and show_error displays it.
	 */
	private String error_msg = "";
	
	private boolean isUserLight;
	
	private UserLightData userLightData;
   
   @Override
    public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.mi_cuenta);
	   
	   //configuramos la barra de la aplicacion
	   set_barra(true, false, false, false, savedInstanceState);
	   
	   //configuramos el menu
	   set_menu();
	   
	   // Only a true extra is used. A false or missing extra still sends the isUserLight request.
	   boolean know_userIsLight = false;
	   
	   Bundle parametros = this.getIntent().getExtras();
	   if ( parametros != null ) {
		   if ( parametros.getBoolean("isUserLight", false) ) {
			   know_userIsLight = true;
			   
			   isUserLight = true;
		   }
	   }
	   
	   // Keeps the connection-error text as the default message, so a request that fails without a
	   // parsed reply shows it.
	   error_msg = getString(R.string.error_conexion);
	   
		if ( !know_userIsLight ) {//solo se requiere validar si no lo sabemos aún
			if ( NetworkState.verificar_conexion(this) ) {
				request_isUserLight();
			} else {
    			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT),1500);
    		}
		} else {
			requestDataUserLight();
		}
	   
   }
   
   private void request_isUserLight() {
		// Definimos el nombre del servicio y del método
		// Definir los parametros para el servicio
		String web_service = "WSMiCuenta";
		String soap_method = "isUserLight";
		
		ODSession od_session = new ODSession(this);

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", od_session.getIdClient()));
		
		// Se realiza la llamada al metodo
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceIsUserLight(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
   
   private class OpSoapRequestInterfaceIsUserLight implements InterfaceContextAsyncTask {

		public void context_onPreExecute() {
			showDialog();

		}

		/**
		 * When the client is light, the dialog stays open because requestDataUserLight runs next.
		 * Every other path closes it here.
		 */
		public void context_onPostExecute(boolean isOK, Object response) {
			if ((isOK) && (response != null)) {
				if (process_result_isUserLight(response)) {
					if ( isUserLight == true ) {
						requestDataUserLight();
					} else {
						dismissDialog();
						show_data_usuario_no_light();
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
   
	public boolean process_result_isUserLight(Object response) {
		boolean resultado_ok = false;
		
		// This resets to true before parsing, so every failing path leaves isUserLight true. The
		// callback reads it only after a true return.
		isUserLight = true;
		
		try {
			SoapObject result = (SoapObject) response;

			// Only the first property of the reply is read; "00:TRUE" and "00:FALSE" are the only
			// successful values.
			String resultado = result.getProperty(0).toString().trim();
			
			//validamos si contiene un código de error
			if(resultado.equalsIgnoreCase("00:TRUE")) {
				isUserLight = true;
			} else if (resultado.equalsIgnoreCase("00:FALSE")) {
				isUserLight = false;
			} else if (resultado.equalsIgnoreCase("anyType{}")) {
				error_msg = getString(R.string.error_ws_error_respuesta);
				return resultado_ok;
			} else if (resultado.length() <= 3) {
				error_msg = WSMiCuenta.errorType(resultado);
				return resultado_ok;
			} else {
				error_msg = getString(R.string.error_error) + resultado;
				return resultado_ok;
			}
			
			resultado_ok = true;
			
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return resultado_ok;
	}
   
   private void requestDataUserLight() {
		// Definimos el nombre del servicio y del método
		// Definir los parametros para el servicio
		String web_service = "WSMiCuenta";
		String soap_method = "getClientLightData";
		
		ODSession OD_session = new ODSession(this);
	
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		
		// Se realiza la llamada al metodo
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceGetClientLightData(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
   	}
   
   public class OpSoapRequestInterfaceGetClientLightData implements InterfaceContextAsyncTask {

		/**
		 * Closes the dialog left open by the isUserLight request before opening a fresh one, so
		 * only one spinner shows.
		 */
		public void context_onPreExecute() {
			if ( progress_dialog != null)
				dismissDialog();
			
			showDialog();
		}

		public void context_onPostExecute(boolean isOK, Object response) {
			if ((isOK) && (response != null)) {
				if (process_result_clientLightData(response)) {
					dismissDialog();
					show_data_usuario_light();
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
   
   public boolean process_result_clientLightData(Object response) {
		boolean resultado_ok = false;
		
		try {
			SoapObject result = (SoapObject) response;

			String resultado = result.getProperty(0).toString().trim();
			
			//validamos si contiene un código de error
			if(!resultado.contains("00:")) {
				if (resultado.equalsIgnoreCase("anyType{}")) {
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				} else {
					// From "12:text" the code "12" is taken. A reply with no colon makes substring
					// throw, and the catch sets the generic reply error.
					String error_code = resultado.substring(0, resultado.indexOf(":"));
					error_msg = WSMiCuenta.errorType(error_code);
				}
				
				return resultado_ok;
			} 
			// Removes every "00:" in the string, not just the prefix.
			resultado = resultado.replace("00:", "");

			if (resultado.endsWith("|")) {
				//Se elimina el caracter final pipe
				resultado = resultado.substring(0, resultado.length() - 1);
			}

			String[] array_resultado = resultado.split(";");
		
			// For example, "00:n;p;m;r;z;e|" becomes "n;p;m;r;z;e", which splits into the six
			// fields in the order below. split drops trailing empty strings, so an empty last
			// field gives five parts. Any count other than six returns false and keeps whatever
			// error_msg already holds.
			if (array_resultado.length ==  6) // numero de parametros
			{
				userLightData = new UserLightData();

				int i = 0;
				userLightData.userName = array_resultado[i++];
				userLightData.userPat = array_resultado[i++];
				userLightData.userMat = array_resultado[i++];
				userLightData.razonSocial = array_resultado[i++];
				userLightData.zipCode = array_resultado[i++];
				userLightData.email = array_resultado[i++];

				resultado_ok = true;
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return resultado_ok;
	}
   
   private void show_error() {
		// The toast is shown for 1500 ms through ToastExpander instead of the LENGTH_SHORT
		// duration.
		ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT),1500);
	}
   
   //manejo del progressDialog  
   private void showDialog() {
		// Each call creates a new dialog and replaces the reference, so dismissDialog only reaches
		// the latest one.
		progress_dialog = new ProgressDialog(this);
		
		// Mostramos un mensaje
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		
		// especificamos un estilo
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// al cancelar el dialogo se cancela la peticion y se cierra la actividad
		progress_dialog.setCancelable(true);
		
		// Cancelling the spinner cancels the running SOAP request and closes the whole screen.
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				soap_request.cancel(true);
				finish();
			}
		});
		
		// mostramos el progress dialog
		progress_dialog.show();	
   }
	
	private void dismissDialog() {
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}
   
   /**
    * The light layout shows name, email and postal code from userLightData, so it must run only
    * after a successful process_result_clientLightData.
    */
   private void show_data_usuario_light() {
	   //recargamos el layout correcto
		((LinearLayout) findViewById(R.id.linearLayout_usuario_light)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.linearLayout_usuario_con_datos_completos)).setVisibility(View.GONE);
	   
		//recargamos la info del layout correcto
		TextView txt_mis_datos = (TextView) findViewById(R.id.txt_mis_datos);
		txt_mis_datos.setText(getString(R.string.mi_cuenta_mis_datos) + "\n\n" + getString(R.string.cuenta_nombre) +": " + userLightData.userName+" "+userLightData.userPat+" "+userLightData.userMat+"\n" + getString(R.string.cuenta_email) +": "+userLightData.email+"\n" + getString(R.string.dir_zipCode) + ": "+userLightData.zipCode);
		
		//definimos el botón
    	Button button_completar_registro = (Button) findViewById(R.id.button_completar_registro);
    	button_completar_registro.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_completar_registro();
    		}
    	});
   }
   
   /**
    * The parsed userLightData is passed to the popup. Its USER_COMPLETED_DATA result is handled in
    * onActivityResult.
    */
   private void goTo_completar_registro() {
	   Intent intent = new Intent(getApplicationContext(), PopupCompletarRegistroActivity.class);
	   intent.putExtra("userLightData", userLightData);
	   startActivityForResult(intent, 0);
   }
   
   /**
    * Hides the light layout and wires the three full-account buttons. It is reached from the
    * isUserLight reply or after registration is completed.
    */
   private void show_data_usuario_no_light() {
	   //recargamos el layout correcto
		((LinearLayout) findViewById(R.id.linearLayout_usuario_con_datos_completos)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.linearLayout_usuario_light)).setVisibility(View.GONE);
		
		//definimos los botones
		Button button_passwd = (Button) findViewById(R.id.button_passwd);
		button_passwd.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_cambiar_passwd();
    		}
		});
		
		Button button_datos_personales = (Button) findViewById(R.id.button_datos_personales);
		button_datos_personales.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_datos_personales();
    		}
		});
		
		Button button_direcciones = (Button) findViewById(R.id.button_direcciones);
		button_direcciones.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_direcciones();
    		}
		});
   }
   
   private void goTo_cambiar_passwd() {
	   Intent intent = new Intent(getApplicationContext(), PopupChangePasswdActivity.class);
	   startActivity(intent);
   }
   
   private void goTo_datos_personales() {
	   Intent intent = new Intent(getApplicationContext(), MiCuentaDatosPersonalesActivity.class);
	   startActivity(intent);
   }
   
   private void goTo_direcciones() {
	   Intent intent = new Intent(getApplicationContext(), MiCuentaDireccionesActivity.class);
	   startActivity(intent);
   }
   
   /**
    * Empty override, so choosing My Account from the menu does nothing while already on this
    * screen.
    */
   @Override
	public void goTo_miCuenta() {
	}
   
   //se sobreEscribe el metodo onActivityResult
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// A scan result is searched, a closed scanner is ignored, completed registration switches
		// layouts, and every other code goes to the superclass.
		if(resultCode == OnActivityResultCodes.SCAN_RESULT) {//validamos si el intent devuelve un resultCode como encontró el código de barra de lo contrario el resultCode es SCAN_CLOSED
			String result = data.getStringExtra("SCAN_RESULT");
			
			//buscamos en el WS
			search_scannerResult(result);
		} else if (resultCode != OnActivityResultCodes.SCAN_CLOSED) {
			// The popup reports that the light user completed registration, so the full-data
			// options are shown without a new request.
			if ( resultCode == OnActivityResultCodes.USER_COMPLETED_DATA ) {
				//modificamos el layout para mostrar available features
				show_data_usuario_no_light();
			} else {
				//mandamos a que se ejecute el codigo por defecto
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/*
	 * Google Analytics:
	 */
	@Override
	public void onStart() {
		// The tracker start and stop calls are paired with the activity's onStart and onStop.
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
