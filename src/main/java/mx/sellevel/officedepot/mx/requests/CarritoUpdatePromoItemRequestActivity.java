/*
 * Updates a cart line's quantity or promotion by chaining two WSCart SOAP calls: "deleteItemCart"
 * on the old line, then "addItemCart" with the new values. OpSoapRequestDeleteItemInterface shows
 * the spinner. On success it subtracts qty_prev from the ODSession count and starts the add
 * request. OpSoapRequestAddItemInterface leaves that spinner up and, after process_result_addItem,
 * calls goBack_success or goBack_error. Both outcomes return CLOSE. The add step can rewrite
 * idSequence, so goBack_success must run only after process_result_addItem.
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
import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.Activity;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class CarritoUpdatePromoItemRequestActivity extends Activity{
	
	//DATOS RECIBIDOS
	private String idClient = "";
	private String idUser = "";
	private String idItem = "";
	private String idSequence = "";
	private String qty = "";
	/**
	 * The quantity before the edit. The delete step subtracts it from the cart count and
	 * goBack_success adds qty back.
	 */
	private String qty_prev = "";
	/**
	 * May carry a "$" sign, which send_request_addItem strips before sending.
	 */
	private String price = "";
	private String idPromotion = "";
	private int tipo_promocion = PromocionType.SIN_PROMOCION;
	/**
	 * Stored with the promotion entry only when the re-added line has a card-payment promotion.
	 */
	private String descriptionPromotion = "";
	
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
    		qty_prev = parametros.getString("qty_prev");
    		price = parametros.getString("price");
    		idPromotion = parametros.getString("idPromotion");
    		tipo_promocion = parametros.getInt("tipo_promocion");
    		descriptionPromotion = parametros.getString("descriptionPromotion");
    	}
    	
    	//==========================================================================================
    	//VAR
    	error_msg = getString(R.string.error_conexion);
    	
    	//==========================================================================================
    	//GET DATA
    	// Recreated while its request runs, this copy sends nothing again and closes.
    	if(savedInstanceState == null)
    		send_request_delete();
    	else
    		finish();
	}
	
	//======================================================================================================
	//ELIMINA EL ELEMENTO DEL CARRITO
	private void send_request_delete(){
		//DATOS A ENVIAR AL WEBSERVICE
		String web_service = "WSCart";
		String soap_method = "deleteItemCart";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient",idClient));
		soap_params.add(new Parametro("idUser",idUser));
		soap_params.add(new Parametro("idItem",idItem));
		// Uses the line's old idSequence. The add step may replace it afterwards.
		soap_params.add(new Parametro("idSequence",idSequence));
		
		//EJECUTANDO SOLICITUD AL WEBSERVICE
		soap_request = new OpSoapRequestOD( new OpSoapRequestDeleteItemInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}
	/**
	 * Succeeds on "00:Exitoso" or "anyType". Only the "00:Exitoso" branch removes the local
	 * promotion entry.
	 */
	public boolean process_result_deleteItem(Object response){
		/*Respuesta webservice:
		Exito: la respuesta contiene "00:Exitoso" o "anyType"
		Error: idUser;idClient;{errorcode}:<exceptionText>
		*/
		boolean result = true;
        try
        {
            SoapObject soapResultsData = (SoapObject)response;
            String resultado = soapResultsData.getProperty(0).toString().trim();
        	if(!resultado.contains("00:Exitoso")){
        		if(!resultado.contains("anyType")){
        			// With idUser "7", idClient "9" and reply "7;9;12:text", the prefix is removed
        			// and the code is "12". A reply with no ':' throws, so the catch reports a
        			// response error.
        			String sin_prefijo = resultado.replace(idUser+";"+idClient+";", "");
        			String error_code = sin_prefijo.substring(0, sin_prefijo.indexOf(":"));
            		error_msg = WSCart.errorType(error_code);
            		result = false;
        		}
        	}
        	else{
        		//ELIMINANDO DE LA LISTA EL ITEM CON SU SECUENCIA
        		ODSession OD_session = new ODSession(CarritoUpdatePromoItemRequestActivity.this);
        		// Drops the entry stored under the old sequence before the line is re-added.
        		OD_session.removeOneUserCartItemsWithPromoCard(idItem, idSequence);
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
	//AREGA EL ELEMENTO AL CARRITO
	private void send_request_addItem(){
		//DATOS A ENVIAR AL WEBSERVICE
		String web_service = "WSCart";
		String soap_method = "addItemCart";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient",idClient));
		soap_params.add(new Parametro("idUser",idUser));
		soap_params.add(new Parametro("idItem",idItem));
		// "$150.50" is sent as "150.50". Only the sign is removed, and other characters pass
		// through.
		soap_params.add(new Parametro("price",price.replace("$", "")));//quitamos el signo
		soap_params.add(new Parametro("qty",qty));
		soap_params.add(new Parametro("idPromotion",idPromotion));
		
		
		//EJECUTANDO SOLICITUD AL WEBSERVICE
		soap_request = new OpSoapRequestOD( new OpSoapRequestAddItemInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null); 
	}
	/**
	 * Returns true only on "00:Exitoso". For card-payment promotions it also replaces idSequence
	 * with the re-added line's sequence.
	 */
	public boolean process_result_addItem(Object response){
		/*Respuesta webservice:
		Exito: la respuesta contiene "00:Exitoso"
		Error: idUser;idClient;{errorcode}:Errormensaje
		*/
		boolean result = false;
		
        try
        {
            SoapObject soapResultsData = (SoapObject)response;
            String resultado = soapResultsData.getProperty(0).toString().trim();
            
        	if(!resultado.contains("00:Exitoso")){//HUBO UN ERROR AGREGANDO AL CARRITO LA RESPUESTA
        		// The third ';' field up to ':' is the code, looked up in WSCart as in the delete step.
        		String error_code = resultado.split(";")[2].split(":")[0];
        		error_msg = WSCart.errorType(error_code);
        	}
        	else{//EL VALOR FUE AÑADIDO AL CARRITO
        		// For any other promotion type, or an empty idPromotion, idSequence keeps the
        		// value received in the extras.
        		if (tipo_promocion == PromocionType.PAGO_TARJETA && idPromotion.length() > 0){
                	if(resultado.endsWith("|")){
                		resultado = resultado.substring(0, resultado.length() -1);
                	}
                	// The re-added line takes the item's highest sequence, as in AddToCartRequestActivity.
                	int idSecuencia = 1;
                	// If records for idItem carry sequences 2 and 4 in field 7, idSequence becomes
                	// "4". If none match, it becomes "1".
                	String[] array_resultados = resultado.split("\\|");
                	for(int i=0; i<array_resultados.length; i++){
                		String[] array_resultado = array_resultados[i].split(";");
                		// There is no inner catch here. A record with fewer than eight fields, or
                		// a non-numeric sequence, throws to the outer catch and leaves result
                		// false.
                		if(array_resultado[3].contentEquals(idItem))
                			idSecuencia = Math.max(idSecuencia, Integer.parseInt(array_resultado[7]));
                	}
                	idSequence = String.valueOf(idSecuencia);
        		}
        		// Success depends only on "00:Exitoso".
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
	//TERMINA LA ACTIVIDAD Y REGRESA EL VALOR CERRAR AL TERMINAR
	private void goBack_success(){
		//COPIANDO EL PROMODESCRIPTION Y SU IDSECUENCIA A UNA LISTA
		if(tipo_promocion == PromocionType.PAGO_TARJETA){
			// For card-payment promotions the old entry is always removed. It is re-added under
			// the new line's idSequence only when idPromotion is non-empty, so clearing the
			// promotion just drops it.
			ODSession OD_session = new ODSession(CarritoUpdatePromoItemRequestActivity.this);
			// idSequence is the re-added line's sequence when process_result_addItem recomputed
			// it, and otherwise still the deleted line's.
			OD_session.removeOneUserCartItemsWithPromoCard(idItem, String.valueOf(idSequence));

			if(idPromotion.length() > 0)
				OD_session.addOneUserCartItemsWithPromoCard(idItem, String.valueOf(idSequence), descriptionPromotion, idPromotion);
		}
		
		//AÑADIENDO EL NUMERO DE ARTICULOS EN EL CARRITO
		ODSession OD_session = new ODSession(this);
		try {
			// With qty_prev 3 and qty 5, the delete step subtracted 3 and this adds 5, a net
			// change of +2. A non-numeric qty skips the addition.
			OD_session.addItemsInCart(Integer.parseInt(qty));
		} catch (NumberFormatException e) {}
		
		setResult(OnActivityResultCodes.CLOSE);
		finish();
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_articulo_actualizado), Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}
	//======================================================================================================
	private void goBack_error(){
		// The caller receives CLOSE on both outcomes, so only the toast text differs. If the add
		// fails after the delete succeeded, the line stays removed and the count stays lowered by
		// qty_prev.
		setResult(OnActivityResultCodes.CLOSE);
		finish();
		Toast toast = Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);
	}
	//======================================================================================================
	//CALLBACK DE OPERATION
	public class OpSoapRequestDeleteItemInterface implements InterfaceContextAsyncTask{
	    @Override
	    public void context_onPreExecute()
	    {
	    	//MOSTRANDO LA RUEDA
	        showDialog();
	    }
	    @Override
	    public void context_onPostExecute(boolean dataPresent, Object response)
	    {
	        if (dataPresent && (response != null))
	        {
	        	if(process_result_deleteItem(response)){
	        		//LANZO EL AGREGADO DE NUEVOS
	        		
	        		//RESTAR AL NUMERO GLOBAL
	        		ODSession odSession = new ODSession(CarritoUpdatePromoItemRequestActivity.this);
	        		// Subtracted now because the line is already gone on the server. qty_prev is
	        		// parsed with no catch, so it must be an integer string.
	        		odSession.removeItemsInCart(Integer.parseInt(qty_prev));
	        		
	        		// The spinner stays up, and soap_request is replaced by the add task, so the
	        		// cancel listener acts on whichever call is running.
	        		send_request_addItem();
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
	//CALLBACK DE OPERATION
	public class OpSoapRequestAddItemInterface implements InterfaceContextAsyncTask{
	    /**
	     * Left empty because the spinner shown by the delete step is still visible and covers both
	     * requests.
	     */
	    @Override
	    public void context_onPreExecute()
	    {
	    	
	    }
	    @Override
	    public void context_onPostExecute(boolean dataPresent, Object response)
	    {
	        if (dataPresent && (response != null))
	        {
	        	if(process_result_addItem(response)){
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
				// Reads soap_request when it runs, so it cancels the current request in either
				// step, then closes the activity.
				soap_request.cancel(true);
				finish();
			}
		});
		progress_dialog.show();
	}
	//======================================================================================================
	private void dismissDialog(){
		// progress_dialog exists only after the delete step's context_onPreExecute, which runs
		// before either post-execute callback.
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
