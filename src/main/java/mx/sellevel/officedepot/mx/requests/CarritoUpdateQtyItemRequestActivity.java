/*
 * Changes the quantity of one cart line through the WSCart updateQuantityItemCart SOAP call, using
 * ids and quantities from the Intent extras, and then closes itself. onCreate sends the request
 * once. OpSoapRequestInterface shows a spinner before the task runs, and process_result judges the
 * reply when it returns. On success the session's cart count moves from qty_prev to qty and CLOSE
 * is set as the result; on any failure the activity finishes and shows error_msg as a toast.
 */
package mx.sellevel.officedepot.mx.requests;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSCart;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.ksoap2.serialization.SoapObject;

/**
 * Lint's ShowToast check is silenced because each Toast is built with makeText and handed to
 * ToastExpander.showFor instead of calling show() directly.
 */
@SuppressLint("ShowToast")
public class CarritoUpdateQtyItemRequestActivity extends Activity 
{				
	//////////---------- F I E L D S  (INICIO) ----------//////////
	
	private String idClient="";
	private String idUser="";
	private String idItem="";
	private String idSequence="";
	private String qty="";
	private String qty_prev="";
	private String error_msg="";
	
	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;		
	
	//////////---------- F I E L D S  (FIN) ----------//////////
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

   		
   		//Obtenemos los datos pasados del Intent
   		Bundle parametros = this.getIntent().getExtras();
   		if(parametros!=null)
   		{
   			idClient = parametros.getString("idClient");
   			idUser = parametros.getString("idUser");
   			idItem = parametros.getString("idItem");
   			idSequence = parametros.getString("idSequence");
   			qty = parametros.getString("qty");
   			qty_prev = parametros.getString("qty_prev");
   		}

   		// This stays the message when the task reports failure or a null result, since
   		// process_result does not run then.
   		error_msg = getString(R.string.error_conexion);
		
		// Recreated while its request runs, this copy sends nothing again and closes.
		if(savedInstanceState == null)
			send_request();
		else
			finish();
    	
    }

    private void send_request() 
    {
    	String web_service = "WSCart";
    	String soap_method = "updateQuantityItemCart";
    	ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		
		soap_params.add(new Parametro("idClient", idClient));
		soap_params.add(new Parametro("idUser", idUser));
		soap_params.add(new Parametro("idItem", idItem));
		soap_params.add(new Parametro("idSequence", idSequence));
		soap_params.add(new Parametro("qty", qty));
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);	
	}

	public class OpSoapRequestInterface implements InterfaceContextAsyncTask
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

	public boolean process_result(Object result) 
	{
		boolean resultado_bol = false;
		
		try
		{
			SoapObject so = (SoapObject)result;
			// Only the first property of the reply is read; a reply that is not a SoapObject or
			// has no properties throws into the catch below.
			String resultado = so.getProperty(0).toString().trim();
			
			if(resultado.contains("00:Exitoso")==true)
			{
				//SI ES SUCCESS
				resultado_bol = true;
			}
			else
			{
				// Failures are read as "idUser;idClient;CODE:text": the prefix is removed and the
				// text before the first colon is the code. For example, idUser "7", idClient "12"
				// and reply "7;12;05:msg" give "05" for WSCart.errorType. With no colon, substring
				// throws and the generic message is used.
				String cadena_base = idUser+";"+idClient+";";
				String error_code = resultado.replace(cadena_base, "");
				error_code = error_code.substring(0, error_code.indexOf(":"));
				error_msg = WSCart.errorType(error_code);
			}
		}
		catch(Exception e)
		{
			error_msg = getString(R.string.error_ws_error_respuesta);
			resultado_bol = false;
		}
		
		return resultado_bol;
	}
	
	private void goBack_success() 
	{
		ODSession OD_session = new ODSession(this);
		// The net change to the session count is qty minus qty_prev, so "2" to "5" removes 2 and
		// adds 5, a net of +3; both extras must parse as integers.
		OD_session.removeItemsInCart(Integer.parseInt(qty_prev));
		OD_session.addItemsInCart(Integer.parseInt(qty));
						
		// The result is set before finish so the caller receives CLOSE in onActivityResult.
		setResult(OnActivityResultCodes.CLOSE);
		finish();				
				
		// The application context lets the toast appear after this activity has finished.
		Toast toast_msg = Toast.makeText(getApplicationContext(), getString(R.string.msg_articulo_actualizado), Toast.LENGTH_SHORT);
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
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// The dialog is not cancelable by back press, so this runs only if cancel is
				// called on it; it stops the task and closes the activity.
				soap_request.cancel(true);
				finish();
			}			
		});
		
		progress_dialog.show();
	}
	
	private void dismissDialog() 
	{
		// progress_dialog is created only in showDialog, so this relies on context_onPreExecute
		// having run first.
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
