/*
 * Base activity that gives subclasses a top bar fragment, a navigation drawer and scanner result
 * handling. A subclass first sets a layout holding the bar frame, content area and drawer, then
 * calls set_barra or set_barra_checkout and set_menu. The flags those calls store are read back by
 * the bar fragment through the BarraFragmentListener callbacks, which also forward its taps to the
 * goTo_ methods here. The bar frame's tag, "close" or "open", records whether the scanner panel is
 * expanded and is flipped as ResizeAnimation starts. Scans return through onActivityResult into
 * search_scannerResult.
 */
package mx.sellevel.officedepot.mx.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.CarritoActivity;
import mx.sellevel.officedepot.mx.CatalogoDeptoActivity;
import mx.sellevel.officedepot.mx.CatalogoProductoActivity;
import mx.sellevel.officedepot.mx.CatalogoSearchActivity;
import mx.sellevel.officedepot.mx.CheckoutActivity;
import mx.sellevel.officedepot.mx.ContactoActivity;
import mx.sellevel.officedepot.mx.HomeActivity;
import mx.sellevel.officedepot.mx.MiCuentaActivity;
import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.TiendasMenuActivity;
import mx.sellevel.officedepot.mx.device.DeviceInfo;
import mx.sellevel.officedepot.mx.fragments.BarraCheckoutFragment;
import mx.sellevel.officedepot.mx.fragments.BarraFragment;
import mx.sellevel.officedepot.mx.fragments.listeners.BarraFragmentListener;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.listAdapters.ListItemMenuListAdapter;
import mx.sellevel.officedepot.mx.objetos.MenuItem;
import mx.sellevel.officedepot.mx.objetos.OnActivityResultCodes;
import mx.sellevel.officedepot.mx.odar.ARSplashScreenActivity;
import mx.sellevel.officedepot.mx.popups.PopupLoginActivity;
import mx.sellevel.officedepot.mx.popups.PopupRegistroActivity;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.values.MenuValues;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

/**
 * ShowToast lint is suppressed because toasts here are handed to ToastExpander.showFor instead of
 * calling show() directly.
 */
@SuppressLint("ShowToast")
public class MenuActivity extends Activity implements BarraFragmentListener{
	
	public final String TAG_MENU = "MenuActivity";
	
	/**
	 * At most one of the two bar fragments is created by a given setup call, so the other stays
	 * null for the activity's lifetime.
	 */
	private BarraFragment barra_fragment;
	private BarraCheckoutFragment barra_checkout_fragment;
	private FrameLayout frame_fragment_barra;
	protected LinearLayout linearLayout_contenido;
	
	private DrawerLayout drawer_layout;
	private LinearLayout linearLayout_drawer_content;
	private ListView listView;
	
	/**
	 * These flags are set only by set_barra and set_barra_checkout; until then every
	 * barra_listener query returns false.
	 */
	private boolean back_enable = false;
	private boolean select_catalogo = false;
	private boolean select_checkout = false;
	private boolean select_contacto = false;
	
	private boolean checkout_state_one = false;
	private boolean checkout_state_two = false;
	private boolean checkout_state_three = false;

