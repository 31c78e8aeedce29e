/*
 * AsyncTask that calls one SOAP method: the constructor appends the service name to the base URL
 * and the method name to the action, doInBackground builds the request and calls it over HTTP,
 * retrying once, and onPostExecute reports to the listener. The listener's context_onPreExecute
 * runs on the UI thread before the request. Results travel through the success and response
 * fields, since doInBackground always returns null.
 */
package mx.sellevel.officedepot.mx.operations;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.Parametro;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OpSoapRequestOD extends AsyncTask<Object, Object, Object>{
  	
    private static final String NAMESPACE = "http://webservices.service.example";
    private String SOAP_ACTION = "http://webservices.service.example/";
    private String METHOD_NAME = "";
    private String URL = "https://services.example:18444/Movil/services/";
    private boolean success;
    
    private SoapObject response;
    private InterfaceContextAsyncTask context_interface;
    private ArrayList<Parametro> parametros;
    
    /**
     * The URL and action are built once from the field defaults, and an AsyncTask can run only
     * once, so each call needs a new instance; params must not be null, as doInBackground iterates
     * it.
     */
    public OpSoapRequestOD (InterfaceContextAsyncTask c_interface, String web_service, String method, ArrayList<Parametro> params) {
    	this.context_interface = c_interface;
    	this.SOAP_ACTION += method;
    	this.METHOD_NAME = method;
    	this.URL += web_service;
    	this.parametros = params;
    	this.success = false;
    }
    
    protected void onPreExecute() {   
		super.onPreExecute();
		this.context_interface.context_onPreExecute();
	}

    protected Object doInBackground(Object... params) {
    	
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        
        //Parametros de seguridad
        request.addProperty("idCountry", WebServer.ID_COUNTRY);
        // These fixed properties go first, before the caller's parameters.
        request.addProperty("idSite", "WEB");    				
        request.addProperty("idIdentity", "YOUR_IDENTITY");    				
        request.addProperty("idSharedSecret", "YOUR_SHARED_SECRET");
        //Parametros secundarios
        for (int i = 0; i < parametros.size(); i++) {
        	request.addProperty(parametros.get(i).getName(), parametros.get(i).getValue());
		}
        
        // This turns off HTTP keep-alive for the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);	    
        envelope.dotNet = false;
       
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        
        // With debug on, the transport keeps dumps of the request and response.
        httpTransport.debug = true;
        Log.e("OpSoapRequestOD", "Hacer petición: "+METHOD_NAME);
        try {    
            httpTransport.call(SOAP_ACTION, envelope);
    				
            // A bodyIn that is not a SoapObject throws here and counts as a failed attempt, so the
            // retry runs.
            response = (SoapObject) envelope.bodyIn;
            success = true;
    
        } catch (Exception e) {
        	Log.e("OpSoapRequestOD", "Falló intento 1: "+e.getMessage());
        	e.printStackTrace();	
     				
			try {
				Log.e("OpSoapRequestOD", "Re intentar");
				// The retry reuses the same envelope and transport; a second failure leaves
				// response null and success false.
				httpTransport.call(SOAP_ACTION, envelope);
				response = (SoapObject) envelope.bodyIn;
				success = true;
			} catch (Exception e2) {
				success = false;
				Log.e("OpSoapRequestOD", "Falló intento 2: "+e2.getMessage());
			}
        }
        
        return null;
    }
    
    /**
     * The listener receives the response only on success, otherwise null. It is called before
     * property 0 is logged, so a reply without one still reaches it; an exception from the log or
     * the listener is swallowed.
     */
    protected void onPostExecute( Object unused ) {
    	try {
			if(success){
				Log.e("OpSoapRequestOD", "Exito "+this.METHOD_NAME);
				context_interface.context_onPostExecute(success, response);
				String resultado = response.getProperty(0).toString().trim(); // Retorna un String
				Log.e("response "+this.METHOD_NAME, resultado);
			}else{
				context_interface.context_onPostExecute(success, null);
			}    		
		} catch (Exception e) {
			//do nothing
		}
    }
}
