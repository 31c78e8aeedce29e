/*
 * Robolectric tests of the cart that drive the real screens against BackEnd. agregar fills the
 * cart the way the product screen would. abrir_carrito and detalle walk from the bar counter to a
 * line's detail, and solicitud runs the request screen the detail starts and feeds its result back
 * so the cart reloads. Each test signs in through sesion_juan and checks both what the screens
 * show and what BackEnd holds.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.popups.PopupImageZoomActivity;
import mx.sellevel.officedepot.mx.requests.AddToCartRequestActivity;
import mx.sellevel.officedepot.mx.requests.CarritoDeleteItemRequestActivity;
import mx.sellevel.officedepot.mx.requests.CarritoUpdatePromoItemRequestActivity;
import mx.sellevel.officedepot.mx.requests.CarritoUpdateQtyItemRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

public class CarritoTest extends PruebaApp {

	/**
	 * Description stored with P3MSI lines and shown in the detail's promotion label.
	 */
	static final String MESES_3 = "3 meses sin intereses en mensualidades fijas";

	/** Adds a product as the product screen does (AddToCartRequestActivity with its extras). */
	static void agregar(String sku, String precio, int qty, String idPromo, String desc) {
		ODSession s = new ODSession(RuntimeEnvironment.getApplication());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddToCartRequestActivity.class);
		i.putExtra("idClient", s.getIdClient());
		i.putExtra("idUser", s.getIdUser());
		i.putExtra("idItem", sku);
		i.putExtra("price", precio);
		i.putExtra("qty", "" + qty);
		i.putExtra("idPromotion", idPromo);
		// Only an empty promotion id means no promotion; any other id is sent as a card payment
		// promotion.
		i.putExtra("tipo_promocion", idPromo.isEmpty() ? PromocionType.SIN_PROMOCION : PromocionType.PAGO_TARJETA);
		i.putExtra("descriptionPromotion", desc);
		// The request screen finishes once the back end has answered, so waiting on isFinishing
		// makes each add complete before the next one starts.
		esperar(abrir(AddToCartRequestActivity.class, i)::isFinishing);
	}

	/** The cart as the bar's counter opens it, loaded. */
	static CarritoActivity abrir_carrito(Activity desde) {
		CarritoActivity c = seguir(desde, CarritoActivity.class);
		// The grid's adapter is set only after the cart request has answered.
		esperar(() -> ((GridView) c.findViewById(R.id.gridView)).getAdapter() != null);
		return c;
	}

	static String linea(CarritoActivity c, int i) {
		GridView g = (GridView) c.findViewById(R.id.gridView);
		View v = g.getAdapter().getView(i, null, g);
		// " *" is appended when the line's promotion marker is visible, so a trailing star means
		// that line carries a promotion.
		String promo = v.findViewById(R.id.txt_item_promocion).getVisibility() == View.VISIBLE ? " *" : "";
		return ((android.widget.TextView) v.findViewById(R.id.txt_name)).getText() + " | "
				+ ((android.widget.TextView) v.findViewById(R.id.txt_item_cantidad)).getText() + promo;
	}

	/** Taps line i and waits for the line's detail. */
	static CarritoDetalleActivity detalle(CarritoActivity c, int i) {
		GridView g = (GridView) c.findViewById(R.id.gridView);
		// The row passed in is built by the adapter; position and id are both i.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		CarritoDetalleActivity d = seguir(c, CarritoDetalleActivity.class);
		// The content panel becomes visible only after the detail's request has loaded the line.
		esperar(() -> d.findViewById(R.id.linearLayout_contenido_producto_1).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Runs the request screen the detail started and hands its result back: the cart reopens. */
	static CarritoActivity solicitud(CarritoDetalleActivity d, Class<? extends Activity> clase) {
		Intent i = siguiente(d, clase);
		Activity r = abrir(clase, i);
		esperar(r::isFinishing);
		// Hands the request's result code and data to the detail as onActivityResult would receive
		// them, and that is what makes the detail reopen the cart.
		shadowOf(d).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		return abrir_carrito(d);
	}

	static void elegir(int posicion) {
		// The promotion chooser is the latest dialog shown; its list is found by walking the view
		// tree.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lista = buscar_lista(dialog.getWindow().getDecorView());
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
	}

	/**
	 * Depth-first search that returns the first ListView under v, or null when there is none.
	 */
	static ListView buscar_lista(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = buscar_lista(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Bar counter -> cart: lines, total with the percentage discount, counter = sum of quantities. */
	@Test
	public void carrito_muestra_lineas_total_y_descuento() {
		String id = sesion_juan();
		agregar("10001", "2499.00", 1, "P3MSI", MESES_3);
		agregar("20001", "119.00", 5, "", "");
		// Sets the session counter as the product screen would after these two adds.
		new ODSession(RuntimeEnvironment.getApplication()).setItemsInCart(2);
		HomeActivity home = abrir(HomeActivity.class);
		click(home, R.id.linearLayout_cart_counter);
		CarritoActivity c = abrir_carrito(home);
		// Total: 2499.00 + 5 × 119.00 = 3094.00. The discount line comes from the back end's
		// reply.
		assertEquals(str(R.string.txt_total) + "$3094.00\n" + str(R.string.txt_se_ha_aplicado_descuento_del) + " 5.0%",
				texto(c, R.id.txt_subTitle_total));
		assertEquals("SILLA EJECUTIVA MALLA NEGRA | Cantidad: 1 *", linea(c, 0));
		assertEquals("PAPEL BOND CARTA 500 HOJAS | Cantidad: 5", linea(c, 1));
		// The counter sums quantities, 1 + 5 = 6, rather than counting the 2 lines.
		assertEquals("6", texto(c, R.id.txt_cart_counter));
		assertEquals(2, BackEnd.carrito(id).size());
	}

	/** Image zoom; a quantity past the stock (even past an int) is refused; change a quantity, then delete a line; each time the cart reopens and the counter follows. */
	@Test
	public void linea_cambia_cantidad_y_se_elimina() {
		String id = sesion_juan();
		agregar("10001", "2499.00", 1, "P3MSI", MESES_3);
		agregar("20001", "119.00", 5, "", "");
		HomeActivity home = abrir(HomeActivity.class);
		click(home, R.id.linearLayout_cart_counter);
		CarritoDetalleActivity d1 = detalle(abrir_carrito(home), 1);
		// The image gets its click listener only once it has downloaded, and only then can the
		// zoom open.
		esperar(() -> d1.findViewById(R.id.imageView_product).hasOnClickListeners());
		click(d1, R.id.imageView_product);
		siguiente(d1, PopupImageZoomActivity.class);
		CarritoDetalleActivity d = d1;
		((EditText) d.findViewById(R.id.editText_quantity)).setText("99999999999 ");
		// Eleven digits do not fit in an int, and the text has a trailing space; the detail
		// answers with the over-stock toast.
		click(d, R.id.button_aceptar);
		esperar_toast(str(R.string.error_cantidad_mayor_a_disponible));
		((EditText) d.findViewById(R.id.editText_quantity)).setText("3");
		click(d, R.id.button_aceptar);
		CarritoActivity c = solicitud(d, CarritoUpdateQtyItemRequestActivity.class);
		assertEquals("PAPEL BOND CARTA 500 HOJAS | Cantidad: 3", linea(c, 1));
		// 1 + 3 = 4 units after the quantity change.
		assertEquals("4", texto(c, R.id.txt_cart_counter));

		d = detalle(c, 0);
		click(d, R.id.button_eliminar);
		c = solicitud(d, CarritoDeleteItemRequestActivity.class);
		assertEquals(1, ((GridView) c.findViewById(R.id.gridView)).getAdapter().getCount());
		// Deleting the chair line leaves 3 paper units, for a total of 3 × 119.00 = 357.00 and no
		// discount line.
		assertEquals("3", texto(c, R.id.txt_cart_counter));
		assertEquals(str(R.string.txt_total) + "$357.00", texto(c, R.id.txt_subTitle_total));
		assertEquals("20001", BackEnd.carrito(id).get(0).sku);
	}

	/**
	 * The card promotion of the first of two lines of one product is changed: the line is re-added
	 * under a new sequence, and the cart still marks it as paid in months. A re-add over the stock
	 * shows the cart's message.
	 */
	@Test
	public void cambio_de_promocion_sigue_a_la_nueva_secuencia() {
		String id = sesion_juan();
		agregar("10001", "2499.00", 1, "P3MSI", MESES_3);
		agregar("10001", "2499.00", 1, "", "");
		HomeActivity home = abrir(HomeActivity.class);
		click(home, R.id.linearLayout_cart_counter);
		CarritoDetalleActivity d = detalle(abrir_carrito(home), 0);
		assertEquals(str(R.string.txt_promocion_dos_puntos) + MESES_3, texto(d, R.id.txt_item_promocion_label));
		click(d, R.id.button_promociones);
		// Position 2 of the chooser; the server line below records it as P6MSI.
		elegir(2);
		click(d, R.id.button_aceptar);
		CarritoActivity c = solicitud(d, CarritoUpdatePromoItemRequestActivity.class);
		List<BackEnd.Linea> lineas = BackEnd.carrito(id);
		assertEquals("P6MSI", lineas.get(1).idPromocion);
		// Sequences 1 and 2 were taken by the two adds, so the re-added line gets 3 and now comes
		// second in the cart.
		assertEquals(3, lineas.get(1).secuencia);
		assertEquals("SILLA EJECUTIVA MALLA NEGRA | Cantidad: 1 *", linea(c, 1));
		// The line without a promotion has moved to index 0.
		assertEquals("SILLA EJECUTIVA MALLA NEGRA | Cantidad: 1", linea(c, 0));

		d = detalle(c, 0);
		((EditText) d.findViewById(R.id.editText_quantity)).setText("12");
		// Quantity 12 is what pushes this re-add over the stock; the toast text is the back end's
		// own error reply.
		click(d, R.id.button_promociones);
		elegir(1);
		click(d, R.id.button_aceptar);
		solicitud(d, CarritoUpdatePromoItemRequestActivity.class);
		esperar_toast("Error 13:No se tiene disponible la cantidad solicitada");
	}

	/** A stale counter with an empty cart on the server: the cart says so and the counter drops to 0. */
	@Test
	public void carrito_vacio_avisa_y_pone_el_contador_en_cero() {
		sesion_juan();
		// The counter says 3 while the server cart is empty.
		new ODSession(RuntimeEnvironment.getApplication()).setItemsInCart(3);
		HomeActivity home = abrir(HomeActivity.class);
		click(home, R.id.linearLayout_cart_counter);
		// abrir_carrito is not used here because it waits for the grid's adapter.
		CarritoActivity c = seguir(home, CarritoActivity.class);
		esperar_toast(str(R.string.error_ws_carrito_vacio));
		assertEquals("0", texto(c, R.id.txt_cart_counter));
	}
}