	/**
	 * Stores whichever bar fragments exist under the keys that set_barra and set_barra_checkout
	 * read back. Any exception from putFragment is swallowed, so a fragment that cannot be stored
	 * is simply not restored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		if(barra_fragment!=null){
			try{
				getSupportFragmentManager().putFragment(outState, "barra_fragment", barra_fragment);
			}catch(Exception e){}
		}
		
		if(barra_checkout_fragment!=null){
			try{
				getSupportFragmentManager().putFragment(outState, "barra_checkout_fragment", barra_checkout_fragment);
			}catch(Exception e){}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden when the window gains focus; the content view is left for
		// subclasses to set.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// Display size changes with the new configuration, so the content height is recomputed.
		set_contenido_height();
	}
	
	/**
	 * Must run after the subclass's layout is set, since the bar frame and content area are looked
	 * up by id. With saved state the fragment restored by the manager is reused, so replace does
	 * not stack a second bar instance.
	 */
	protected void set_barra(boolean back_en, boolean select_ca, boolean select_ch, boolean select_co, Bundle savedInstanceState){
		
		back_enable = back_en;
		select_catalogo = select_ca;
		select_checkout = select_ch;
		select_contacto = select_co;
		
		frame_fragment_barra = (FrameLayout)findViewById(R.id.frame_fragment_barra);
		// "close" is the starting state checked by barra_listener_show_scanners and
		// barra_listener_hide_scanners.
		frame_fragment_barra.setTag("close");
		
		linearLayout_contenido = (LinearLayout)findViewById(R.id.linearLayout_contenido);
		set_contenido_height();
		
		if(savedInstanceState!=null){
			if(getSupportFragmentManager().getFragment(savedInstanceState, "barra_fragment")!=null)
				barra_fragment = (BarraFragment)getSupportFragmentManager().getFragment(savedInstanceState, "barra_fragment");
		}else barra_fragment = new BarraFragment();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_fragment_barra, barra_fragment);
		ft.commit();
	}
	
	/**
	 * Same setup as set_barra but with the checkout bar, and select_checkout is forced true
	 * regardless of arguments.
	 */
	protected void set_barra_checkout(boolean back_en, boolean c_state_o, boolean c_state_t, boolean c_state_th, Bundle savedInstanceState){
		
		back_enable = back_en;
		checkout_state_one = c_state_o;
		checkout_state_two = c_state_t;
		checkout_state_three = c_state_th;
		
		select_checkout = true;
		
		frame_fragment_barra = (FrameLayout)findViewById(R.id.frame_fragment_barra);
		frame_fragment_barra.setTag("close");
		
		linearLayout_contenido = (LinearLayout)findViewById(R.id.linearLayout_contenido);
		set_contenido_height();
		
		if(savedInstanceState!=null){
			if(getSupportFragmentManager().getFragment(savedInstanceState, "barra_checkout_fragment")!=null)
				barra_checkout_fragment = (BarraCheckoutFragment)getSupportFragmentManager().getFragment(savedInstanceState, "barra_checkout_fragment");
		}else barra_checkout_fragment = new BarraCheckoutFragment();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_fragment_barra, barra_checkout_fragment);
		ft.commit();
	}
	
	/**
	 * Sizes the content area to fill the screen below the collapsed bar: display height minus
	 * status bar minus barra_close_h. For example 1280 - 50 - 100 gives 1180 px. It does nothing
	 * before set_barra or set_barra_checkout has found the content view.
	 */
	public void set_contenido_height(){
		
		if(linearLayout_contenido!=null){
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = DeviceInfo.getDisplaySize(display);
			int height = size.y;
			int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
			height = height - statusBarHeight;
			
			int linearLayout_contenido_h = height - (int)getResources().getDimension(R.dimen.barra_close_h);
			// The cast requires the content area's parent to be a LinearLayout.
			android.widget.LinearLayout.LayoutParams params_contenido = (android.widget.LinearLayout.LayoutParams)linearLayout_contenido.getLayoutParams();
			params_contenido.height = linearLayout_contenido_h;
			linearLayout_contenido.setLayoutParams(params_contenido);
		}
	}
	
	/**
	 * The barra_listener query methods hand the stored flags to the bar fragment, and the goTo
	 * callbacks delegate to the navigation methods below.
	 */
	@Override
	public boolean barra_listener_is_back_enable() {
		return back_enable;
	}

	@Override
	public void barra_listener_goTo_back() {
		// Back from the bar just finishes this activity, returning to whatever started it.
		finish();
	}
	
	@Override
	public boolean barra_listener_select_catalogo() {
		return select_catalogo;
	}

	@Override
	public boolean barra_listener_select_checkout() {
		return select_checkout;
	}

	@Override
	public boolean barra_listener_select_contacto() {
		return select_contacto;
	}

	@Override
	public void barra_listener_goTo_catalogo() {
		goTo_catalogo();
	}

	@Override
	public void barra_listener_goTo_checkout() {
		goTo_checkout();
	}

	@Override
	public void barra_listener_goTo_contacto() {
		goTo_contacto();
	}

	@Override
	public void barra_listener_goTo_menu() {
		open_menu();
	}
	
	/**
	 * Expands only from "close", and the tag flips before the animation starts, so a second call
	 * during the 300 ms animation is ignored. Height animates from its current layout value to
	 * barra_open_h while width stays the same.
	 */
	@Override
	public void barra_listener_show_scanners() {
		if(frame_fragment_barra.getTag().toString().contentEquals("close")){
			frame_fragment_barra.setTag("open");
			ResizeAnimation animation = new ResizeAnimation(frame_fragment_barra, 
					frame_fragment_barra.getLayoutParams().width, 
					frame_fragment_barra.getLayoutParams().height, 
					frame_fragment_barra.getLayoutParams().width, 
					getResources().getDimension(R.dimen.barra_open_h));
	        frame_fragment_barra.startAnimation(animation);
		}
	}
	
	/**
	 * Mirror of show_scanners: it acts only from "open" and shrinks the frame back to
	 * barra_close_h.
	 */
	@Override
	public void barra_listener_hide_scanners() {
		if(frame_fragment_barra.getTag().toString().contentEquals("open")){
			frame_fragment_barra.setTag("close");
			ResizeAnimation animation = new ResizeAnimation(frame_fragment_barra, 
					frame_fragment_barra.getLayoutParams().width, 
					frame_fragment_barra.getLayoutParams().height, 
					frame_fragment_barra.getLayoutParams().width, 
					getResources().getDimension(R.dimen.barra_close_h));
	        frame_fragment_barra.startAnimation(animation);
		}
	}
	
	@Override
	public void barra_listener_goTo_scanner() {
		
		// Request code 0 is not checked later; onActivityResult dispatches on the result code that
		// the capture screen returns.
		Intent intent = new Intent(this, CaptureActivity.class);
	    startActivityForResult(intent, 0);		
	}
	
	@Override
	public void barra_listener_goTo_ar() {
		
		Intent intent = new Intent(getApplicationContext(), ARSplashScreenActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void barra_listener_goTo_cart() {
		
		goTo_cart();
	}
	
	public void goTo_cart() {
		
		Intent intent = new Intent(getApplicationContext(), CarritoActivity.class);
		startActivity(intent);
	}

	@Override
	public void barra_listener_goTo_search_keyWord(String keyWord) {
		
		Intent intent = new Intent(this, CatalogoSearchActivity.class);
		// The keyword is sent twice, as the search criterion and as its description.
		intent.putExtra("searchCriteria", keyWord);
		intent.putExtra("searchCriteria_description", keyWord);
		startActivity(intent);
	}
	
	@Override
	public boolean barra_listener_is_checkout_state_one() {
		
		return checkout_state_one;
	}

	@Override
	public boolean barra_listener_is_checkout_state_two() {
		
		return checkout_state_two;
	}

	@Override
	public boolean barra_listener_is_checkout_state_three() {
		
		return checkout_state_three;
	}
	
	/**
	 * Builds the drawer list from the session. List positions must line up with the MenuValues ids
	 * that itemMenuSelected compares against, so changing the order here means changing those ids
	 * too.
	 */
	protected void set_menu() {
		
		drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
		linearLayout_drawer_content = (LinearLayout)findViewById(R.id.linearLayout_drawer_content);
	    
		//Creo la lista de elementos
		ArrayList<MenuItem> lista_menu = new ArrayList<MenuItem>(); 
		
		ODSession odSession = new ODSession(this);
		// Without a client id the list offers registro and login entries. With one it offers mi
		// cuenta, checkout and logout instead, giving 6 versus 7 items.
		if(odSession.getIdClient()==null){
			
			lista_menu.add(new MenuItem(getString(R.string.menu_home), getString(R.string.menu_home_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_tiendas), getString(R.string.menu_tiendas_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_registro), getString(R.string.menu_registro_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_login), getString(R.string.menu_login_icon)));
			lista_menu.add(new MenuItem(getString(R.string.menu_catalogo), getString(R.string.menu_catalogo_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_servicio_clientes), getString(R.string.menu_servicio_clientes_icon)));
			
		}else{
			
			lista_menu.add(new MenuItem(getString(R.string.menu_home), getString(R.string.menu_home_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_tiendas), getString(R.string.menu_tiendas_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_catalogo), getString(R.string.menu_catalogo_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_mi_cuenta), getString(R.string.menu_mi_cuenta_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_checkout), getString(R.string.menu_checkout_icon))); 
			lista_menu.add(new MenuItem(getString(R.string.menu_servicio_clientes), getString(R.string.menu_servicio_clientes_icon)));
			lista_menu.add(new MenuItem(getString(R.string.menu_logout), getString(R.string.menu_logout_icon))); 
		}
	    
	    // Se agrega el ListView al navigation drawer
	    listView = (ListView)findViewById(R.id.listView_menu);
	    listView.setAdapter(new ListItemMenuListAdapter(this, lista_menu));
	 
	    // Listener para cuando se dé click en un item de la lista
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 
	        @Override
	        public void onItemClick(AdapterView<?> parent,
	                View view, int position, long id) {
	        	// Navigation is started first, then the drawer is closed.
	        	itemMenuSelected(position);
	            close_menu();
	        }
	    });
	}
	
	/**
	 * Used by the hardware menu key to open or close the drawer.
	 */
	protected void toggle_menu(){
		if(drawer_layout.isDrawerOpen(linearLayout_drawer_content)) close_menu();
		else open_menu();
	}
	
	private void open_menu(){
		drawer_layout.openDrawer(linearLayout_drawer_content);
	}
	
	private void close_menu(){
		drawer_layout.closeDrawer(linearLayout_drawer_content);
	}
	
	/**
	 * Reads the session again and takes the same branch as set_menu, matching the clicked position
	 * against MenuValues ids. A position that matches no id does nothing.
	 */
	private void itemMenuSelected(int idItemSelected) {
		
		ODSession odSession = new ODSession(this);
		if(odSession.getIdClient()==null){
			if(idItemSelected==MenuValues.getIdHome()){
				goTo_home();
			}else if(idItemSelected==MenuValues.getIdTiendas()){
				goTo_stores();
			}else if(idItemSelected==MenuValues.getIdCatalogo(getApplicationContext())){
				goTo_catalogo();
			}else if(idItemSelected==MenuValues.getIdRegistro()){
				goTo_registro();
			}else if(idItemSelected==MenuValues.getIdLogin()){
				goTo_login();
			}else if(idItemSelected==MenuValues.getIdContacto()){
				goTo_contacto();
			}
		}else{
			if(idItemSelected==MenuValues.getIdHome()){
				goTo_home();
			}else if(idItemSelected==MenuValues.getIdTiendas()){
				goTo_stores();
			}else if(idItemSelected==MenuValues.getIdCatalogo(getApplicationContext())){
				goTo_catalogo();
			}else if(idItemSelected==MenuValues.getMiCuenta()){
				goTo_miCuenta();
			}else if(idItemSelected==MenuValues.getIdCheckout()){
				goTo_checkout();
			}else if(idItemSelected==MenuValues.getIdLogout()){
				goTo_logout();
			}else if(idItemSelected==MenuValues.getIdContacto()){
				goTo_contacto();
			}
		}
	}
	
	public void goTo_home(){
		
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes any activities above an existing HomeActivity in the task instead of
		// stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivity(intent);
	}
	
	public void goTo_stores(){
		
		Intent intent = new Intent(getApplicationContext(), TiendasMenuActivity.class);
		startActivity(intent);
	}
	
	public void goTo_catalogo() {
		
		Intent intent = new Intent(getApplicationContext(), CatalogoDeptoActivity.class);
		startActivity(intent);
	}
	
	public void goTo_registro(){
		
		Intent intent = new Intent(getApplicationContext(), PopupRegistroActivity.class);
		startActivity(intent);
	}
	
	public void goTo_login(){
		
		Intent intent = new Intent(getApplicationContext(), PopupLoginActivity.class);
		startActivity(intent);
	}
	
	public void goTo_contacto(){
		
		Intent intent = new Intent(getApplicationContext(), ContactoActivity.class);
		startActivity(intent);
	}
	
	public void goTo_miCuenta(){
		
		Intent intent = new Intent(getApplicationContext(), MiCuentaActivity.class);
		startActivity(intent);
	}
	
	public void goTo_checkout(){
		
		ODSession odSession = new ODSession(getApplicationContext());
		
		// With an empty cart a 1500 ms toast is shown and no checkout screen opens.
		if(odSession.getItemsInCart()==0){
			ToastExpander.showFor(Toast.makeText(this, getString(R.string.msg_carrito_vacio), Toast.LENGTH_SHORT), 1500L);
		}else{
			Intent intent = new Intent(getApplicationContext(), CheckoutActivity.class);
			startActivity(intent);
		}
	}
	
	public void goTo_logout(){
		
		ODSession odSession = new ODSession(getApplicationContext());
		// The session is reset before going home, so screens started afterwards see no client id.
		odSession.resetSession();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivity(intent);
		// The toast is made after startActivity and still appears while the home screen opens.
		ToastExpander.showFor(Toast.makeText(this, getString(R.string.msg_sesion_cerrada), Toast.LENGTH_SHORT), 1500L);
	}
	
	public void refresh_cart_counter(){
		
		// Only the standard bar is refreshed; an activity using the checkout bar gets no update
		// from this call.
		if(barra_fragment!=null) barra_fragment.refresh_cart_counter();
	}
	
	/**
	 * Codes longer than 17 characters are rejected with a 2000 ms toast. Up to 5 characters are
	 * sent as sku and 6 to 17 as iupc, with the other extra left empty. For example "12345" goes
	 * as sku and a 13-digit code as iupc.
	 */
	protected void search_scannerResult(String result) {
		
		if(result.length()>17)
			ToastExpander.showFor(Toast.makeText(this, result+getString(R.string.error_codigo_invalido), Toast.LENGTH_SHORT), 2000L);
		else{
			Intent intent = new Intent(this, CatalogoProductoActivity.class);
			// Codigos cortos se tratan como SKU, los demas como UPC
			if(result.length()<=5){
				intent.putExtra("sku", result);
				intent.putExtra("iupc", "");
			}
			else{
				intent.putExtra("sku", "");
				intent.putExtra("iupc", result);
			}
			intent.putExtra("title", result);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled;
		
		// The menu key is consumed here to toggle the drawer; every other key goes to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			
			toggle_menu();
	        handled = true;
	        
		}else { 
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Dispatch uses custom result codes rather than RESULT_OK; for SCAN_RESULT the returned
		// Intent must carry the SCAN_RESULT extra.
		if (resultCode == OnActivityResultCodes.SCAN_RESULT) {
	       String result = data.getStringExtra("SCAN_RESULT");
	       search_scannerResult(result);
	    }else if(resultCode == OnActivityResultCodes.SCAN_CLOSED){
	       	// El escaner se cerro sin resultado; no se hace nada
		}else super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Animates a view's layout size by linear interpolation, from + (to - from) * t. For example
	 * from 100 to 300 at t = 0.5 gives 200. It casts the view's params to
	 * LinearLayout.LayoutParams, so the view must sit in a LinearLayout.
	 */
	public class ResizeAnimation extends Animation {
		
	     private float mToHeight;
	     private float mToWidth;
	     private float mFromHeight;
	     private float mFromWidth;
		 private View mView;

	     public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
	         mToHeight = toHeight;
	         mToWidth = toWidth;
	         mFromHeight = fromHeight;
	         mFromWidth = fromWidth;
	         mView = v;
	         // 300 ms for each expand or collapse.
	         setDuration(300);
	     }

	     @Override
	     protected void applyTransformation(float interpolatedTime, Transformation t) {
	    	 
	         float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
	         float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
	         android.widget.LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) mView.getLayoutParams();
	         p.height = (int) height;
	         p.width = (int) width;
	         // The params are changed in place, so a layout pass must be requested for the new
	         // size to show on each frame.
	         mView.requestLayout();
	     }
	}
}
