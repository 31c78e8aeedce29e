/*
 * Shows the user's shopping cart by running three SOAP calls in a fixed chain. The calls fetch the
 * cart items, then the order total, then any promotion, and each is started from the previous
 * one's success callback. Each reply string is parsed into shared fields (lista_items, total,
 * mensaje_descuento, error_msg). The grid and total line are drawn only after the last call
 * succeeds. One progress dialog, opened by the first call, stays up across the chain and is closed
 * on the final result or on the first failure, which shows error_msg as a toast.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.errorcodes.WSCart;
import mx.sellevel.officedepot.mx.errorcodes.WSCheckOut;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listAdapters.ListItemCarritoListAdapter;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.ItemCarrito;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.parsers.ParserItemCarrito;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint({ "ShowToast", "HandlerLeak" })
public class CarritoActivity extends MenuActivity {

	// Static so code outside this instance can reach it; a message with what == 0 closes the
	// screen. Each onCreate replaces it with a handler bound to the newest instance.
	public static Handler handler_close;

	public final String TAG = "CarritoActivity";

	private ArrayList<ItemCarrito> lista_items;
	// Amount taken from the total reply and shown after "$"; it stays "0.00" until that reply
	// succeeds.
	private String total = "0.00";
	// Empty means no discount line is shown under the total.
	private String mensaje_descuento = "";

	private ProgressDialog progress_dialog;
	// Holds whichever request of the chain is running now, so cancelling the dialog stops the
	// current stage, not only the first.
	private OpSoapRequestOD soap_request;

	// Text shown by show_error; the process methods overwrite it, while failures that never reach
	// parsing keep the connection message set in onCreate.
	private String error_msg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrito);
		set_barra(true, false, false, false, savedInstanceState);
		set_menu();

		// Default message for a request that fails or returns null, since no parser runs in those
		// cases.
		error_msg = getString(R.string.error_conexion);

		// Without a connection nothing is loaded and the grid stays empty; only the toast appears.
		if (NetworkState.verificar_conexion(CarritoActivity.this)) {
			get_items();
		} else {
			ToastExpander.showFor(Toast.makeText(CarritoActivity.this,
					getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT),
					1500);
		}

		handler_close = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					finish();
					break;

				default:
					break;
				}
			}
		};
	}

	// First stage of the chain: its callback parses the reply into the fresh list and, on success,
	// updates the counter and starts get_total.
	private void get_items() {

		// A new list per load, so a repeated call does not keep items from an earlier reply.
		lista_items = new ArrayList<ItemCarrito>();

		// Web Service - Connectivity Info
		String web_service = "WSCart";
		String soap_method = "getItemsCart";

		// objeto para obtener la informacion previamente almacenada
		ODSession odSession = new ODSession(this);

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient", odSession.getIdClient()));
		soap_params.add(new Parametro("idUser", odSession.getIdUser()));

		// Ready to start Soap-Operation
		soap_request = new OpSoapRequestOD(
				new OpSoapRequestItemsCarritoInterface(), web_service,
				soap_method, soap_params);
		// Running Soap-Op
		soap_request.execute((Void) null);
	}

	// Reads the first SOAP property as a string. A reply containing "00:Exitoso" is split on "|"
	// into records for ParserItemCarrito, and records that parse to null are skipped. Any
	// exception, such as a failed cast or a missing property, sets the generic response error and
	// returns false.
	public boolean process_result_itemsCarrito(Object response) {

		boolean success = false;

		try {
			String resultado = ((SoapObject) response).getProperty(0)
					.toString().trim();

			if (resultado.contains("00:Exitoso")) {

				// Drops one trailing separator before splitting; e.g. "A|B|" becomes "A|B", giving
				// two records.
				if (resultado.endsWith("|")) {
					resultado = resultado
							.substring(0, resultado.length() - 1);
				}

				String[] array_resultados = resultado.split("\\|");
				for (int i = 0; i < array_resultados.length; i++) {

					ItemCarrito item = ParserItemCarrito
							.getObject(array_resultados[i],
									getApplicationContext());

					if (item != null) {
						lista_items.add(item);
					}
				}

				success = true;
			} else {

				// An "anyType" reply means an empty cart: the message says so and the stored
				// counter is zeroed, but false is still returned, so the error toast is what the
				// user sees.
				if (resultado.contains("anyType")) {
					error_msg = getString(R.string.error_ws_carrito_vacio);
					reset_cart_counter();
				} else {

					// Removes the "idClient;idUser;" prefix; the code is then the text before ":"
					// in the first ";" field, e.g. "<idClient>;<idUser>;05:text" gives "05" for
					// WSCart.errorType.
					ODSession odSession = new ODSession(CarritoActivity.this);
					resultado = resultado.replaceAll(
							odSession.getIdClient() + ";"
									+ odSession.getIdUser() + ";", "");
					String[] array = resultado.split(";");
					String error_code = array[0].split(":")[0];
					error_msg = WSCart.errorType(error_code);
				}
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return success;
	}

	// Used for an empty cart: stores zero items and redraws the counter at once.
	private void reset_cart_counter() {
		new ODSession(CarritoActivity.this).setItemsInCart(0);
		CarritoActivity.this.refresh_cart_counter();
	}

	// Sums qty over the parsed items and stores it as the cart count; a qty that is not an integer
	// adds nothing, e.g. "2", "x" and "3" give 5.
	private void update_cart_counter() {

		int total_items = 0;

		for (int i = 0; i < lista_items.size(); i++) {
			ItemCarrito item = lista_items.get(i);
			if (item != null) {
				try {
					total_items += Integer.parseInt(item.qty);
				} catch (NumberFormatException e) {
					// do nothing and keep adding
				}
			}
		}

		ODSession odSession = new ODSession(CarritoActivity.this);
		odSession.setItemsInCart(total_items);
		CarritoActivity.this.refresh_cart_counter();
	}

	// Second stage, started only after the items parsed; it opens no dialog of its own because the
	// first stage's dialog is still showing.
	private void get_total() {

		// Web Service - Connectivity Info
		String web_service = "WSCheckOut";
		String soap_method = "getTotalOrder";

		// objeto para obtener la informacion previamente almacenada
		ODSession odSession = new ODSession(this);

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient", odSession.getIdClient()));
		soap_params.add(new Parametro("idUser", odSession.getIdUser()));

		// Ready to start Soap-Operation
		soap_request = new OpSoapRequestOD(
				new OpSoapRequestTotalCarritoInterface(), web_service,
				soap_method, soap_params);
		// Running Soap-Op
		soap_request.execute((Void) null);
	}

	// Accepts "00:Exitoso" or "49:Registro light" as success and takes the fourth ";" field as the
	// total; a reply with fewer fields throws and ends in the generic error. Here an "anyType"
	// reply is an error, not an empty cart. Other codes go to WSCheckOut.errorType after removing
	// an "idUser;idClient;" prefix.
	public boolean process_result_totalCarrito(Object response) {

		boolean success = false;

		try {
			String resultado = ((SoapObject) response).getProperty(0)
					.toString().trim();

			if (resultado.contains("00:Exitoso")
					|| resultado.contains("49:Registro light")) {

				if (resultado.endsWith("|")) {
					resultado = resultado
							.substring(0, resultado.length() - 1);
				}

				total = resultado.split(";")[3];
				success = true;

			} else {

				if (resultado.contains("anyType")) {
					error_msg = getString(R.string.error_ws_error_respuesta);
				} else {
					ODSession odSession = new ODSession(CarritoActivity.this);
					resultado = resultado.replaceAll(
							odSession.getIdUser() + ";"
									+ odSession.getIdClient() + ";", "");
					String[] array = resultado.split(";");
					String error_code = array[0].split(":")[0];
					error_msg = WSCheckOut.errorType(error_code);
				}
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return success;
	}

	// Third stage: requests the promotion for this client and user, sending the server location as
	// well.
	private void get_promocion() {

		// Web Service - Connectivity Info
		String web_service = "WSPromociones";
		String soap_method = "getPromotionByAmount";

		// objeto para obtener la informacion previamente almacenada
		ODSession odSession = new ODSession(this);

		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idUser", odSession.getIdUser()));
		soap_params.add(new Parametro("idClient", odSession.getIdClient()));
		soap_params.add(new Parametro("location", WebServer.LOCATION));

		// Ready to start Soap-Operation
		soap_request = new OpSoapRequestOD(
				new OpSoapRequestInterfacePromocion(), web_service, soap_method,
				soap_params);
		// Running Soap-Op
		soap_request.execute((Void) null);
	}

	// On success, the second ";" field may hold a fraction after the fixed prefix; e.g. "0.5"
	// gives 0.5 * 100 = 50.0 and a message ending "50.0%". A zero, negative or unparsable value
	// leaves no discount but still succeeds. An "anyType" reply also succeeds, so the cart shows
	// without a promotion. Other replies take their error code from the third field.
	public boolean process_result_promocion(Object response) {

		boolean success = false;

		try {
			String resultado = ((SoapObject) response).getProperty(0)
					.toString().trim();

			if (resultado.contains("00:Exitoso")) {

				String[] array_resultado = resultado.split(";");

				// Cleared first so a discount from an earlier reply is not shown again.
				mensaje_descuento = "";
				if (array_resultado[1]
						.startsWith("descriptionPromotion:% de Descuento: ")) {
					String string_descuento = array_resultado[1].replace(
							"descriptionPromotion:% de Descuento: ", "");
					try {
						float descuento = Float.parseFloat(string_descuento);
						if (descuento > 0) {
							descuento = descuento * 100;
							mensaje_descuento = getString(R.string.txt_se_ha_aplicado_descuento_del)
									+ " " + descuento + "%";
						}
					} catch (Exception e) {
					}
				}

				success = true;

			} else {
				if (!resultado.contains("anyType")) {
					String[] array = resultado.split(";");

					String error_code = array[2].split(":")[0];
					error_msg = WSCheckOut.errorType(error_code);
				} else {
					// sin promocion: se muestra el carrito de todos modos
					success = true;
				}
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
		}

		return success;
	}

	// Shows whatever error_msg the last failing step left.
	private void show_error() {
		// Informar mensaje de error
		ToastExpander.showFor(Toast.makeText(this, error_msg,
				Toast.LENGTH_SHORT), 1500);
	}

	// Cancelling the dialog cancels the request currently in soap_request and closes the screen.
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

	// Relies on showDialog having run, which the first stage's onPreExecute does before any
	// callback gets here.
	private void dismissDialog() {
		// Ocultar ProgressDialog
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}

	// Needs total, mensaje_descuento and lista_items filled by the three stages; a discount adds a
	// second line under the total.
	private void show_data() {

		// Totales
		TextView txt_subtitle = (TextView) findViewById(R.id.txt_subTitle_total);
		txt_subtitle.setText(getString(R.string.txt_total) + "$" + total);

		if (mensaje_descuento.length() > 0) {
			txt_subtitle.setText(getString(R.string.txt_total) + "$" + total
					+ "\n" + mensaje_descuento);
		}

		// List View - Items Carrito
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ListItemCarritoListAdapter(CarritoActivity.this,
				lista_items));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goTo_item(parent, position);
			}
		});
		gridView.invalidate();
	}

	// Reads the tapped item through the grid's adapter, so the position must come from that same
	// grid; its four fields go to the detail screen under the same key names.
	public void goTo_item(AdapterView<?> parent, int position) {

		// Carrito Detalle de un item
		Intent intent = new Intent(CarritoActivity.this,
				CarritoDetalleActivity.class);

		// Guardar datos de quien le acaban de dar click para la siguiente
		// actividad
		intent.putExtra("idItem",
				((ItemCarrito) parent.getItemAtPosition(position)).idItem);
		intent.putExtra("qty",
				((ItemCarrito) parent.getItemAtPosition(position)).qty);
		intent.putExtra("idSequence",
				((ItemCarrito) parent.getItemAtPosition(position)).idSequence);
		intent.putExtra(
				"promocion_tarjeta",
				((ItemCarrito) parent.getItemAtPosition(position)).promocion_tarjeta);

		startActivity(intent);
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

	// Left empty so the cart action does nothing while the cart is already shown.
	public void goTo_cart() {
		// do nothing
	}

	// Items callback: opens the dialog before the call, then either updates the counter and starts
	// the total request or closes the dialog and shows the error.
	public class OpSoapRequestItemsCarritoInterface implements
			InterfaceContextAsyncTask {

		public void context_onPreExecute() {
			showDialog();
		}

		public void context_onPostExecute(boolean success, Object response) {
			if (success) {
				// A null response skips parsing, so error_msg still holds the connection message.
				if (response != null) {
					if (process_result_itemsCarrito(response)) {

						// actualizar contador de productos
						update_cart_counter();

						// buscar el total
						get_total();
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

	// Total callback; success starts the promotion request, and any failure ends the chain.
	public class OpSoapRequestTotalCarritoInterface implements
			InterfaceContextAsyncTask {

		/**
		 * The dialog from the items stage is still showing.
		 */
		public void context_onPreExecute() {
			// do nothing
		}

		public void context_onPostExecute(boolean success, Object response) {
			if (success) {
				if (response != null) {
					if (process_result_totalCarrito(response)) {

						// promocion
						get_promocion();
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

	// Last callback: only here does success close the dialog and draw the cart.
	public class OpSoapRequestInterfacePromocion implements
			InterfaceContextAsyncTask {

		public void context_onPreExecute() {
			// do nothing
		}

		public void context_onPostExecute(boolean success, Object response) {
			if (success) {
				if (response != null) {
					if (process_result_promocion(response)) {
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
}
