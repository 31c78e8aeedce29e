package mx.sellevel.officedepot.mx.requests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class DireccionSelectAddressRequestActivity extends Activity 
{			
	//////////---------- F I E L D S  (INICIO) ----------//////////
	
	private ODSession OD_session;
	private String error_msg="";
	
	private String idAddress="";
	
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;	
	
	//////////---------- F I E L D S  (FIN) ----------//////////
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
    	OD_session = new ODSession(this);
        
   		//Obtenemos los datos pasados del Intent
   		Bundle parametros = this.getIntent().getExtras();
   		if(parametros!=null)
   		{
   			idAddress = parametros.getString("idAddress");
   		}

   		error_msg = getString(R.string.error_conexion);
   		
   		// Recreated while its request runs, this copy sends nothing again and closes.
   		if(savedInstanceState == null)
   			request_selectAddress();
   		else
   			finish();
    	
    }

    private void request_selectAddress() 
    {
    	String web_service = "WSMiCuenta";
    	String soap_method = "selectAddress"; //OJO este en MiCuenta
    	ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		
		// This service takes the key "idCliente", unlike "idClient" in the other requests.
		soap_params.add(new Parametro("idCliente", OD_session.getIdClient()));
		soap_params.add(new Parametro("idAddress", idAddress));
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestSelectAddressInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);	
	}
    
	public class OpSoapRequestSelectAddressInterface implements InterfaceContextAsyncTask
	{	
		@Override
		public void context_onPreExecute() 
		{
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object result) 
		{
			if(success==true && result!=null)
			{
				if(process_result(result)==true)
				{
					dismissDialog();
					goTo_showActivity();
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

	public boolean process_result(Object result) 
	{
		boolean resultado_bol = false;
		
		try
		{
			SoapObject so = (SoapObject)result;
			String resultado = so.getProperty(0).toString().trim();
			
			// Any response starting with "00" counts as success; the rest of the text is ignored.
			if(resultado.startsWith("00")==true)
			{
				//SI ES SUCCESS
				resultado_bol = true;
			}
			else
			{
				// An empty response is returned as "anyType{}".
				if(resultado.equalsIgnoreCase("anyType{}")==true)
				{
					//NO SE ENCONTRO INFORMACION
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				}
				else 
				{
					// Three characters or fewer are taken as an error code for WSMiCuenta. Longer
					// text is shown after the generic error prefix.
					if(resultado.length()<=3)
					{
						//ES UN CODIGO DE ERROR
						error_msg = WSMiCuenta.errorType(resultado);
					}
					else
					{
						//TIENE UNA RESPUESTA EN ESPECIFICO
						error_msg = getString(R.string.error_error)+resultado;
					}
				}
			}		
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
			resultado_bol = false;
		}
		
		return resultado_bol;
	}	
	
	private void goTo_showActivity() 
	{				
		// The result code is set only on success; error and cancel paths finish without one.
		setResult(OnActivityResultCodes.USER_UPDATE_DATA);
		finish();
		
		Toast toast_msg = Toast.makeText(getApplicationContext(), getString(R.string.msg_direccion_seleccionada), Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast_msg, 1500);
	}

	private void goBack_error() 
	{
		finish();
		
		Toast toast_msg = Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast_msg, 1500);
	}
	
	//////////---------- P R O G R E S  D I A L O G  (INICIO) ----------//////////
    private void showDialog()
	{
		progress_dialog = new ProgressDialog(this);
		
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Unlike most other requests, back press cancels here: the request is cancelled and the
		// activity closes with no result set.
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
		if(progress_dialog.isShowing()==true)
			progress_dialog.dismiss();
	}
	//////////---------- P R O G R E S  D I A L O G  (FIN) ----------//////////
	
	//////////---------- A N A L Y T I C S  (INICIO) ----------//////////
	 @Override
	    public void onStart() 
	    {
	        super.onStart();
	        EasyTracker.getInstance().activityStart(this);
	    }

	    @Override
	    public void onStop() 
	    {
	    	super.onStop();
	        EasyTracker.getInstance().activityStop(this);
	    }
	//////////---------- A N A L Y T I C S  (FIN) ----------//////////	 
}
