/*
 * Covers what the home and AR screens do against the back end beyond browsing: push registration
 * and delivery, the AR catalogue download with its MD5 update check, and the version-code prompt.
 * Services are built and started by hand through servicio, and screens the app starts are followed
 * with seguir, so each step runs as the system would run it. BackEnd both records what the app
 * sent, through ultimoToken, and serves the files and version code the app compares against.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import mx.sellevel.officedepot.mx.odar.ARSplashScreenActivity;
import mx.sellevel.officedepot.mx.odar.VideoPlayback;
import mx.sellevel.officedepot.mx.popups.PopupNotificacionActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BackEnd;

public class PushArVersionTest extends PruebaApp {

	/** Home registers, the token reaches the server; a later start resends it; a push becomes a notification that opens its popup. */
	@Test
	public void push_registra_token_y_mensaje_abre_popup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		abrir(HomeActivity.class);
		// The first home start launches the registration service; running it produces the token
		// GCMRegistrar then reports.
		servicio(shadowOf(app).getNextStartedService());
		String token = GCMRegistrar.getRegistrationId(app);
		esperar(() -> BackEnd.ultimoToken() != null);
		// The server gets three strings: "0", the new token, and the previously stored token,
		// which is "0" when none was stored.
		assertArrayEquals(new String[] { "0", token, "0" }, BackEnd.ultimoToken());
		assertEquals(token, new ODSession(app).getDeviceToken());

		BackEnd.reset();
		abrir(HomeActivity.class);
		// Once a token is stored, no registration service starts, but the token is still sent, now
		// with itself as the previous one.
		assertNull(shadowOf(app).getNextStartedService());
		esperar(() -> BackEnd.ultimoToken() != null);
		assertArrayEquals(new String[] { "0", token, token }, BackEnd.ultimoToken());

		// A GCM message intent whose message extra becomes the notification text.
		Intent push = new Intent(GCMRegistrar.ACTION_MESSAGE).setClass(app, GCMIntentService.class).putExtra("message", "Ofertas de regreso a clases");
		servicio(push);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		esperar(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(str(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ofertas de regreso a clases", n.extras.getString(Notification.EXTRA_TEXT));
		// The intent saved in the notification's PendingIntent is what a tap would start.
		Intent toque = shadowOf(n.contentIntent).getSavedIntent();
		PopupNotificacionActivity popup = abrir(PopupNotificacionActivity.class, toque);
		assertEquals("Ofertas de regreso a clases", texto(popup, R.id.txt_msg));
		click(popup, R.id.button_abrir);
		siguiente(popup, HomeActivity.class);
		assertTrue(popup.isFinishing());
		// The first popup has finished, so a new one is opened to check the close button.
		popup = abrir(PopupNotificacionActivity.class, toque);
		click(popup, R.id.button_cerrar);
		assertTrue(popup.isFinishing());
	}

	/** With no files yet the AR start downloads Catalog.dat and .xml into <external storage>/<app_name>/AR/ and opens the AR view. */
	@Test
	public void ar_descarga_el_catalogo_y_abre_la_vista() throws Exception {
		// the device: an SD card, a camera and OpenGL ES 2
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		HomeActivity home = abrir(HomeActivity.class);
		click(home, R.id.button_scanners);
		click(home, R.id.linearLayout_ar);
		ARSplashScreenActivity splash = seguir(home, ARSplashScreenActivity.class);
		VideoPlayback ar = esperar_ar(splash);
		File dir = new File(Environment.getExternalStorageDirectory(), str(R.string.app_name) + "/AR");
		// The downloaded files must match the server's files byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/Catalog.dat")), Files.readAllBytes(new File(dir, "Catalog.dat").toPath()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/Catalog.xml")), Files.readAllBytes(new File(dir, "Catalog.xml").toPath()));
		ODSession sesion = new ODSession(splash);
		// The stored dat MD5 must be that of the downloaded file; the xml one is only checked for
		// 32 characters, the length of a hex MD5.
		assertEquals(ARSplashScreenActivity.md5(new java.io.FileInputStream(new File(dir, "Catalog.dat"))), sesion.getDatFileMD5());
		assertEquals(32, sesion.getXmlFileMD5().length());
		// The AR view's first content child reports which target database it opened.
		assertEquals("Base de objetivos abierta: " + new File(dir, "Catalog.xml").getAbsolutePath(), texto_ar(ar));
	}

	/** The update decision with both files present: stored MD5s in dbstat → open at once; a changed file on the server or no stored MD5 → both downloaded again; offline → the dialog. */
	@Test
	public void ar_con_archivos_descarga_solo_si_cambiaron() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This first run downloads both files and stores their MD5s.
		esperar_ar(abrir(ARSplashScreenActivity.class));
		File dat = new File(Environment.getExternalStorageDirectory(), str(R.string.app_name) + "/AR/Catalog.dat");

		// a local change the server doesn't know of stays: nothing was downloaded
		Files.write(dat.toPath(), "local".getBytes(StandardCharsets.UTF_8));
		// The local file changed but the server's did not, so the stored MD5 still matches the
		// server and nothing is downloaded.
		esperar_ar(abrir(ARSplashScreenActivity.class));
		assertEquals("local", new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8));

		// A new file on the server no longer matches the stored MD5, so both files are fetched
		// again.
		BackEnd.setCatalogDat("nuevo catalogo".getBytes(StandardCharsets.UTF_8));
		esperar_ar(abrir(ARSplashScreenActivity.class));
		assertEquals("nuevo catalogo", new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8));

		Files.write(dat.toPath(), "local".getBytes(StandardCharsets.UTF_8));
		// An empty stored MD5 forces a fresh download even though the server is unchanged.
		new ODSession(RuntimeEnvironment.getApplication()).storeDatFileMD5("");
		esperar_ar(abrir(ARSplashScreenActivity.class));
		assertEquals("nuevo catalogo", new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline, so the splash shows the error dialog instead of
		// checking.
		shadowOf(cm).setActiveNetworkInfo(null);
		ARSplashScreenActivity splash = abrir(ARSplashScreenActivity.class);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.ar_error_sin_conexion), shadowOf(dialogo).getMessage().toString());
		// The dialog's positive button finishes the splash.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	/** version.txt names a newer version code → the dialog; "actualizar" opens the update URL. */
	@Test
	public void version_nueva_ofrece_actualizar() {
		// Version code 2 is enough for the check to find a newer version and show the dialog.
		BackEnd.setVersionCode(2);
		HomeActivity home = abrir(HomeActivity.class);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.app_name), shadowOf(dialogo).getTitle().toString());
		assertEquals("Hay una nueva versión de la aplicación disponible.", shadowOf(dialogo).getMessage().toString());
		assertEquals(str(R.string.version_mas_tarder), dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=mx.sellevel.officedepot.mx"), intent.getData());
	}

	/** No dialog for the same version code, nor within the reminder time after "más tarde". */
	@Test
	public void version_igual_o_recordada_despues_no_pregunta() {
		abrir(HomeActivity.class);
		// Waits for the version check to finish, so the missing dialog is not just a check still
		// running.
		tareas_terminadas();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BackEnd.setVersionCode(5);
		abrir(HomeActivity.class);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// "Más tarde" is the negative button; it must suppress the prompt on the next start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the dialog just dismissed, so the next assert sees only a new one.
		ShadowAlertDialog.reset();
		abrir(HomeActivity.class);
		tareas_terminadas();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- helpers ----

	/** Runs the GCM service on an intent, as the system would. */
	private static void servicio(Intent intent) {
		// startCommand is given flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/** The splash finishes and opens the AR view, which is started. */
	private static VideoPlayback esperar_ar(ARSplashScreenActivity splash) {
		// The splash finishes itself once the files are ready, then the AR view it started is
		// built.
		esperar(splash::isFinishing);
		return seguir(splash, VideoPlayback.class);
	}

	private static String texto_ar(VideoPlayback ar) {
		return ((TextView) ((android.view.ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	/** Waits until the background tasks queued so far (they run one after another) have finished and posted back. */
	private static void tareas_terminadas() {
		AtomicBoolean listo = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it; the idle afterwards delivers their results to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> listo.set(true));
		esperar(listo::get);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
