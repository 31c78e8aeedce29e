/*
 * Shows a grid of products matching a search term taken from the launching Intent. onCreate reads
 * the extras, titles the bar with the description and, when the network check passes, starts an
 * OpSoapRequestOD call to WSCatalogo's getSearchByDes with that term; offline it only shows a
 * toast. The inner callback class shows a progress dialog before the call. Afterwards it hands the
 * SOAP response to process_result, which fills lista_productos or sets error_msg, and then runs
 * show_data or show_error. Tapping a grid cell opens CatalogoProductoActivity for that product's
 * sku.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.errorcodes.WSCatalogo;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listAdapters.ListItemProductoListAdapter;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.Producto;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.parsers.ParserProducto;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class CatalogoSearchActivity extends MenuActivity {
	
	public final String TAG = "CatalogoSearch";
	
	private ProgressDialog progress_dialog;
	/**
	 * Text that show_error displays; onCreate sets it to the connection error, and process_result
	 * replaces it only when the reply itself reports a problem.
	 */
	private String error_msg = "";
	/**
	 * Held so the dialog's cancel listener and onDestroy can stop the call; stays null when
	 * onCreate finds no connection.
	 */
	private OpSoapRequestOD soap_request;
	
	private String searchCriteria;
	private String searchCriteria_description;
	/**
	 * Null until process_result succeeds; show_data reads it only after that.
	 */
	private ArrayList<Producto> lista_productos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.catalogo_subclase);
	    
	    set_barra(true,true,false,false,savedInstanceState);
	    set_menu();
	    
	    /* Obtiene los datos del Intent */
	    Bundle parametros = getIntent().getExtras();
	    // Missing extras or keys fall back to empty strings, so the title is blank and the search
	    // sends an empty term rather than null.
	    if (parametros != null) {
	    	
	    	if (parametros.getString("searchCriteria") != null) {
	    		searchCriteria = parametros.getString("searchCriteria");
	    	}
	    	else {
	    		searchCriteria = "";
	    	}
	    	if (parametros.getString("searchCriteria_description") != null) {
	    		searchCriteria_description = parametros.getString("searchCriteria_description");
	    	}
	    	else {
	    		searchCriteria_description = "";
	    	}
	    	
	    }
	    else {
	    	searchCriteria = "";
	    	searchCriteria_description = "";
	    }
	    
	    // Define el titulo de la barra
	    TextView txt_title = (TextView) findViewById(R.id.txt_title);
	    txt_title.setText(searchCriteria_description);
	    
	    /* Define el mensaje de error */
	    error_msg = getString(R.string.error_conexion);
	    
	    // Offline no request is made, so the grid is never filled and only the title shows.
	    if (NetworkState.verificar_conexion(this)) { 
	    	get_data();
	    }
	    else {
	    	ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500);
	    }
	}
	
	
	private void get_data() {
		
		String web_service = "WSCatalogo";
		String soap_method = "getSearchByDes";
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		
		soap_params.add( new Parametro("location", WebServer.LOCATION) );
		soap_params.add( new Parametro("searchCriteria", searchCriteria ) );
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);			
		soap_request.execute( (Void[]) null );
	}	
	
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask {

		@Override
		public void context_onPreExecute() { 
			showDialog(); 
		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {
			// A failed or empty call skips process_result, so show_error then shows the connection
			// message set in onCreate.
			if ( success && response != null ) {
				if ( process_result(response) ) {
					dismissDialog();
					show_data();
				}
				else {
					dismissDialog();
					show_error();
				}
			}
			else {
				dismissDialog();
				show_error();
			}
		}		
	}
	
	public boolean process_result(Object response) {
		boolean success = true;
		String resultados = "";
		String[] array_resultados;
		Producto producto;
		
		try {
			// The reply's first property is one '|'-separated string; a response that is not a
			// SoapObject, or one with no property, throws and lands in the catch below.
			resultados = (((SoapObject) response).getProperty(0)).toString().trim();
			
			if ( resultados.startsWith("00:Exitoso|") ) {
				/* Quita 00:Exitoso de los resultados */
				resultados = resultados.replaceFirst("00:Exitoso|", "");
				
				/* Quita los delimitadores '|' que anteceden la cadena */
				if (resultados.startsWith("|")) {
					// The replaceFirst pattern is a regex ending in an alternation whose
					// '00:Exitoso' branch matches first at index 0, so only that text goes and the
					// following separator is removed here. Example: "00:Exitoso|A|B|" becomes
					// "|A|B|", then "A|B|", then "A|B" below, and splits into ["A","B"].
					resultados = resultados.substring(1, resultados.length());
				}
				
				/* Quita los delimitadores '|' que existen al final de la cadena */
				if (resultados.endsWith("|")) {
					resultados = resultados.substring(0, resultados.length() - 1);
				}
				
				/* Crea un arreglo de resultados separado por objetos */
				array_resultados = resultados.split("\\|");
				
					/* La respuesta del servidor es una lista de productos */
					lista_productos = new ArrayList<Producto>();
					// Entries the parser returns as null are dropped, so the list may be shorter
					// than the array, or empty.
					for (int i = 0; i < array_resultados.length; i++) {
						producto = ParserProducto.getObject( array_resultados[i], getApplicationContext() );
						if (producto != null) {
							lista_productos.add(producto);
						}
					}			
				
			}
			else {
				// A literal "anyType{}" reply maps to the no-results message.
				if ( resultados.equalsIgnoreCase("anyType{}") ) {
					error_msg = getString(R.string.error_ws_sin_resultados);
				}
				else {
					// An error reply is read as "code:text", e.g. "05:..." gives code "05"; with
					// no ':' indexOf returns -1, substring throws, and the catch sets the
					// bad-response message.
					String error_code = resultados.substring(0, resultados.indexOf(":"));
					error_msg = WSCatalogo.errorType( error_code );
				}
				
				success = false;
			}
			
		}
		catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
			success = false;
		}
		
		return success;		
	}

	private void show_error() {
		ToastExpander.showFor(Toast.makeText(CatalogoSearchActivity.this, error_msg, Toast.LENGTH_SHORT), 1500);
	}
	
	private void showDialog() {
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage( getString(R.string.msg_procesando) );
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A cancelled dialog stops the request and closes the screen, since there is nothing to
		// show without a result.
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				soap_request.cancel(true);
				finish();
			}

		});
		progress_dialog.show();		
	}

	private void dismissDialog() {
		// The isShowing check skips a dialog that was already cancelled or closed.
		if ( progress_dialog.isShowing() ) {
			progress_dialog.dismiss();
		}		
	}
	
	private void show_data() {
		GridView gridView = (GridView) findViewById( R.id.gridView );
		gridView.setVisibility(View.VISIBLE);
		gridView.setAdapter( new ListItemProductoListAdapter(this, lista_productos) );
		gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        	goTo_producto(arg0, arg2);
	        }
	    });
		gridView.invalidate();
	}
	
	private void goTo_producto(AdapterView<?> parent, int position) {
		Intent intent = new Intent(this, CatalogoProductoActivity.class);
    	// The tapped item is cast to Producto and its idProduct goes out as the sku, with an empty
    	// iupc.
    	intent.putExtra("sku", ((Producto) parent.getItemAtPosition(position)).idProduct );
    	intent.putExtra("iupc", "" );
    	intent.putExtra("title", getString(R.string.txt_titulo_detalle_producto) );       	
    	startActivity(intent);		
	}	
	
	@Override
	public void onStart() {
		super.onStart();
	    EasyTracker.getInstance().activityStart(this);  // Registra el inicio de la actividad en analytics
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);  // Registra el fin de la actividad en analytics
	}	

	@Override
	public void onDestroy() {
		// A request still running is cancelled and its dialog closed, so neither outlives the screen.
		if (soap_request != null) {
			soap_request.cancel(true);
		}
		if (progress_dialog != null) {
			progress_dialog.dismiss();
		}
		super.onDestroy();
	}
	
}
