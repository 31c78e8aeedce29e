/*
 * Loads the signed-in customer's account record through the WSMiCuenta myAccount SOAP call, then
 * shows the business name, RFC, email and phone, with a button that opens the edit popup. onCreate
 * checks connectivity and starts the request. The OpSoapRequestInterface callbacks open a progress
 * dialog, pass the reply to process_result, then call show_data or show_error. process_result
 * hands its outcome to show_data and show_error through the datos_usuario and error_msg fields.
 * When the popup returns USER_UPDATE_DATA, the activity relaunches itself so the record is fetched
 * again.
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
import mx.sellevel.officedepot.mx.objetos.DatosUsuario;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.popups.PopupUpdateDatosPersonalesActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class MiCuentaDatosPersonalesActivity extends MenuActivity
{
	private ProgressDialog			progress_dialog;
	
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running request.
	 */
	private OpSoapRequestOD			soap_request;
	
	
	private DatosUsuario			datos_usuario;
	
	
	
	public final String TAG = "MiCuentaDatosPersonalesActivity";
	
	/**
	 * Message shown by show_error. onCreate sets it to the connection error and a failed parse
	 * overwrites it, so a transport failure, which never reaches process_result, shows the
	 * connection error.
	 */
	private String					error_msg;
	
	
	public MiCuentaDatosPersonalesActivity() {
		super();
		error_msg = "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mi_cuenta_datos);
		set_barra(true, false, false, false, savedInstanceState);
		set_menu();
		
		error_msg = getString(R.string.error_conexion);
		
		// Without a connection no request is sent, and the screen shows only the toast.
		if(NetworkState.verificar_conexion(this))
		{
			get_datosUsuario();
		}
		else
		{
			ToastExpander
			.showFor(
					Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT),
					1500
					);
		}
	}
	
	
	private void get_datosUsuario()
	{
		String web_service = "WSMiCuenta";
		String soap_method = "myAccount";
		
		
		ODSession OD_session = new ODSession(this);
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		// idCliente comes from the stored session; the reply is handled on the callback object,
		// not here.
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		
		soap_request = new OpSoapRequestOD( new OpSoapRequestInterface(), web_service, soap_method, soap_params );
		soap_request.execute((Void) null);
	}
	
	public boolean process_result(Object response)
	{
		try
		{
			SoapObject s_response = (SoapObject) response;
			
			// Only property 0 of the reply is read: a semicolon-separated text record whose first
			// field is a status code, with "00" meaning success.
			String resultado = s_response.getProperty(0).toString().trim();
			if(resultado.startsWith("00;"))
			{
				// Strips the status so field indexes start at the record data. For example
				// "00;a;b;M;Acme;XAXX;c;5551;x@y" leaves personType M at [2], razonSocial Acme at
				// [3], rfc XAXX at [4], phone 5551 at [6] and email x@y at [7].
				resultado = resultado.replaceFirst("00;", "");
				String[] array_resultado = resultado.split(";");
				
				// A record with fewer than eight fields makes an index throw, and the catch turns
				// that into the response-error message.
				datos_usuario = new DatosUsuario();
				datos_usuario.razonSocial = array_resultado[3];
				datos_usuario.rfc = array_resultado[4];
				datos_usuario.phone = array_resultado[6];
				datos_usuario.email = array_resultado[7];
				datos_usuario.personType = array_resultado[2];
				
				return true;
			}
			else
			{
				// A reply of exactly anyType{}, case ignored, is reported as no data received.
				if(resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				}
				else
				{
					// For any other status, the text before the first semicolon is passed to
					// WSMiCuenta.errorType to choose the message.
					String[] s_tmp = resultado.split(";");
					error_msg = WSMiCuenta.errorType(s_tmp[0]);
				}
			}
		}
		catch (Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return false;
	}
	
	
	

	private class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{
		@Override
		public void context_onPreExecute()
		{
			showDialog();
		}
		
		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			// A failed or empty call skips parsing, so error_msg still holds the connection error
			// set in onCreate.
			if(!success || response==null)
			{
				dismissDialog();
				show_error();
				return;
			}
			
			if( process_result(response) )
			{
				dismissDialog();
				show_data();
			}
			else
			{
				dismissDialog();
				show_error();
			}
		}
	}
	
	
	private void show_error()
	{
		ToastExpander
		.showFor(
				Toast.makeText(this, error_msg, Toast.LENGTH_SHORT),
				1500
				);
	}
	
	
	private void showDialog()
	{
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage( getString(R.string.msg_procesando) );
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the dialog cancels the request and closes the screen.
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0)
					{
						soap_request.cancel(true);
						finish();
					}
				});
		
		progress_dialog.show();
	}
	
	private void dismissDialog()
	{
		// Relies on showDialog having run, which context_onPreExecute does before any post-execute
		// path gets here.
		if(progress_dialog.isShowing() )
			progress_dialog.dismiss();
	}
	
	
	private void show_data()
	{
		// Reached only after process_result succeeded, so datos_usuario is filled.
		LinearLayout layout_datos = (LinearLayout) findViewById(R.id.linearLayout_datos);
		layout_datos.setVisibility(LinearLayout.VISIBLE);
		
		
		TextView txt_mis_datos = (TextView) findViewById(R.id.txt_mis_datos);
		txt_mis_datos.setText(
				getString(R.string.mi_cuenta_datos_mis_datos) + "\n\n" +
				getString(R.string.cuenta_razon_social) + ": " +datos_usuario.razonSocial+ "\n" + 
				getString(R.string.cuenta_rfc) + ": " +datos_usuario.rfc+ "\n" + 
				getString(R.string.cuenta_email) + ": " +datos_usuario.email+ "\n" + 
				getString(R.string.cuenta_tel) + ": " +datos_usuario.phone
		);
		
		Button button_editar = (Button) findViewById(R.id.button_editar);
		button_editar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				goTo_editar();
			}
		});
	}
	
	private void goTo_editar()
	{
		Intent intent = new Intent( getApplicationContext(), PopupUpdateDatosPersonalesActivity.class);
		// The whole record goes to the popup, including personType, which is not displayed.
		// requestCode is always 0, so onActivityResult branches on resultCode alone.
		intent.putExtra("datos_usuario", datos_usuario);
		startActivityForResult(intent, 0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//resultados del la clase que esta mandando a llamar
		if (resultCode == OnActivityResultCodes.SCAN_RESULT)
		{
			// A scan's text goes to the inherited search_scannerResult, a closed scan is ignored,
			// and unmatched codes go to the superclass.
			String result = data.getStringExtra("SCAN_RESULT");
			search_scannerResult( result );
		}
		//Evento cuando se cierra el escaneo
		else if(resultCode == OnActivityResultCodes.SCAN_CLOSED)
		{
			//do nothing
		}
		else if (resultCode == OnActivityResultCodes.USER_UPDATE_DATA) 
		{
			// Starting a fresh instance and finishing this one refetches the record after the
			// popup saved changes.
			Intent intent = new Intent( getApplicationContext(), MiCuentaDatosPersonalesActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	
	/* Google analytics */
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
