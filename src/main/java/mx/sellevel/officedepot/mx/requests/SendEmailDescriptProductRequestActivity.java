/*
 * Sends a product's description by email through two chained SOAP calls. The first,
 * getClientLightData on WSMiCuenta for idCliente, yields the client's address. The second,
 * sendEmailSKU on WSCatalogo, sends the sku to that address. The progress dialog shown before the
 * first call stays up through both calls and is dismissed only when the chain ends. error_msg is
 * shared between the steps: it starts as the connection error, each failing step overwrites it,
 * and it is shown in a toast as the activity closes. soap_request always holds the call in flight,
 * so cancelling the dialog cancels whichever stage is running.
 */
package mx.sellevel.officedepot.mx.requests;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class SendEmailDescriptProductRequestActivity extends Activity
{
	//Atributos
	private String idCliente = "";
	private String sku = "";
	private String email = "";
	private String error_msg = "";
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		// Without extras, idCliente and sku stay "" and the first request is still sent with them.
		Bundle parametros = this.getIntent().getExtras();
				
		if(parametros != null)
		{
			idCliente = parametros.getString("idCliente");
			sku = parametros.getString("sku");
		}

		// Default message, kept when a call fails or returns null before any response is parsed.
		error_msg = getString(R.string.error_conexion);		
		
		// Recreated while its request runs, this copy sends nothing again and closes.
		if(savedInstanceState == null)
			request_email();
		else
			finish();
	}
	
	
	public class OpSoapRequestInterfaceEmail implements InterfaceContextAsyncTask
	{
		public OpSoapRequestInterfaceEmail()
		{

		}

		@Override
		public void context_onPreExecute()
		{			
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(success && response!=null)
			{
				// On success the dialog is left showing so it covers the second call too.
				if(process_result_email(response))
				{
					send_request();
				}
				else
				{					
					dismissDialog();
					goBack_error();
				}
			}
			else
			{				
				dismissDialog();
				goBack_error();
			}				
		}		
	}
	
	
	private void request_email()
	{
		String web_service = "WSMiCuenta";
		String soap_method = "getClientLightData";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();			
		soap_params.add(new Parametro("idCliente", idCliente));
	    
	    soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceEmail(), web_service, soap_method, soap_params);	    
	    soap_request.execute((Void) null);
	}
	
	
	/**
	 * Succeeds only when the first property starts with "00:". One trailing '|' is cut before
	 * splitting on ';', and field 5 becomes the email; e.g. "00:a;b;c;d;e;x@y|" gives six fields
	 * and email "x@y". A reply with fewer than six fields, or one that is not a SoapObject, throws
	 * inside the try and returns false with the response-error message.
	 */
	public boolean process_result_email(Object response)
	{		
		boolean result = false;		
		
		try
		{ 
			String resultado = ((SoapObject)response).getProperty(0).toString().trim();
			
			if(!resultado.startsWith("00:"))
			{
				error_msg = getString(R.string.error_ws_error_respuesta);
			}			
			else
			{
				if(resultado.endsWith("|"))
				{
					resultado = resultado.substring(0, resultado.length()-1);
				}				
				
				String datos[] = resultado.split(";");

				//el correo es el sexto campo de la respuesta
				email = datos[5];
			
				result = true;
			}			
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
		}
		
		return result;
	}	
	
	
	public class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{
		public OpSoapRequestInterface()
		{

		}

		/**
		 * No dialog is shown here: the one from the first call is still showing.
		 */
		@Override
		public void context_onPreExecute()
		{			

		}

		@Override
		public void context_onPostExecute(boolean success, Object response)
		{
			if(success && response!=null)
			{
				if(process_result(response))
				{
					dismissDialog();
					goBack_success();
				}
				else
				{					
					dismissDialog();
					goBack_error();
				}
			}
			else
			{				
				dismissDialog();
				goBack_error();
			}				
		}		
	}
	
	
	private void send_request()
	{
		String web_service = "WSCatalogo";
		String soap_method = "sendEmailSKU";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();	
		
		soap_params.add(new Parametro("location", WebServer.LOCATION));
		soap_params.add(new Parametro("sku", this.sku));
		soap_params.add(new Parametro("email", this.email));
	    
	    soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);	    
	    soap_request.execute((Void) null);
	}
	
	
	/**
	 * Failure text is the generic error string followed by the server's whole reply; there is no
	 * try block here.
	 */
	public boolean process_result(Object response)
	{		
		boolean result = false;		
		
		String resultado = ((SoapObject)response).getProperty(0).toString().trim();
		
		if(!resultado.startsWith("00:"))
		{
			error_msg = ((getString(R.string.error_error))+resultado);
		}			
		else
		{
			result = true;
		}
		
		return result;
	}
	
	
	private void goBack_success()
	{
		// The toast is built on the application context, so it can still be shown after this
		// activity finishes.
		this.finish();
		ToastExpander.showFor(Toast.makeText( getApplicationContext(), getString(R.string.msg_email_enviado), Toast.LENGTH_SHORT  ) ,1500 );
	}
	
	
	private void goBack_error()
	{
		this.finish();
		ToastExpander.showFor(Toast.makeText( getApplicationContext(), this.error_msg, Toast.LENGTH_SHORT  ) ,1500 );
	}


	private void showDialog()
	{
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);					
		// Cancelling aborts only the request in flight and closes the activity without any toast.
		progress_dialog.setCancelable(true);	
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{	
			@Override
			public void onCancel(DialogInterface dialog)
			{
				soap_request.cancel(true);
				SendEmailDescriptProductRequestActivity.this.finish();					
			}
		});
		progress_dialog.show();	
	}
	
	
	private void dismissDialog()
	{
		// progress_dialog is created only in showDialog; the isShowing check skips a dialog the
		// user has already cancelled.
		if(progress_dialog.isShowing())
		{
			progress_dialog.dismiss();
		}
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop so analytics sees each visible period.
		EasyTracker.getInstance().activityStart(this);
	}


	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}	
}
