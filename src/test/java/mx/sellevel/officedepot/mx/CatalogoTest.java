/*
 * Robolectric tests of the catalogue: browsing departments down to a product, keyword search, the
 * product detail with its promotions and zoom, barcode scanning, e-mailing a product and adding to
 * the cart. They also check the two product parsers and the class list adapter directly. Screens
 * are opened and followed with PruebaApp's helpers, and results are checked against what the
 * screens show and what BackEnd recorded. cerrar_mientras_carga holds background tasks back to
 * show that a screen closed mid-request drops the reply.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import mx.sellevel.officedepot.mx.listAdapters.ListItemClaseListAdapter;
import mx.sellevel.officedepot.mx.objetos.Clase;
import mx.sellevel.officedepot.mx.objetos.Producto;
import mx.sellevel.officedepot.mx.objetos.ProductoDetalle;
import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.parsers.ParserProducto;
import mx.sellevel.officedepot.mx.parsers.ParserProductoDetalle;
import mx.sellevel.officedepot.mx.popups.PopupImageZoomActivity;
import mx.sellevel.officedepot.mx.popups.PopupLoginActivity;
import mx.sellevel.officedepot.mx.requests.AddToCartRequestActivity;
import mx.sellevel.officedepot.mx.requests.SendEmailDescriptProductRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

public class CatalogoTest extends PruebaApp {

	/** Taps the row of the screen's list or grid (once its request filled it) showing the text. */
	private static void tocar(Activity a, int id, String texto) {
		AdapterView<?> l = (AdapterView<?>) a.findViewById(id);
		// The adapter is set only after the screen's request has answered.
		esperar(() -> l.getAdapter() != null);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View fila = l.getAdapter().getView(i, null, l);
			// Product rows carry txt_name and list rows carry txt_description; whichever exists is
			// compared.
			TextView t = fila.findViewById(R.id.txt_description) != null ? fila.findViewById(R.id.txt_description) : fila.findViewById(R.id.txt_name);
			if (t.getText().toString().equals(texto)) {
				l.performItemClick(fila, i, i);
				return;
			}
		}
		// Fails with the text that was looked for, so a changed catalogue shows plainly.
		throw new AssertionError("no hay fila " + texto);
	}

	/**
	 * Opens the screen with its request held back, closes it, then lets the request run: its
	 * dialog went with the screen and no reply reaches the list.
	 */
	private static void cerrar_mientras_carga(Class<? extends Activity> clase, Intent intent, int lista) {
		PausedExecutorService tareas = retener_tareas();
		// setup runs create, start and resume, so the request starts and its wait dialog shows
		// while the task is held.
		ActivityController<? extends Activity> pantalla = Robolectric.buildActivity(clase, intent).setup();
		Dialog espera = ShadowDialog.getLatestDialog();
		assertTrue(espera.isShowing());
		// Destroying the screen has to dismiss the wait dialog along with it.
		pantalla.pause().stop().destroy();
		assertFalse(espera.isShowing());
		// The held request runs now and posts its reply to the main looper; idling the looper
		// delivers it.
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// A null adapter shows the reply was not applied to the destroyed screen.
		assertNull(((AdapterView<?>) pantalla.get().findViewById(lista)).getAdapter());
	}

	/** The product screen as the grids open it, once its detail is shown. */
	private static CatalogoProductoActivity producto(String sku) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CatalogoProductoActivity.class);
		// The same extras a grid sends: an SKU and an empty iupc.
		i.putExtra("sku", sku).putExtra("iupc", "").putExtra("title", str(R.string.txt_titulo_detalle_producto));
		CatalogoProductoActivity p = abrir(CatalogoProductoActivity.class, i);
		// The name fills in only after the detail request has answered.
		esperar(() -> texto(p, R.id.txt_name).length() > 0);
		return p;
	}

	private static void cantidad(Activity p, String qty) {
		((EditText) p.findViewById(R.id.editText_quantity)).setText(qty);
		// The add-to-cart button runs the quantity checks before any request starts.
		click(p, R.id.linearLayout_button_addToCart);
	}

	/** Home → catálogo tab → tecnología → Impresión → Impresoras → Láser (sub-classes) → product grid → detail; closed while loading. */
	@Test
	public void navegar_departamento_hasta_producto() {
		HomeActivity home = abrir(HomeActivity.class);
		click(home, R.id.button_catalogo);
		CatalogoDeptoActivity deptos = seguir(home, CatalogoDeptoActivity.class);
		AdapterView<?> lista = (AdapterView<?>) deptos.findViewById(R.id.listView);
		// Three departments; position 0 is tecnología, as the next screen's title shows.
		assertEquals(3, lista.getCount());
		lista.performItemClick(null, 0, 0);
		CatalogoSubDeptoActivity sub = seguir(deptos, CatalogoSubDeptoActivity.class);
		assertEquals(str(R.string.departamento_tecnologia), texto(sub, R.id.txt_title));
		tocar(sub, R.id.listView, "Impresión");
		CatalogoClaseActivity clase = seguir(sub, CatalogoClaseActivity.class);
		assertEquals("Impresión", texto(clase, R.id.txt_title));
		tocar(clase, R.id.listView, "Impresoras");
		CatalogoSubClaseActivity subclase = seguir(clase, CatalogoSubClaseActivity.class);
		tocar(subclase, R.id.listView, "Láser");
		// Láser opens another CatalogoSubClaseActivity, which this time shows the product grid
		// instead of a list.
		CatalogoSubClaseActivity productos = seguir(subclase, CatalogoSubClaseActivity.class);
		esperar(() -> productos.findViewById(R.id.gridView).getVisibility() == View.VISIBLE);
		tocar(productos, R.id.gridView, "IMPRESORA LASER MONOCROMATICA");
		Intent i = siguiente(productos, CatalogoProductoActivity.class);
		// The grid passes the SKU and an empty iupc, the same pair producto() uses.
		assertEquals("30004", i.getStringExtra("sku"));
		assertEquals("", i.getStringExtra("iupc"));
		// Reopens the product grid from its own intent to check closing while it loads.
		cerrar_mientras_carga(CatalogoSubClaseActivity.class, productos.getIntent(), R.id.gridView);
	}

	/** Keyword in the bar's search box → matching products → detail; a keyword with no match → no results; closed while searching. */
	@Test
	public void buscar_por_palabra_clave() {
		HomeActivity home = abrir(HomeActivity.class);
		EditText buscar = (EditText) home.findViewById(R.id.editText_search);
		buscar.setText("laptop");
		// The search starts from the keyboard's search action; no button is involved.
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		CatalogoSearchActivity busqueda = seguir(home, CatalogoSearchActivity.class);
		assertEquals("laptop", texto(busqueda, R.id.txt_title));
		tocar(busqueda, R.id.gridView, "LAPTOP LENOVO 15 RYZEN 7 16GB");
		// Two products match "laptop".
		assertEquals(2, ((AdapterView<?>) busqueda.findViewById(R.id.gridView)).getCount());
		assertEquals("30002", siguiente(busqueda, CatalogoProductoActivity.class).getStringExtra("sku"));

		// A new search from the same box; the no-results toast comes from the new search screen.
		buscar.setText("tractor");
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		seguir(home, CatalogoSearchActivity.class);
		esperar_toast(str(R.string.error_ws_sin_resultados));
		// Reuses the first search's intent for the close-while-loading check.
		cerrar_mientras_carga(CatalogoSearchActivity.class, busqueda.getIntent(), R.id.gridView);
	}

	/** Detail with stock, tabs, card promotions to pick, and the loaded image opening the zoom. */
	@Test
	public void detalle_de_producto_con_promociones_y_zoom() {
		CatalogoProductoActivity p = producto("30001");
		assertEquals("LAPTOP HP 14 CORE I5 8GB", texto(p, R.id.txt_name));
		assertEquals("$12499.00", texto(p, R.id.txt_item_price));
		// The number in parentheses is the stock, 25 here.
		assertEquals(str(R.string.txt_item_numero) + "30001   (25)", texto(p, R.id.txt_item_idProduct));
		assertTrue(texto(p, R.id.txt_tabs).contains("Marca: HP\nProcesador: Core i5"));
		click(p, R.id.button_comentarios);
		// The comments tab replaces the features text in the same view.
		assertEquals("Buen equipo para la oficina", texto(p, R.id.txt_tabs));

		click(p, R.id.button_promociones);
		ListView opciones = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(4, opciones.getCount()); // ninguna + 3
		// Position 2 is the second promotion; the label marks the chosen one with a leading "* ".
		opciones.performItemClick(null, 2, 2);
		assertEquals("* 6 meses sin intereses en mensualidades fijas", texto(p, R.id.txt_item_promocion_label));

		ImageView imagen = (ImageView) p.findViewById(R.id.imageView_product);
		esperar(imagen::hasOnClickListeners);
		imagen.performClick();
		// The zoom receives the whole ProductoDetalle, bitmap included, through the parcelable
		// extra.
		ProductoDetalle zoom = siguiente(p, PopupImageZoomActivity.class).getParcelableExtra("producto");
		assertNotNull(zoom.image_downloaded);
	}

	/** Scanners panel → scan → the code typed in the scanner stand-in → back to the screen. */
	private static void escanear(Activity a, String codigo) {
		click(a, R.id.button_scanners);
		click(a, R.id.linearLayout_scan);
		Intent pedido = siguiente(a, CaptureActivity.class);
		CaptureActivity escaner = abrir(CaptureActivity.class, pedido);
		((EditText) escaner.findViewById(android.R.id.edit)).setText(codigo);
		// The scanner screen here takes the code as typed text and returns it when button1 is
		// pressed.
		click(escaner, android.R.id.button1);
		assertTrue(escaner.isFinishing());
		// The result goes back as onActivityResult would deliver it.
		shadowOf(a).receiveResult(pedido, shadowOf(escaner).getResultCode(), shadowOf(escaner).getResultIntent());
	}

	/** A scanned UPC opens the product found by it; up to 5 characters is a SKU, over 17 is refused. */
	@Test
	public void escanear_codigo_abre_producto() {
		HomeActivity home = abrir(HomeActivity.class);
		// A 12-digit UPC; the screen opened shows the product the back end found by it.
		escanear(home, "750300000017");
		CatalogoProductoActivity p = seguir(home, CatalogoProductoActivity.class);
		esperar(() -> texto(p, R.id.txt_name).length() > 0);
		assertEquals("LAPTOP HP 14 CORE I5 8GB", texto(p, R.id.txt_name));

		// Each row is the scanned code, the expected sku and the expected iupc. "30001" has 5
		// characters and goes as the SKU; 6 and 17 characters go as the iupc with an empty SKU.
		String[][] codigos = { { "30001", "30001", "" }, { "123456", "", "123456" }, { "12345678901234567", "", "12345678901234567" } };
		for (String[] c : codigos) {
			escanear(home, c[0]);
			Intent i = siguiente(home, CatalogoProductoActivity.class);
			assertEquals(c[1] + "/" + c[2], i.getStringExtra("sku") + "/" + i.getStringExtra("iupc"));
		}
		// 18 characters is one over the limit, so only the toast appears and no screen starts.
		escanear(home, "123456789012345678");
		esperar_toast("123456789012345678" + str(R.string.error_codigo_invalido));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/** E-mail a product: signed out → login; signed in → the back end sends it to the user's address; only 00 is success. */
	@Test
	public void mandar_producto_por_correo() {
		CatalogoProductoActivity p = producto("30004");
		// Signed out, the button opens the login popup and shows a toast.
		click(p, R.id.button_mandar_email);
		siguiente(p, PopupLoginActivity.class);
		esperar_toast(str(R.string.error_necesita_sesion));

		String id = sesion_juan();
		click(p, R.id.button_mandar_email);
		Intent i = siguiente(p, SendEmailDescriptProductRequestActivity.class);
		// The request carries the signed-in client's id, not an address.
		assertEquals(id, i.getStringExtra("idCliente"));
		Activity envio = abrir(SendEmailDescriptProductRequestActivity.class, i);
		esperar_toast(str(R.string.msg_email_enviado));
		assertTrue(envio.isFinishing());
		// The back end recorded one product e-mail, sent to the signed-in user's address, with SKU
		// 30004.
		assertEquals("producto -> juan.perez@example.com (30004)", BackEnd.emails().get(0).toString());
		// An error reply whose code holds "00" is an error all the same.
		assertFalse(((SendEmailDescriptProductRequestActivity) envio).process_result(respuesta("100:Datos incorrectos")));
	}

	/** Add with a card promotion → cart line on the server, session count and promo list, bar counter; sent once when recreated. */
	@Test
	public void anadir_al_carrito_con_promocion_de_tarjeta() {
		String id = sesion_juan();
		CatalogoProductoActivity p = producto("30001");
		click(p, R.id.button_promociones);
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 3);
		// Position 3 is the third promotion, which the back end records as P12MSI.
		cantidad(p, "2");
		Intent i = siguiente(p, AddToCartRequestActivity.class);
		AddToCartRequestActivity alta = abrir(AddToCartRequestActivity.class, i);
		esperar_toast(str(R.string.msg_articulos_anadidos));
		assertTrue(alta.isFinishing());
		// Only the result code is passed back; the data is null.
		shadowOf(p).receiveResult(i, shadowOf(alta).getResultCode(), null);

		BackEnd.Linea l = BackEnd.carrito(id).get(0);
		// One line: SKU 30001, quantity 2, promotion P12MSI, sequence 1.
		assertEquals("30001 x2 P12MSI #1", l.sku + " x" + l.cantidad + " " + l.idPromocion + " #" + l.secuencia);
		ODSession s = new ODSession(p);
		assertEquals(2, s.getItemsInCart());
		assertTrue(s.existsItemOnUserCartItemsWithPromoCard("30001", "1"));
		assertEquals("2", texto(p, R.id.txt_cart_counter));

		// Recreated (a configuration change) while its request runs: the item is added once more, not twice.
		PausedExecutorService tareas = retener_tareas();
		// setup starts the request, and recreate replaces the activity while the task is held; the
		// instance returned is already finishing.
		AddToCartRequestActivity copia = Robolectric.buildActivity(AddToCartRequestActivity.class, i).setup().recreate().get();
		assertTrue(copia.isFinishing());
		tareas.runAll();
		// The held task adds 2 more units, so the session goes from 2 to 4.
		esperar(() -> s.getItemsInCart() == 4);
		// Two server lines: the first add and exactly one from the recreated screen.
		assertEquals(2, BackEnd.carrito(id).size());
	}

	/**
	 * The add-to-cart checks, in order: session, stock, quantity typed, not 0, not above stock (a
	 * quantity past an int, with a space, too);
	 * a product without stock says so, another promotion shows as a label.
	 */
	@Test
	public void revisiones_de_cantidad_en_orden() {
		CatalogoProductoActivity agotado = producto("10005");
		// Without stock, the stock text ends with the not-available message instead of a count.
		assertTrue(texto(agotado, R.id.txt_item_idProduct).endsWith(str(R.string.txt_articulo_no_disponible)));
		cantidad(agotado, "1");
		// The session check comes first, so signed out, even a product without stock sends the
		// user to login.
		siguiente(agotado, PopupLoginActivity.class);
		esperar_toast(str(R.string.error_necesita_sesion));
		sesion_juan();
		cantidad(agotado, "1");
		// Signed in, the stock check comes next and stops the add.
		esperar_toast(str(R.string.error_articulo_no_disponible));

		CatalogoProductoActivity p = producto("10003");
		// A non-card promotion shows as a plain label.
		assertEquals(str(R.string.txt_promocion_dos_puntos) + "Envío gratis a domicilio", texto(p, R.id.txt_item_promocion_label));
		// Each pair is the typed quantity and the name of the string resource expected in the
		// toast; the name is looked up below. "31" is above this product's stock.
		String[][] casos = { { "99999999999 ", "error_cantidad_mayor_a_disponible" }, { "", "error_cantidad_no_insertada" },
				{ "0", "error_cantidad_cero_invalida" }, { "31", "error_cantidad_mayor_a_disponible" } };
		for (String[] c : casos) {
			cantidad(p, c[0]);
			esperar_toast(str(p.getResources().getIdentifier(c[1], "string", p.getPackageName())));
		}
		// None of the refused quantities started a request screen or reached the server cart.
		assertEquals(null, shadowOf(p).getNextStartedActivity());
		assertTrue(BackEnd.carrito(BackEnd.usuario("juan.perez@example.com").idCliente).isEmpty());
	}

	/** List records: 5 fields, or 7+ with a promotion block (its type from the text, none when empty); 4 is refused, 6 throws. */
	@Test
	public void parser_producto_formas_de_registro() {
		Context c = RuntimeEnvironment.getApplication();
		// Five fields separated by ";", each one "key:value".
		String base = "idProduct:30001;image:http://store.tienda.example/OnlineStore/images/skus/t4/30001.jpg;name:LAPTOP;unidadMedida:PZA;price:$10.00";
		Producto p = ParserProducto.getObject(base, c);
		// The t4 segment of the image path comes back as t2.
		assertEquals("30001 http://store.tienda.example/OnlineStore/images/skus/t2/30001.jpg LAPTOP PZA $10.00",
				p.idProduct + " " + p.image + " " + p.name + " " + p.unidadMedida + " " + p.price);
		assertEquals(PromocionType.SIN_PROMOCION, p.tipo_promocion);
		// Four fields give null.
		assertNull(ParserProducto.getObject("idProduct:1;image:http://a/b;name:X;price:$1", c));
		try {
			// Six fields, a promotion id with no block after it, throw.
			ParserProducto.getObject(base + ";idPromotion:P3", c);
			fail("6 campos");
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// With an id, a flag and one description, this text gives PAGO_TARJETA.
		p = ParserProducto.getObject(base + ";idPromotion:P3;promocion:T;3 Meses sin intereses en Mensualidades fijas", c);
		assertEquals(PromocionType.PAGO_TARJETA, p.tipo_promocion);
		assertEquals("P3 3 Meses sin intereses en Mensualidades fijas", p.idPromotion + " " + p.descripcion_promocion);
		// An empty description gives OTRO and empty text.
		p = ParserProducto.getObject(base + ";idPromotion:P3;promocion:T;;", c);
		assertEquals("P3 " + PromocionType.OTRO + " ", p.idPromotion + " " + p.tipo_promocion + " " + p.descripcion_promocion);
		// Two descriptions give OTRO and the generic promotions string instead of either text.
		p = ParserProducto.getObject(base + ";idPromotion:E;promocion:T;Envío gratis;Otra", c);
		assertEquals(PromocionType.OTRO, p.tipo_promocion);
		assertEquals(str(R.string.item_producto_con_promociones), p.descripcion_promocion);
		// Flag F means no promotion, whatever the id.
		assertEquals(PromocionType.SIN_PROMOCION, ParserProducto.getObject(base + ";idPromotion:E;promocion:F", c).tipo_promocion);
	}

	/** Detail record: 4 fixed fields, then by key: paired promotions, price, stock, the rest as description lines. */
	@Test
	public void parser_producto_detalle_formas_de_registro() {
		Context c = RuntimeEnvironment.getApplication();
		// The record has four fixed fields, two promotion pairs, an empty field, price, qty and
		// two feature lines.
		ProductoDetalle d = ParserProductoDetalle.getObject("idProduct:30001;name:LAPTOP;image:http://s/skus/t2/30001.jpg;comments:"
				+ ";idPromotion:P3;descriptionPromotion:3 meses sin intereses en mensualidades fijas;idPromotion:P6"
				+ ";descriptionPromotion:6 meses sin intereses en mensualidades fijas;;price:$10.00;qty:7;Marca:HP;Color:Negro", c);
		// Here the image path goes the other way, t2 to t4. comments is empty, hence the double
		// space.
		assertEquals("30001 LAPTOP http://s/skus/t4/30001.jpg  $10.00 7",
				d.idProduct + " " + d.name + " " + d.image + " " + d.comments + " " + d.price + " " + d.qty);
		// The paired ids and descriptions are each joined with ";" in the same order.
		assertEquals("P3;P6", d.idPromotion);
		assertEquals("3 meses sin intereses en mensualidades fijas;6 meses sin intereses en mensualidades fijas", d.descriptionPromotion);
		assertEquals(PromocionType.PAGO_TARJETA, d.tipo_promocion);
		// Other keys become "key: value" lines joined by newlines; the empty field adds no line.
		assertEquals("Marca: HP\nColor: Negro", d.description);
		// A single non-card promotion gives OTRO, and qty 0 stays 0.
		d = ParserProductoDetalle.getObject("idProduct:1;name:N;image:http://a/b;comments:C;idPromotion:E;descriptionPromotion:Envío gratis;qty:0", c);
		assertEquals(PromocionType.OTRO, d.tipo_promocion);
		assertEquals(0, d.qty);
		// Only three fields give null.
		assertNull(ParserProductoDetalle.getObject("idProduct:1;name:N;image:http://a/b", c));
	}

	/** Class rows show the product count, "+100" above 100. */
	@Test
	public void clase_muestra_cuenta_hasta_100() {
		CatalogoDeptoActivity a = abrir(CatalogoDeptoActivity.class);
		List<Clase> clases = new ArrayList<>();
		for (int n : new int[] { 100, 101 }) {
			Clase cl = new Clase();
			cl.description = "C";
			cl.count = n;
			clases.add(cl);
		}
		// The adapter is tested directly on an activity context, with no request involved.
		ListItemClaseListAdapter adapter = new ListItemClaseListAdapter(a, clases);
		assertEquals("100", ((TextView) adapter.getView(0, null, null).findViewById(R.id.txt_count)).getText().toString());
		// 101 is over the limit; exactly 100 is still shown as is.
		assertEquals("+100", ((TextView) adapter.getView(1, null, null).findViewById(R.id.txt_count)).getText().toString());
	}
}
