/*
 * Maps drawer items to their index in the list for the current sign-in state. Most getters return
 * a constant that is valid only in the list where that item appears. getIdCatalogo reads the
 * session because the catalogue is the only item found in both lists at different positions.
 */
package mx.sellevel.officedepot.mx.values;

import android.content.Context;

import mx.sellevel.officedepot.mx.session.ODSession;

/**
 * Positions of the drawer items in the lists MenuActivity.set_menu builds. Signed out: home,
 * tiendas, registro, login, catalogo, contacto. Signed in: home, tiendas, catalogo, mi cuenta,
 * checkout, contacto, logout.
 */
public class MenuValues {

	public static int getIdHome(){
		return 0;
	}
	
	public static int getIdTiendas(){
		return 1;
	}
	
	/**
	 * The catalogue moves with the sign-in state: 4 signed out, 2 signed in.
	 */
	public static int getIdCatalogo(Context context){
		// A null client id in the session means signed out.
		ODSession odSession = new ODSession(context);
		if(odSession.getIdClient()==null)
			return 4;
		return 2;
	}
	
	/**
	 * Registro and the signed-in catalogue share index 2, so a caller has to know the sign-in
	 * state before comparing.
	 */
	public static int getIdRegistro(){
		return 2;
	}
	
	/**
	 * Login and mi cuenta share index 3, in different lists.
	 */
	public static int getIdLogin(){
		return 3;
	}
	
	public static int getIdContacto(){
		return 5;
	}
	
	public static int getMiCuenta(){
		return 3;
	}
	
	/**
	 * Checkout shares index 4 with the signed-out catalogue.
	 */
	public static int getIdCheckout(){
		return 4;
	}
	
	public static int getIdLogout(){
		return 6;
	}
}
