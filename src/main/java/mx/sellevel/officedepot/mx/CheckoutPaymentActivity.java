/*
 * Drives a checkout payment screen. Each resume, when a connection is present, it chains three
 * SOAP requests: promotion by amount, then delivery date and totals, then banks. Each callback
 * starts the next request only if the previous response parsed, so one progress dialog opened by
 * the first request stays up until the last succeeds or any step fails. The parsed results are
 * kept in fields that show_data turns into one inflated view per order, with payment-method radio
 * buttons and sub-panels. On send, each order's form values go into a parallel OrderDetalle array,
 * every order is validated, and the joined order strings are passed to a payment request activity.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.errorcodes.WSCheckOut;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.objetos.Banco;
import mx.sellevel.officedepot.mx.objetos.Order;
import mx.sellevel.officedepot.mx.objetos.OrderDetalle;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.objetos.Promocion;
import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.operations.WebServer;
import mx.sellevel.officedepot.mx.requests.CheckOutDoPaymentRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.ksoap2.serialization.SoapObject;

@SuppressLint({ "ShowToast", "DefaultLocale" })
public class CheckoutPaymentActivity extends MenuActivity {

	public final String TAG = "CheckoutPaymentActivity";
	// Created in showDialog when the promotion request starts; dismissDialog reuses it, and the
	// chain only dismisses after that first pre-execute has run.
	private ProgressDialog progress_dialog;
	// Holds only the most recent request of the chain, because each get_ method overwrites it; the
	// dialog's cancel listener cancels whichever request is current.
	private OpSoapRequestOD soap_request;
	// One entry per '|'-separated record of the delivery response; its size fixes the length of
	// array_orders_detalle and orders_views.
	private ArrayList<Order> lista_orders;
	// Indexed like lista_orders and orders_views, so index i in all three refers to the same
	// order; this is what send_orders validates and serialises.
	private OrderDetalle[] array_orders_detalle;
	// Kept in the same order as array_bancos, so a spinner position picks the matching bank id.
	private ArrayList<Banco> lista_bancos;
	private String[] array_bancos;
	// Parallel to array_tipoTarejetas_names: the card-type spinner shows the names, and the
	// selected position picks the code at the same index, e.g. position 1 shows "MasterCard" and
	// stores "MC".
	private String[] array_tipoTarejetas_codes = new String[] { "AM", "MC", "VI" };
	private String[] array_tipoTarejetas_names = new String[] { "American Express", "MasterCard", "Visa" };
	private Promocion promocion;
	// Reset to the connection-error text on every resume, then overwritten by any parser that
	// rejects a response, so show_error always toasts the most specific message known.
	private String error_msg = "";
	private View[] orders_views;
	// Rebuilt from empty on each send, so a second press never appends to the string from an
	// earlier attempt.
	private String CADENA_ORDERS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout and window setup only; loading is left to onResume so it repeats every time the
		// screen returns to the foreground.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout_payment);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		set_barra_checkout(true, false, true, false, savedInstanceState);
		set_menu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Transport failures never set error_msg themselves, so this default is what the user sees
		// when a request fails without a response.
		error_msg = getString(R.string.error_conexion);
		if (NetworkState.verificar_conexion(this)) {
			// Hides the promotion panel, card-promotion title and multi-order legend, and removes
			// old order views; without removeAllViews a second resume would add a duplicate set of
			// order views.
			LinearLayout linearLayout_promocion = (LinearLayout) findViewById(R.id.linearLayout_promocion);
			linearLayout_promocion.setVisibility(LinearLayout.GONE);
			TextView txt_title_promocion_card = (TextView) findViewById(R.id.txt_title_promocion_card);
			txt_title_promocion_card.setVisibility(TextView.GONE);
			TextView txt_leyenda_ordenes = (TextView) findViewById(R.id.txt_leyenda_ordenes);
			txt_leyenda_ordenes.setVisibility(TextView.GONE);
			LinearLayout linearLayout_ordenes = (LinearLayout) findViewById(R.id.linearLayout_ordenes);
			linearLayout_ordenes.removeAllViews();

			// Cleared so nothing from an earlier load is used if this load fails part-way.
			promocion = null;
			array_orders_detalle = null;
			orders_views = null;
			get_promocion();
		} else {
			// Offline: only a toast, no request starts and the screen keeps whatever it showed
			// before.
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500);
		}
	}

	private void get_promocion() {
		// Promotion lookup for the session's user and client at the configured location; the reply
		// goes to OpSoapRequestInterfacePromocion.
		String web_service = "WSPromociones";
		String soap_method = "getPromotionByAmount";
		ODSession OD_session = new ODSession(this);
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idUser", OD_session.getIdUser()));
		soap_params.add(new Parametro("idClient", OD_session.getIdClient()));
		soap_params.add(new Parametro("location", WebServer.LOCATION));
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfacePromocion(), web_service, soap_method, soap_params);
		// The cast passes a single null argument to the varargs execute rather than a null array.
		soap_request.execute((Void) null);
	}

	// First step of the chain: its pre-execute opens the progress dialog, and on a parsed reply it
	// moves straight on to the delivery request, leaving the dialog showing.
	public class OpSoapRequestInterfacePromocion implements InterfaceContextAsyncTask {
		@Override
		public void context_onPreExecute() {
			showDialog();
		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {
			// A failed request, a null response and a rejected parse all end the chain the same
			// way: dialog dismissed and error_msg toasted.
			if (success && response != null) {
				if (process_result_promocion(response)) {
					get_deliveryDateAndTotal();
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

	@SuppressLint("DefaultLocale")
	public boolean process_result_promocion(Object response) {
		try {
			SoapObject soo_respuesta = ((SoapObject) response);
			String resultado = soo_respuesta.getProperty(0).toString().trim();
			// A substring test, so the success marker may appear anywhere in the line, not only at
			// its start.
			if (resultado.contains("00:Exitoso")) {
				String[] array_resultado = resultado.split(";");

				promocion = new Promocion();
				// The first ';' field is 'name:value' and the id is the part after the first
				// colon, "" when empty. The second field has its 'descriptionPromotion:' prefix
				// stripped. Any missing field throws and is reported through the catch as a bad
				// response.
				promocion.idPromotion = array_resultado[0].split(":", -1)[1];
				promocion.descriptionPromotion = array_resultado[1].replace("descriptionPromotion:", "");

				// A success reply with an empty id is still accepted but typed SIN_PROMOCION, and
				// set_promocion_layout then hides the promotion panel.
				if (promocion.idPromotion.length() > 0) {
					if (promocion.descriptionPromotion.toLowerCase().contains(getString(R.string.tipo_promo_preciopromocion))) {
						promocion.tipo_promocion = PromocionType.PRECIO_ESPECIAL;
					} else if (promocion.descriptionPromotion.toLowerCase().contains(getString(R.string.tipo_promo_meses)) && promocion.descriptionPromotion.toLowerCase().contains(getString(R.string.tipo_promo_mensualidades))) {
						promocion.tipo_promocion = PromocionType.PAGO_TARJETA;
					} else {
						promocion.tipo_promocion = PromocionType.OTRO;
					}
				} else {
					promocion.tipo_promocion = PromocionType.SIN_PROMOCION;
				}

			} else if (resultado.contains("anyType")) {
				promocion = new Promocion();
				promocion.tipo_promocion = PromocionType.SIN_PROMOCION;
			} else {
				// The third ';' field becomes the message; a reply with fewer fields throws here
				// and the catch below replaces it with the generic bad-response text.
				error_msg = "Error " + resultado.split(";")[2];
				return false;
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
			return false;
		}
		return true;
	}

	private void get_deliveryDateAndTotal() {
		// Second step: same session ids as the promotion call, sent client first then user.
		String web_service = "WSCheckOut";
		String soap_method = "getDeliveryDateAndTotal";
		ODSession OD_session = new ODSession(this);
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient", OD_session.getIdClient()));
		soap_params.add(new Parametro("idUser", OD_session.getIdUser()));
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceDeliveryDateAndTotal(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}

	public class OpSoapRequestInterfaceDeliveryDateAndTotal implements InterfaceContextAsyncTask {
		/**
		 * Empty because the dialog from the first step is still showing.
		 */
		@Override
		public void context_onPreExecute() {

		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {
			if (success && response != null) {
				// Banks are fetched only after orders parse; a failure here dismisses the dialog
				// the first step opened.
				if (process_result_deliveryDateAndTotal(response)) {
					get_banks();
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

	// Parses the delivery reply into lista_orders, one Order per '|' record. Within a record, ';'
	// field 2 is the date, 3 the amount, 6 the allowed payment modes and 7 an item flag stored
	// upper-cased. A record with fewer than eight fields throws and the whole reply is rejected
	// through the catch, so lista_orders may be left partly filled.
	public boolean process_result_deliveryDateAndTotal(Object response) {
		try {
			SoapObject soo_respuesta = ((SoapObject) response);
			String resultado = soo_respuesta.getProperty(0).toString().trim();
			if (resultado.contains("00:Exitoso")) {
				// A trailing '|' is removed before the reply is split into records.
				if (resultado.endsWith("|")) {
					resultado = resultado.substring(0, resultado.length() - 1);
				}
				String[] array_resultados = resultado.split("\\|");
				lista_orders = new ArrayList<Order>();
				for (int i = 0; i < array_resultados.length; i++) {
					Order order = new Order();
					String[] array_resultado = array_resultados[i].split(";");
					// delivery date comes as yyyyMMdd and is shown as dd/MM/yyyy
					order.fechaEntrega = array_resultado[2].substring(6, 8) + "/" + array_resultado[2].substring(4, 6) + "/" + array_resultado[2].substring(0, 4);
					order.importe = array_resultado[3];
					order.modosDePagoDisponibles = array_resultado[6];
					order.articuloT15 = array_resultado[7].toUpperCase();
					lista_orders.add(order);
				}
			} else if (resultado.equalsIgnoreCase("anyType{}")) {
				error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				return false;
			} else {
				// The error code is the text before the first ':' of the tenth ';' field, e.g. a
				// field "XX:text" gives "XX", which WSCheckOut.errorType turns into a message.
				String error_code = resultado.split(";")[9].split(":")[0];
				error_msg = WSCheckOut.errorType(error_code);
				return false;
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
			return false;
		}
		return true;
	}

	private void get_banks() {
		// Third and last step, with the same parameters as the delivery request.
		String web_service = "WSCheckOut";
		String soap_method = "getBanks";
		ODSession OD_session = new ODSession(this);
		ArrayList<Parametro> soap_params = new ArrayList<Parametro>();
		soap_params.add(new Parametro("idClient", OD_session.getIdClient()));
		soap_params.add(new Parametro("idUser", OD_session.getIdUser()));
		soap_request = new OpSoapRequestOD(new OpSoapRequestInterfaceBanks(), web_service, soap_method, soap_params);
		soap_request.execute((Void) null);
	}

	public class OpSoapRequestInterfaceBanks implements InterfaceContextAsyncTask {
		@Override
		public void context_onPreExecute() {

		}

		@Override
		public void context_onPostExecute(boolean success, Object response) {
			// Only here, after all three replies parsed, is the dialog dismissed with data
			// available and the screen built.
			if (success && response != null) {
				if (process_result_banks(response)) {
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
		}
	}

	// Parses the bank reply into lista_bancos; ';' field 3 of each record is the bank id and field
	// 4 its display name. Errors follow the delivery parser, except that the code comes from the
	// third field.
	public boolean process_result_banks(Object response) {
		try {
			SoapObject soo_respuesta = ((SoapObject) response);
			String resultado = soo_respuesta.getProperty(0).toString().trim();
			if (resultado.contains("00:Exitoso")) {
				if (resultado.endsWith("|")) {
					resultado = resultado.substring(0, resultado.length() - 1);
				}
				String[] array_resultados = resultado.split("\\|");
				lista_bancos = new ArrayList<Banco>();
				for (int i = 0; i < array_resultados.length; i++) {
					Banco banco = new Banco();
					String[] array_resultado = array_resultados[i].split(";");
					banco.idBanco = array_resultado[3];
					banco.descriptionBanco = array_resultado[4];
					lista_bancos.add(banco);
				}
			} else if (resultado.equalsIgnoreCase("anyType{}")) {
				error_msg = getString(R.string.error_ws_sin_datos_recibidos);
				return false;
			} else {
				String error_code = resultado.split(";")[2].split(":")[0];
				error_msg = WSCheckOut.errorType(error_code);
				return false;
			}
		} catch (Exception e) {
			error_msg = getString(R.string.error_ws_error_respuesta);
			return false;
		}
		return true;
	}

	private void show_data() {
		// The content scroll view is made visible only once all three replies have parsed.
		ScrollView scrollView_contenido = (ScrollView) findViewById(R.id.scrollView_contenido);
		scrollView_contenido.setVisibility(ScrollView.VISIBLE);
		// Both layout helpers read promocion and lista_orders, which the successful chain has just
		// set.
		set_promocion_layout();
		set_orders_leyenda_layout();
		ODSession OD_session = new ODSession(this);
		// Only a non-null value changes the card-promotion title; when it is null the title stays
		// hidden as onResume left it.
		if (OD_session.getUserCartItemsWithPromoCard() != null) {
			if (OD_session.getUserCartItemsWithPromoCard().length() > 0) {
				try {
					TextView txt_title_promocion_card = (TextView) findViewById(R.id.txt_title_promocion_card);
					txt_title_promocion_card.setVisibility(TextView.VISIBLE);
				} catch (Exception e) {
				}

			} else {
				TextView txt_title_promocion_card = (TextView) findViewById(R.id.txt_title_promocion_card);
				txt_title_promocion_card.setVisibility(TextView.GONE);
			}
		}
		set_orders_layout();
		// Runs after the order views are built; array_bancos is read only later, when a user picks
		// a card or cheque method.
		set_bancos_string_array();
		Button button_enviar = (Button) findViewById(R.id.button_enviar);
		button_enviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked again on every press, since the screen may stay open
				// after going offline.
				if (NetworkState.verificar_conexion(CheckoutPaymentActivity.this)) {
					send_orders();
				} else {
					ToastExpander.showFor(Toast.makeText(CheckoutPaymentActivity.this, getString(R.string.error_sin_conexion), Toast.LENGTH_SHORT), 1500);
				}
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	// Shows the promotion panel only for a non-empty id, its text being the resource prefix, the
	// description and the resource suffix joined together.
	private void set_promocion_layout() {
		LinearLayout linearLayout_promocion = (LinearLayout) findViewById(R.id.linearLayout_promocion);
		if (promocion.idPromotion.length() > 0) {
			linearLayout_promocion.setVisibility(LinearLayout.VISIBLE);
			TextView txt_promocion = (TextView) findViewById(R.id.txt_promocion);
			txt_promocion.setText(getString(R.string.pedido_derecho_a_promo_por_monto) + promocion.descriptionPromotion + getString(R.string.pedido_aceptar_promo_por_monto));
		} else {
			linearLayout_promocion.setVisibility(LinearLayout.GONE);
		}
	}

	private void set_orders_leyenda_layout() {
		TextView txt_leyenda_ordenes = (TextView) findViewById(R.id.txt_leyenda_ordenes);
		// The legend appears only for two or more orders; with one order it is hidden.
		if (lista_orders.size() > 1) {
			txt_leyenda_ordenes.setVisibility(TextView.VISIBLE);
		} else {
			txt_leyenda_ordenes.setVisibility(TextView.GONE);
		}
	}

	// Builds one OrderDetalle and one inflated order_item view per order, copying date, amount,
	// payment modes and item flag. The views are titled from 1, so the first order reads as number
	// 1. Arrays are sized from lista_orders first, so every index used by listeners and
	// send_orders exists.
	private void set_orders_layout() {
		array_orders_detalle = new OrderDetalle[lista_orders.size()];
		orders_views = new View[lista_orders.size()];
		LinearLayout parent = (LinearLayout) findViewById(R.id.linearLayout_ordenes);
		for (int i = 0; i < lista_orders.size(); i++) {
			array_orders_detalle[i] = new OrderDetalle();
			array_orders_detalle[i].fechaEntrega = lista_orders.get(i).fechaEntrega;
			array_orders_detalle[i].total_19 = lista_orders.get(i).importe;
			array_orders_detalle[i].modosDePagoDisponibles = lista_orders.get(i).modosDePagoDisponibles;
			array_orders_detalle[i].isType15_20 = lista_orders.get(i).articuloT15;
			View order_view = LayoutInflater.inflate(this, R.layout.order_item, null);
			TextView txt_title_order = (TextView) order_view.findViewById(R.id.txt_title_order);
			txt_title_order.setText(getString(R.string.pedido_numero) + (i + 1));
			TextView txt_total = (TextView) order_view.findViewById(R.id.txt_total);
			txt_total.setText(getString(R.string.pedido_total) + "$" + array_orders_detalle[i].total_19);
			TextView txt_fecha = (TextView) order_view.findViewById(R.id.txt_fecha);
			txt_fecha.setText(getString(R.string.pedido_fecha_entrega) + array_orders_detalle[i].fechaEntrega);

			// An empty mode list shows all six payment buttons. Otherwise each code found anywhere
			// in the string shows its button, e.g. a list containing "CA" and "CR" shows only the
			// efectivo and tarjeta buttons. Unmatched buttons keep the visibility the layout gives
			// them.
			if (array_orders_detalle[i].modosDePagoDisponibles.length() == 0) {
				RadioButton radio_efectivo = (RadioButton) order_view.findViewById(R.id.radio_efectivo);
				radio_efectivo.setVisibility(RadioButton.VISIBLE);
				RadioButton radio_tarjeta = (RadioButton) order_view.findViewById(R.id.radio_tarjeta);
				radio_tarjeta.setVisibility(RadioButton.VISIBLE);
				RadioButton radio_deposito = (RadioButton) order_view.findViewById(R.id.radio_deposito);
				radio_deposito.setVisibility(RadioButton.VISIBLE);
				RadioButton radio_cheque = (RadioButton) order_view.findViewById(R.id.radio_cheque);
				radio_cheque.setVisibility(RadioButton.VISIBLE);
				RadioButton radio_cupon = (RadioButton) order_view.findViewById(R.id.radio_cupon);
				radio_cupon.setVisibility(RadioButton.VISIBLE);
				RadioButton radio_regalo = (RadioButton) order_view.findViewById(R.id.radio_regalo);
				radio_regalo.setVisibility(RadioButton.VISIBLE);
			} else {
				if (array_orders_detalle[i].modosDePagoDisponibles.contains("CA")) {
					RadioButton radio_efectivo = (RadioButton) order_view.findViewById(R.id.radio_efectivo);
					radio_efectivo.setVisibility(RadioButton.VISIBLE);
				}
				if (array_orders_detalle[i].modosDePagoDisponibles.contains("CR")) {
					RadioButton radio_tarjeta = (RadioButton) order_view.findViewById(R.id.radio_tarjeta);
					radio_tarjeta.setVisibility(RadioButton.VISIBLE);
				}
				if (array_orders_detalle[i].modosDePagoDisponibles.contains("DC")) {
					RadioButton radio_deposito = (RadioButton) order_view.findViewById(R.id.radio_deposito);
					radio_deposito.setVisibility(RadioButton.VISIBLE);
				}
				if (array_orders_detalle[i].modosDePagoDisponibles.contains("CH")) {
					RadioButton radio_cheque = (RadioButton) order_view.findViewById(R.id.radio_cheque);
					radio_cheque.setVisibility(RadioButton.VISIBLE);
				}
				if (array_orders_detalle[i].modosDePagoDisponibles.contains("CU")) {
					RadioButton radio_cupon = (RadioButton) order_view.findViewById(R.id.radio_cupon);
					radio_cupon.setVisibility(RadioButton.VISIBLE);
				}
				if (array_orders_detalle[i].modosDePagoDisponibles.contains("TR")) {
					RadioButton radio_regalo = (RadioButton) order_view.findViewById(R.id.radio_regalo);
					radio_regalo.setVisibility(RadioButton.VISIBLE);
				}
			}

			RadioGroup radioGroup_pago = (RadioGroup) order_view.findViewById(R.id.radioGroup_pago);
			// The index is stored as text and parsed back in the listener; the listener captures
			// no loop variable.
			radioGroup_pago.setTag((i) + "");
			radioGroup_pago.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The tag set above holds the order's index as text, so one shared listener
					// can find which order changed. The checked button's own tag holds the
					// two-letter payment code.
					int posicion = Integer.parseInt(group.getTag().toString());
					// clean_modo_de_pago runs before the new code is stored, so it acts on every
					// change of method, not only the first.
					array_orders_detalle[posicion].clean_modo_de_pago();
					array_orders_detalle[posicion].formaPago_1 = ((RadioButton) group.findViewById(checkedId)).getTag().toString();
					// The radio group's parent is this order's view, so the panel lookups below
					// find only this order's sub-layouts, not another order's.
					ViewGroup parent = (ViewGroup) group.getParent();
					// Codes are tested in a fixed order, CA, CR, DC, CH, CU, TR, and the first
					// substring match decides which panel opens.
					if (array_orders_detalle[posicion].formaPago_1.contains("CA")) {
						set_layout_CA(parent);
					} else if (array_orders_detalle[posicion].formaPago_1.contains("CR")) {
						set_layout_CR(parent, posicion);
					} else if (array_orders_detalle[posicion].formaPago_1.contains("DC")) {
						set_layout_DC(parent);
					} else if (array_orders_detalle[posicion].formaPago_1.contains("CH")) {
						set_layout_CH(parent, posicion);
					} else if (array_orders_detalle[posicion].formaPago_1.contains("CU")) {
						set_layout_CU(parent);
					} else if (array_orders_detalle[posicion].formaPago_1.contains("TR")) {
						set_layout_TR(parent);
					}
				}
			});

			EditText editText_comentario = (EditText) order_view.findViewById(R.id.editText_comentario);
			// The comment field keeps only letters, digits and whitespace and upper-cases what it
			// keeps.
			editText_comentario.setFilters(new InputFilter[] { filter_justLettersDigitsOrSpace, filter_allCaps });

			// Stored at the same index as its detail, so send_orders reads each order's inputs
			// from the right view.
			parent.addView(order_view);
			orders_views[i] = order_view;
		}
	}

	// Like every set_layout_ method, it hides the other five method panels of this order and shows
	// its own, so exactly one panel is visible after any radio change.
	public void set_layout_CA(ViewGroup parent_group) {
		LinearLayout linearLayout_CR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CR);
		linearLayout_CR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_DC = (LinearLayout) parent_group.findViewById(R.id.linearLayout_DC);
		linearLayout_DC.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CH = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CH);
		linearLayout_CH.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CU = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CU);
		linearLayout_CU.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_TR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_TR);
		linearLayout_TR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CA_new = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CA);
		linearLayout_CA_new.setVisibility(LinearLayout.VISIBLE);
	}

	// Besides showing the card panel, it sets the detail's bank and card type to the first
	// entries, because each spinner starts on item 0 and a selection the user never changes would
	// otherwise leave those fields unset. The bank list must hold at least one entry for get(0) to
	// succeed. Reopening the panel rebuilds both adapters, so both selections and defaults return
	// to the first item.
	public void set_layout_CR(ViewGroup parent_group, final int posicion_orden) {
		LinearLayout linearLayout_CA = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CA);
		linearLayout_CA.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_DC = (LinearLayout) parent_group.findViewById(R.id.linearLayout_DC);
		linearLayout_DC.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CH = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CH);
		linearLayout_CH.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CU = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CU);
		linearLayout_CU.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_TR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_TR);
		linearLayout_TR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CR_new = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CR);
		linearLayout_CR_new.setVisibility(LinearLayout.VISIBLE);
		array_orders_detalle[posicion_orden].idBank_2 = lista_bancos.get(0).idBanco;
		array_orders_detalle[posicion_orden].typeCard_15_16 = array_tipoTarejetas_codes[0];
		Spinner spinner_bancos = (Spinner) parent_group.findViewById(R.id.spinner_bancos_CR);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, array_bancos);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner_bancos.setAdapter(adapter);
		spinner_bancos.setTag(posicion_orden + "");
		spinner_bancos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The item view's parent is the spinner, whose tag holds the order index set above.
				int posicion = Integer.parseInt(((Spinner) view.getParent()).getTag().toString());
				// array_bancos was built in lista_bancos order, so the spinner position indexes
				// the bank list directly.
				array_orders_detalle[posicion].idBank_2 = lista_bancos.get(position).idBanco;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		EditText editText_cvv_tarjeta_CR = (EditText) parent_group.findViewById(R.id.editText_cvv_tarjeta_CR);
		// Card verification code and expiry are both limited to four characters; the card number
		// field gets no filter here.
		editText_cvv_tarjeta_CR.setFilters(new InputFilter[] { filter_maxLengt4 });
		EditText editText_exp_tarjeta_CR = (EditText) parent_group.findViewById(R.id.editText_exp_tarjeta_CR);
		editText_exp_tarjeta_CR.setFilters(new InputFilter[] { filter_maxLengt4 });

		Spinner spinner_tipoTarjeta_CR = (Spinner) parent_group.findViewById(R.id.spinner_tipoTarjeta_CR);
		ArrayAdapter<String> adapter_tipoT = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, array_tipoTarejetas_names);
		adapter_tipoT.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner_tipoTarjeta_CR.setAdapter(adapter_tipoT);
		spinner_tipoTarjeta_CR.setTag(posicion_orden + "");
		spinner_tipoTarjeta_CR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int posicion = Integer.parseInt(((Spinner) view.getParent()).getTag().toString());
				// The spinner position maps straight to the code array, e.g. position 2 stores
				// "VI".
				array_orders_detalle[posicion].typeCard_15_16 = array_tipoTarejetas_codes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// Deposit has no inputs of its own beyond the comment; it only shows its panel with the
	// resource legend.
	public void set_layout_DC(ViewGroup parent_group) {
		LinearLayout linearLayout_CA = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CA);
		linearLayout_CA.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CR);
		linearLayout_CR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CH = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CH);
		linearLayout_CH.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CU = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CU);
		linearLayout_CU.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_TR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_TR);
		linearLayout_TR.setVisibility(LinearLayout.GONE);

		LinearLayout linearLayout_DC_new = (LinearLayout) parent_group.findViewById(R.id.linearLayout_DC);
		linearLayout_DC_new.setVisibility(LinearLayout.VISIBLE);
		TextView txt_DC = (TextView) parent_group.findViewById(R.id.txt_DC);
		String texto_deposito = getString(R.string.pedido_deposito_leyenda);
		txt_DC.setText(texto_deposito);
	}

	// Opens the cheque panel with the same first-bank default and bank spinner as the card panel.
	public void set_layout_CH(ViewGroup parent_group, final int posicion_orden) {
		LinearLayout linearLayout_CA = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CA);
		linearLayout_CA.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CR);
		linearLayout_CR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_DC = (LinearLayout) parent_group.findViewById(R.id.linearLayout_DC);
		linearLayout_DC.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CU = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CU);
		linearLayout_CU.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_TR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_TR);
		linearLayout_TR.setVisibility(LinearLayout.GONE);

		LinearLayout linearLayout_CH_new = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CH);
		linearLayout_CH_new.setVisibility(LinearLayout.VISIBLE);
		array_orders_detalle[posicion_orden].idBank_2 = lista_bancos.get(0).idBanco;
		Spinner spinner_bancos = (Spinner) parent_group.findViewById(R.id.spinner_bancos_CH);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, array_bancos);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner_bancos.setAdapter(adapter);
		spinner_bancos.setTag(posicion_orden + "");
		spinner_bancos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int posicion = Integer.parseInt(((Spinner) view.getParent()).getTag().toString());
				array_orders_detalle[posicion].idBank_2 = lista_bancos.get(position).idBanco;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Name, street, colony and city take letters, digits and spaces upper-cased; postal code
		// is capped at 5 characters and both phones at 10.
		EditText editText_nombre_CH = (EditText) parent_group.findViewById(R.id.editText_nombre_CH);
		editText_nombre_CH.setFilters(new InputFilter[] { filter_justLettersDigitsOrSpace, filter_allCaps });
		EditText editText_calle_CH = (EditText) parent_group.findViewById(R.id.editText_calle_CH);
		editText_calle_CH.setFilters(new InputFilter[] { filter_justLettersDigitsOrSpace, filter_allCaps });
		EditText editText_colonia_CH = (EditText) parent_group.findViewById(R.id.editText_colonia_CH);
		editText_colonia_CH.setFilters(new InputFilter[] { filter_justLettersDigitsOrSpace, filter_allCaps });
		EditText editText_cp_CH = (EditText) parent_group.findViewById(R.id.editText_cp_CH);
		editText_cp_CH.setFilters(new InputFilter[] { filter_maxLengt5 });
		EditText editText_ciudad_CH = (EditText) parent_group.findViewById(R.id.editText_ciudad_CH);
		editText_ciudad_CH.setFilters(new InputFilter[] { filter_justLettersDigitsOrSpace, filter_allCaps });
		EditText editText_tel_CH = (EditText) parent_group.findViewById(R.id.editText_tel_CH);
		editText_tel_CH.setFilters(new InputFilter[] { filter_maxLengt10 });
		EditText editText_tel2_CH = (EditText) parent_group.findViewById(R.id.editText_tel2_CH);
		editText_tel2_CH.setFilters(new InputFilter[] { filter_maxLengt10 });

		TextView txt_CH = (TextView) parent_group.findViewById(R.id.txt_CH);
		txt_CH.setText(getString(R.string.order_item_txt_CH));
	}

	// Coupon and gift-card panels need no setup; their numbers are read when the orders are sent.
	public void set_layout_CU(ViewGroup parent_group) {
		LinearLayout linearLayout_CA = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CA);
		linearLayout_CA.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CR);
		linearLayout_CR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_DC = (LinearLayout) parent_group.findViewById(R.id.linearLayout_DC);
		linearLayout_DC.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CH = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CH);
		linearLayout_CH.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_TR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_TR);
		linearLayout_TR.setVisibility(LinearLayout.GONE);

		LinearLayout linearLayout_CU_new = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CU);
		linearLayout_CU_new.setVisibility(LinearLayout.VISIBLE);
	}

	public void set_layout_TR(ViewGroup parent_group) {
		LinearLayout linearLayout_CA = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CA);
		linearLayout_CA.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CR = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CR);
		linearLayout_CR.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CU = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CU);
		linearLayout_CU.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_DC = (LinearLayout) parent_group.findViewById(R.id.linearLayout_DC);
		linearLayout_DC.setVisibility(LinearLayout.GONE);
		LinearLayout linearLayout_CH = (LinearLayout) parent_group.findViewById(R.id.linearLayout_CH);
		linearLayout_CH.setVisibility(LinearLayout.GONE);

		LinearLayout linearLayout_TR_new = (LinearLayout) parent_group.findViewById(R.id.linearLayout_TR);
		linearLayout_TR_new.setVisibility(LinearLayout.VISIBLE);
	}

	// Three passes over the orders. First, each order's inputs are copied from its view according
	// to its chosen code; an order with none of the six codes gets nothing copied. Second, the
	// first order failing is_complete stops the send with a toast naming it from 1, e.g. a failing
	// second order gets the message plus 2. Third, all order strings are joined and passed on with
	// "N".
	private void send_orders() {
		for (int i = 0; i < array_orders_detalle.length; i++) {
			// When the promotion box is checked, the same promotion id is attached to every order;
			// unchecked, every order goes back to "0", whatever an earlier press attached.
			if (promocion.idPromotion.length() > 0) {
				CheckBox checkBox_promocion = (CheckBox) findViewById(R.id.checkBox_promocion);
				array_orders_detalle[i].promotionByOrder_22 = checkBox_promocion.isChecked() ? promocion.idPromotion : "0";
			}
			if (array_orders_detalle[i].formaPago_1.equalsIgnoreCase("CA")) {
				get_layout_CA_data((ViewGroup) orders_views[i], i);
			} else if (array_orders_detalle[i].formaPago_1.equalsIgnoreCase("CR")) {
				get_layout_CR_data((ViewGroup) orders_views[i], i);
			} else if (array_orders_detalle[i].formaPago_1.equalsIgnoreCase("DC")) {
				get_layout_DC_data((ViewGroup) orders_views[i], i);
			} else if (array_orders_detalle[i].formaPago_1.equalsIgnoreCase("CH")) {
				get_layout_CH_data((ViewGroup) orders_views[i], i);
			} else if (array_orders_detalle[i].formaPago_1.equalsIgnoreCase("CU")) {
				get_layout_CU_data((ViewGroup) orders_views[i], i);
			} else if (array_orders_detalle[i].formaPago_1.equalsIgnoreCase("TR")) {
				get_layout_TR_data((ViewGroup) orders_views[i], i);
			}

		}
		for (int i = 0; i < array_orders_detalle.length; i++) {
			array_orders_detalle[i].print();
			if (!array_orders_detalle[i].is_complete()) {
				ToastExpander.showFor(Toast.makeText(this, getString(R.string.error_checkout_completar_datos_orden) + (i + 1), Toast.LENGTH_SHORT), 2000);
				return;
			}
		}
		CADENA_ORDERS = "";
		for (int i = 0; i < array_orders_detalle.length; i++) {
			CADENA_ORDERS += array_orders_detalle[i].get_ordersString();
		}

		// Reached only when every order passed is_complete.
		do_payment("N");
	}

	@Override
	public void goTo_checkout() {
		// Intentionally empty: already on the checkout screen
	}

	// Cash only contributes the free-text comment.
	public void get_layout_CA_data(ViewGroup parent_group, int posicion_orden) {
		EditText editText_comentario = (EditText) parent_group.findViewById(R.id.editText_comentario);
		array_orders_detalle[posicion_orden].comentario1_16 = editText_comentario.getText().toString();
	}

	// The card number goes into document_3, the same field cheque, coupon and gift-card payments
	// use for their own numbers.
	public void get_layout_CR_data(ViewGroup parent_group, int posicion_orden) {
		EditText editText_cvv_tarjeta_CR = (EditText) parent_group.findViewById(R.id.editText_cvv_tarjeta_CR);
		array_orders_detalle[posicion_orden].cvv_5 = editText_cvv_tarjeta_CR.getText().toString();
		EditText editText_num_tarjeta_CR = (EditText) parent_group.findViewById(R.id.editText_num_tarjeta_CR);
		array_orders_detalle[posicion_orden].document_3 = editText_num_tarjeta_CR.getText().toString();
		EditText editText_exp_tarjeta_CR = (EditText) parent_group.findViewById(R.id.editText_exp_tarjeta_CR);
		array_orders_detalle[posicion_orden].expDate_4 = editText_exp_tarjeta_CR.getText().toString();
		EditText editText_comentario = (EditText) parent_group.findViewById(R.id.editText_comentario);
		array_orders_detalle[posicion_orden].comentario1_16 = editText_comentario.getText().toString();
	}

	public void get_layout_DC_data(ViewGroup parent_group, int posicion_orden) {
		EditText editText_comentario = (EditText) parent_group.findViewById(R.id.editText_comentario);
		array_orders_detalle[posicion_orden].comentario1_16 = editText_comentario.getText().toString();
	}

	// Copies every cheque field into the detail, the cheque number taking document_3. The
	// localidad and cuenta groups each need a checked button, whose tag supplies typeLocate_14 and
	// typeAccount_15.
	public void get_layout_CH_data(ViewGroup parent_group, int posicion_orden) {
		EditText editText_num_cheque_CH = (EditText) parent_group.findViewById(R.id.editText_num_cheque_CH);
		array_orders_detalle[posicion_orden].document_3 = editText_num_cheque_CH.getText().toString();
		EditText editText_num_cuenta_CH = (EditText) parent_group.findViewById(R.id.editText_num_cuenta_CH);
		array_orders_detalle[posicion_orden].idAccount_6 = editText_num_cuenta_CH.getText().toString();
		EditText editText_nombre_CH = (EditText) parent_group.findViewById(R.id.editText_nombre_CH);
		array_orders_detalle[posicion_orden].name_7 = editText_nombre_CH.getText().toString();
		EditText editText_calle_CH = (EditText) parent_group.findViewById(R.id.editText_calle_CH);
		array_orders_detalle[posicion_orden].street_8 = editText_calle_CH.getText().toString();
		EditText editText_colonia_CH = (EditText) parent_group.findViewById(R.id.editText_colonia_CH);
		array_orders_detalle[posicion_orden].colony_9 = editText_colonia_CH.getText().toString();
		EditText editText_cp_CH = (EditText) parent_group.findViewById(R.id.editText_cp_CH);
		array_orders_detalle[posicion_orden].zipCode_10 = editText_cp_CH.getText().toString();
		EditText editText_ciudad_CH = (EditText) parent_group.findViewById(R.id.editText_ciudad_CH);
		array_orders_detalle[posicion_orden].city_11 = editText_ciudad_CH.getText().toString();
		EditText editText_tel_CH = (EditText) parent_group.findViewById(R.id.editText_tel_CH);
		array_orders_detalle[posicion_orden].telephone_12 = editText_tel_CH.getText().toString();
		EditText editText_tel2_CH = (EditText) parent_group.findViewById(R.id.editText_tel2_CH);
		array_orders_detalle[posicion_orden].altTelephone_13 = editText_tel2_CH.getText().toString();
		RadioGroup radioGroup_localidad_CH = (RadioGroup) parent_group.findViewById(R.id.radioGroup_localidad_CH);
		array_orders_detalle[posicion_orden].typeLocate_14 = ((RadioButton) radioGroup_localidad_CH.findViewById(radioGroup_localidad_CH.getCheckedRadioButtonId())).getTag().toString();
		RadioGroup radioGroup_cuenta_CH = (RadioGroup) parent_group.findViewById(R.id.radioGroup_cuenta_CH);
		array_orders_detalle[posicion_orden].typeAccount_15 = ((RadioButton) radioGroup_cuenta_CH.findViewById(radioGroup_cuenta_CH.getCheckedRadioButtonId())).getTag().toString();
		EditText editText_comentario = (EditText) parent_group.findViewById(R.id.editText_comentario);
		array_orders_detalle[posicion_orden].comentario1_16 = editText_comentario.getText().toString();
	}

	// The coupon number is stored in the shared document_3 field.
	public void get_layout_CU_data(ViewGroup parent_group, int posicion_orden) {
		EditText editText_num_cupon_CU = (EditText) parent_group.findViewById(R.id.editText_num_cupon_CU);
		array_orders_detalle[posicion_orden].document_3 = editText_num_cupon_CU.getText().toString();
		EditText editText_comentario = (EditText) parent_group.findViewById(R.id.editText_comentario);
		array_orders_detalle[posicion_orden].comentario1_16 = editText_comentario.getText().toString();
	}

	// The gift-card number is stored in the shared document_3 field.
	public void get_layout_TR_data(ViewGroup parent_group, int posicion_orden) {
		EditText editText_num_tarjeta_regalo_TR = (EditText) parent_group.findViewById(R.id.editText_num_tarjeta_regalo_TR);
		array_orders_detalle[posicion_orden].document_3 = editText_num_tarjeta_regalo_TR.getText().toString();
		EditText editText_comentario = (EditText) parent_group.findViewById(R.id.editText_comentario);
		array_orders_detalle[posicion_orden].comentario1_16 = editText_comentario.getText().toString();
	}

	// Display names are taken in lista_bancos order, so spinner position i and lista_bancos.get(i)
	// describe the same bank.
	private void set_bancos_string_array() {
		array_bancos = new String[lista_bancos.size()];
		for (int i = 0; i < lista_bancos.size(); i++) {
			array_bancos[i] = lista_bancos.get(i).descriptionBanco;
		}
	}

	// Hands the joined order string and the accepted flag to CheckOutDoPaymentRequestActivity as
	// extras; the payment request itself is made there.
	private void do_payment(String accepted) {
		Intent intent = new Intent(getApplicationContext(), CheckOutDoPaymentRequestActivity.class);
		intent.putExtra("CADENA_ORDERS", CADENA_ORDERS);
		intent.putExtra("accepted", accepted);
		startActivity(intent);
	}

	// Shows whatever error_msg holds at that moment, for 1.5 seconds.
	private void show_error() {
		ToastExpander.showFor(Toast.makeText(this, error_msg, Toast.LENGTH_SHORT), 1500);
	}

	// The dialog can be cancelled with back; cancelling stops the current request and closes this
	// screen rather than leaving it half loaded.
	private void showDialog() {
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage(getString(R.string.msg_procesando));
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setCancelable(true);
		progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				soap_request.cancel(true);
				finish();
			}
		});
		progress_dialog.show();
	}

	private void dismissDialog() {
		// The check lets a dialog the user already cancelled pass without a second dismiss.
		if (progress_dialog.isShowing()) {
			progress_dialog.dismiss();
		}
	}

	// Field initialisers run before onCreate, so these filters exist before any view uses them;
	// every EditText using a filter shares the same instance.
	public InputFilter filter_allCaps = new InputFilter.AllCaps();
	public InputFilter filter_maxLengt4 = new InputFilter.LengthFilter(4);
	public InputFilter filter_maxLengt5 = new InputFilter.LengthFilter(5);
	public InputFilter filter_maxLengt10 = new InputFilter.LengthFilter(10);

	// Rejects a whole insertion if any inserted character is neither a letter, a digit nor
	// whitespace, by returning "" in place of the insertion; null keeps the input as typed. E.g.
	// pasting "AB 1" is accepted, while "AB-1" inserts nothing at all.
	public InputFilter filter_justLettersDigitsOrSpace = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i))) {
					return "";
				}
			}
			return null;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking for this activity starts here and stops in onStop, so the two calls
		// stay paired with the visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
