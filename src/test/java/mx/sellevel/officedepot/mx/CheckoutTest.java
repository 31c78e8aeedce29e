/*
 * Robolectric tests that drive checkout through the real activities: from the drawer to the
 * address summary, into the payment screen with one panel per order, through the payment request
 * screen and on to the end screen that lists the placed orders. Server-side state is prepared in
 * two ways: through the app's own SOAP request class, in llamar, or through CarritoTest.agregar.
 * Results are then checked against BackEnd's recorded orders, carts and users. Every step waits
 * with esperar until the asynchronous work has landed, so assertions never read views that are
 * still empty. The last test checks OrderDetalle's completeness rules directly, with no screen.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import mx.sellevel.officedepot.mx.listeners.InterfaceContextAsyncTask;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.objetos.OrderDetalle;
import mx.sellevel.officedepot.mx.objetos.Parametro;
import mx.sellevel.officedepot.mx.operations.OpSoapRequestOD;
import mx.sellevel.officedepot.mx.popups.PopupCompletarRegistroActivity;
import mx.sellevel.officedepot.mx.requests.CheckOutDoPaymentRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.values.MenuValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackEnd;

public class CheckoutTest extends PruebaApp {

	/** Prepares the stand-in's state through the app's own SOAP request; returns the reply text. */
	static String llamar(String ws, String metodo, String... pares) {
		// Parameters arrive as name/value pairs, so an odd count would make pares[i + 1] go out of
		// bounds; every caller here passes an even count.
		ArrayList<Parametro> p = new ArrayList<Parametro>();
		for (int i = 0; i < pares.length; i += 2)
			p.add(new Parametro(pares[i], pares[i + 1]));
		// A one-element array lets the anonymous callback hand the reply back, since a plain local
		// could not be assigned from inside it.
		final String[] r = new String[1];
		new OpSoapRequestOD(new InterfaceContextAsyncTask() {
			public void context_onPreExecute() {
			}

			public void context_onPostExecute(boolean ok, Object o) {
				// The reply text is property 0 of the returned SoapObject; setting r[0] is what
				// ends the wait below.
				r[0] = String.valueOf(((org.ksoap2.serialization.SoapObject) o).getProperty(0));
			}
		}, ws, metodo, p).execute();
		// Blocks until the callback fills r[0]. For addNewUserLight, the caller splits this text
		// on ';' and takes field 1 as the new client id.
		esperar(() -> r[0] != null);
		return r[0];
	}

	static String fecha(int dias) {
		// Dates are today plus the given number of days, in day/month/year form, so expected
		// delivery dates move with the clock instead of being fixed.
		return LocalDate.now().plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	static View orden(android.app.Activity a, int i) {
		// Order panels are the children of linearLayout_ordenes in display order, so index 0 is
		// the first order; both the payment and end screens use this container id.
		return ((ViewGroup) a.findViewById(R.id.linearLayout_ordenes)).getChildAt(i);
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void escribir(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	/** Picks the item with that text from the spinner's list, as the drop-down does, and lets it lay out. */
	static void elegir(View v, int id, String texto) {
		// Items are matched by equality, so they must be the plain strings. If several items
		// match, the last one wins; if none does, the selection stays unchanged.
		android.widget.Spinner s = (android.widget.Spinner) v.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (texto.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		// Idling the main looper runs the pending selection callbacks, so the panel records the
		// choice before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static CheckoutPaymentActivity abrir_pago() {
		CheckoutPaymentActivity pago = abrir(CheckoutPaymentActivity.class);
		// The payment screen fills its order panels asynchronously; waiting for the first child
		// keeps later orden(pago, i) calls from returning null.
		esperar(() -> ((ViewGroup) pago.findViewById(R.id.linearLayout_ordenes)).getChildCount() > 0);
		return pago;
	}

	/** "Enviar", then the payment request screen; returns it once it finished or asked. */
	static CheckOutDoPaymentRequestActivity enviar(CheckoutPaymentActivity pago) {
		click(pago, R.id.button_enviar);
		CheckOutDoPaymentRequestActivity r = seguir(pago, CheckOutDoPaymentRequestActivity.class);
		// Done once the request screen finishes on its own or shows a real alert. A ProgressDialog
		// is excluded because it is shown while the request is still running. Note that && binds
		// tighter than ||.
		esperar(() -> r.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return r;
	}

	/** Drawer checkout -> billing and delivery addresses, step 1 in the bar, "siguiente" -> payment. */
	@Test
	public void checkout_muestra_direcciones_y_sigue_al_pago() {
		sesion_juan();
		CarritoTest.agregar("20004", "59.00", 2, "", "");
		HomeActivity home = abrir(HomeActivity.class);
		ListView menu = (ListView) home.findViewById(R.id.listView_menu);
		// The checkout row is chosen by its MenuValues position; no view is passed.
		menu.performItemClick(null, MenuValues.getIdCheckout(), 0);
		CheckoutActivity co = seguir(home, CheckoutActivity.class);
		// The full-data panel turns visible only after the screen has loaded the user; reading the
		// address texts earlier would give empty strings.
		esperar(() -> co.findViewById(R.id.scrollView_usuario_complete).getVisibility() == View.VISIBLE);
		// The expected address is built from the same label strings the screen uses, so changing a
		// label changes both sides.
		String dir = str(R.string.dir_calle) + " Av. Reforma 222 Int. 4, " + str(R.string.dir_colonia) + " Juárez, "
				+ str(R.string.dir_municipio) + " Cuauhtémoc, " + str(R.string.dir_zipCode_abreviado) + " 06600";
		// Billing shows the name line, then a newline, then the address; delivery shows the
		// address alone.
		assertEquals("JUAN PEREZ LOPEZ \n" + dir, texto(co, R.id.txt_dirFacturacion));
		assertEquals(dir, texto(co, R.id.txt_dirEnvio));
		assertEquals(View.GONE, co.findViewById(R.id.linearLayout_usuario_light).getVisibility());
		// The step bar's first child group holds its label at index 1; only the leading step
		// number is checked, which leaves the rest of the wording free.
		assertTrue(((TextView) ((ViewGroup) ((ViewGroup) co.findViewById(R.id.frameLayout_checkout_state)).getChildAt(0))
				.getChildAt(1)).getText().toString().startsWith("Paso 1"));
		// Each edit button is followed by siguiente for the screen it should start, before the
		// next button on the same checkout screen is tapped.
		click(co, R.id.button_editarDatosUsuario);
		siguiente(co, MiCuentaDatosPersonalesActivity.class);
		click(co, R.id.button_editarDirecciones);
		siguiente(co, MiCuentaDireccionesActivity.class);
		click(co, R.id.button_siguiente);
		siguiente(co, CheckoutPaymentActivity.class);
	}

	/** Checkout maps isUserLight errors with the WSMiCuenta table (a client the server lacks). */
	@Test
	public void checkout_muestra_error_de_cliente_desconocido() {
		// The session holds only an id and a name, so storing an id the server does not know
		// reaches the error without any login.
		new ODSession(RuntimeEnvironment.getApplication()).storeSession("999999", "NADIE");
		abrir(CheckoutActivity.class);
		esperar_toast("Error 27:No se encuentra cliente con ID solicitado");
	}

	/**
	 * A light user completes the registration from checkout and sees the new address; a later return
	 * (after choosing another delivery address) reloads the addresses.
	 */
	@Test
	public void usuario_light_completa_registro_y_al_volver_recarga_direcciones() {
		// numeroCliente is left empty. The ';'-separated reply gives the new client id in field 1.
		String id = llamar("WSMiCuenta", "addNewUserLight", "numeroCliente", "", "razonSocial", "ANA", "apellidoPaterno",
				"RUIZ", "apellidoMaterno", "DIAZ", "email", "ana@example.com", "diaNacimiento", "1", "mesNacimiento", "2",
				"anioNacimiento", "1990", "codigoPostal", "44100", "password", "clave456").split(";")[1];
		new ODSession(RuntimeEnvironment.getApplication()).storeSession(id, "ANA");
		CarritoTest.agregar("20004", "59.00", 1, "", "");
		// The controller is kept so the same activity can be paused and resumed later, instead of
		// a new one being opened.
		ActivityController<CheckoutActivity> ctl = Robolectric.buildActivity(CheckoutActivity.class).setup();
		CheckoutActivity co = ctl.get();
		esperar(() -> co.findViewById(R.id.linearLayout_usuario_light).getVisibility() == View.VISIBLE);
		click(co, R.id.button_completar_registro);
		// Only the started intent is used; the popup never runs, and its work is done by the
		// addCompleteDataUserLight call below.
		Intent popup = siguiente(co, PopupCompletarRegistroActivity.class);
		// Address pairs shared by the completion call and the later addAddress call; values sit at
		// odd indices.
		String[] dir = { "zipCode", "44100", "state", "JAL", "local", "Guadalajara", "colony", "Centro", "street", "Juarez",
				"extNumber", "5", "intNumber", "", "contactName", "ANA", "contactPhone", "3312345678" };
		List<String> datos = new ArrayList<String>(List.of("idClienteLight", id, "personType", "F", "userName", "ANA",
				"userPat", "RUIZ", "userMat", "DIAZ", "rfc", "RUDA900201AB1", "compfis", "N", "phone", "3312345678", "email",
				"ana@example.com"));
		datos.addAll(List.of(dir));
		llamar("WSMiCuenta", "addCompleteDataUserLight", datos.toArray(new String[0]));
		// Returning USER_COMPLETED_DATA to the checkout is what makes it reload and swap the light
		// panel for the full one.
		shadowOf(co).receiveResult(popup, OnActivityResultCodes.USER_COMPLETED_DATA, null);
		esperar(() -> co.findViewById(R.id.scrollView_usuario_complete).getVisibility() == View.VISIBLE);
		assertTrue(texto(co, R.id.txt_dirEnvio).contains("Juarez 5"));

		// Index 9 holds the street value, so the second address differs from the first only in its
		// street.
		dir[9] = "Hidalgo";
		List<String> nueva = new ArrayList<String>(List.of("idCliente", id));
		nueva.addAll(List.of(dir));
		llamar("WSMiCuenta", "addAddress", nueva.toArray(new String[0]));
		// The added address is second in the user's list, at index 1; selecting it makes it the
		// delivery address.
		llamar("WSMiCuenta", "selectAddress", "idCliente", id, "idAddress", BackEnd.usuario("ana@example.com").direcciones.get(1).id);
		// Pause then resume makes the screen reload on return. The wait is for the new street, so
		// the old text cannot satisfy it.
		ctl.pause().resume();
		esperar(() -> texto(co, R.id.txt_dirEnvio).contains("Hidalgo 5"));
	}

	/**
	 * Promotion box, one panel per order with its modes; incomplete -> message; cash and card
	 * -> the card asks for confirmation, Aceptar resends with Y -> order numbers; the cart is emptied.
	 */
	@Test
	public void pago_con_confirmacion_de_tarjeta_muestra_pedidos() {
		// The returned client id is used at the end to check that the server-side cart is empty.
		String id = sesion_juan();
		CarritoTest.agregar("10001", "2499.00", 1, "P3MSI", CarritoTest.MESES_3);
		CarritoTest.agregar("20001", "119.00", 5, "", "");
		CheckoutPaymentActivity pago = abrir_pago();
		// The promotion text joins two label strings around the discount line for this cart.
		assertEquals(str(R.string.pedido_derecho_a_promo_por_monto) + "% de Descuento: 0.05" + str(R.string.pedido_aceptar_promo_por_monto),
				texto(pago, R.id.txt_promocion));
		assertEquals(View.VISIBLE, pago.findViewById(R.id.txt_title_promocion_card).getVisibility());
		View o1 = orden(pago, 0), o2 = orden(pago, 1);
		// Five units at 119.00 make 595.00. The first panel therefore holds item 20001, not the
		// first item added.
		assertEquals(str(R.string.pedido_total) + "$595.00", texto(o1, R.id.txt_total));
		assertEquals(str(R.string.pedido_fecha_entrega) + fecha(5), texto(o2, R.id.txt_fecha));
		assertEquals(View.VISIBLE, o1.findViewById(R.id.radio_cheque).getVisibility());
		// The modes offered differ per panel: cheque shows on the first panel, while cash is
		// hidden on the second.
		assertEquals(View.GONE, o2.findViewById(R.id.radio_efectivo).getVisibility());

		// Sending with no payment mode chosen is refused, and the toast ends with the number of
		// the first incomplete order, here 1.
		click(pago, R.id.button_enviar);
		esperar_toast(str(R.string.error_checkout_completar_datos_orden) + "1");

		o1.findViewById(R.id.radio_efectivo).performClick();
		o2.findViewById(R.id.radio_tarjeta).performClick();
		escribir(o2, R.id.editText_num_tarjeta_CR, "4111111111111111");
		escribir(o2, R.id.editText_exp_tarjeta_CR, "1228");
		escribir(o2, R.id.editText_cvv_tarjeta_CR, "1234");
		// Bank and card type come from spinners; the server later records them as 02 and VI.
		elegir(o2, R.id.spinner_bancos_CR, "Banorte");
		elegir(o2, R.id.spinner_tipoTarjeta_CR, "Visa");
		((android.widget.CheckBox) pago.findViewById(R.id.checkBox_promocion)).setChecked(true);
		// enviar returns as soon as the card confirmation alert appears; at that point no order
		// exists on the server.
		CheckOutDoPaymentRequestActivity r = enviar(pago);
		AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.msg_od_confirma_pago_con_tarjeta), shadowOf(confirma).getMessage().toString());
		assertTrue(BackEnd.pedidos().isEmpty());
		// Accepting is what creates the orders. The end screen is started from the request screen,
		// not from the payment screen.
		confirma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CheckoutEndActivity fin = seguir(r, CheckoutEndActivity.class);
		// The two orders get consecutive ids in panel order.
		assertEquals(str(R.string.orden_id) + "5000001", texto(orden(fin, 0), R.id.txt_id));
		assertEquals(str(R.string.orden_fecha_entrega) + fecha(2), texto(orden(fin, 0), R.id.txt_fecha));
		assertEquals(str(R.string.orden_id) + "5000002", texto(orden(fin, 1), R.id.txt_id));
		assertEquals(str(R.string.orden_estado_lista_para_surtirse_N), texto(orden(fin, 1), R.id.txt_status));
		// The order at index 1 is the card order, so its mode, bank, card type and promotion are
		// those chosen on the second panel together with the ticked box.
		assertEquals("CR", BackEnd.pedidos().get(1).modo);
		assertEquals("02", BackEnd.pedidos().get(1).banco);
		assertEquals("VI", BackEnd.pedidos().get(1).tarjeta);
		assertEquals("PD5", BackEnd.pedidos().get(1).promocion);
		// The cart is emptied both on the server and in the session's item count.
		assertTrue(BackEnd.carrito(id).isEmpty());
		assertEquals(0, new ODSession(fin).getItemsInCart());
	}

	/**
	 * A card order the bank holds (H) asks nothing and shows as held; a cheque travels with all its
	 * fields; the promotion box checked on an incomplete send, then unchecked, leaves every order
	 * without it. A promotion reply with an empty id means none.
	 */
	@Test
	public void tarjeta_retenida_no_pide_confirmacion_y_cheque_completo() {
		sesion_juan();
		CarritoTest.agregar("30002", "15999.00", 2, "", "");
		CarritoTest.agregar("10003", "899.00", 1, "", "");
		CheckoutPaymentActivity pago = abrir_pago();
		android.widget.CheckBox promocion = (android.widget.CheckBox) pago.findViewById(R.id.checkBox_promocion);
		// The box is ticked before a refused send and unticked after it, to check that the failed
		// attempt leaves no promotion behind.
		promocion.setChecked(true);
		click(pago, R.id.button_enviar);
		esperar_toast(str(R.string.error_checkout_completar_datos_orden) + "1");
		promocion.setChecked(false);
		View o1 = orden(pago, 0), o2 = orden(pago, 1);
		o1.findViewById(R.id.radio_tarjeta).performClick();
		escribir(o1, R.id.editText_num_tarjeta_CR, "4111111111111111");
		escribir(o1, R.id.editText_exp_tarjeta_CR, "1228");
		escribir(o1, R.id.editText_cvv_tarjeta_CR, "1234");
		// Cheque mode shows eight fields. They are filled from the two arrays below, which must
		// stay the same length and order.
		o2.findViewById(R.id.radio_cheque).performClick();
		int[] campos = { R.id.editText_num_cheque_CH, R.id.editText_num_cuenta_CH, R.id.editText_nombre_CH,
				R.id.editText_calle_CH, R.id.editText_colonia_CH, R.id.editText_cp_CH, R.id.editText_ciudad_CH,
				R.id.editText_tel_CH };
		String[] valores = { "100", "12345678", "JUAN PEREZ", "REFORMA 222", "JUAREZ", "06600", "CDMX", "5512345678" };
		for (int i = 0; i < campos.length; i++)
			escribir(o2, campos[i], valores[i]);
		// No confirmation is asked here, so enviar returns because the request screen finishes on
		// its own.
		CheckOutDoPaymentRequestActivity r = enviar(pago);
		CheckoutEndActivity fin = seguir(r, CheckoutEndActivity.class);
		// The first order ends held (status H) and is shown with the held label instead of the
		// ready one.
		assertEquals(str(R.string.orden_estado_detenido), texto(orden(fin, 0), R.id.txt_status));
		assertEquals(str(R.string.orden_estado_lista_para_surtirse_N), texto(orden(fin, 1), R.id.txt_status));
		assertEquals("H", BackEnd.pedidos().get(0).estado);
		assertEquals("CH", BackEnd.pedidos().get(1).modo);
		// Both orders record promotion 0, which shows that the box ticked earlier was not kept.
		assertEquals("0 0", BackEnd.pedidos().get(0).promocion + " " + BackEnd.pedidos().get(1).promocion);
		// The reply is passed straight to process_result_promocion; with blank fields it must
		// still return true rather than fail.
		assertTrue(pago.process_result_promocion(respuesta("idPromotion:;descriptionPromotion:;00:Exitoso")));
	}

	/** What each payment mode needs before the order can be sent; every record has 23 fields. */
	@Test
	public void orden_completa_segun_forma_de_pago() {
		// OrderDetalle is tested with no screen. A total and the isType15_20 flag are set first;
		// formaPago_1 then decides which further fields is_complete needs.
		OrderDetalle o = new OrderDetalle();
		o.total_19 = "10.00";
		o.isType15_20 = "N";
		// No payment mode is set yet, so the order is incomplete.
		assertFalse(o.is_complete());
		o.formaPago_1 = "CA";
		// Cash needs nothing beyond the total.
		assertTrue(o.is_complete());
		o.formaPago_1 = "TR";
		// TR stays incomplete until document_3 is set.
		assertFalse(o.is_complete());
		o.document_3 = "4111111111111111";
		assertTrue(o.is_complete());
		o.formaPago_1 = "CR";
		o.idBank_2 = "01";
		// CR with a bank still needs an expiry date and a card type.
		assertFalse(o.is_complete());
		o.expDate_4 = "1228";
		o.typeCard_15_16 = "VI";
		assertTrue(o.is_complete());
		o.typeCard_15_16 = "AM";
		// With type VI the order was complete without cvv_5; with AM it is incomplete until cvv_5
		// is set.
		assertFalse(o.is_complete());
		o.cvv_5 = "1234";
		assertTrue(o.is_complete());
		o.formaPago_1 = "CH";
		// CH is incomplete even though all the card fields are filled.
		assertFalse(o.is_complete());
		for (String modo : new String[] { "CA", "CR", "DC", "CH", "CU", "TR" }) {
			o.formaPago_1 = modo;
			// A limit of -1 keeps trailing empty fields, so a record ending in blanks still counts
			// 23. The mode is used as the failure message.
			assertEquals(modo, 23, o.get_ordersString().split(";", -1).length);
		}
	}
}
