/*
 * Lists stores: either all of them, or those near the given coordinates, chosen by comparing the
 * title extra with the near-stores title string. onCreate starts one asynchronous SOAP request.
 * Each of the two callback classes opens the progress dialog, calls its own parser to fill
 * lista_tiendas and error_msg, and then shows the list or a toast. Tapping a row opens
 * TiendaDetalleActivity with that store's number as idStore.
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

import mx.sellevel.officedepot.mx.errorcodes.WSLocalizacion;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listAdapters.ListItemTiendaListAdapter;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.Tienda;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class TiendasActivity extends MenuActivity
{
	public final String TAG = "TiendasActivity";

	/**
	 * Screen title from the extra; it also decides which request runs.
	 */
	private String title;

	/**
	 * Coordinates arrive as text from the extras and default to '0' when absent; only the
	 * near-stores request uses them.
	 */
	private String longitud = "0";

	private String latitud = "0";

	/**
	 * Shown by show_error; it starts as the connection error and the parsers replace it when a
	 * reply reports a failure.
	 */
	private String error_msg = "";

	private ProgressDialog progress_dialog;

	private OpSoapRequestOD soap_request;

	/**
	 * Created fresh by whichever request method runs, filled by its parser, and handed to the list
	 * adapter.
	 */
	private ArrayList<Tienda> lista_tiendas;

	// ---------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiendas);

		// Barra layout
		set_barra(true, false, false, false, savedInstanceState);
		set_menu();/* Menu */

		// Obtiene parametros ---------------------
		Bundle parametros = this.getIntent().getExtras();
		if (parametros != null)
		{
			if (parametros.getString("title") != null)
				title = parametros.getString("title");

			if (parametros.getString("longitud") != null)
				longitud = parametros.getString("longitud");

			if (parametros.getString("latitud") != null)
				latitud = parametros.getString("latitud");
		}

		// Titulo --------------------------------
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);

		error_msg = getString(R.string.error_conexion);

		if (NetworkState.verificar_conexion(this))
		{
			// The comparison ignores case; any other title loads every store.
			if (title.equalsIgnoreCase(getString(R.string.txt_titulo_tiendas_cercanas)))
			{
				get_nearStores();
			}
			else
			{
				get_allStores();
			}
		}
		else
		{
			// Mensaje Toast
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500);
		}
	}

	// ---------------------------------------------------------------------------------------

	private void get_allStores()
	{
		// The list exists before the request starts, so the parser can append to it.
		lista_tiendas = new ArrayList<Tienda>();

		String web_service = "WSLocalizacion";
		String soap_method = "getLocations";

		// getLocations is called with an empty parameter list.
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();

		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceAllStores(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}

	/**
	 * Returns true whenever the reply holds the success marker, even if every record was skipped.
	 * Records are '|'-separated strings of ';'-separated fields.
	 */
	public boolean process_result_all(Object response)
	{
		boolean result = true;

		try
		{
			/** Parsear resultado ---------------------- */
			SoapObject s_response = (SoapObject) response;
			String resultado = s_response.getProperty(0).toString().trim();

			/** Si exitoso ---------------------- */
			if (resultado.contains(";00:Exitoso"))
			{
				// Elimina texto prescindible --------------------------
				resultado = resultado.replaceAll(";00:Exitoso", "");
				if (resultado.startsWith("|"))
					resultado = resultado.substring(1, resultado.length());
				if (resultado.endsWith("|"))
					resultado = resultado.substring(0, resultado.length() - 1);

				// Recorre los resultados --------------------------
				String[] array_resultados = resultado.split("\\|");

				for (int i = 0; i < array_resultados.length; i++)
				{
					// Without a limit, split drops trailing empty fields, so a record must still
					// have an index 5 after trailing empty fields are removed; otherwise it
					// throws.
					String[] array_resultado = array_resultados[i].split(";");

					Tienda tienda = new Tienda();

					try
					{
						tienda.noTienda = array_resultado[0];
						tienda.descripcion = array_resultado[1];

						// costruye direccion --------------------------
						String direccion = "";
						// Non-empty fields 2 to 5 are each prefixed with a space: 'A', '12', '',
						// 'C' give ' A 12 C'.
						if (array_resultado[2].length() > 0)
							direccion += " " + array_resultado[2];
						if (array_resultado[3].length() > 0)
							direccion += " " + array_resultado[3];
						if (array_resultado[4].length() > 0)
							direccion += " " + array_resultado[4];
						if (array_resultado[5].length() > 0)
							direccion += " " + array_resultado[5];

						tienda.direccion = direccion;

						lista_tiendas.add(tienda);

					}
					catch (Exception e)
					{
						// A malformed record is logged and skipped; the rest of the list is still
						// built and the result stays true.
						e.printStackTrace();
					}
				}
			}
			else
			// Error -----------------
			{
				result = false;

				if (resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_sin_resultados);
				}
				else
				{
					String[] array_resultado = resultado.split(";");
					// In this reply the error code is at field 6, as 'code:text'; a shorter reply
					// throws into the outer catch and gets the generic reply error.
					String error_response = array_resultado[6];
					String error_code = error_response.split(":")[0];

					error_msg = WSLocalizacion.errorType(error_code);
				}
			}
		}
		catch (Exception e)
		{
			result = false;
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return result;
	}

	// ---------------------------------------------------------------------------------------

	private void get_nearStores()
	{
		// Replaces any earlier list before the near-stores request fills it.
		lista_tiendas = new ArrayList<Tienda>();

		String web_service = "WSLocalizacion";
		String soap_method = "getStoresByCte";

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		// Sends the activity's latitud and longitud values as the two coordinate parameters.
		soap_params.add(new Parametro("altitude", latitud));
		soap_params.add(new Parametro("latitude", longitud));

		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceNearStores(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}

	/**
	 * Parses the same way as process_result_all; only the index where the error code is read
	 * differs.
	 */
	public boolean process_result_near(Object response)
	{
		boolean result = true;

		try
		{
			/** Parsear resultado ---------------------- */
			SoapObject s_response = (SoapObject) response;
			String resultado = s_response.getProperty(0).toString().trim();

			/** Si exitoso ---------------------- */
			if (resultado.contains(";00:Exitoso"))
			{
				// Elimina texto prescindible --------------------------
				resultado = resultado.replaceAll(";00:Exitoso", "");
				if (resultado.startsWith("|"))
					resultado = resultado.substring(1, resultado.length());
				if (resultado.endsWith("|"))
					resultado = resultado.substring(0, resultado.length() - 1);

				// Recorre los resultados --------------------------
				String[] array_resultados = resultado.split("\\|");

				for (int i = 0; i < array_resultados.length; i++)
				{
					// Trailing empty fields are dropped here too, so a record whose field 5 is
					// lost this way throws and is skipped.
					String[] array_resultado = array_resultados[i].split(";");

					Tienda tienda = new Tienda();

					try
					{
						tienda.noTienda = array_resultado[0];
						tienda.descripcion = array_resultado[1];

						// costruye direccion --------------------------
						String direccion = "";
						if (array_resultado[2].length() > 0)
							direccion += " " + array_resultado[2];
						if (array_resultado[3].length() > 0)
							direccion += " " + array_resultado[3];
						if (array_resultado[4].length() > 0)
							direccion += " " + array_resultado[4];
						if (array_resultado[5].length() > 0)
							direccion += " " + array_resultado[5];

						tienda.direccion = direccion;

						lista_tiendas.add(tienda);

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			// Error -----------------
			{
				result = false;

				if (resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_sin_resultados);
				}
				else
				{
					String[] array_resultado = resultado.split(";");
					// The error code is read from field 29 here, compared with field 6 in the
					// all-stores reply.
					String error_response = array_resultado[29];
					String error_code = error_response.split(":")[0];

					error_msg = WSLocalizacion.errorType(error_code);
				}
			}
		}
		catch (Exception e)
		{
			result = false;
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return result;
	}

	private void show_error()
	{
		// Mensaje Toast
		ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT), 1500);
	}

	// ---------------------------------------------------------------------------------------

	private void showDialog()
	{
		// A new dialog is built for each request; dismissDialog depends on this having run first.
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(this.getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(true);
		// Cancelling the dialog stops the task and closes the list screen.
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				soap_request.cancel(true);
				TiendasActivity.this.finish();
			}
		});
		progress_dialog.show();
	}

	private void dismissDialog()
	{
		if (this.progress_dialog.isShowing())
			progress_dialog.dismiss();
	}

	// ---------------------------------------------------------------------------------------

	private void show_data()
	{
		// listView --------------------------------------------
		ListView listView = (ListView) findViewById(R.id.listView);
		// If every record was skipped, the adapter gets an empty list and the ListView shows no
		// rows.
		listView.setAdapter(new ListItemTiendaListAdapter(this, lista_tiendas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				getStoreDetail(parent, position);
			}
		});
	}

	public void getStoreDetail(AdapterView<?> parent, int position)
	{
		Intent intent = new Intent(getApplicationContext(), TiendaDetalleActivity.class);

		// The clicked Tienda's noTienda becomes the idStore extra that TiendaDetalleActivity sends
		// to getDetailStores.
		intent.putExtra("idStore", ((Tienda) parent.getItemAtPosition(position)).noTienda);

		startActivity(intent);
	}

	// ---------------------------------------------------------------------------------------

	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the screen start to the analytics tracker, paired with the stop call in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// ---------------------------------------------------------------------------------------

	public class OpSoapRequestInterfaceAllStores implements InterfaceContextAsyncTask
	{
		public void context_onPreExecute()
		{
			// Opens the dialog before the request, so it exists when the post-execute hook
			// dismisses it.
			showDialog();
		}

		public void context_onPostExecute(boolean success, Object response)
		{
			// A failed task or a null response skips parsing, so the connection error set in
			// onCreate is shown.
			if (success && response != null)
			{
				if (process_result_all(response))
				{
					dismissDialog();
					show_data();
				}
				else
				{
					dismissDialog();
					show_error();
				}
			}
			else
			{
				dismissDialog();
				show_error();
			}
		}
	}

	// ---------------------------------------------------------------------------------------

	public class OpSoapRequestInterfaceNearStores implements InterfaceContextAsyncTask
	{
		public void context_onPreExecute()
		{
			// Opens the dialog before the near-stores request, so it exists when the post-execute
			// hook dismisses it.
			showDialog();
		}

		public void context_onPostExecute(boolean success, Object response)
		{
			// Same flow as the all-stores callback, but it parses with process_result_near.
			if (success && response != null)
			{
				if (process_result_near(response))
				{
					dismissDialog();
					show_data();
				}
				else
				{
					dismissDialog();
					show_error();
				}
			}
			else
			{
				dismissDialog();
				show_error();
			}
		}
	}

}
