/*
 * Drives the home screen's carousel, the drawer menu shared by the screens, the top bar and the
 * cart counter through Robolectric. Every test starts from the back end reset by PruebaApp.
 * Signed-in cases call sesion_juan before the screen is built, so the screen is created signed in.
 * The private helpers fake touches and drawer taps and then idle the main looper, so that posted
 * work and started activities are visible to the asserts. Each check of a started screen consumes
 * that intent, so the next tap is judged on its own.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.devsmart.android.ui.CarruselHorizontalListView;
import com.google.zxing.client.android.CaptureActivity;

import java.time.Duration;

import mx.sellevel.officedepot.mx.objetos.Banner;
import mx.sellevel.officedepot.mx.objetos.MenuItem;
import mx.sellevel.officedepot.mx.objetos.Producto;
import mx.sellevel.officedepot.mx.odar.ARSplashScreenActivity;
import mx.sellevel.officedepot.mx.popups.PopupLoginActivity;
import mx.sellevel.officedepot.mx.popups.PopupRegistroActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InicioTest extends PruebaApp {

	/** Banners then promotions (12 in the data file, 10 shown), one bullet each; swipe, tap, rotation. */
	@Test
	public void carrusel_muestra_diez_elementos_y_abre_la_promocion_tocada() {
		HomeActivity home = abrir(HomeActivity.class);
		// carrusel returns only once ten children are laid out, which getChildAt(i) below relies
		// on.
		CarruselHorizontalListView lista = carrusel(home);
		assertEquals(10, lista.getAdapter().getCount());
		android.view.ViewGroup bullets = home.findViewById(R.id.linearLayout_indicator);
		assertEquals(10, bullets.getChildCount());
		int banners = 0;
		for (int i = 0; i < 10; i++) {
			Object item = lista.getAdapter().getItem(i);
			// its picture came from the stand-in
			View celda = lista.getChildAt(i);
			// Banners and products use different cell layouts, so the picture's view id depends on
			// the item's type.
			ImageView imagen = celda.findViewById(item instanceof Banner ? R.id.imageView_banner : R.id.imageView);
			// Pictures arrive from a background thread, so this keeps idling until the drawable is
			// set.
			esperar(() -> imagen.getDrawable() != null);
			if (item instanceof Banner)
				banners++;
			// Each item takes one full width, so scrollX divided by width is the index shown: with
			// a 480 px list, item 2 sits at scrollX 960.
			assertEquals(i, lista.getScrollX() / lista.getWidth());
			// Equal start and end points make tocar a tap at the centre; a banner starts nothing,
			// a product starts its detail screen.
			tocar(lista, lista.getWidth() / 2f, lista.getWidth() / 2f);
			Intent siguiente = shadowOf(home).getNextStartedActivity();
			if (item instanceof Banner)
				assertNull(siguiente);
			else {
				assertEquals(CatalogoProductoActivity.class.getName(), siguiente.getComponent().getClassName());
				assertEquals(((Producto) item).idProduct, siguiente.getStringExtra("sku"));
				// The product is opened by its sku alone, with an empty iupc.
				assertEquals("", siguiente.getStringExtra("iupc"));
				assertEquals(str(R.string.txt_titulo_detalle_producto), siguiente.getStringExtra("title"));
			}
			// a swipe to the left shows the next item (the last one wraps to the first)
			tocar(lista, lista.getWidth() * 0.9f, lista.getWidth() * 0.1f);
			// One second of looper time lets the scroll animation settle before the next index
			// check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Only the count is bounded here; every item that is not a Banner was treated as a
		// Producto above.
		assertTrue(banners <= 3);
		// Ten swipes from item 0 pass the last item and wrap back to scroll 0.
		assertEquals(0, lista.getScrollX());
		// left alone it moves on by itself after about 6 s
		long inicio = System.currentTimeMillis();
		// esperar measures wall-clock time, so this catches the automatic move; a scroll above 0
		// but at most one width means it is heading to, or has reached, the second item.
		esperar(() -> lista.getScrollX() > 0 && lista.getScrollX() <= lista.getWidth());
		// More than 4 s must pass, so a move caused by the earlier swipes fails this check.
		assertTrue(System.currentTimeMillis() - inicio > 4000);
	}

	/** The drawer's items signed out and signed in; each opens its screen, log out returns home. */
	@Test
	public void menu_lateral_segun_sesion_abre_cada_pantalla() {
		HomeActivity home = abrir(HomeActivity.class);
		// Signed out, the drawer has exactly these six entries in this order, and fuera lists the
		// screen each index must open.
		elementos(home, R.string.menu_home, R.string.menu_tiendas, R.string.menu_registro, R.string.menu_login,
				R.string.menu_catalogo, R.string.menu_servicio_clientes);
		// Home chosen from the home screen starts nothing, hence null at index 0.
		Class<?>[] fuera = { null, TiendasMenuActivity.class, PopupRegistroActivity.class, PopupLoginActivity.class,
				CatalogoDeptoActivity.class, ContactoActivity.class };
		for (int i = 0; i < fuera.length; i++)
			elegir(home, i, fuera[i]);

		// the menu key opens and closes the drawer
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		for (boolean abierto : new boolean[] { true, false }) {
			// The same key toggles the drawer: the first press must leave it open, the second
			// closed.
			home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			// the slide advances as frames are drawn
			for (int f = 0; f < 60; f++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				drawer.computeScroll();
			}
			assertEquals(abierto, drawer.isDrawerOpen(home.findViewById(R.id.linearLayout_drawer_content)));
		}

		sesion_juan();
		ContactoActivity contacto = abrir(ContactoActivity.class);
		elementos(contacto, R.string.menu_home, R.string.menu_tiendas, R.string.menu_catalogo, R.string.menu_mi_cuenta,
				R.string.menu_checkout, R.string.menu_servicio_clientes, R.string.menu_logout);
		// The first four signed-in entries each open a screen; checkout (4) and log out (6) are
		// checked separately below, and customer service (5) is not tapped.
		Class<?>[] dentro = { HomeActivity.class, TiendasMenuActivity.class, CatalogoDeptoActivity.class, MiCuentaActivity.class };
		for (int i = 0; i < dentro.length; i++)
			elegir(contacto, i, dentro[i]);
		// With no items in the cart, checkout starts nothing and only shows the empty-cart toast.
		elegir(contacto, 4, null);
		esperar_toast(str(R.string.msg_carrito_vacio));
		// Two items stored in the session are enough for the same entry to open checkout, so the
		// count is read at tap time.
		new ODSession(contacto).setItemsInCart(2);
		elegir(contacto, 4, CheckoutActivity.class);
		// Log out returns home, shows its toast and clears the stored client id.
		elegir(contacto, 6, HomeActivity.class);
		esperar_toast(str(R.string.msg_sesion_cerrada));
		assertNull(new ODSession(contacto).getIdClient());
	}

	/** The top bar's buttons, search box and scanners panel, signed out. */
	@Test
	public void barra_superior_abre_sus_pantallas() {
		// the device: a camera and OpenGL ES 2
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		HomeActivity home = abrir(HomeActivity.class);
		// On the home screen the bar's back button must not finish the activity; compare the
		// catalogue screen at the end.
		click(home, R.id.button_back);
		assertFalse(home.isFinishing());
		click(home, R.id.button_catalogo);
		siguiente(home, CatalogoDeptoActivity.class);
		click(home, R.id.button_contacto);
		siguiente(home, ContactoActivity.class);
		click(home, R.id.button_checkout);
		// Signed out, checkout opens the login popup and explains why, and the counter shows 0.
		siguiente(home, PopupLoginActivity.class);
		esperar_toast(str(R.string.error_necesita_sesion));
		assertEquals("0", texto(home, R.id.txt_cart_counter));

		EditText buscar = home.findViewById(R.id.editText_search);
		// A query of only spaces counts as no keyword: it raises the error toast and starts no
		// search.
		buscar.setText("  ");
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		esperar_toast(str(R.string.error_busqueda_sin_palabra_clave));
		buscar.setText("laptop");
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("laptop", siguiente(home, CatalogoSearchActivity.class).getStringExtra("searchCriteria"));
		// After a search starts, the box is emptied.
		assertEquals("", buscar.getText().toString());

		View barra = home.findViewById(R.id.frame_fragment_barra);
		click(home, R.id.button_scanners);
		// The panel's height change is animated, so the looper runs a second before the tag and
		// height are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("open", barra.getTag());
		// getDimension returns a float; the int cast truncates it to the whole pixels a view
		// height can take.
		assertEquals((int) home.getResources().getDimension(R.dimen.barra_open_h), barra.getHeight());
		click(home, R.id.txt_close_scanners_icon);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("close", barra.getTag());
		assertEquals((int) home.getResources().getDimension(R.dimen.barra_close_h), barra.getHeight());
		// The camera and GL features set at the start are what let the scan and AR entries start
		// their screens.
		click(home, R.id.linearLayout_scan);
		siguiente(home, CaptureActivity.class);
		click(home, R.id.linearLayout_ar);
		siguiente(home, ARSplashScreenActivity.class);

		// a screen further in goes back with the bar's back button
		CatalogoDeptoActivity catalogo = abrir(CatalogoDeptoActivity.class);
		click(catalogo, R.id.button_back);
		assertTrue(catalogo.isFinishing());
	}

	/** The cart counter: 0 signed out whatever the session holds; signed in its count, opening the cart or saying it is empty. */
	@Test
	public void contador_del_carrito_segun_sesion_y_articulos() {
		// Three items are stored before any session exists.
		ODSession sesion = new ODSession(RuntimeEnvironment.getApplication());
		sesion.setItemsInCart(3);
		HomeActivity home = abrir(HomeActivity.class);
		// Signed out, the counter shows 0 despite the stored 3, and a tap leads to login.
		assertEquals("0", texto(home, R.id.txt_cart_counter));
		click(home, R.id.linearLayout_cart_counter);
		siguiente(home, PopupLoginActivity.class);

		sesion_juan();
		sesion.setItemsInCart(3);
		// The counter is read when the screen is built, so a fresh HomeActivity is opened after
		// each change.
		home = abrir(HomeActivity.class);
		assertEquals("3", texto(home, R.id.txt_cart_counter));
		click(home, R.id.linearLayout_cart_counter);
		siguiente(home, CarritoActivity.class);
		new ODSession(home).setItemsInCart(0);
		home = abrir(HomeActivity.class);
		click(home, R.id.linearLayout_cart_counter);
		esperar_toast(str(R.string.msg_carrito_vacio));
		// With 0 items the tap only toasts and starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---- helpers ----

	private static CarruselHorizontalListView carrusel(HomeActivity home) {
		// The carousel's content becomes visible only once its data has arrived.
		esperar(() -> home.findViewById(R.id.relativeLayout_carrusel_content).getVisibility() == View.VISIBLE);
		CarruselHorizontalListView lista = home.findViewById(R.id.horizontalListView);
		esperar(() -> lista.getChildCount() == 10);
		return lista;
	}

	/** A finger from x0 to x1 across the middle of the view (the same point is a tap). */
	private static void tocar(View v, float x0, float x1) {
		// All events share the down time t and step 50 ms apart, so the list sees a move with a
		// speed; a tap sends only DOWN and UP.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		if (x0 != x1)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
		// Runs the callbacks the gesture posted, such as the scroll or the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView menu(Activity a) {
		return a.findViewById(R.id.listView_menu);
	}

	private static void elementos(Activity a, int... titulos) {
		ListView lista = menu(a);
		// The drawer must hold exactly as many entries as given, each with the matching title.
		assertEquals(titulos.length, lista.getCount());
		for (int i = 0; i < titulos.length; i++)
			assertEquals(str(titulos[i]), ((MenuItem) lista.getAdapter().getItem(i)).title);
	}

	/** Taps drawer item i: it opens the given screen, or none. */
	private static void elegir(Activity a, int i, Class<?> pantalla) {
		// Clears earlier toasts, so an old message cannot satisfy a later esperar_toast.
		ShadowToast.reset();
		// Taps position i with no view and i as the id, as the list would do for a tap.
		menu(a).performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		if (pantalla == null)
			assertNull(shadowOf(a).getNextStartedActivity());
		else
			siguiente(a, pantalla);
	}
}
