/*
 * Shows the checkout step that checks the buyer's account and addresses by chaining SOAP calls,
 * where each callback starts the next call. onResume first asks the account service whether the
 * client is a light account. A light client then has its basic data fetched and sees a panel
 * offering to complete registration. A full client has its invoicing address and then its delivery
 * address fetched, and sees them with buttons to edit them or go on to payment. Every request is
 * stored in the shared soap_request field, error_msg carries the text shown on failure, and one
 * progress dialog spans each chain until its last callback dismisses it.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.DireccionCheckOut;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.UserLightData;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.popups.PopupCompletarRegistroActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class CheckoutActivity extends MenuActivity
{
	public final String TAG = "CheckoutActivity";
	/**************************
	--> SOAP objects
	***************************/
	private OpSoapRequestOD soap_request;
	/**
	 * Created anew by showDialog and dismissed by the last callback of its chain or on any error.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Becomes true only after an isUserLight reply parses; until then onResume asks the service
	 * again each time the screen comes back.
	 */
	private boolean is_status_user_account_requested = false;
	/**
	 * Starts true and is reset to true before each parse, so a rejected isUserLight reply never
	 * leaves the client treated as a full account.
	 */
	private boolean isUserLight = true;
	/**
	 * Set by the process_result methods when they reject a reply and read by show_error; a
	 * rejection that does not set it shows whatever text it last held, which starts empty.
	 */
	private String error_msg = "";
	/**
	 * Filled by process_result_clientLightData and passed on to the registration popup.
	 */
	private UserLightData userLightData;
	/* DATOS */
	private DireccionCheckOut direccion_facturacion;
	/**
	 * Both addresses must be set before show_data_usuario_no_light reads them, which the
	 * invoicing-then-delivery chain ensures.
	 */
	private DireccionCheckOut direccion_entrega;
	/* UI */
	private LinearLayout linearLayout_usuario_light;
	private ScrollView scrollView_usuario_complete;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);
		set_barra_checkout(true, true, false, false, savedInstanceState);
		set_menu();
		
		
		// Both panels start hidden, so nothing shows until a reply decides which one applies.
		linearLayout_usuario_light = (LinearLayout) findViewById(R.id.linearLayout_usuario_light);
		linearLayout_usuario_light.setVisibility(View.GONE);
		
		scrollView_usuario_complete = (ScrollView) findViewById(R.id.scrollView_usuario_complete);
		scrollView_usuario_complete.setVisibility(View.GONE);
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Without a connection no request is made and the panels keep their current state.
		if(NetworkState.verificar_conexion(this))
		{
			// Three cases: if the status was never asked, ask isUserLight; if it was asked and the
			// account is full, hide both panels and reload the addresses so edits made in other
			// screens show; if it was asked and the account is light, leave the screen as it is.
			if(!is_status_user_account_requested)
			{
				request_isUserLight();
			}
			else if(!isUserLight)
			{
				linearLayout_usuario_light.setVisibility(View.GONE);
				scrollView_usuario_complete.setVisibility(View.GONE);
				get_direccionFacturacion();
			}
	        
	    }
	    else
	    {
	    	Toast toast = Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT);
	    	ToastExpander.showFor(toast, 1500);
	    }
	}
	/*
	 * ***********************************
	 ***** 1. Verificar si el usuario es light, ya que solo en quel caso
	 ***** se hara la peticion para obtener su informacion
	 ************************************ 
	 */
	private void request_isUserLight()
	{
		String web_service  = "WSMiCuenta";
		String soap_method = "isUserLight";
		ODSession odSession = new ODSession(this);


		// The only parameter is the client id from the session; OpSoapRequestInterface handles the
		// reply.
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", odSession.getIdClient()));


		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);

	}
	/**
	 * Returns true only for the replies "00:TRUE" and "00:FALSE" (in any letter case, after
	 * trimming) and sets isUserLight to match; every other reply returns false with error_msg set.
	 */
	public boolean process_result_isUserLight(Object response)
	{
		boolean ok = false;
		isUserLight = true;

		try
		{
			// A response that is not a SoapObject, or has no property 0, throws and ends in the
			// catch below with the generic reply-error message.
			SoapObject result = (SoapObject) response;
			String resultado = result.getProperty(0).toString().trim();

			if(resultado.equalsIgnoreCase("00:TRUE"))
			{
				isUserLight = true;
			}
			else if(resultado.equalsIgnoreCase("00:FALSE"))
			{
				isUserLight = false;
			}
			else if(resultado.equalsIgnoreCase("anyType{}"))
			{
				error_msg = getString(R.string.error_ws_error_respuesta);
				return ok;
			}
			else if(resultado.length() <= 3)
			{
				error_msg = WSMiCuenta.errorType(resultado);
				return ok;
			}
			else
			{
				error_msg = getString(R.string.error_error) + resultado;
				return ok;
			}

			ok = true;
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return ok;
	}
	/*
	 * ***********************************
	 ***** 2. obtener informacion del usuario
	 ************************************ 
	 */
	private void requestDataUserLight()
	{
		String web_service  = "WSMiCuenta";
		String soap_method = "getClientLightData";
		ODSession OD_session = new ODSession(this);


		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));


		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceGetClientLightData(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
	public boolean process_result_clientLightData(Object response)
	{
		boolean ok = false;
		try
		{
			SoapObject result = (SoapObject) response;
			String resultado = result.getProperty(0).toString().trim();
			
			// Example: "00:n;p;m;r;z;e|" loses its "00:" and its trailing bar to give
			// "n;p;m;r;z;e", which splits into six fields. The replace call removes every "00:" in
			// the text, not just the leading one, and String.split drops trailing empty strings,
			// so a reply whose last fields are empty yields fewer than six.
			if(resultado.contains("00:"))
			{
				resultado = resultado.replace("00:", "");
				if(resultado.endsWith("|"))
				{
					resultado = resultado.substring(0,resultado.length()-1);
				}
				
				String[] array_resultado = resultado.split(";");
				// Any field count other than six returns false with the reply-error message.
				if(array_resultado.length == 6)
				{
					userLightData = new UserLightData();
					userLightData.userName = array_resultado[0];
					userLightData.userPat = array_resultado[1];
					userLightData.userMat = array_resultado[2];
					userLightData.razonSocial = array_resultado[3];
					userLightData.zipCode = array_resultado[4];
					userLightData.email = array_resultado[5];
					ok = true;
				}
				else
				{
					error_msg = getString(R.string.error_ws_error_respuesta);
				}
				
			}
			else if(resultado.equalsIgnoreCase("anyType{}"))
			{
				error_msg = getString(R.string.error_ws_sin_datos_recibidos);
			}
			else
			{
				// The error code is the text before the first colon; a reply with no colon makes
				// substring throw, and the catch then sets the generic reply-error message.
				String error_code = resultado.substring(0, resultado.indexOf(":"));
				error_msg = WSMiCuenta.errorType(error_code);
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return ok;
	}
	/*
	 * ***********************************
	 * 
	 ***** 3. OBTENER LAS DIRECCIONES DE FACTURACION
	 ************************************ 
	 */
	private void get_direccionFacturacion()
	{
		String web_service  = "WSCheckOut";
		String soap_method = "getInvoicingAddress";
		ODSession OD_session = new ODSession(this);


		// Sends both the client id and the user id from the session; on success the callback
		// starts the delivery-address request.
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient", OD_session.getIdClient()));
		soap_params.add(new Parametro("idUser", OD_session.getIdUser()));


		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceDireccionFacturacion(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
	public boolean process_result_direccionFacturacion(Object response)
	{
		boolean ok = false;
		try
		{
			SoapObject result = (SoapObject) response;
			String resultado = result.getProperty(0).toString().trim();
			
			if(resultado.contains("00:Exitoso"))
			{
				// A successful reply must split on ";" into exactly eight fields. Fields 0 to 2
				// are not read, field 3 is the business name, and fields 4 to 7 become street,
				// colonia, municipio and postal code, each with its label. With any other field
				// count the method returns false and leaves error_msg unchanged.
				String[] array_resultado = resultado.split(";");
				if(array_resultado.length == 8)
				{
					direccion_facturacion = new DireccionCheckOut();
					direccion_facturacion.razonSocial = array_resultado[3];
					direccion_facturacion.direccion = getString(R.string.dir_calle) + " " + array_resultado[4] + ", "
					+ getString(R.string.dir_colonia) + " " + array_resultado[5] + ", "
					+ getString(R.string.dir_municipio) + " " + array_resultado[6] + ", "
					+ getString(R.string.dir_zipCode_abreviado) + " " + array_resultado[7];
					ok = true;
				}
				
			}
			else if(resultado.equalsIgnoreCase("anyType{}"))
			{
				error_msg = getString(R.string.error_ws_sin_datos_recibidos);
			}
			else
			{
				error_msg = getString(R.string.error_ws_error_respuesta);
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return ok;
	}
	/*
	 * ***********************************
	 * 
	 ***** 4. OBTENER LAS DIRECCIONES DE ENVIO
	 ************************************ 
	 */
	private void get_direccionEnvio()
	{
		String web_service  = "WSCheckOut";
		String soap_method = "getDeliveryAddress";
		ODSession OD_session = new ODSession(this);


		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient", OD_session.getIdClient()));
		soap_params.add(new Parametro("idUser", OD_session.getIdUser()));


		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceDireccionEnvio(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
	public boolean process_result_direccionEnvio(Object response)
	{
		boolean ok = false;
		try
		{
			SoapObject result = (SoapObject) response;
			String resultado = result.getProperty(0).toString().trim();
			
			if(resultado.contains("00:Exitoso"))
			{
				// Uses the same eight-field layout and rules as the invoicing reply, but fills
				// direccion_entrega.
				String[] array_resultado = resultado.split(";");
				if(array_resultado.length == 8)
				{
					direccion_entrega = new DireccionCheckOut();
					direccion_entrega.razonSocial = array_resultado[3];
					direccion_entrega.direccion = getString(R.string.dir_calle) + " " + array_resultado[4] + ", "
					+ getString(R.string.dir_colonia) + " " + array_resultado[5] + ", "
					+ getString(R.string.dir_municipio) + " " + array_resultado[6] + ", "
					+ getString(R.string.dir_zipCode_abreviado) + " " + array_resultado[7];
					ok = true;
				}
				
			}
			else if(resultado.equalsIgnoreCase("anyType{}"))
			{
				error_msg = getString(R.string.error_ws_sin_datos_recibidos);
			}
			else
			{
				error_msg = getString(R.string.error_ws_error_respuesta);
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return ok;
	}
	
	/*
	 * *****************************************************
	 ********************** DIALOGS ***********************
	 ***************************************************** 
	 */
	private void show_error()
	{
		Toast toast = Toast.makeText(this, error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}
	private void showDialog() 
	{
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the dialog cancels the request held in soap_request and finishes the
		// activity.
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				soap_request.cancel(true);
				finish();
			}
		});
        progress_dialog.show();
    }
	private void dismissDialog()
	{
		// Each caller runs after a chain step whose pre-execute called showDialog, so
		// progress_dialog is set by the time this runs.
		if(progress_dialog.isShowing()) progress_dialog.dismiss();
	}
	/*
	 * *****************************************************
	 ********************** ACTIONS ***********************
	 ***************************************************** 
	 */
	private void show_user_light_screen()
	{
		linearLayout_usuario_light.setVisibility(View.VISIBLE);
		scrollView_usuario_complete.setVisibility(View.GONE);
		
		// The listener is attached each time the panel is shown, and setting it again replaces the
		// previous one.
		Button button_completar_registro = (Button) findViewById(R.id.button_completar_registro);
		button_completar_registro.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				goTo_completar_registro();
			}
		});
	}
	private void goTo_completar_registro()
	{
		Intent intent = new Intent(getApplicationContext(), PopupCompletarRegistroActivity.class);
		// The popup receives the light data parsed earlier; its USER_COMPLETED_DATA result is
		// handled in onActivityResult, which switches this screen to the full-account flow.
		intent.putExtra("userLightData", userLightData);
		startActivityForResult(intent, 0);
	}
	/* ------------------------------------ */
	private void show_data_usuario_no_light()
	{
		linearLayout_usuario_light.setVisibility(View.GONE);
		scrollView_usuario_complete.setVisibility(View.VISIBLE);
		
		TextView txt_dirFacturacion = (TextView) findViewById(R.id.txt_dirFacturacion);
		// The invoicing text shows the business name on its first line and the address below it;
		// the delivery text shows only the address.
		txt_dirFacturacion.setText(direccion_facturacion.razonSocial + " \n" + direccion_facturacion.direccion);
		
		TextView txt_dirEnvio = (TextView) findViewById(R.id.txt_dirEnvio);
		txt_dirEnvio.setText(direccion_entrega.direccion);
		
		Button button_editarDatosUsuario = (Button) findViewById(R.id.button_editarDatosUsuario);
		button_editarDatosUsuario.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				goTo_editarDatosUsuario();
			}
		});
		
		Button button_editarDirecciones = (Button) findViewById(R.id.button_editarDirecciones);
		button_editarDirecciones.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				goTo_editarDirecciones();
			}
		});
		
		Button button_siguiente = (Button) findViewById(R.id.button_siguiente);
		button_siguiente.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				goTo_siguiente();
			}
		});
	}
	private void goTo_editarDatosUsuario()
	{
		// Started without a result; when the user comes back, onResume reloads the addresses
		// because the account is already known to be full.
		Intent intent = new Intent(getApplicationContext(), MiCuentaDatosPersonalesActivity.class);
		startActivity(intent);
	}
	private void goTo_editarDirecciones()
	{
		Intent intent = new Intent(getApplicationContext(), MiCuentaDireccionesActivity.class);
		startActivity(intent);
	}
	
	private void goTo_siguiente()
	{
		// Moves on to payment, and this screen stays on the back stack beneath it.
		Intent intent = new Intent(getApplicationContext(), CheckoutPaymentActivity.class);
		startActivity(intent);
	}
	/*
	 * *****************************************************
	 ********************** Implementaciones de las clases para los SOAP ***********************
	 ***************************************************** 
	 */
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{
		public OpSoapRequestInterface()
		{
		}
		/**
		 * The dialog opened here stays up through the next request in the chain, whose own
		 * callback dismisses it.
		 */
		@Override
		public void context_onPreExecute()
		{
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			// After a reply parses, the status is marked as known and the chain branches: a light
			// account fetches its basic data, and a full account fetches its invoicing address.
			// Any failure closes the dialog and shows error_msg.
			if(success && response != null)
			{
				if(process_result_isUserLight(response))
				{
					is_status_user_account_requested = true;
					if(isUserLight)
					{
						requestDataUserLight();
					}
					else
					{
						get_direccionFacturacion();
					}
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
	public class OpSoapRequestInterfaceGetClientLightData implements
			InterfaceContextAsyncTask
	{

		/**
		 * Shows no dialog of its own, because it only runs after the isUserLight step, whose
		 * dialog is still open.
		 */
		@Override
		public void context_onPreExecute()
		{

		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(success && response != null)
			{
				if(process_result_clientLightData(response))
				{
					dismissDialog();
					show_user_light_screen();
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
	
	public class OpSoapRequestInterfaceDireccionFacturacion implements InterfaceContextAsyncTask
	{

		@Override
		public void context_onPreExecute()
		{
			// This step can follow the isUserLight step while that dialog is still open, so that
			// dialog is dismissed before a new one is shown; any exception from dismissing is only
			// printed.
			if(progress_dialog != null)
			{
				try
				{
					dismissDialog();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(success && response != null)
			{
				if(process_result_direccionFacturacion(response))
				{
					get_direccionEnvio();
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
	public class OpSoapRequestInterfaceDireccionEnvio implements InterfaceContextAsyncTask
	{

		/**
		 * Shows no dialog, because it only runs after the invoicing step, whose dialog stays open
		 * until this callback dismisses it.
		 */
		@Override
		public void context_onPreExecute()
		{

		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(success && response != null)
			{
				if(process_result_direccionEnvio(response))
				{
					dismissDialog();
					show_data_usuario_no_light();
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
	/*
	 * GOTO
	 */
	@Override
	public void goTo_checkout()
	{
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Scanner results are passed to search_scannerResult; result codes not handled here go to
		// the superclass.
		if(resultCode == OnActivityResultCodes.SCAN_RESULT)
		{
			String result = data.getStringExtra("SCAN_RESULT");
			search_scannerResult(result);
		}
		else if(resultCode == OnActivityResultCodes.SCAN_CLOSED)
		{
			// el escaner se cerro sin resultado: no se hace nada
		}
		else if(resultCode == OnActivityResultCodes.USER_COMPLETED_DATA)
		{
			// Both panels are hidden while the addresses reload. show_data_usuario_no_light makes
			// the data panel visible again afterwards. The account is complete now, so later
			// returns reload the addresses in onResume.
			isUserLight = false;
			linearLayout_usuario_light.setVisibility(View.GONE);
			scrollView_usuario_complete.setVisibility(View.GONE);
			get_direccionFacturacion();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // Starts EasyTracker tracking for this screen, and onStop stops it.
	    EasyTracker.getInstance().activityStart(this);
	}
	 
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
}
