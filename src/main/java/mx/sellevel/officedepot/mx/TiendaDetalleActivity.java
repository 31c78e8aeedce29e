/*
 * Shows the detail of one store picked by its idStore extra. onCreate checks the network and
 * starts an asynchronous SOAP call. The callback class opens a progress dialog before the call;
 * afterwards it parses the reply into the tienda field and either fills the screen or shows a
 * toast. error_msg is shared state: it starts as the connection error and process_result
 * overwrites it with the reason for a failure. showDialog must run before dismissDialog, because
 * only showDialog creates progress_dialog.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.errorcodes.WSLocalizacion;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.TiendaDetalle;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("ShowToast")
public class TiendaDetalleActivity extends MenuActivity
{
	public static final String TAG = "TiendaDetalleActivity";

	/**
	 * Message shown by show_error; onCreate sets the connection error as its default, so a failed
	 * task or a null response shows that text unless process_result has replaced it.
	 */
	private String error_msg = "";

	private ProgressDialog progress_dialog;

	private OpSoapRequestOD soap_request;

	/**
	 * Store key sent as the idStore SOAP parameter; it stays empty when the extra is missing, and
	 * the request is still made with it.
	 */
	private String idStore = "";

	/**
	 * Filled by process_result and read by show_data, call and goTo_map; it is null until a reply
	 * has been parsed.
	 */
	private TiendaDetalle tienda;

	// ---------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tienda_detalle);

		// Barra layout
		set_barra(true, false, false, false, savedInstanceState);
		set_menu();/* Menu */

		// Obtiene parametros ---------------------
		Bundle parametros = this.getIntent().getExtras();
		if (parametros != null)
		{
			// A missing key gives null, which becomes an empty string, so the SOAP parameter never
			// carries null.
			if (parametros.getString("idStore") != null)
				idStore = parametros.getString("idStore");
			else
				idStore = "";
		}

		error_msg = getString(R.string.error_conexion);

		// Without a connection only a toast appears; no request starts and no dialog opens.
		if (NetworkState.verificar_conexion(this))
		{
			get_store();
		}
		else
		{
			// Mensaje Toast
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500);
		}
	}

	// ---------------------------------------------------------------------------------------

	private void get_store()
	{
		String web_service = "WSLocalizacion";
		String soap_method = "getDetailStores";

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idStore", idStore));

		// The callback object ties the task to this activity: its pre-execute hook opens the
		// dialog and its post-execute hook parses the reply. soap_request is kept so the dialog's
		// cancel listener can stop it.
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterface(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}

	/**
	 * Returns true only when the reply holds the success marker and every record has all the
	 * fields read; on false, error_msg holds the reason. The first property of the reply is one
	 * string of records separated by '|', with fields separated by ';'.
	 */
	public boolean process_result(Object response)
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
					String[] array_resultado = array_resultados[i].split(";", -1);

					// Each record gets a new object that replaces the one before it, so with
					// several records only the last is shown.
					tienda = new TiendaDetalle();

					// A record needs 30 fields, indexes 0 to 29; trailing empty fields are kept,
					// so blank Sunday hours still count. A shorter record throws, is logged, and
					// the method returns false with the reply-error message.
					try
					{
						tienda.noTienda = array_resultado[0];
						tienda.descripcion = array_resultado[1];

						// costruye direccion --------------------------
						String direccion = "";
						// Each non-empty field from 2 to 5 is prefixed with a space, so the text
						// starts with a space: fields 'A', '12', '', 'C' give ' A 12 C'.
						if (array_resultado[2].length() > 0)
							direccion += " " + array_resultado[2];
						if (array_resultado[3].length() > 0)
							direccion += " " + array_resultado[3];
						if (array_resultado[4].length() > 0)
							direccion += " " + array_resultado[4];
						if (array_resultado[5].length() > 0)
							direccion += " " + array_resultado[5];

						tienda.direccion = direccion;

						tienda.latitud = array_resultado[6];
						tienda.longitud = array_resultado[7];
						tienda.tel = array_resultado[8];

						// Horarios -----------------------
						tienda.horario_lunes = array_resultado[10] + "am - " + array_resultado[11] + "pm";
						tienda.horario_martes = array_resultado[13] + "am - " + array_resultado[14] + "pm";
						tienda.horario_miercoles = array_resultado[16] + "am - " + array_resultado[17] + "pm";
						tienda.horario_jueves = array_resultado[19] + "am - " + array_resultado[20] + "pm";
						tienda.horario_viernes = array_resultado[22] + "am - " + array_resultado[23] + "pm";
						tienda.horario_sabado = array_resultado[25] + "am - " + array_resultado[26] + "pm";
						tienda.horario_domingo = array_resultado[28] + "am - " + array_resultado[29] + "pm";
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// The loop continues after a bad record, but result stays false once it is
						// set.
						result = false;
						error_msg = getString(R.string.error_ws_error_respuesta);
					}
				}
			}
			else
			// Error -----------------
			{
				result = false;

				// A reply of 'anyType{}' gets the no-data message instead of a code lookup.
				if (resultado.equalsIgnoreCase("anyType{}"))
				{
					error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				}
				else
				{
					String[] array_resultado = resultado.split(";");
					// The error code sits in field 30 as 'code:text', and only the part before the
					// colon is looked up. A reply with fewer fields throws into the outer catch,
					// which sets the generic reply error.
					String error_response = array_resultado[30];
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
		// Cancelling the dialog stops the task and closes the screen instead of leaving it without
		// data.
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				soap_request.cancel(true);
				TiendaDetalleActivity.this.finish();
			}
		});
		progress_dialog.show();
	}

	private void dismissDialog()
	{
		// Dismisses only while the dialog is still showing, so a dialog the user already cancelled
		// is not dismissed again.
		if (this.progress_dialog.isShowing())
			progress_dialog.dismiss();
	}

	// ---------------------------------------------------------------------------------------

	private void show_data()
	{
		// The content area is made visible only here, after a successful parse.
		ScrollView scrollView_contenido = (ScrollView) findViewById(R.id.scrollView_contenido);
		scrollView_contenido.setVisibility(View.VISIBLE);

		// Tienda --------------------
		TextView txt_tienda = (TextView) findViewById(R.id.txt_tienda);
		txt_tienda.setText(tienda.descripcion);

		// Direccion --------------------
		TextView txt_direccion = (TextView) findViewById(R.id.txt_direccion);
		txt_direccion.setText(tienda.direccion);

		// Icono de mapa --------------------
		LinearLayout linearLayout_button_map = (LinearLayout) findViewById(R.id.linearLayout_button_map);
		linearLayout_button_map.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				goTo_map();
			}
		});
		// The map and phone icon strings are drawn as glyphs with the FontAwesome font loaded from
		// assets.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.ttf");
		TextView txt_map_icon = (TextView) findViewById(R.id.txt_map_icon);
		txt_map_icon.setText(getString(R.string.tienda_detalle_txt_map_icon));
		txt_map_icon.setTypeface(font);

		// Horario --------------------
		TextView txt_lunes = (TextView) findViewById(R.id.txt_lunes);
		txt_lunes.setText(tienda.horario_lunes);
		TextView txt_martes = (TextView) findViewById(R.id.txt_martes);
		txt_martes.setText(tienda.horario_martes);
		TextView txt_miercoles = (TextView) findViewById(R.id.txt_miercoles);
		txt_miercoles.setText(tienda.horario_miercoles);
		TextView txt_jueves = (TextView) findViewById(R.id.txt_jueves);
		txt_jueves.setText(tienda.horario_jueves);
		TextView txt_viernes = (TextView) findViewById(R.id.txt_viernes);
		txt_viernes.setText(tienda.horario_viernes);
		TextView txt_sabado = (TextView) findViewById(R.id.txt_sabado);
		txt_sabado.setText(tienda.horario_sabado);
		TextView txt_domingo = (TextView) findViewById(R.id.txt_domingo);
		txt_domingo.setText(tienda.horario_domingo);

		// Icono de tel --------------------
		LinearLayout linearLayout_button_tel = (LinearLayout) findViewById(R.id.linearLayout_button_tel);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		// Verificar si el dispositivo tiene telefono ----------------------------------
		if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			linearLayout_button_tel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					call();
				}
			});
		}
		else
		{
			// La tablet no tiene modulo de telefonia -----------------
			linearLayout_button_tel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					call_not_enable();
				}
			});
		}

		TextView txt_tel_icon = (TextView) findViewById(R.id.txt_tel_icon);
		txt_tel_icon.setText(getString(R.string.tienda_detalle_txt_tel_icon));
		txt_tel_icon.setTypeface(font);

		// Limpiar telefono --------------------------------------------------------------------------------------------------
		tienda.tel = tienda.tel.replace(" ", "");
		tienda.tel = tienda.tel.replace("-", "");
		if (tienda.tel.length() > 10)
			tienda.tel = tienda.tel.substring(tienda.tel.length() - 10);

		TextView txt_tel = (TextView) findViewById(R.id.txt_tel);
		txt_tel.setText(tienda.tel);
	}

	private void call()
	{
		try
		{
			// ACTION_CALL dials at once; any exception from starting it, such as a missing call
			// permission or no handler, falls through to the toast.
			String uri = "tel:" + tienda.tel;
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
		}
		catch (Exception ex)
		{
			// Mensaje Toast
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_no_disponible), Toast.LENGTH_SHORT), 1500);
		}
	}

	private void call_not_enable()
	{
		// Mensaje Toast
		ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_no_disponible), Toast.LENGTH_SHORT), 1500);
	}

	private void goTo_map()
	{
		try
		{
			// The geo URI centres the map on the store's coordinates with zoom 23 and adds a query
			// pin at the same point, labelled with the store description.
			String uri = "geo:" + tienda.latitud + "," + tienda.longitud + "?z=23&q=(Office Depot " + tienda.descripcion + ")@" + tienda.latitud + "," + tienda.longitud;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		catch (Exception ex)
		{
			// Mensaje Toast
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_no_disponible), Toast.LENGTH_SHORT), 1500);
		}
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

	public class OpSoapRequestInterface implements InterfaceContextAsyncTask
	{
		/**
		 * Runs before the request, so progress_dialog exists by the time context_onPostExecute
		 * dismisses it.
		 */
		public void context_onPreExecute()
		{
			showDialog();
		}

		public void context_onPostExecute(boolean success, Object response)
		{
			// A failed task or a null response skips parsing, so error_msg still holds the
			// connection error set in onCreate.
			if (success && response != null)
			{
				if (process_result(response))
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
