/*
 * Removes one cart line through the WSCart "deleteItemCart" SOAP call and shows no layout of its
 * own. onCreate reads the line's identifiers from the intent extras and sends the request.
 * OpSoapRequestInterface shows a spinner, then routes the reply through process_result. On
 * success, goBack_success removes the line's promotion entry and quantity from the ODSession cart
 * state and returns CLOSE. On failure, goBack_error shows error_msg and returns no explicit code.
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

@SuppressLint("ShowToast")
public class CarritoDeleteItemRequestActivity extends Activity{
	
	//DATOS RECIBIDOS
	private String idClient = "";
	private String idUser = "";
	private String idItem = "";
	/**
	 * Identifies the cart line. Together with idItem it selects both the line on the server and
	 * the promotion entry in ODSession.
	 */
	private String idSequence = "";
	/**
	 * Never sent to the server. It is used only to lower the local cart count after a successful
	 * delete.
	 */
	private String qty = "";
	
	//LAYOUT
	private ProgressDialog progress_dialog;
	
	//WS
	private OpSoapRequestOD soap_request;
	
	private String error_msg = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //==========================================================================================
	    //RECEIVE DATA
	    Bundle parametros = this.getIntent().getExtras();
    	if(parametros != null){
    		idClient = parametros.getString("idClient");
    		idUser = parametros.getString("idUser");
    		idItem = parametros.getString("idItem");
    		idSequence = parametros.getString("idSequence");
    		qty = parametros.getString("qty");
    	}
    	
    	//==========================================================================================
    	//VAR
    	error_msg = getString(R.string.error_conexion);
    	
    	//==========================================================================================
    	//GET DATA
    	// Recreated while its request runs, this copy sends nothing again and closes.
    	if(savedInstanceState == null)
    		send_request();
    	else
    		finish();
	}
	
	//======================================================================================================
	//GET DATA
	private void send_request(){
		//DATOS A ENVIAR AL WEBSERVICE
		String web_service = "WSCart";
		String soap_method = "deleteItemCart";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient",idClient));
		soap_params.add(new Parametro("idUser",idUser));
		soap_params.add(new Parametro("idItem",idItem));
		soap_params.add(new Parametro("idSequence",idSequence));
		
		//EJECUTANDO SOLICITUD AL WEBSERVICE
		soap_request = new OpSoapRequestOD( new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null); 
	}
	/**
	 * Starts at true, so a reply containing "00:Exitoso" or "anyType" succeeds. Only a parsed
	 * error code or an exception returns false.
	 */
	public boolean process_result(Object response){
		/*Respuesta webservice:
		Exito: la respuesta contiene "00:Exitoso" o "anyType"
		Error: idUser;idClient;{errorcode}:<exceptionText>
		*/
		boolean result = true;
        try
        {
            SoapObject soapResultsData = (SoapObject)response;
            String resultado = soapResultsData.getProperty(0).toString().trim();
        	if(!resultado.contains("00:Exitoso") && !resultado.contains("anyType")){
        		// Strips the "idUser;idClient;" prefix and takes the text up to the first ':'.
        		// With idUser "7", idClient "9" and reply "7;9;12:text", the code is "12". A reply
        		// with no ':' makes substring throw, so the catch sets the response-error message.
        		String sin_prefijo = resultado.replace(idUser+";"+idClient+";", "");
        		String error_code = sin_prefijo.substring(0, sin_prefijo.indexOf(":"));
        		error_msg = WSCart.errorType(error_code);
        		result = false;
        	}
        }
        catch(Exception e)
        {
        	error_msg = getString(R.string.error_ws_error_respuesta);
        	result = false;
        }
        return result;
	}
	
	//======================================================================================================
	//TERMINA LA ACTIVIDAD Y REGRESA EL VALOR CERRAR AL TERMINAR
	private void goBack_success(){
		//ELIMINANDO DE LA LISTA EL ITEM CON SU SECUENCIA
		ODSession OD_session = new ODSession(this);
		// The promotion entry is removed whether or not one was stored. qty is then parsed with no
		// catch, so the caller must pass an integer string.
		OD_session.removeOneUserCartItemsWithPromoCard(idItem, idSequence);
		
		//RESTAR AL NUMERO GLOBAL
		OD_session.removeItemsInCart(Integer.parseInt(qty));
		
		// CLOSE is returned only on success. goBack_error sets no code, so the caller gets the
		// activity default, RESULT_CANCELED.
		setResult(OnActivityResultCodes.CLOSE);
		finish();
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_articulos_eliminados), Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}
	//======================================================================================================
	private void goBack_error(){
		// The toast uses the application context because the activity is finishing.
		finish();
		Toast toast = Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}
	//======================================================================================================
	//CALLBACK DE OPERATION
	public class OpSoapRequestInterface implements InterfaceContextAsyncTask{
	    @Override
	    public void context_onPreExecute()
	    {
	    	//MOSTRANDO LA RUEDA
	        showDialog();
	    }
	    @Override
	    public void context_onPostExecute(boolean dataPresent, Object response)
	    {
	        // An empty or null reply keeps the connection-error message set in onCreate.
	        if (dataPresent && (response != null))
	        {
	        	if(process_result(response)){
	        		dismissDialog();
					goBack_success();
				}
				else{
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
	//======================================================================================================
	//DIALOG
	private void showDialog(){
		progress_dialog = new ProgressDialog (this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(false);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override 
			public void onCancel(DialogInterface arg0) {
				// Unlike the add activity, cancelling also closes the activity.
				soap_request.cancel(true);
				finish();
			}
		});
		progress_dialog.show();
	}
	//======================================================================================================
	private void dismissDialog(){
		// Relies on context_onPreExecute having created progress_dialog through showDialog.
		if (progress_dialog.isShowing())
			progress_dialog.dismiss();
	}
	//=========================================================================================================
	//START ACTIVITY
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop for analytics tracking.
	  EasyTracker.getInstance().activityStart(this);
	}
	//=========================================================================================================
	//STOP ACTIVITY
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}
}
