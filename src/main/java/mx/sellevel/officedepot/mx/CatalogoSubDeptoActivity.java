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
import mx.sellevel.officedepot.mx.listAdapters.ListItemSubDepartamentoListAdapter;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.SubDepartamento;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.parsers.ParserSubDepartamento;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

/*
 * Descripción: Actividad que muestra el catálogo de subdepartamentos de un departamento.
 */

@SuppressLint("ShowToast")
public class CatalogoSubDeptoActivity extends MenuActivity {

	public final String TAG = "CatalogoSubDepto";
	private ProgressDialog progress_dialog; 
	
	private OpSoapRequestOD soap_request;

	private String error_msg = "";
	
    private String searchCriteria;
    private String searchCriteria_description;
    
    private ArrayList<SubDepartamento> lista_subdepartamentos;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.catalogo);

		set_barra(true, true,	false, false, savedInstanceState);
		
		set_menu();
		
		Bundle parametros = getIntent().getExtras(); //SE OBTIENEN LOS PARAMETROS ENVIADOS DE LA ACTIVIDAD ANTERIOR
		if (parametros != null) {
		  // Missing extras fall back to "", so the title and the request never get null.
		  if (!(parametros.getString("searchCriteria") != null)){
			  searchCriteria = "";
		  } else {
			  searchCriteria = parametros.getString("searchCriteria");
		  }
		  if (!(parametros.getString("searchCriteria_description") != null)){
			  searchCriteria_description = "";
		  } else {
			  searchCriteria_description = parametros.getString("searchCriteria_description");
		  }
		} else {
			searchCriteria = "";
			searchCriteria_description = "";
		}	
		
		TextView txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText(searchCriteria_description);
		
      // This default is kept when the request fails before process_result can replace it.
      error_msg = getString(R.string.error_conexion);
		
		//SE VERIFICA LA CONEXIÓN A LA RED
		if (NetworkState.verificar_conexion(this)) {
			//INICIA EL REQUEST DEL CATALOGO, SI PUEDE, SI NO, MANDA UN ERROR DE CONEXION
			get_catalogoSubDepartamentos();
		} else {
			// When offline no request is made and no adapter is set, so the list stays empty.
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500);
		}
	}
	
	
	private void get_catalogoSubDepartamentos() {

		// The list is created fresh here because process_result only appends to it.
		lista_subdepartamentos = new ArrayList<SubDepartamento>();
		
		String web_service = "WSCatalogo";
		String soap_method = "catalogoSubDpto";
		
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		
		soap_params.add(new Parametro("location", WebServer.LOCATION));
		soap_params.add(new Parametro("searchCriteria", searchCriteria));
		
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, 
				soap_method, soap_params);

		//SE EJECUTA EL REQUEST
		soap_request.execute((Void) null);
	}

	/**
	 * Procesa la respuesta recibida del webservice y llena la lista de subdepartamentos
	 * */
	public boolean process_result(Object response) {
		boolean result_ok;

		try {
			// SE OBTIENE EL RESULTADO
			String resultado = (((SoapObject) response).getProperty(0))
					.toString().trim();
			
			//SE REVISA SI LA CONSULTA FUE EXITOSA
			if(resultado.startsWith("00:Exitoso|")){
				// The pattern is a regular expression, so the "|" acts as alternation and only
				// "00:Exitoso" is removed. The leading pipe stays and is stripped on the next
				// step. For example, "00:Exitoso|A|B|" becomes "|A|B|", then "A|B|", then "A|B",
				// and splits into ["A", "B"].
				resultado = resultado.replaceFirst("00:Exitoso|", "");
				
				if (resultado.startsWith("|")){
					resultado = resultado.substring(1, resultado.length());
				}
				
				if (resultado.endsWith("|")){
					resultado = resultado.substring(0, resultado.length()-1);
				}

				
				// The pipe is escaped because split takes a regex. A success reply with no items
				// leaves "", which yields one empty entry for the parser.
				String[] array_resultados = resultado.split("\\|");
				
				
				for (int i = 0; i < array_resultados.length; i++) {
					
					SubDepartamento subdepto = ParserSubDepartamento.getObject(array_resultados[i], getApplicationContext());
					
					// Entries the parser returns null for are skipped, so the list may hold fewer
					// items than the reply.
					if (subdepto != null) {
						lista_subdepartamentos.add(subdepto);
					}
				}
				
				result_ok = true;
				
			} else {
				// An empty SOAP result prints as "anyType{}"; it is treated as "no results", not
				// as an error code.
				if(resultado.equalsIgnoreCase("anyType{}")) {
					result_ok = false;
					error_msg = getString(R.string.error_ws_sin_resultados);
				} else {
					// The text before the first ":" is the error code. If there is no ":",
					// substring throws and the catch below reports a bad response.
					String error_code = resultado.substring(0, resultado.indexOf(":"));					
					error_msg = WSCatalogo.errorType(error_code);
					result_ok = false;
				}
			}

		} catch (Exception e) {
			result_ok = false;
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return result_ok;
	}
	
	/**
	 * Muestra un mensaje de alerta con el error_msg obtenido al consultar el catálogo. 
	 * */
	private void show_error() {
		ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT), 1500);
	}
	
	/**
	 * Muestra un diálogo modal sin progreso que le indica al usuario que la
	 * consulta está siendo realizada. 
	 * */
	private void showDialog() {
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling stops the request and closes the screen, since there is nothing to
				// show. soap_request is always assigned before execute, so it is set here.
				soap_request.cancel(true);
				finish();
			}
		});
		progress_dialog.show();
	}

	/**
	 * Retira el diálogo modal de la pantalla.
	 * */
	private void dismissDialog() {
		// This relies on showDialog having run from context_onPreExecute; otherwise
		// progress_dialog is null.
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}
	
	private void show_data() {
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ListItemSubDepartamentoListAdapter(this, lista_subdepartamentos));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	goTo_clase(arg0, arg2);
            }
		});
		
	}
	
	private void goTo_clase(AdapterView<?> arg0, int arg2) {
		Intent intent = new Intent(this, CatalogoClaseActivity.class);
		//SE LE PASA EL CODIGO DEL SUBDEPARTAMENTO EN EL QUE SE DIO CLICK PARA QUE SEAN MOSTRADAS LAS CLASES
		intent.putExtra("searchCriteria", ((SubDepartamento) arg0.getItemAtPosition(arg2)).idSubDepto);	
		intent.putExtra("searchCriteria_description", ((SubDepartamento) arg0.getItemAtPosition(arg2)).description);
		startActivity(intent);
	}



	/**
	 * 
	 * Esta clase es la implementación de los métodos de interfaz para el request del catálogo  
	 * */
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask {
		/** Antes de hacer el request al servidor, se muestra el dialogo modal */
		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		/** Depues de hacer el request al servidor, se obtiene la respuesta a través de este método. */
		@Override
		public void context_onPostExecute(boolean success, Object response) {
			// Every branch hides the dialog before showing the list or the error.
			if (success) {
				if (response != null) {
					if (process_result(response)) {
						// SI LA CONSULTA FUE CORRECTA
						dismissDialog();
						show_data();
					} else {
						// SI LA CONSULTA NO DEVOLVIO DATOS VALIDOS
						dismissDialog();
						show_error();
					}
				} else {
					// SI LA RESPUESTA VIENE VACIA
					dismissDialog();
					show_error();
				}
			} else {
				// ERROR DE EJECUCIÓN
				dismissDialog();
				show_error();
			}
		}
	}
	
	

	/**Google Analytics Start*/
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
    /**Google Analytics End*/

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
