/*
 * Walks the store-locator and contact screens as a user does: drawer taps and button clicks start
 * each next screen, and each test then checks the list rows, the texts and the intents sent out.
 * The store list and the detail fill in only after the service answers, so tests wait for an
 * adapter or a non-empty text before asserting. Location is driven through Robolectric's
 * LocationManager shadow: turning the GPS provider off, removing it or feeding a fix decides
 * whether the near-stores search shows an error or opens the list with the fix's coordinates.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class TiendasTest extends PruebaApp {

	/** Taps the drawer item at that position, as the user does. */
	private static void menu(Activity actividad, int posicion) {
		ListView lista = actividad.findViewById(R.id.listView_menu);
		// Passing the adapter's real row view makes the drawer's click listener run as it would on
		// a tap.
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		// Idling the main looper runs the startActivity and any work posted by the click before
		// the test looks for the next screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the store list once getLocations / getStoresByCte answered. */
	private static ListView tiendas(TiendasActivity actividad) {
		ListView lista = actividad.findViewById(R.id.listView);
		// The adapter is set only when the store data arrives, so a null adapter means the answer
		// is still pending.
		esperar(() -> lista.getAdapter() != null);
		return lista;
	}

	private static String nombre(ListView lista, int i) {
		// Rows are Tienda objects, and descripcion holds the store name shown on each row.
		return ((mx.sellevel.officedepot.mx.objetos.Tienda) lista.getItemAtPosition(i)).descripcion;
	}

	/**
	 * Shadow of the application's LocationManager, used to switch providers on and off and to feed
	 * fixes.
	 */
	private static ShadowLocationManager gps() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Drawer tiendas → all stores → a store's detail with hours, map and phone. */
	@Test
	public void todas_las_tiendas_y_detalle_con_mapa_y_telefono() {
		HomeActivity home = abrir(HomeActivity.class);
		// Position 1 is the stores entry in the signed-out drawer, the same position ReglasTest
		// checks.
		menu(home, 1);
		TiendasMenuActivity menu = seguir(home, TiendasMenuActivity.class);
		click(menu, R.id.button_todas);
		TiendasActivity todas = seguir(menu, TiendasActivity.class);
		assertEquals(str(R.string.txt_titulo_tiendas), texto(todas, R.id.txt_title));
		ListView lista = tiendas(todas);
		assertEquals(5, lista.getCount());
		assertEquals("Sucursal Polanco", nombre(lista, 1));
		// A null view is enough, because the list's item-click listener reads only the position.
		lista.performItemClick(null, 1, 1);

		TiendaDetalleActivity detalle = seguir(todas, TiendaDetalleActivity.class);
		esperar(() -> texto(detalle, R.id.txt_tienda).length() > 0);
		assertEquals("Sucursal Polanco", texto(detalle, R.id.txt_tienda));
		// The address text starts with a space, and the test keeps it in the expected value.
		assertEquals(" Av. Presidente Masaryk 120 Polanco Miguel Hidalgo Ciudad de México", texto(detalle, R.id.txt_direccion));
		assertEquals("9:00am - 9:00pm", texto(detalle, R.id.txt_lunes));
		assertEquals("11:00am - 7:00pm", texto(detalle, R.id.txt_domingo));
		assertEquals("5523456789", texto(detalle, R.id.txt_tel));

		click(detalle, R.id.linearLayout_button_map);
		Intent mapa = shadowOf(detalle).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		// Only the prefix is compared: the geo URI must begin with the store's latitude and
		// longitude.
		assertTrue(mapa.getDataString().startsWith("geo:19.4326,-99.1955"));
		click(detalle, R.id.linearLayout_button_tel);
		Intent llamada = shadowOf(detalle).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:5523456789", llamada.getDataString());

		// A tablet without telephony: the phone button only says it is not available.
		shadowOf((TelephonyManager) detalle.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// A new detail is opened from a copy of the same intent after the phone type is set, so it
		// shows the same store on a device without telephony.
		TiendaDetalleActivity tablet = abrir(TiendaDetalleActivity.class, new Intent(detalle.getIntent()));
		esperar(() -> texto(tablet, R.id.txt_tel).length() > 0);
		click(tablet, R.id.linearLayout_button_tel);
		esperar_toast(str(R.string.error_no_disponible));
		// Besides the toast, the phone button must not start any activity.
		assertEquals(null, shadowOf(tablet).getNextStartedActivity());
	}

	/** With a GPS fix the near-stores list comes from getStoresByCte, nearest first; a cancelled wait stops the GPS. */
	@Test
	public void tiendas_cercanas_con_la_posicion_del_gps() {
		HomeActivity home = abrir(HomeActivity.class);
		menu(home, 1);
		TiendasMenuActivity menu = seguir(home, TiendasMenuActivity.class);
		// Waiting for a fix and cancelled: the location updates end with the wait.
		click(menu, R.id.button_cercanas);
		// Cancelling the waiting dialog, then idling the looper, lets its cancel handling run
		// before the listeners are checked.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gps().getLocationUpdateListeners().isEmpty());
		// The second click starts a new wait, which the simulated fix below completes.
		click(menu, R.id.button_cercanas);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(20.67);
		fix.setLongitude(-103.35);
		fix.setTime(System.currentTimeMillis());
		gps().simulateLocation(fix);
		// The coordinates travel as string extras, with the exact text of the doubles: 20.67 and
		// -103.35.
		Intent intent = siguiente(menu, TiendasActivity.class);
		assertEquals("20.67", intent.getStringExtra("latitud"));
		assertEquals("-103.35", intent.getStringExtra("longitud"));

		// The list is opened from the captured intent, so its coordinate extras drive the
		// near-stores search.
		TiendasActivity cercanas = abrir(TiendasActivity.class, intent);
		assertEquals(str(R.string.txt_titulo_tiendas_cercanas), texto(cercanas, R.id.txt_title));
		ListView lista = tiendas(cercanas);
		// Three stores come back for this fix, and Chapultepec is first as the nearest.
		assertEquals(3, lista.getCount());
		assertEquals("Sucursal Chapultepec", nombre(lista, 0));
	}

	/** Near-stores errors: GPS off, then a device with no GPS at all; nothing is opened. */
	@Test
	public void tiendas_cercanas_sin_gps_o_apagado() {
		TiendasMenuActivity menu = abrir(TiendasMenuActivity.class);
		// With the provider present but off, the click shows the GPS-off message.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(menu, R.id.button_cercanas);
		esperar_toast(str(R.string.error_gps_desactivado));

		// Once the provider is removed, the click shows a different message, for a device with no
		// GPS.
		gps().removeProvider(LocationManager.GPS_PROVIDER);
		click(menu, R.id.button_cercanas);
		esperar_toast(str(R.string.error_sin_gps));
		// After both clicks no activity has been started.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	/** The contacto tab and the drawer open the contact screen; links and terms page. */
	@Test
	public void contacto_desde_la_barra_y_el_menu() {
		HomeActivity home = abrir(HomeActivity.class);
		// Position 5 is the contact entry in the signed-out drawer; the tab button is then checked
		// to open the same screen.
		menu(home, 5);
		siguiente(home, ContactoActivity.class);
		click(home, R.id.button_contacto);
		ContactoActivity contacto = seguir(home, ContactoActivity.class);

		CharSequence info = ((android.widget.TextView) contacto.findViewById(R.id.txt_info)).getText();
		// The info text must carry at least one URLSpan, which is what makes its links tappable.
		assertTrue(((Spanned) info).getSpans(0, info.length(), URLSpan.class).length > 0);
		click(contacto, R.id.button_terminos);
		Intent terminos = shadowOf(contacto).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terminos.getAction());
		// The terms button opens a fixed terms-of-use page with ACTION_VIEW.
		assertEquals("http://store.example/OnlineStore/Pages/Mercadotecnia/TerminosUso.jsp", terminos.getDataString());
	}
}
