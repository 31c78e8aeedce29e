/*
 * Adds one item to the user's cart through the WSCart "addItemCart" SOAP call and shows no layout
 * of its own. onCreate reads the item data from the intent extras and starts the request.
 * OpSoapRequestInterface shows a spinner before the call. After the reply it runs process_result
 * and then goBack_success or goBack_error. goBack_success updates the local ODSession cart count
 * and, for card-payment promotions, the promotion list, then finishes with a result code for the
 * caller. process_result must run before goBack_success, because it sets idSecuencia and
 * error_msg.
 */
package mx.sellevel.officedepot.mx.requests;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.errorcodes.WSCart;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class AddToCartRequestActivity extends Activity{
	
	//DATOS RECIBIDOS
	private String idClient = "";
	private String idUser = "";
	private String idItem = "";
	private String price = "";
	private String qty = "";
	private String idPromotion = "";
	/**
	 * Decides, together with a non-empty idPromotion, whether process_result searches for a
	 * sequence and whether goBack_success records a promotion entry.
	 */
	private int tipo_promocion = PromocionType.SIN_PROMOCION;
	/**
	 * Stays 0 unless process_result reads the added line's sequence (at least 1), which it does only
	 * for a card-payment promotion with a non-empty idPromotion.
	 */
	private int idSecuencia = 0;
	private String descriptionPromotion = "";
	/**
	 * Chooses the result code returned to the caller: CHECKOUT when true, ADDED_ITEM when false.
	 */
	private boolean buy = false;
	
	//LAYOUT
	private ProgressDialog progress_dialog;
	
	//WS
	private OpSoapRequestOD soap_request;
	
	/**
	 * onCreate replaces this with the connection-error text, so a call that returns no data
	 * reports that text. process_result overwrites it on a server or parse error, and goBack_error
	 * shows it.
	 */
	private String error_msg = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //==========================================================================================
	    //RECEIVE DATA
	    Bundle parametros = this.getIntent().getExtras();
    	// Without extras every field keeps its default. A missing key gives a null string, 0 for
    	// tipo_promocion and false for buy.
    	if(parametros != null){
    		idClient = parametros.getString("idClient");
    		idUser = parametros.getString("idUser");
    		idItem = parametros.getString("idItem");
    		price = parametros.getString("price");
    		qty = parametros.getString("qty");
    		idPromotion = parametros.getString("idPromotion");
    		tipo_promocion = parametros.getInt("tipo_promocion");
    		descriptionPromotion = parametros.getString("descriptionPromotion");
    		buy = parametros.getBoolean("buy");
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
		String soap_method = "addItemCart";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient",idClient));
		soap_params.add(new Parametro("idUser",idUser));
		soap_params.add(new Parametro("idItem",idItem));
		soap_params.add(new Parametro("price",price));
		soap_params.add(new Parametro("qty",qty));
		// idPromotion is sent even when it is empty. That is the case for an item with no
		// promotion.
		soap_params.add(new Parametro("idPromotion",idPromotion));
		
		//EJECUTANDO SOLICITUD AL WEBSERVICE
		soap_request = new OpSoapRequestOD( new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		// The reply is handled in OpSoapRequestInterface, which starts the
		// spinner before the call and closes the activity after it.
		soap_request.execute((Void) null); 
	}
	/**
	 * Returns true only when the reply contains "00:Exitoso". Any cast, missing property or field
	 * split that fails lands in the outer catch and returns false.
	 */
	public boolean process_result(Object response){
		/*Respuesta webservice:
		Exito: la respuesta contiene "00:Exitoso"; los registros se separan con "|" y sus campos con ";"
		Error: idUser;idClient;{errorcode}:Errormensaje
		*/
		boolean result = false;
        try
        {
            SoapObject soapResultsData = (SoapObject)response;
            String resultado = soapResultsData.getProperty(0).toString().trim();
        	if(!resultado.contains("00:Exitoso")){
        		// The code is the third ';' field up to ':'. For "7;9;05:text" that is "05". A
        		// reply with fewer than three fields throws, so the catch sets the response-error
        		// message.
        		String error_code = resultado.split(";")[2].split(":")[0];
        		error_msg = WSCart.errorType(error_code);
        	}
        	else{//EL VALOR FUE AÑADIDO AL CARRITO
        		
        		// Only card-payment promotions need the sequence, because goBack_success stores
        		// the promotion under it.
        		if (tipo_promocion == PromocionType.PAGO_TARJETA && idPromotion.length() > 0){
        			//ELIMINANDO CARACTER EXCESIVO
                	if(resultado.endsWith("|")){
                		resultado = resultado.substring(0, resultado.length() -1);
                	}
                	
                	//IDSECUENCIA MAYOR DEL ARTICULO AGREGADO
                	idSecuencia = 1;
                	// Each '|' record is split on ';', with the item id in field 3 and the
                	// sequence in field 7. If two records match idItem with sequences 2 and 5, the
                	// result is 5. If none match, it stays 1.
                	String[] array_resultados = resultado.split("\\|");
                	for(int i=0; i<array_resultados.length; i++){
                		String[] array_resultado = array_resultados[i].split(";");
                		
                		if(array_resultado[3].contentEquals(idItem)){
                			try{
                    			// A non-numeric sequence is skipped by this inner catch. A record
                    			// with fewer than eight fields still throws to the outer catch and
                    			// fails the whole result.
                    			int idSec_local = Integer.parseInt(array_resultado[7].toString());
                    			if(idSec_local >idSecuencia)
                    				idSecuencia = idSec_local;
                    		}
                    		catch(Exception e){}
                		}
                	}
    			}
        		// Success depends only on "00:Exitoso", not on whether a matching record was
        		// found.
        		result = true;
        	}
        }
        catch(Exception e)
        {
        	error_msg = getString(R.string.error_ws_error_respuesta);
        }
        return result;
	}
	
	//======================================================================================================
	//TERMINA LA ACTIVIDAD EN EXITO Y RETORNA EL CODIGO DE RESULTADO
	private void goBack_success(){
		//COPIANDO EL PROMODESCRIPTION Y SU IDSECUENCIA A UNA LISTA
		if(tipo_promocion == PromocionType.PAGO_TARJETA && idPromotion.length() > 0){
			// The promotion is stored under the sequence found by process_result, so the delete
			// and update activities can later remove it by item and sequence.
			ODSession OD_session = new ODSession(AddToCartRequestActivity.this);
			OD_session.addOneUserCartItemsWithPromoCard(idItem, String.valueOf(idSecuencia), descriptionPromotion, idPromotion);
		}
		
		//AÑADIENDO EL NUMERO DE ARTICULOS EN EL CARRITO
		ODSession OD_session = new ODSession(this);
		try {
			// An empty, null or non-numeric qty leaves the cart count unchanged instead of failing
			// the add.
			OD_session.addItemsInCart(Integer.parseInt(qty));
		} catch (NumberFormatException e) {}
		
		//============================================================================
		//TERMINAR ACTIVIDAD
		if(!buy){
			// Both branches show the same toast. The toast is built on the application context
			// because the activity is already finishing.
			setResult(OnActivityResultCodes.ADDED_ITEM);
			finish();
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_articulos_anadidos), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
		else{
			setResult(OnActivityResultCodes.CHECKOUT);
			finish();
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_articulos_anadidos), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500);
		}
	}
	//======================================================================================================
	private void goBack_error(){
		// NONE tells the caller that nothing was added.
		setResult(OnActivityResultCodes.NONE);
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
	        // A call without data leaves error_msg at its connection-error default.
	        if (dataPresent && (response != null))
	        {
	        	// The dialog is dismissed before finish() so it does not outlive the activity's
	        	// window.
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
				// Stops the running SOAP task. The activity itself stays open until a callback
				// finishes it.
				soap_request.cancel(true);
			}
		});
		progress_dialog.show();
	}
	//======================================================================================================
	private void dismissDialog(){
		// progress_dialog is set only by showDialog, which context_onPreExecute runs before any
		// post-execute callback reaches here.
		if (progress_dialog.isShowing())
			progress_dialog.dismiss();
	}
	//=========================================================================================================
	//START ACTIVITY
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop, so the analytics tracker sees this activity's visible
	  // span.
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
