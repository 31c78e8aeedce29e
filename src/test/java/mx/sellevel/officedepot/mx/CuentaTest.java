/*
 * Robolectric tests of the account screens: login, password recovery, light registration,
 * completing that registration, password change, personal data and addresses. Each flow is reached
 * from the drawer or opened directly, then checked on screen and in BackEnd's users and e-mails. A
 * popup is opened from the intent its parent started, filled by the helpers at the end and
 * accepted. Its result code is then handed back to the parent with devolver, which is what makes
 * the parent reload. The second half checks form rules: a field that fails a rule gets the
 * red_error background that rojo reads, and a server refusal shows as a toast carrying the
 * server's error text.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.objetos.DatosUsuario;
import mx.sellevel.officedepot.mx.objetos.MenuItem;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.popups.PopupAddDirActivity;
import mx.sellevel.officedepot.mx.popups.PopupChangePasswdActivity;
import mx.sellevel.officedepot.mx.popups.PopupCompletarRegistroActivity;
import mx.sellevel.officedepot.mx.popups.PopupLoginActivity;
import mx.sellevel.officedepot.mx.popups.PopupRecoveryPasswordActivity;
import mx.sellevel.officedepot.mx.popups.PopupRegistroActivity;
import mx.sellevel.officedepot.mx.popups.PopupUpdateDatosPersonalesActivity;
import mx.sellevel.officedepot.mx.popups.PopupUpdateDireccionActivity;
import mx.sellevel.officedepot.mx.requests.AddToCartRequestActivity;
import mx.sellevel.officedepot.mx.requests.DireccionSelectAddressRequestActivity;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.values.MenuValues;
import mx.sellevel.officedepot.mx.values.PaisValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

public class CuentaTest extends PruebaApp {

	/**
	 * Login e-mail of the user that sesion_juan sets up; the tests expect clave123 as its starting
	 * password.
	 */
	private static final String JUAN = "juan.perez@example.com";

	/** Drawer login → searchUserLogon → getItemsCart → Home signed in, with the cart count. */
	@Test
	public void login_desde_el_menu_guarda_sesion_y_suma_el_carrito() {
		String id = sesion_juan();
		// Two additions of 2 and 3 units are made while signed in, and then the session is reset.
		// The count of 5 after login can therefore only come from the server cart.
		agregar_al_carrito(id, "10001", "2");
		agregar_al_carrito(id, "10003", "3");
		sesion().resetSession();

		HomeActivity home = abrir(HomeActivity.class);
		menu(home, MenuValues.getIdLogin());
		PopupLoginActivity login = seguir(home, PopupLoginActivity.class);
		escribir(login, R.id.editText_email, JUAN);
		escribir(login, R.id.editText_passwd, "clave123");
		click(login, R.id.button_aceptar);
		// The login popup goes on to Home; its intent is kept so the signed-in Home can be opened
		// with it below.
		Intent intent = siguiente(login, HomeActivity.class);
		esperar_toast(str(R.string.msg_bienvenido));
		assertEquals(id, sesion().getIdClient());
		// 2 + 3 units from the two additions above.
		assertEquals(5, sesion().getItemsInCart());

		HomeActivity dentro = abrir(HomeActivity.class, intent);
		assertEquals(str(R.string.txt_sesion) + "JUAN PEREZ LOPEZ", texto(dentro, R.id.txt_session));
		ListView lista = dentro.findViewById(R.id.listView_menu);
		// Once signed in, the getMiCuenta position of the menu holds the mi cuenta entry.
		assertEquals(str(R.string.menu_mi_cuenta), ((MenuItem) lista.getAdapter().getItem(MenuValues.getMiCuenta())).title);
	}

	/** Login popup → txt_recovery → recoverUserPassword → the e-mail is "sent". */
	@Test
	public void recuperar_password_desde_el_login_envia_el_correo() {
		HomeActivity home = abrir(HomeActivity.class);
		menu(home, MenuValues.getIdLogin());
		PopupLoginActivity login = seguir(home, PopupLoginActivity.class);
		// Recovery replaces the login popup, which is already finishing once recovery has started.
		click(login, R.id.txt_recovery);
		PopupRecoveryPasswordActivity recuperar = seguir(login, PopupRecoveryPasswordActivity.class);
		assertTrue(login.isFinishing());
		escribir(recuperar, R.id.editText_email, JUAN);
		aceptar(recuperar, str(R.string.msg_email_con_password_enviado));
		assertTrue(recuperar.isFinishing());
		// BackEnd records the mail instead of sending it; its text carries the e-mail and the
		// current password.
		assertEquals("password -> " + JUAN + " (clave123)", BackEnd.emails().get(0).toString());
	}

	/** Drawer registro → form with the date picker → addNewUserLight → signed in as light. */
	@Test
	public void registro_desde_el_menu_crea_usuario_light_y_entra() {
		HomeActivity home = abrir(HomeActivity.class);
		menu(home, MenuValues.getIdRegistro());
		PopupRegistroActivity registro = seguir(home, PopupRegistroActivity.class);
		llenar_registro(registro, "ana.ruiz@example.com", "ana12345", "ana12345");
		click(registro, R.id.editText_nacimiento);
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March. The field therefore shows 5-3-1990,
		// and the server stores 1990-3-5, year first.
		fecha.updateDate(1990, 2, 5);
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The date is trimmed because the field text may carry padding around it.
		assertEquals("5-3-1990", texto(registro, R.id.editText_nacimiento).trim());
		click(registro, R.id.button_aceptar);
		siguiente(registro, HomeActivity.class);
		esperar_toast(str(R.string.msg_bienvenido));

		BackEnd.Usuario ana = BackEnd.usuario("ana.ruiz@example.com");
		assertTrue(ana.light);
		assertEquals("1990-3-5", ana.nacimiento);
		assertEquals(ana.idCliente, sesion().getIdClient());
		// The session name joins the three names in capitals.
		assertEquals("ANA RUIZ DIAZ", sesion().getUserName());
	}

	/** Light user → mi cuenta → complete registration → the full options, now and next time. */
	@Test
	public void mi_cuenta_de_usuario_light_completa_el_registro() {
		// registrar leaves a light user signed in.
		registrar("ana.ruiz@example.com");
		HomeActivity home = abrir(HomeActivity.class);
		menu(home, MenuValues.getMiCuenta());
		MiCuentaActivity cuenta = seguir(home, MiCuentaActivity.class);
		// The light panel shows only after the screen has loaded the user from the server.
		esperar(() -> visible(cuenta, R.id.linearLayout_usuario_light));
		String datos = texto(cuenta, R.id.txt_mis_datos);
		assertTrue(datos, datos.contains("ANA RUIZ DIAZ") && datos.contains("ana.ruiz@example.com") && datos.contains("44100"));

		click(cuenta, R.id.button_completar_registro);
		Intent intent = siguiente(cuenta, PopupCompletarRegistroActivity.class);
		// The popup is opened from the intent Mi cuenta started, so it receives the light user's
		// data; the paternal surname is already filled.
		PopupCompletarRegistroActivity completar = abrir(PopupCompletarRegistroActivity.class, intent);
		assertEquals("RUIZ", texto(completar, R.id.editText_userPat));
		// Only the RFC, phone and address are typed; the surnames come from the handed-on data.
		llenar_completar(completar, "RUDA900305AB1");
		aceptar(completar, str(R.string.msg_operacion_exitosa));
		// Mi cuenta switches panels only after USER_COMPLETED_DATA is returned to it.
		devolver(cuenta, intent, completar, OnActivityResultCodes.USER_COMPLETED_DATA);
		assertTrue(visible(cuenta, R.id.linearLayout_usuario_con_datos_completos));
		assertFalse(visible(cuenta, R.id.linearLayout_usuario_light));

		BackEnd.Usuario ana = BackEnd.usuario("ana.ruiz@example.com");
		assertFalse(ana.light);
		// The completion address becomes the user's first one, with state JAL from the Jalisco
		// choice.
		assertEquals("JAL", ana.direcciones.get(0).estado);
		MiCuentaActivity otra = abrir(MiCuentaActivity.class);
		// A freshly opened Mi cuenta also shows the full panel, so the change lives on the server,
		// not only in the first screen.
		esperar(() -> visible(otra, R.id.linearLayout_usuario_con_datos_completos));
	}

	/** Mi cuenta → button_passwd → updateLoginInf; the old password no longer signs in. */
	@Test
	public void cambiar_password_desde_mi_cuenta() {
		MiCuentaActivity cuenta = mi_cuenta_juan();
		click(cuenta, R.id.button_passwd);
		PopupChangePasswdActivity popup = seguir(cuenta, PopupChangePasswdActivity.class);
		escribir(popup, R.id.editText_passwd, "nueva123");
		escribir(popup, R.id.editText_passwd2, "nueva123");
		aceptar(popup, str(R.string.msg_operacion_exitosa));
		assertTrue(popup.isFinishing());
		// The server now holds the new password.
		assertEquals("nueva123", BackEnd.usuario(JUAN).password);

		sesion().resetSession();
		// With the session reset, the login popup is opened directly, and the old password is
		// refused with the server's message.
		PopupLoginActivity login = abrir(PopupLoginActivity.class);
		escribir(login, R.id.editText_email, JUAN);
		escribir(login, R.id.editText_passwd, "clave123");
		aceptar(login, "Error 02:Password incorrecto");
		// A refused login stores no client id.
		assertEquals(null, sesion().getIdClient());
	}

	/** Personal data from myAccount → edit → updateUserInf → the screen reloads with them. */
	@Test
	public void datos_personales_se_editan_y_se_recargan() {
		MiCuentaActivity cuenta = mi_cuenta_juan();
		click(cuenta, R.id.button_datos_personales);
		MiCuentaDatosPersonalesActivity datos = seguir(cuenta, MiCuentaDatosPersonalesActivity.class);
		esperar(() -> visible(datos, R.id.linearLayout_datos));
		String antes = texto(datos, R.id.txt_mis_datos);
		assertTrue(antes, antes.contains("JUAN PEREZ LOPEZ") && antes.contains("PELJ800101AB1")
				&& antes.contains(JUAN) && antes.contains("5512345678"));

		click(datos, R.id.button_editar);
		Intent intent = siguiente(datos, PopupUpdateDatosPersonalesActivity.class);
		// The intent carries a DatosUsuario parcel under datos_usuario, and its person type F is
		// handed on to the popup.
		assertEquals("F", ((DatosUsuario) intent.getParcelableExtra("datos_usuario")).personType);
		PopupUpdateDatosPersonalesActivity popup = abrir(PopupUpdateDatosPersonalesActivity.class, intent);
		llenar_datos(popup, "Juan", "Perez", "Garcia", "PEGJ800101AB1");
		aceptar(popup, str(R.string.msg_operacion_exitosa));
		// After USER_UPDATE_DATA, the data screen finishes and starts itself again, which is how
		// it reloads.
		devolver(datos, intent, popup, OnActivityResultCodes.USER_UPDATE_DATA);
		assertTrue(datos.isFinishing());
		MiCuentaDatosPersonalesActivity nuevos = seguir(datos, MiCuentaDatosPersonalesActivity.class);
		esperar(() -> visible(nuevos, R.id.linearLayout_datos));
		String despues = texto(nuevos, R.id.txt_mis_datos);
		// The new screen shows the changed maternal surname and RFC in capitals.
		assertTrue(despues, despues.contains("JUAN PEREZ GARCIA") && despues.contains("PEGJ800101AB1"));
	}

	/** Addresses: edit billing, add one, pick it for delivery; each reloads the screen; the list's records. */
	@Test
	public void direcciones_se_editan_agregan_y_eligen_para_envio() {
		MiCuentaActivity cuenta = mi_cuenta_juan();
		click(cuenta, R.id.button_direcciones);
		MiCuentaDireccionesActivity dirs = direcciones(seguir(cuenta, MiCuentaDireccionesActivity.class));
		// The billing address shows the state's full name, followed by a newline.
		assertTrue(texto(dirs, R.id.txt_dirFacturacion).contains(": Ciudad de México\n"));

		click(dirs, R.id.button_editar_dirFacturacion);
		Intent intent = siguiente(dirs, PopupUpdateDireccionActivity.class);
		PopupUpdateDireccionActivity editar = abrir(PopupUpdateDireccionActivity.class, intent);
		// The edit popup preselects the state by name and shows the colony as stored, in capitals.
		assertEquals("Ciudad de México", ((Spinner) editar.findViewById(R.id.spinner_state)).getSelectedItem());
		assertEquals("JUÁREZ", texto(editar, R.id.editText_colony));
		escribir(editar, R.id.editText_street, "Reforma");
		escribir(editar, R.id.editText_contactName, "Maria Lopez");
		aceptar(editar, str(R.string.msg_operacion_exitosa));
		// recargar returns USER_UPDATE_DATA, checks that the screen finished, and returns its
		// loaded replacement.
		dirs = recargar(dirs, intent, editar);
		String facturacion = texto(dirs, R.id.txt_dirFacturacion);
		// The street typed in mixed case comes back in capitals with the existing numbers, and the
		// contact name does the same.
		assertTrue(facturacion, facturacion.contains("REFORMA 222 4") && facturacion.contains("MARIA LOPEZ"));

		click(dirs, R.id.button_addDir);
		intent = siguiente(dirs, PopupAddDirActivity.class);
		PopupAddDirActivity agregar = abrir(PopupAddDirActivity.class, intent);
		llenar_direccion(agregar, "Jalisco", "44100");
		aceptar(agregar, str(R.string.msg_direccion_agregada));
		dirs = recargar(dirs, intent, agregar);
		// The user now has the original address plus the added one.
		assertEquals(2, BackEnd.usuario(JUAN).direcciones.size());

		click(dirs, R.id.button_cambiar_dirEnvio);
		// Changing delivery opens an alert whose view is the address list. Item 1 is the new
		// address, shown as street, exterior number and an empty interior number.
		ListView lista = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("JUAREZ 100 ", lista.getAdapter().getItem(1).toString());
		// Picking position 1 starts DireccionSelectAddressRequestActivity, which is then opened
		// from its intent so that it runs.
		lista.performItemClick(null, 1, 1);
		intent = siguiente(dirs, DireccionSelectAddressRequestActivity.class);
		dirs = recargar(dirs, intent, abrir(DireccionSelectAddressRequestActivity.class, intent));
		assertTrue(texto(dirs, R.id.txt_dirEnvio).contains(": Jalisco\n"));
		// A change of delivery address leaves the billing address unchanged.
		assertTrue(texto(dirs, R.id.txt_dirFacturacion).contains(": Ciudad de México\n"));
		// A later record without the status prefix keeps its fields, a zip code ending in 00 included.
		assertTrue(dirs.process_result_direcciones(respuesta("00;100001;1;06600;CDMX;Cuauhtémoc;Juárez;Reforma;222;4;JUAN;5512345678"
				+ "|100001;2;44100;JAL;Guadalajara;Centro;Juarez;100;;ANA;3312345678")));
	}

	// ---- form checks and the rules behind them ----

	/** Login: blank fields turn red; recovery: an unknown e-mail is reported as not found. */
	@Test
	public void login_marca_campos_vacios_y_recuperacion_avisa_cuenta_no_encontrada() {
		// An e-mail of spaces counts as empty, so both the e-mail and the password turn red.
		PopupLoginActivity login = abrir(PopupLoginActivity.class);
		escribir(login, R.id.editText_email, "  ");
		aceptar(login, str(R.string.error_completar_sus_datos));
		assertTrue(rojo(login, R.id.editText_email) && rojo(login, R.id.editText_passwd));

		PopupRecoveryPasswordActivity recuperar = abrir(PopupRecoveryPasswordActivity.class);
		escribir(recuperar, R.id.editText_email, "nadie@example.com");
		aceptar(recuperar, str(R.string.error_ws_cuenta_no_encontrada));
		// Recovery stays open on an unknown address, and no mail is recorded.
		assertFalse(recuperar.isFinishing());
		assertTrue(BackEnd.emails().isEmpty());
	}

	/** Registration: passwords of exactly 8 and equal, a valid e-mail; a taken e-mail is refused. */
	@Test
	public void registro_exige_passwords_de_8_iguales_email_valido_y_nuevo() {
		PopupRegistroActivity registro = abrir(PopupRegistroActivity.class);
		// The birth date is typed directly, so only the three checked fields can fail.
		escribir(registro, R.id.editText_nacimiento, "1-1-1950");
		// Each case gives an e-mail, a password, its repeat, and the expected red flags for those
		// three fields as 1 or 0. A 7-character password marks the password only; two different
		// passwords mark both password fields; the rejected e-mail marks only the e-mail.
		String[][] casos = { { "ana.ruiz@example.com", "ana1234", "ana12345", "010" },
				{ "ana.ruiz@example.com", "ana12345", "ana54321", "011" }, { "ana.ruiz@example", "ana12345", "ana12345", "100" } };
		for (String[] caso : casos) {
			llenar_registro(registro, caso[0], caso[1], caso[2]);
			aceptar(registro, str(R.string.error_completar_sus_datos));
			String rojos = "" + (rojo(registro, R.id.editText_email) ? 1 : 0) + (rojo(registro, R.id.editText_passwd) ? 1 : 0)
					+ (rojo(registro, R.id.editText_passwd2) ? 1 : 0);
			assertEquals(caso[3], rojos);
		}
		// A password containing '-' is not kept by the field, which stays empty.
		llenar_registro(registro, "ana.ruiz@example.com", "ana-1234", "ana-1234");
		assertEquals("", texto(registro, R.id.editText_passwd));

		// Valid fields with an e-mail already on the server get past the form, come back refused,
		// and leave no session.
		llenar_registro(registro, JUAN, "ana12345", "ana12345");
		aceptar(registro, "Error 02:Usuario ya existente");
		assertEquals(null, sesion().getIdClient());
	}

	/** Completion: surnames are required of a natural person only; the e-mail must be valid. */
	@Test
	public void completar_registro_pide_apellidos_solo_a_persona_fisica() {
		registrar("ana.ruiz@example.com");
		// Opened directly, with no intent from Mi cuenta, so the surnames start empty here.
		PopupCompletarRegistroActivity completar = abrir(PopupCompletarRegistroActivity.class);
		llenar_completar(completar, "RUDA900305AB1");
		escribir(completar, R.id.editText_userName, "Ana");
		escribir(completar, R.id.editText_email, "ana.ruiz@example.com");
		aceptar(completar, str(R.string.error_completar_sus_datos));
		// As a natural person, the empty surnames are red while the filled name is not.
		assertTrue(rojo(completar, R.id.editText_userPat) && rojo(completar, R.id.editText_userMat));
		assertFalse(rojo(completar, R.id.editText_userName));

		// Choosing moral drops the surname rule, so the only failure left is the e-mail.
		click(completar, R.id.radiobutton_moral);
		escribir(completar, R.id.editText_email, "ana.ruiz@");
		aceptar(completar, str(R.string.error_email_invalido));
		assertTrue(rojo(completar, R.id.editText_email) && !rojo(completar, R.id.editText_userPat));

		escribir(completar, R.id.editText_email, "ana.ruiz@example.com");
		aceptar(completar, str(R.string.msg_operacion_exitosa));
		// Success sets USER_COMPLETED_DATA as the popup's result, and the server records person
		// type M.
		assertEquals(OnActivityResultCodes.USER_COMPLETED_DATA, shadowOf(completar).getResultCode());
		assertEquals("M", BackEnd.usuario("ana.ruiz@example.com").tipoPersona);
	}

	/** Password change: both fields, then equal ones. */
	@Test
	public void cambio_de_password_pide_ambos_campos_iguales() {
		sesion_juan();
		PopupChangePasswdActivity popup = abrir(PopupChangePasswdActivity.class);
		escribir(popup, R.id.editText_passwd, "nueva123");
		aceptar(popup, str(R.string.error_completar_los_datos));
		// With only the first field filled, the second is marked and the first is not.
		assertTrue(rojo(popup, R.id.editText_passwd2) && !rojo(popup, R.id.editText_passwd));
		escribir(popup, R.id.editText_passwd2, "nueva124");
		// Different values mark the first field, and the stored password keeps its old value.
		aceptar(popup, str(R.string.error_passwords_diferentes));
		assertTrue(rojo(popup, R.id.editText_passwd));
		assertEquals("clave123", BackEnd.usuario(JUAN).password);
	}

	/**
	 * Personal data: the person type handed on in datos_usuario decides whether the surnames are
	 * required; a value the server refuses shows its WSMiCuenta message.
	 */
	@Test
	public void datos_personales_exigen_apellidos_segun_tipo_de_persona() {
		sesion_juan();
		// abrir_datos hands on the DatosUsuario parcel with the given person type, under the same
		// extra name the data screen uses.
		PopupUpdateDatosPersonalesActivity fisica = abrir_datos("F");
		llenar_datos(fisica, "Juan", "", "", "PELJ800101AB1");
		aceptar(fisica, str(R.string.error_completar_sus_datos));
		// For type F, the empty surnames are red while a full RFC is not.
		assertTrue(rojo(fisica, R.id.editText_userPat) && !rojo(fisica, R.id.editText_rfc));

		PopupUpdateDatosPersonalesActivity moral = abrir_datos("M");
		// For type M, empty surnames pass the form, and the short RFC reaches the server, which
		// refuses it with error 05.
		llenar_datos(moral, "Juan", "", "", "PEL");
		aceptar(moral, "Error 05:RFC vacío o incorrecto");
		escribir(moral, R.id.editText_rfc, "PELJ800101AB1");
		aceptar(moral, str(R.string.msg_operacion_exitosa));
		assertEquals(OnActivityResultCodes.USER_UPDATE_DATA, shadowOf(moral).getResultCode());
	}

	/** Addresses: a state and every field but the interior number; the server checks the zip. */
	@Test
	public void direccion_exige_estado_y_campos_y_el_servidor_el_codigo_postal() {
		sesion_juan();
		PopupUpdateDireccionActivity editar = abrir(PopupUpdateDireccionActivity.class);
		llenar_direccion(editar, "", "44100");
		escribir(editar, R.id.editText_street, "");
		aceptar(editar, str(R.string.error_completar_sus_datos));
		// The cleared street is marked while the filled colony is not.
		assertTrue(rojo(editar, R.id.editText_street) && !rojo(editar, R.id.editText_colony));

		PopupAddDirActivity agregar = abrir(PopupAddDirActivity.class);
		// A three-digit zip passes the form but is refused by the server, so no address is added.
		llenar_direccion(agregar, "Jalisco", "441");
		aceptar(agregar, "Error 10:Codigo Postal vacío o incorrecto");
		assertEquals(1, BackEnd.usuario(JUAN).direcciones.size());
	}

	/** Mi cuenta maps isUserLight errors with the WSMiCuenta table (a client the server lacks). */
	@Test
	public void mi_cuenta_muestra_error_de_cliente_desconocido() {
		// The same unknown-client case as in checkout, here reached through MiCuentaActivity.
		sesion().storeSession("999999", "NADIE");
		abrir(MiCuentaActivity.class);
		esperar_toast("Error 27:No se encuentra cliente con ID solicitado");
	}

	// ---- helpers ----

	private static ODSession sesion() {
		return new ODSession(RuntimeEnvironment.getApplication());
	}

	private static void menu(MenuActivity actividad, int posicion) {
		((ListView) actividad.findViewById(R.id.listView_menu)).performItemClick(null, posicion, posicion);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void escribir(Activity actividad, int id, String texto) {
		((android.widget.EditText) actividad.findViewById(id)).setText(texto);
	}

	/** Taps "aceptar" and waits for the toast it brings. */
	private static void aceptar(Activity actividad, String aviso) {
		// Resetting toasts first keeps an earlier toast with the same text from satisfying the
		// wait.
		ShadowToast.reset();
		click(actividad, R.id.button_aceptar);
		esperar_toast(aviso);
	}

	private static boolean visible(Activity actividad, int id) {
		return actividad.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean rojo(Activity actividad, int id) {
		View v = actividad.findViewById(id);
		// Red means a ColorDrawable background of exactly red_error; any other background, or
		// none, counts as not red.
		return v.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) v.getBackground()).getColor() == actividad.getColor(R.color.red_error);
	}

	/** Waits for the popup to close and hands its result to the screen that opened it. */
	private static void devolver(Activity padre, Intent intent, Activity popup, int esperado) {
		// The popup finishes on its own after its request. Its result code is checked before being
		// passed on, so a wrong code fails here instead of showing up as a missing reload.
		esperar(popup::isFinishing);
		assertEquals(esperado, shadowOf(popup).getResultCode());
		shadowOf(padre).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// Idling lets the parent's result handling run before the caller looks at it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static MiCuentaDireccionesActivity recargar(MiCuentaDireccionesActivity dirs, Intent intent, Activity popup) {
		// Address popups return USER_UPDATE_DATA; the addresses screen then finishes and starts
		// itself again.
		devolver(dirs, intent, popup, OnActivityResultCodes.USER_UPDATE_DATA);
		assertTrue(dirs.isFinishing());
		return direcciones(seguir(dirs, MiCuentaDireccionesActivity.class));
	}

	private static MiCuentaDireccionesActivity direcciones(MiCuentaDireccionesActivity dirs) {
		esperar(() -> visible(dirs, R.id.scrollView_contenido));
		return dirs;
	}

	private static MiCuentaActivity mi_cuenta_juan() {
		sesion_juan();
		HomeActivity home = abrir(HomeActivity.class);
		menu(home, MenuValues.getMiCuenta());
		MiCuentaActivity cuenta = seguir(home, MiCuentaActivity.class);
		// Waiting for the full-data panel also confirms that this user is not light.
		esperar(() -> visible(cuenta, R.id.linearLayout_usuario_con_datos_completos));
		return cuenta;
	}

	private static void agregar_al_carrito(String idCliente, String sku, String cantidad) {
		// Builds the extras for AddToCartRequestActivity with a zero price, no user and no
		// promotion, then waits until the request screen finishes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddToCartRequestActivity.class);
		intent.putExtra("idClient", idCliente);
		intent.putExtra("idUser", "");
		intent.putExtra("idItem", sku);
		intent.putExtra("price", "0");
		intent.putExtra("qty", cantidad);
		intent.putExtra("idPromotion", "");
		AddToCartRequestActivity peticion = abrir(AddToCartRequestActivity.class, intent);
		esperar(peticion::isFinishing);
	}

	private static void llenar_registro(Activity registro, String email, String passwd, String passwd2) {
		// Names and zip are fixed, so only the e-mail and passwords vary between callers.
		escribir(registro, R.id.editText_userName, "Ana");
		escribir(registro, R.id.editText_userPat, "Ruiz");
		escribir(registro, R.id.editText_userMat, "Diaz");
		escribir(registro, R.id.editText_email, email);
		escribir(registro, R.id.editText_zipCode, "44100");
		escribir(registro, R.id.editText_passwd, passwd);
		escribir(registro, R.id.editText_passwd2, passwd2);
	}

	/** A light user signed in through the registration popup. */
	private static void registrar(String email) {
		PopupRegistroActivity registro = abrir(PopupRegistroActivity.class);
		llenar_registro(registro, email, "ana12345", "ana12345");
		// The date is typed as day-month-year, the same form the date picker writes.
		escribir(registro, R.id.editText_nacimiento, "5-3-1990");
		click(registro, R.id.button_aceptar);
		// Home being started shows that the registration was accepted.
		siguiente(registro, HomeActivity.class);
	}

	/** Every completion field but the surnames, which the light data fill in when handed on. */
	private static void llenar_completar(Activity completar, String rfc) {
		escribir(completar, R.id.editText_rfc, rfc);
		escribir(completar, R.id.editText_phone, "3312345678");
		llenar_direccion(completar, "Jalisco", "44100");
	}

	private static void llenar_direccion(Activity actividad, String estado, String cp) {
		((Spinner) actividad.findViewById(R.id.spinner_state)).setSelection(Arrays.asList(PaisValues.ARRAY_ESTADOS).indexOf(estado));
		escribir(actividad, R.id.editText_street, "Juarez");
		escribir(actividad, R.id.editText_extNumber, "100");
		escribir(actividad, R.id.editText_colony, "Centro");
		escribir(actividad, R.id.editText_local, "Guadalajara");
		escribir(actividad, R.id.editText_zipCode, cp);
		escribir(actividad, R.id.editText_contactName, "Ana Ruiz");
		escribir(actividad, R.id.editText_contactPhone, "3312345678");
	}

	private static PopupUpdateDatosPersonalesActivity abrir_datos(String tipoPersona) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupUpdateDatosPersonalesActivity.class);
		// Fixed personal data, with only the person type varying between callers.
		intent.putExtra("datos_usuario", new DatosUsuario("JUAN PEREZ LOPEZ", "PELJ800101AB1", "5512345678", JUAN, tipoPersona));
		return abrir(PopupUpdateDatosPersonalesActivity.class, intent);
	}

	private static void llenar_datos(Activity popup, String nombre, String paterno, String materno, String rfc) {
		escribir(popup, R.id.editText_userName, nombre);
		escribir(popup, R.id.editText_userPat, paterno);
		escribir(popup, R.id.editText_userMat, materno);
		escribir(popup, R.id.editText_rfc, rfc);
		// E-mail and phone stay valid, so only the names and the RFC vary between cases.
		escribir(popup, R.id.editText_email, JUAN);
		escribir(popup, R.id.editText_phone, "5512345678");
	}
}
