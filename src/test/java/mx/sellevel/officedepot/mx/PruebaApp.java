/*
 * Base for the screen tests, all run under Robolectric. Before each test the back end is started
 * and reset, so every test sees the same data. Most helpers build an activity through its
 * lifecycle, act on a view and then idle the main looper. Background work runs on real threads, so
 * esperar polls a condition against wall-clock time. siguiente, seguir and esperar_toast are built
 * on esperar.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import mx.sellevel.officedepot.mx.session.ODSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

/**
 * Base of the job tests: the back-end stand-in runs (one per JVM) and starts each test from its
 * data file; the helpers start screens as the app does and wait for their AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	@Before
	public void arrancar_backend() throws Exception {
		BackEnd.start();
		// start is called on every test but reset is what matters: without it, data changed by one
		// test would leak into the next.
		BackEnd.reset();
	}

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	protected static void esperar(BooleanSupplier condicion) {
		// Polls every 20 ms for at most 15 s of wall-clock time, then fails the test.
		long fin = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("la condición no se cumplió a tiempo");
	}

	protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// setup runs the whole start-up: create, start, resume and making the view visible.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	protected static <T extends Activity> T abrir(Class<T> clase) {
		return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
	}

	/** The next screen the activity started, which must be of the given class. */
	protected static Intent siguiente(Activity actividad, Class<?> clase) {
		final Intent[] intent = new Intent[1];
		// A one-element array holds the result because the lambda can only capture effectively
		// final variables. Each poll consumes one started intent, so the first screen started must
		// be of the given class.
		esperar(() -> (intent[0] = shadowOf(actividad).getNextStartedActivity()) != null);
		assertEquals(clase.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** Starts the next screen the activity opened, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T seguir(Activity actividad, Class<T> clase) {
		return abrir(clase, siguiente(actividad, clase));
	}

	protected static String esperar_toast(String texto) {
		// Only the latest toast is compared, so an earlier matching toast followed by another one
		// is not accepted.
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity actividad, int id) {
		View v = actividad.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String texto(Activity actividad, int id) {
		return ((android.widget.TextView) actividad.findViewById(id)).getText().toString();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A SOAP reply whose property 0 is the text, as the transport hands it to the app. */
	protected static SoapObject respuesta(String texto) {
		// The text goes in as a property named return in the given namespace.
		return new SoapObject("http://webservices.service.example", "respuesta").addProperty("return", texto);
	}

	/** Holds every AsyncTask started from now on until the returned executor runs it. */
	protected static PausedExecutorService retener_tareas() {
		PausedExecutorService tareas = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tareas);
		return tareas;
	}

	/** Signs in as the data file's complete user, as the login popup stores it. */
	protected static String sesion_juan() {
		String id = BackEnd.usuario("juan.perez@example.com").idCliente;
		// Stores the client id and the display name that the session line later shows.
		new ODSession(RuntimeEnvironment.getApplication()).storeSession(id, "JUAN");
		return id;
	}
}
