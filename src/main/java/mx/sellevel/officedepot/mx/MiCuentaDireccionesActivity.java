/*
 * Shows the customer's billing and delivery addresses and lets the user edit either one, add an
 * address, or switch delivery to another saved address. Loading takes two chained SOAP calls on
 * WSMiCuenta. myAccount fills the two addresses, and only if it parses does its callback start
 * searchAddress, which fills the list offered by the switch dialog. The progress dialog opened
 * before the first call stays up through the second and is closed by the second call's callback.
 * The popups and the address-change request report back through onActivityResult, where
 * USER_UPDATE_DATA relaunches the screen to reload.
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
import mx.sellevel.officedepot.mx.objetos.Direccion;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.popups.PopupAddDirActivity;
import mx.sellevel.officedepot.mx.popups.PopupUpdateDireccionActivity;
import mx.sellevel.officedepot.mx.requests.DireccionSelectAddressRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class MiCuentaDireccionesActivity extends MenuActivity
{
	
	/**
	 * Reassigned when the second request starts, so cancelling the shared progress dialog cancels
	 * whichever call is running.
	 */
	private OpSoapRequestOD	soap_request;
	private ProgressDialog progress_dialog;
	
	/**
	 * Kept in a field because both requests read the client id from it.
	 */
	private ODSession		OD_session;
	
	/**
	 * Both addresses are filled by process_result_direccionesSeleccionadas from a single myAccount
	 * reply.
	 */
	private Direccion		direccion_facturacion;
	private Direccion		direccion_entrega;
	
	/**
	 * Filled from searchAddress; the switch dialog lists its items in this list's order.
	 */
	private ArrayList<Direccion> lista_direcciones;
	
	
	public final String TAG = "MiCuentaDireccionesActivity";
	/**
	 * Set to the connection error in onCreate and overwritten by a failed parse, so a transport
	 * failure shows the connection error.
	 */
	private String error_msg;
	
	public MiCuentaDireccionesActivity() {
		super();
		error_msg = "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mi_cuenta_direcciones);
		set_barra(true, false, false, false, savedInstanceState);
		set_menu();
		
		OD_session = new ODSession(this);
		
		error_msg = getString(R.string.error_conexion);
		
		if(NetworkState.verificar_conexion(this))
		{
			get_direccionesSeleccionadas();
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
	
	
	
	
	private void get_direccionesSeleccionadas()
	{
		String web_service = "WSMiCuenta";
		String soap_method = "myAccount";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		
		soap_request = new OpSoapRequestOD( new OpSoapRequestInterfaceDireccionesSeleccionadas(), web_service, soap_method, soap_params );
		soap_request.execute((Void) null);
	}
	
	public class OpSoapRequestInterfaceDireccionesSeleccionadas implements InterfaceContextAsyncTask
	{
		@Override
		public void context_onPreExecute()
		{
			showDialog();
		}
		
		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(!success || response==null)
			{
				dismissDialog();
				show_error();
				return;
			}
			
			// Chaining here makes the second request wait for the first. On success the dialog is
			// left open because the second call keeps using it.
			if( process_result_direccionesSeleccionadas(response) )
			{
				get_direcciones();
			}
			else
			{
				dismissDialog();
				show_error();
			}
		}
	}
	
	public boolean process_result_direccionesSeleccionadas(Object response)
	{
		try
		{
			SoapObject s_response = (SoapObject) response;
			
			String resultado = s_response.getProperty(0).toString().trim();
			// Property 0 is a semicolon-separated record that starts with a status code, where
			// "00" means success.
			if(resultado.startsWith("00;"))
			{
				resultado = resultado.replaceFirst("00;", "");
				// With the status removed, the billing address takes fields 8 to 18 and the
				// delivery address fields 19 to 29, in the same order eleven fields apart. For
				// example, billing calle is field 13 and delivery calle is 13 + 11 = 24. A reply
				// with fewer than 30 fields throws and ends in the response-error message.
				String[] array_resultado = resultado.split(";");
				
				direccion_facturacion = new Direccion();
				direccion_entrega = new Direccion();
				
				direccion_facturacion.idAddress = array_resultado[8];
				direccion_facturacion.idContact = array_resultado[16];
				direccion_facturacion.contactoName = array_resultado[17];
				direccion_facturacion.contactoPhone = array_resultado[18];
				direccion_facturacion.zipCode = array_resultado[9];
				direccion_facturacion.estado = array_resultado[10];
				direccion_facturacion.municipio = array_resultado[11];
				direccion_facturacion.colonia = array_resultado[12];
				direccion_facturacion.calle = array_resultado[13];
				direccion_facturacion.noExt = array_resultado[14];
				direccion_facturacion.noInt = array_resultado[15];
				
				direccion_entrega.idAddress = array_resultado[19];
				direccion_entrega.idContact = array_resultado[27];
				direccion_entrega.contactoName = array_resultado[28];
				direccion_entrega.contactoPhone = array_resultado[29];
				direccion_entrega.zipCode = array_resultado[20];
				direccion_entrega.estado = array_resultado[21];
				direccion_entrega.municipio = array_resultado[22];
				direccion_entrega.colonia = array_resultado[23];
				direccion_entrega.calle = array_resultado[24];
				direccion_entrega.noExt = array_resultado[25];
				direccion_entrega.noInt = array_resultado[26];
				
				return true;
			}
			else
			{
				if(resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				}
				else
				{
					String[] s_tmp = resultado.split(";");
					// For any other status, the text before the first semicolon is mapped to a
					// message by WSMiCuenta.errorType.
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
	
	
	private void get_direcciones()
	{
		String web_service = "WSMiCuenta";
		String soap_method = "searchAddress";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		// idAddress is sent as the fixed value "0" along with the client id.
		soap_params.add(new Parametro("idAddress", "0"));
		
		soap_request = new OpSoapRequestOD( new OpSoapRequestInterfaceDirecciones(), web_service, soap_method, soap_params );
		soap_request.execute((Void) null);
	}
	
	public class OpSoapRequestInterfaceDirecciones implements InterfaceContextAsyncTask
	{
		/**
		 * No dialog is opened here because the one from the first request is still showing.
		 */
		@Override
		public void context_onPreExecute()
		{
			
		}
		
		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(!success || response==null)
			{
				dismissDialog();
				show_error();
				return;
			}
			
			if( process_result_direcciones(response) )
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
	
	public boolean process_result_direcciones(Object response)
	{
		try
		{
			SoapObject s_response = (SoapObject) response;
			
			String resultado = s_response.getProperty(0).toString().trim();
			if(resultado.startsWith("00;"))
			{
				// Drops one trailing pipe, so "00;r1|r2|" becomes "00;r1|r2".
				if(resultado.endsWith("|"))
					resultado = resultado.substring(0, resultado.length()-1);
				
				// The pipe is escaped because split takes a regular expression; each element is
				// one address record.
				String[] array_resultados = resultado.split("\\|");
				
				lista_direcciones = new ArrayList<Direccion>();
				for(int i=0; i<array_resultados.length; i++)
				{
					// Only the whole reply is checked for "00;". replaceFirst strips the prefix
					// from the start of any record that carries it, and from nowhere else. Example:
					// "00;a;b|00;c;d" yields records "a;b" and "c;d".
					String[] array_resultado = array_resultados[i].replaceFirst("^00;", "").split(";");
					
					Direccion direccion = new Direccion();
					
					// This record layout differs from myAccount's: the id is at 1, zip through
					// noInt at 2 to 8, and contact name and phone at 9 and 10. idContact is left
					// empty. Any record shorter than 11 fields throws, and the catch fails the
					// whole list.
					direccion.idAddress = array_resultado[1];
					direccion.idContact = "";
					direccion.contactoName = array_resultado[9];
					direccion.contactoPhone = array_resultado[10];
					direccion.zipCode = array_resultado[2];
					direccion.estado = array_resultado[3];
					direccion.municipio = array_resultado[4];
					direccion.colonia = array_resultado[5];
					direccion.calle = array_resultado[6];
					direccion.noExt = array_resultado[7];
					direccion.noInt = array_resultado[8];
					
					lista_direcciones.add(direccion);
				}
				
				return true;
			}
			else
			{
				if(resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				}
				else
				{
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
		// Created once per load, in the first request's onPreExecute; dismissDialog relies on it
		// existing.
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage( getString(R.string.msg_procesando) );
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0)
					{
						// Cancels whichever request soap_request currently holds, then closes the
						// screen.
						soap_request.cancel(true);
						finish();
					}
				});
		
		progress_dialog.show();
	}
	
	private void dismissDialog()
	{
		if(progress_dialog.isShowing() )
			progress_dialog.dismiss();
	}
	
	
	private void show_data()
	{
		// Reached only after both parses succeeded, so both addresses and the list are set before
		// the buttons are wired.
		ScrollView scrollView_contenido = (ScrollView) findViewById(R.id.scrollView_contenido);
		scrollView_contenido.setVisibility(ScrollView.VISIBLE);
		
		
		TextView txt_dirFacturacion = (TextView) findViewById(R.id.txt_dirFacturacion);
		txt_dirFacturacion.setText( direccion_facturacion.get_direccion(this) );
		
		TextView txt_dirEnvio = (TextView) findViewById(R.id.txt_dirEnvio);
		txt_dirEnvio.setText( direccion_entrega.get_direccion(this) );
		
		
		Button button_editar_dirFacturacion = (Button) findViewById(R.id.button_editar_dirFacturacion);
		button_editar_dirFacturacion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				editar_dirFacturacion();
			}
		});
		
		Button button_editar_dirEnvio = (Button) findViewById(R.id.button_editar_dirEnvio);
		button_editar_dirEnvio.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				editar_dirEnvio();
			}
		});
		
		Button button_addDir = (Button) findViewById(R.id.button_addDir);
		button_addDir.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				add_dir();
			}
		});
		
		Button button_cambiar_dirEnvio = (Button) findViewById(R.id.button_cambiar_dirEnvio);
		button_cambiar_dirEnvio.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				cambiar_dir_envio();
			}
		});
	}
	
	private void editar_dirFacturacion()
	{
		Intent intent = new Intent( getApplicationContext(), PopupUpdateDireccionActivity.class);
		// Each edit popup gets the address it edits. Every launch uses requestCode 0, so
		// onActivityResult tells results apart by resultCode alone.
		intent.putExtra("direccion", direccion_facturacion);
		startActivityForResult(intent, 0);
	}
	
	private void editar_dirEnvio()
	{
		Intent intent = new Intent( getApplicationContext(), PopupUpdateDireccionActivity.class);
		intent.putExtra("direccion", direccion_entrega);
		startActivityForResult(intent, 0);
	}
	
	private void add_dir()
	{
		Intent intent = new Intent( getApplicationContext(), PopupAddDirActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void cambiar_dir_envio()
	{
		// Labels are built in list order so the dialog's which index maps back to the same entry
		// in lista_direcciones. An empty list gives a dialog with only the cancel button.
		CharSequence[] array_direcciones = new CharSequence[lista_direcciones.size()];
		for(int i=0; i<lista_direcciones.size(); i++)
			array_direcciones[i] = lista_direcciones.get(i).get_direccion_resume();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle( getString(R.string.txt_selecciona_direccion_nueva) )
		.setItems(array_direcciones, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position of the selected item
				dialog.dismiss();
				// Closes the picker first, then starts the change for the chosen index.
				cambiar_dirEnvio(which);
			}
		});
		
		builder.setNegativeButton( getString(R.string.txt_cancelar), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	private void cambiar_dirEnvio(int item_id)
	{
		// Connectivity is checked when an address is chosen; without it, only a toast is shown and
		// nothing is launched.
		if(NetworkState.verificar_conexion(this))
		{
			Intent intent = new Intent( getApplicationContext(), DireccionSelectAddressRequestActivity.class);
			// Only the chosen address's id is passed, and the request activity's outcome comes
			// back through onActivityResult.
			intent.putExtra("idAddress", lista_direcciones.get(item_id).idAddress);
			startActivityForResult(intent, 0);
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
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//resultados del la clase que esta mandando a llamar
		if (resultCode == OnActivityResultCodes.SCAN_RESULT)
		{
			String result = data.getStringExtra("SCAN_RESULT");
			// A scan's text goes to the inherited search_scannerResult, a closed scan is ignored,
			// and unmatched codes go to the superclass.
			search_scannerResult( result );
		}
		//Evento cuando se cierra el escaneo
		else if(resultCode == OnActivityResultCodes.SCAN_CLOSED)
		{
			//do nothing
		}
		else if (resultCode == OnActivityResultCodes.USER_UPDATE_DATA) 
		{
			// Starting a fresh instance and finishing this one reruns both requests, so the screen
			// shows the updated addresses.
			Intent intent = new Intent( getApplicationContext(), MiCuentaDireccionesActivity.class);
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
		// Paired with activityStop in onStop, so analytics tracks the screen while it is started.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
