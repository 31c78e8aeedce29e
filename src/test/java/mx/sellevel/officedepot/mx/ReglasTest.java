/*
 * Pins the parsing, session and lookup rules the app's screens depend on by calling the real
 * classes directly under Robolectric, so every resource string resolves as on a device. The
 * catalog and product parsers turn semicolon-separated records into objects and give null when the
 * field count is wrong, and the cart-line parser reads the session to mark lines that carry a card
 * promotion. The error tables turn a service code into a message, and the drawer checks read item
 * titles at the positions MenuValues reports. Tests share nothing but the application context, and
 * inside the drawer test the signed-out check must run before the sign-in.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import mx.sellevel.officedepot.mx.errorcodes.WSCart;
import mx.sellevel.officedepot.mx.errorcodes.WSCatalogo;
import mx.sellevel.officedepot.mx.errorcodes.WSCheckOut;
import mx.sellevel.officedepot.mx.errorcodes.WSGeneral;
import mx.sellevel.officedepot.mx.errorcodes.WSLocalizacion;
import mx.sellevel.officedepot.mx.errorcodes.WSLogin;
import mx.sellevel.officedepot.mx.errorcodes.WSMiCuenta;
import mx.sellevel.officedepot.mx.objetos.Clase;
import mx.sellevel.officedepot.mx.objetos.ItemCarrito;
import mx.sellevel.officedepot.mx.objetos.MenuItem;
import mx.sellevel.officedepot.mx.objetos.Producto;
import mx.sellevel.officedepot.mx.objetos.ProductoDetalle;
import mx.sellevel.officedepot.mx.objetos.PromocionType;
import mx.sellevel.officedepot.mx.objetos.SubClase;
import mx.sellevel.officedepot.mx.objetos.SubDepartamento;
import mx.sellevel.officedepot.mx.odar.ARSplashScreenActivity;
import mx.sellevel.officedepot.mx.parsers.ParserClase;
import mx.sellevel.officedepot.mx.parsers.ParserItemCarrito;
import mx.sellevel.officedepot.mx.parsers.ParserProducto;
import mx.sellevel.officedepot.mx.parsers.ParserProductoDetalle;
import mx.sellevel.officedepot.mx.parsers.ParserSubClase;
import mx.sellevel.officedepot.mx.parsers.ParserSubDepartamento;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.values.MenuValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: parsers, session, error tables, drawer positions, AR checksum. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

	/**
	 * Base prefix of the product image fixtures; the parsers' results are compared against it with
	 * only the t2 or t4 folder changed.
	 */
	private static final String IMG = "http://store.tienda.example/OnlineStore/images/skus/";

	/**
	 * Robolectric's application, so parsers, sessions and getString read the app's real resources
	 * and preferences.
	 */
	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Expected texts come from resources, so a string edit in the app does not break these
	 * assertions.
	 */
	private static String str(int id) {
		return ctx().getString(id);
	}

	/** Departments, classes and sub-classes share one four-field record; empty values are kept; other lengths are rejected. */
	@Test
	public void parsers_de_catalogo_quitan_coma_y_rechazan_otro_largo() {
		// The trailing commas after 3 and 31 must come back as "3" and "31", and count 120 as a
		// number, identically from all three parsers.
		String registro = "idDepto:3,;idSubDepto:31,;description:Cómputo;count:120";
		Clase c = ParserClase.getObject(registro, ctx());
		SubClase s = ParserSubClase.getObject(registro, ctx());
		SubDepartamento d = ParserSubDepartamento.getObject(registro, ctx());
		// Each row joins one parser's four fields, so a single expected string checks all three
		// parsers the same way.
		for (String[] r : new String[][] { { c.idDepto, c.idSubDepto, c.description, "" + c.count },
				{ s.idDepto, s.idSubDepto, s.description, "" + s.count }, { d.idDepto, d.idSubDepto, d.description, "" + d.count } })
			assertEquals("3 31 Cómputo 120", String.join(" ", r));
		// An empty value reads as "" (an empty count as 0), and a description keeps its own colons.
		String vacio = "idDepto:3;idSubDepto:31;description:;count:";
		for (String v : new String[] { ParserClase.getObject(vacio, ctx()).description, ParserSubClase.getObject(vacio, ctx()).description,
				ParserSubDepartamento.getObject(vacio, ctx()).description })
			assertEquals("", v);
		// Only the description value is filled in, so the record keeps four fields with an empty
		// count and is still accepted.
		assertEquals("Tinta: negra", ParserClase.getObject(vacio.replace("description:", "description:Tinta: negra"), ctx()).description);
		// Three fields here, and five in the last check, both make getObject return null instead
		// of a partly filled object.
		String corto = "idDepto:3;idSubDepto:31;description:Cómputo";
		assertNull(ParserClase.getObject(corto, ctx()));
		assertNull(ParserSubClase.getObject(corto, ctx()));
		assertNull(ParserSubDepartamento.getObject(corto + ";count:1;x:y", ctx()));
	}

	/** A list product: t2 image, promotion type from its text; fewer than five fields is rejected. */
	@Test
	public void parser_producto_tipos_de_promocion_y_rechazo() {
		// Five keyed fields with a t4 image; each case below appends idPromotion and promocion to
		// this base.
		String base = "idProduct:04567;image:" + IMG + "t4/04567.jpg;name:LAPTOP HP 14;unidadMedida:PZA;price:$7499.00";
		// After promocion:T the rest of the record is the promotion text; a
		// months-without-interest text is classed as a card payment, and the trailing semicolon
		// does not end up in the description.
		Producto p = ParserProducto.getObject(base + ";idPromotion:7U1;promocion:T;12 meses sin intereses en mensualidades fijas;", ctx());
		// The t4 folder in the image path comes back as t2 for list rows, with the file name
		// unchanged.
		assertEquals("04567 " + IMG + "t2/04567.jpg LAPTOP HP 14 PZA $7499.00 7U1", p.idProduct + " " + p.image + " " + p.name
				+ " " + p.unidadMedida + " " + p.price + " " + p.idPromotion);
		assertEquals(PromocionType.PAGO_TARJETA, p.tipo_promocion);
		assertEquals("12 meses sin intereses en mensualidades fijas", p.descripcion_promocion);

		// A "Precio Promoción:" text becomes a special price whose description is the resource
		// prefix followed by 6999.00.
		p = ParserProducto.getObject(base + ";idPromotion:7U2;promocion:T;Precio Promoción:6999.00", ctx());
		assertEquals(PromocionType.PRECIO_ESPECIAL, p.tipo_promocion);
		assertEquals(str(R.string.tipo_promo_articulo_a) + "6999.00", p.descripcion_promocion);
		// Any other promotion text, such as 2x1, is OTRO, while promocion:F means no promotion
		// whatever follows.
		assertEquals(PromocionType.OTRO, ParserProducto.getObject(base + ";idPromotion:7U3;promocion:T;2x1", ctx()).tipo_promocion);
		assertEquals(PromocionType.SIN_PROMOCION, ParserProducto.getObject(base + ";idPromotion:7U3;promocion:F", ctx()).tipo_promocion);
		// An empty field before price does not shift the keyed fields, so price still reads
		// $7499.00.
		assertEquals("$7499.00", ParserProducto.getObject(base.replace(";price", ";;price"), ctx()).price);

		// Without unidadMedida the record has four fields and is rejected.
		assertNull(ParserProducto.getObject("idProduct:04567;image:" + IMG + "t4/04567.jpg;name:X;price:1", ctx()));
	}

	/** A product detail: t4 image, keyed fields, promotions joined, the rest as description lines. */
	@Test
	public void parser_producto_detalle_completo_y_rechazo() {
		// Detail records go the other way: the t2 image is rewritten to t4.
		ProductoDetalle d = ParserProductoDetalle.getObject("idProduct:04567;name:LAPTOP HP 14;image:" + IMG
				+ "t2/04567.jpg;comments:Ligera;price:$7499.00;qty:8;Color:Negro;Peso:2kg;idPromotion:7U1;"
				+ "descriptionPromotion:12 meses sin intereses en mensualidades fijas;idPromotion:7U2;descriptionPromotion:6 meses", ctx());
		assertEquals(IMG + "t4/04567.jpg", d.image);
		assertEquals("04567 LAPTOP HP 14 Ligera $7499.00 8", d.idProduct + " " + d.name + " " + d.comments + " " + d.price + " " + d.qty);
		// Keys the parser does not know, Color and Peso here, become "Key: value" lines joined by
		// a newline.
		assertEquals("Color: Negro\nPeso: 2kg", d.description);
		// Repeated idPromotion and descriptionPromotion keys are joined with ";" in the order they
		// appear.
		assertEquals("7U1;7U2", d.idPromotion);
		assertEquals("12 meses sin intereses en mensualidades fijas;6 meses", d.descriptionPromotion);
		assertEquals(PromocionType.PAGO_TARJETA, d.tipo_promocion);

		// Three fields are too few for a detail, so the result is null.
		assertNull(ParserProductoDetalle.getObject("idProduct:04567;name:X;image:" + IMG + "t2/04567.jpg", ctx()));
	}

	/** The session's cart counter follows adds and removals and restarts on sign-in and sign-out. */
	@Test
	public void sesion_contador_del_carrito() {
		// Signing in zeroes the counter, so the adds and removals below start from 0: 3 + 2 - 1 =
		// 4.
		ODSession s = new ODSession(ctx());
		s.storeSession("100001", "JUAN");
		s.addItemsInCart(3);
		s.addItemsInCart(2);
		s.removeItemsInCart(1);
		assertEquals(4, s.getItemsInCart());
		// With no argument the counter is cleared rather than decreased.
		s.removeItemsInCart();
		assertEquals(0, s.getItemsInCart());
		s.setItemsInCart(7);
		// Signing in again, even as the same client, drops the 7 set just before.
		s.storeSession("100001", "JUAN");
		assertEquals(0, s.getItemsInCart());
		s.setItemsInCart(7);
		// Signing out zeroes the counter as well and forgets the client id.
		s.resetSession();
		assertEquals(0, s.getItemsInCart());
		assertNull(s.getIdClient());
	}

	/** The card-promotion list is per client; cart lines are marked from it, and errors mapped. */
	@Test
	public void sesion_lista_de_promocion_con_tarjeta_y_lineas_del_carrito() {
		ODSession s = new ODSession(ctx());
		s.storeSession("100001", "JUAN");
		// Entries are keyed by product and sequence, so 04567 with sequence 2 is removed below
		// while sequence 1 stays.
		s.addOneUserCartItemsWithPromoCard("04567", "1", "12 meses", "7U1");
		s.addOneUserCartItemsWithPromoCard("04567", "2", "6 meses", "7U2");
		s.addOneUserCartItemsWithPromoCard("01234", "1", "3 meses", "7U3");
		s.removeOneUserCartItemsWithPromoCard("04567", "2");
		assertTrue(s.existsItemOnUserCartItemsWithPromoCard("04567", "1"));
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard("04567", "2"));
		// The _detail lookup needs the text and promotion id to match as well; 7U1 instead of 7U3
		// is not found.
		assertTrue(s.existsItemOnUserCartItemsWithPromoCard_detail("01234", "1", "3 meses", "7U3"));
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard_detail("01234", "1", "3 meses", "7U1"));

		// Fields: client, empty, status code:text, product, name, price, quantity, sequence, unit
		// and image, with "-" in the unused places.
		String linea = "100001;;00:Exitoso;04567;LAPTOP HP 14;7499.00;2;1;-;PZA;-;" + IMG + "t2/04567.jpg;-";
		ItemCarrito i = ParserItemCarrito.getObject(linea, ctx());
		// The line is marked T because product 04567 with sequence 1 is still in the session's
		// card-promotion list.
		assertEquals("04567 LAPTOP HP 14 7499.00 2 1 PZA T", i.idItem + " " + i.name + " " + i.price + " " + i.qty + " "
				+ i.idSequence + " " + i.unidadMedida + " " + i.promocion_tarjeta);
		assertNull(i.error);
		// Status 00 leaves error null; any other code is turned into its WSCart message.
		assertEquals(WSCart.errorType("13"), ParserItemCarrito.getObject(linea.replace("00:Exitoso", "13:Sin existencia"), ctx()).error);
		// Dropping the last field shortens the line, and the parser rejects it.
		assertNull(ParserItemCarrito.getObject(linea.substring(0, linea.lastIndexOf(';')), ctx()));

		// Each client has its own list, and signing in starts it empty.
		s.storeSession("100002", "ANA");
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard("04567", "1"));
		s.storeSession("100001", "JUAN");
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard("04567", "1"));
		s.addOneUserCartItemsWithPromoCard("04567", "1", "12 meses", "7U1");
		// The removeAll call empties the current client's whole list.
		s.removeAllUserCartItemsWithPromoCard();
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard("04567", "1"));

		// An id that ends another's (12 and 2) matches only its own entry, found and removed whole.
		s.addOneUserCartItemsWithPromoCard("12", "1", "6 meses", "7U2");
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard("2", "1"));
		s.addOneUserCartItemsWithPromoCard("2", "1", "3 meses", "7U3");
		s.removeOneUserCartItemsWithPromoCard("2", "1");
		assertTrue(s.existsItemOnUserCartItemsWithPromoCard_detail("12", "1", "6 meses", "7U2"));
		assertFalse(s.existsItemOnUserCartItemsWithPromoCard("2", "1"));
	}

	/** Every table's entry n carries code n; 99 and 100 have fixed texts; others the default. */
	@Test
	public void tablas_de_errores_por_codigo() {
		// The tablas, tipos and omision arrays run in parallel by index t, so all three must keep
		// the same order.
		String[][] tablas = { WSCart.errores, WSCatalogo.errores, WSCheckOut.errores, WSLocalizacion.errores, WSLogin.errores,
				WSMiCuenta.errores, WSGeneral.errores };
		// Java cannot create a generic array directly, so a raw Function array is cast and the
		// warning suppressed.
		@SuppressWarnings("unchecked")
		Function<String, String>[] tipos = new Function[] { (Function<String, String>) WSCart::errorType,
				(Function<String, String>) WSCatalogo::errorType, (Function<String, String>) WSCheckOut::errorType,
				(Function<String, String>) WSLocalizacion::errorType, (Function<String, String>) WSLogin::errorType,
				(Function<String, String>) WSMiCuenta::errorType, (Function<String, String>) WSGeneral::errorType };
		// Catalogo falls back to a no-results text, and Localizacion and General to "Error " with
		// its trailing space.
		String[] omision = { "Error en la respuesta del servidor", "No se encontraron resultados", "Error en la respuesta del servidor",
				"Error ", "Error en la respuesta del servidor", "Error en la respuesta del servidor", "Error " };
		for (int t = 0; t < tablas.length; t++) {
			// Entry 0 is not checked, and each code is written with two digits: n = 5 gives "05",
			// whose message must start with "Error 05:".
			for (int n = 1; n < tablas[t].length; n++) {
				String codigo = String.format("%02d", n);
				assertTrue(tipos[t].apply(codigo), tipos[t].apply(codigo).startsWith("Error " + codigo + ":"));
			}
			assertEquals("Fuera de servicio", tipos[t].apply("99"));
			assertEquals("Datos incorrectos", tipos[t].apply("100"));
			// Both an unlisted number and a non-numeric code fall back to the table's default
			// text.
			assertEquals(omision[t], tipos[t].apply("98"));
			assertEquals(omision[t], tipos[t].apply("x"));
		}
		// CheckoutPaymentActivity compares the support error with this string.
		assertEquals(str(R.string.error_od_soporte), WSCheckOut.errorType("43"));
	}

	/** The drawer's positions, signed out and signed in, are those MenuValues names. */
	@Test
	public void menu_posiciones_segun_sesion() {
		// Signed out, the drawer has six items; these are the positions MenuValues reports, in the
		// order of their expected titles.
		int[] fuera = { MenuValues.getIdHome(), MenuValues.getIdTiendas(), MenuValues.getIdRegistro(), MenuValues.getIdLogin(),
				MenuValues.getIdCatalogo(ctx()), MenuValues.getIdContacto() };
		int[] textos_fuera = { R.string.menu_home, R.string.menu_tiendas, R.string.menu_registro, R.string.menu_login,
				R.string.menu_catalogo, R.string.menu_servicio_clientes };
		revisar_menu(fuera, textos_fuera, 6);

		// The session is stored before the next activity is built, so that drawer is built for a
		// signed-in client with seven items.
		new ODSession(ctx()).storeSession("100001", "JUAN");
		int[] dentro = { MenuValues.getIdHome(), MenuValues.getIdTiendas(), MenuValues.getIdCatalogo(ctx()), MenuValues.getMiCuenta(),
				MenuValues.getIdCheckout(), MenuValues.getIdContacto(), MenuValues.getIdLogout() };
		int[] textos_dentro = { R.string.menu_home, R.string.menu_tiendas, R.string.menu_catalogo, R.string.menu_mi_cuenta,
				R.string.menu_checkout, R.string.menu_servicio_clientes, R.string.menu_logout };
		revisar_menu(dentro, textos_dentro, 7);
	}

	/**
	 * A new ContactoActivity is built on each call, so its drawer reflects the session as it
	 * stands; the item count and the title at each reported position are checked.
	 */
	private static void revisar_menu(int[] posiciones, int[] textos, int total) {
		ContactoActivity a = Robolectric.buildActivity(ContactoActivity.class).setup().get();
		ListView menu = a.findViewById(R.id.listView_menu);
		assertEquals(total, menu.getCount());
		for (int i = 0; i < posiciones.length; i++)
			assertEquals(str(textos[i]), ((MenuItem) menu.getItemAtPosition(posiciones[i])).title);
	}

	/** The AR files' checksum: lower-case hex MD5 of the whole stream, "" when it cannot be read. */
	@Test
	public void md5_de_archivos_ar() {
		// The standard MD5 test vector for "abc", written as 32 lower-case hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				ARSplashScreenActivity.md5(new ByteArrayInputStream("abc".getBytes(StandardCharsets.US_ASCII))));
		// A stream whose first read throws gives "" instead of letting the IOException escape.
		assertEquals("", ARSplashScreenActivity.md5(new InputStream() {
			public int read() throws IOException {
				throw new IOException("sin archivo");
			}
		}));
	}
}
