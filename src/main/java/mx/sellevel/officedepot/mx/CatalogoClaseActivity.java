/*
 * Lists the catalog classes for one search criterion by calling the catalogoClase SOAP method and
 * showing the parsed results. The criterion and its description come from the intent extras,
 * defaulting to empty strings, and the description becomes the screen title. The request callback
 * opens a progress dialog first. It then parses the reply into lista_clases and either shows the
 * list or a toast with error_msg. Tapping a row opens the subclass screen for that row.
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
import mx.sellevel.officedepot.mx.listAdapters.ListItemClaseListAdapter;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Clase;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.parsers.ParserClase;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class CatalogoClaseActivity extends MenuActivity {

	public final String TAG = "CatalogoClase";

	/**
	 * Filled by process_result and read by the adapter in show_data.
	 */
	private ArrayList<Clase> lista_clases;
	private String searchCriteria;
	private String searchCriteria_description;

	private ProgressDialog progress_dialog;
	private OpSoapRequestOD soap_request;

	/**
	 * Message for show_error; it stays the connection error when the request fails before any
	 * parsing.
	 */
	private String error_msg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalogo);
		set_barra(true, true, false, false, savedInstanceState);
		set_menu();

		// Missing extras become empty strings, so the request and the title never receive null.
		Bundle parametros = getIntent().getExtras();
		if (parametros != null) {

			// Id de la clase
			if (parametros.getString("searchCriteria") != null) {
				searchCriteria = parametros.getString("searchCriteria");
			} else {
				searchCriteria = "";
			}

			// descripcion de la clase
			if (parametros.getString("searchCriteria_description") != null) {
				searchCriteria_description = parametros
						.getString("searchCriteria_description");
			} else {
				searchCriteria_description = "";
			}
		} else {
			searchCriteria = "";
			searchCriteria_description = "";
		}

		// Textview para mostrar categoria seleccionada
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(searchCriteria_description);

		error_msg = getString(R.string.error_conexion);

		// With no connection nothing is requested and the list stays empty.
		if (NetworkState.verificar_conexion(CatalogoClaseActivity.this)) {
			get_catalogoClases();
		} else {
			ToastExpander.showFor(Toast.makeText(CatalogoClaseActivity.this,
					getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT),
					1500);
		}

	}

	/**
	 * A fresh lista_clases on each call, so results are not appended to an earlier load.
	 */
	private void get_catalogoClases() {

		lista_clases = new ArrayList<Clase>();

		// Web Service - Connectivity Info
		String web_service = "WSCatalogo";
		String soap_method = "catalogoClase";

		// Parametros para el SOAP
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("location", WebServer.LOCATION));
		soap_params.add(new Parametro("searchCriteria", searchCriteria));

		// Ready to start Soap-Operation
		soap_request = new OpSoapRequestOD(
				new OpSoapRequestInterface(), web_service,
				soap_method, soap_params);
		// Running Soap-Op
		soap_request.execute((Void) null);
	}

	/**
	 * Success only when the reply starts with "00:Exitoso|". The prefix and the outer "|" are
	 * removed, and each "|" record is parsed by ParserClase, skipping nulls. "anyType{}" means no
	 * results. Any exception sets the generic response error and returns false.
	 */
	public boolean process_result(Object response) {

		boolean success = false;

		try {
			String resultado = ((SoapObject) response).getProperty(0)
					.toString().trim();

			if (resultado.startsWith("00:Exitoso|")) {

				// The unescaped "|" makes the pattern an alternation, so only "00:Exitoso" is
				// removed and the leading "|" is left for the next step; e.g. "00:Exitoso|A|B|"
				// becomes "|A|B|", then "A|B".
				resultado = resultado.replaceFirst("00:Exitoso|", "");

				if (resultado.startsWith("|")) {
					resultado = resultado.substring(1, resultado.length());
				}

				if (resultado.endsWith("|")) {
					resultado = resultado
							.substring(0, resultado.length() - 1);
				}

				String[] array_resultados = resultado.split("\\|");
				for (int i = 0; i < array_resultados.length; i++) {

					Clase clase = ParserClase.getObject(
							array_resultados[i], getApplicationContext());

					if (clase != null) {
						lista_clases.add(clase);
					}
				}

				success = true;
			} else {

				if (resultado.equalsIgnoreCase("anyType{}")) {
					error_msg = getString(R.string.error_ws_sin_resultados);
				} else {
					// E.g. "12:text" gives code "12"; a reply without ":" makes substring throw
					// and ends in the generic error.
					String error_code = resultado.substring(0,
							resultado.indexOf(":"));
					error_msg = WSCatalogo.errorType(error_code);
				}
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return success;
	}

	private void show_error() {
		// Informar mensaje de error
		ToastExpander.showFor(Toast.makeText(this, error_msg,
				Toast.LENGTH_SHORT), 1500);
	}

	/**
	 * Cancelling the dialog cancels the request and closes the screen.
	 */
	private void showDialog() {

		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(true);
		progress_dialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						soap_request.cancel(true);
						finish();
					}
				});
		progress_dialog.show();
	}

	/**
	 * Only reached from callbacks that run after onPreExecute created the dialog.
	 */
	private void dismissDialog() {
		// Ocultar ProgressDialog
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}

	private void show_data() {

		// List View
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ListItemClaseListAdapter(
				CatalogoClaseActivity.this, lista_clases));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goTo_subclase(parent, position);
			}
		});
	}

	/**
	 * The tapped class's idSubDepto becomes the next screen's searchCriteria, along with its
	 * description and count.
	 */
	private void goTo_subclase(AdapterView<?> parent, int position) {

		// Catalogo - SubClase
		Intent intent = new Intent(CatalogoClaseActivity.this,
				CatalogoSubClaseActivity.class);

		// Guardar datos de quien le acaban de dar click para la siguiente
		// actividad
		intent.putExtra("searchCriteria", ((Clase) parent.getItemAtPosition(position)).idSubDepto);
		intent.putExtra("searchCriteria_description", ((Clase) parent.getItemAtPosition(position)).description);
		intent.putExtra("searchCriteria_count", ((Clase) parent.getItemAtPosition(position)).count);

		startActivity(intent);
	}

	/**
	 * Shows the list only when the request succeeded, returned a response and parsed; every other
	 * path closes the dialog and shows error_msg.
	 */
	private class OpSoapRequestInterface implements InterfaceContextAsyncTask {

		public void context_onPreExecute() {
			showDialog();
		}

		public void context_onPostExecute(boolean success, Object response) {
			if (success) {
				if (response != null) {
					if (process_result(response)) {
						dismissDialog();
						show_data();
					} else {
						dismissDialog();
						show_error();
					}
				} else {
					dismissDialog();
					show_error();
				}
			} else {
				dismissDialog();
				show_error();
			}
		}
	}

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
