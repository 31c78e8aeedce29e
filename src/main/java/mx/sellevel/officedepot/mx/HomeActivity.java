/*
 * Builds the home screen, which splits the usable screen height 61.8% / 38.2% between an image
 * carousel and three department buttons. Each button opens CatalogoSubDeptoActivity filtered by
 * one department. On create it also shows the signed-in user's name and checks whether the device
 * must register for push messages. It then refreshes the stored device token on the server in an
 * AsyncTask and starts the app-version check. Analytics tracking follows onStart and onStop.
 */
package mx.sellevel.officedepot.mx;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import mx.sellevel.officedepot.mx.device.DeviceInfo;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.server.DBServer;
import mx.sellevel.officedepot.mx.session.ODSession;
import mx.sellevel.officedepot.mx.version.WVersionManager;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class HomeActivity extends MenuActivity {
	public final String TAG = "HomeActivity";

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onCreate(Bundle savedState) {
    	super.onCreate(savedState);
    	setContentView(R.layout.home);
    	
    	//configuramos la barra de la aplicacion
    	boolean activar_menu = false;
    	boolean activar_brujula = false;
    	boolean activar_contactanos = false;
    	boolean activar_filtros = false;
    	// All four bar options are turned off on the home screen, and the saved state is passed
    	// through to set_barra.
    	set_barra(activar_menu, activar_brujula, activar_contactanos, activar_filtros, savedState);
    	
    	//configuramos el menu
    	set_menu();
    	
    	//configuramos el layout con medidas relativas al alto de la pantalla (sin la barra de estado),
    	//repartido en proporcion 61.8% / 38.2%
    	Display display = this.getWindowManager().getDefaultDisplay();
    	Point point = DeviceInfo.getDisplaySize(display);  
    	int height_pantalla_completa;
    	
    	// The full-screen measure is point.y when DeviceInfo reports portrait and point.x
    	// otherwise, and the status bar height is subtracted from it next.
    	if ( DeviceInfo.is_portrait(this) ) {
    		height_pantalla_completa = point.y;
    	} else {
    		height_pantalla_completa = point.x;
    	}

        height_pantalla_completa -= DeviceInfo.getStatusBarHeight(this);
        
    	// The multiplication runs before the integer division so the fraction is not truncated to
    	// zero. For example, a 1280 px display with a 50 px status bar gives 1230, then
    	// 1230*618/1000 = 760 and 1230*382/1000 = 469, so truncation can leave the two parts one
    	// pixel short of the total.
    	int part1_h = height_pantalla_completa * 618/1000;
    	int part2_h = height_pantalla_completa * 382/1000;
    	
    	// The carousel gets the upper share minus two dimension resources, so carousel height plus
    	// barra_close_h plus home_txt_session_h equals part1_h.
    	int part1_carrusel_h = part1_h - (int)getResources().getDimension(R.dimen.barra_close_h);
    	part1_carrusel_h -= (int) getResources().getDimension(R.dimen.home_txt_session_h);
    	
    	//redimensionamos el alto del <FrameLayout> para la imagen del carrusel
    	FrameLayout frameLayout_carrusel = (FrameLayout) findViewById(R.id.frameLayout_carrusel);
    	ViewGroup.LayoutParams lp_view = frameLayout_carrusel.getLayoutParams();
    	lp_view.height = part1_carrusel_h;
    	frameLayout_carrusel.setLayoutParams(lp_view);
    	
    	//redimensionamos el alto del <LinearLayout> para los botones de los departamentos
    	LinearLayout linearLayout_departamentos = (LinearLayout) findViewById(R.id.linearLayout_departamentos);
    	ViewGroup.LayoutParams lp_view2 = linearLayout_departamentos.getLayoutParams();
    	lp_view2.height = part2_h;
    	linearLayout_departamentos.setLayoutParams(lp_view2);
    	
    	//definimos los botones
    	Button button_tecnologia = (Button) findViewById(R.id.button_tecnologia);
    	button_tecnologia.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_tecnologia();
    		}
    	});
    	
    	Button button_oficina = (Button) findViewById(R.id.button_oficina);
    	button_oficina.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_oficina();
    		}
    	});
    	
    	
    	Button button_muebles = (Button) findViewById(R.id.button_muebles);
    	button_muebles.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			goTo_muebles();
    		}
    	});
    	
    	// The session line is made visible only when a client id is stored; otherwise it keeps the
    	// visibility set in the layout.
    	ODSession od_session = new ODSession(getApplicationContext());
    	if ( od_session.getIdClient() != null ) {
    		TextView txt_session = (TextView) findViewById(R.id.txt_session);
    		txt_session.setVisibility(View.VISIBLE);
    		txt_session.setText(getString(R.string.txt_sesion) + od_session.getUserName());
    	}
    	
    	//validamos si debemos registrarnos en google para las Push Notifications
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		// An empty registration id means the device is not registered. Registration is also
		// requested again when ODSession reports that the stored token does not belong to this app
		// version. The new id arrives later through GCMIntentService.onRegistered, which stores it
		// and sends it to the server if it changed.
		final String regId = GCMRegistrar.getRegistrationId(this);
		
		if (regId.equals("")) {
			GCMRegistrar.register(this, ODSession.GCM_SENDER_ID);
		} else if ( !new ODSession(this).isDeviceTokenOfThisVersion() ) {
			GCMRegistrar.register(this, ODSession.GCM_SENDER_ID);
		}
		
		// Because GCM registration completes asynchronously, the token that refresh_token sends
		// may still be the one stored before this launch.
		refresh_token();
		call_versionManager();
    }

    private void call_versionManager()
    {
    	// All labels, the icon and the URLs are set on the manager before checkVersion, which is
    	// called last.
    	WVersionManager vmng = new WVersionManager(this);
        vmng.setVersionContentUrl("http://updates.example/versions/android/version.txt");
        vmng.setUpdateNowLabel(getString(R.string.version_actualizar));
        vmng.setRemindMeLaterLabel(getString(R.string.version_mas_tarder));
        vmng.setTitle(getString(R.string.app_name));
        vmng.setIcon(this.getResources().getDrawable(R.drawable.icono) );
        vmng.setUpdateUrl("https://play.google.com/store/apps/details?id=mx.sellevel.officedepot.mx");
        vmng.setReminderTimer(10);
        vmng.checkVersion();
    }
    
	/**
	 * The refresh runs only with a working connection and when the stored token is not the string
	 * "0".
	 */
	private void refresh_token() {
    	//validamos que tengamos conexión
		if ( NetworkState.verificar_conexion(this) ) {
			ODSession odSession = new ODSession(this);
			String token = odSession.getDeviceToken();
			
			if ( !token.equalsIgnoreCase("0") ) {
				new ControlRefreshToken().execute((String) null);
			}
		}
    }
    
    /**
     * Runs the server call off the UI thread. It passes the same stored token as both the new and
     * the old value, and it ignores the result.
     */
    class ControlRefreshToken extends AsyncTask<String, String, String> { 
    	@Override
        protected void onPreExecute() {
     	}
        
	    @Override
	    protected String doInBackground(String... args) {
			ODSession odsession = new ODSession(HomeActivity.this);
			String token = odsession.getDeviceToken();
			
    		DBServer db_server = new DBServer();  
    		db_server.set_new_token_device(odsession.getDeviceType(), token, token);
	    		
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(String file_url) {
	    }
	    
    }
    
    /**
     * Each department button opens the same catalogue screen with a "DE=n" search criterion and a
     * localized description for its title.
     */
    private void goTo_tecnologia() {
    	Intent intent_listado = new Intent(this, CatalogoSubDeptoActivity.class);
    	intent_listado.putExtra("searchCriteria","DE=3");//el 3 corresponde al valor del parametro "DE" (departamento) para tecnologia
    	intent_listado.putExtra("searchCriteria_description", getString(R.string.departamento_tecnologia));
    	startActivity(intent_listado);
    }

    private void goTo_oficina() {
    	Intent intent_listado = new Intent(this, CatalogoSubDeptoActivity.class);
    	intent_listado.putExtra("searchCriteria","DE=2");//el 2 corresponde al valor del parametro "DE" (departamento) para oficina
    	intent_listado.putExtra("searchCriteria_description", getString(R.string.departamento_oficina));
    	startActivity(intent_listado);
    }
    
    private void goTo_muebles() {
    	Intent intent_listado = new Intent(this, CatalogoSubDeptoActivity.class);
    	intent_listado.putExtra("searchCriteria","DE=1");//el 1 corresponde al valor del parametro "DE" (departamento) para muebles
    	intent_listado.putExtra("searchCriteria_description", getString(R.string.departamento_muebles));
    	startActivity(intent_listado);
    }
    
	/**
	 * Overridden with an empty body, so the menu's home action does nothing while this screen is
	 * shown.
	 */
	@Override
    public void goTo_home() {
		
    }
    
	/*
	 * Google Analytics:
	 */
	@Override
	public void onStart() {
		// The tracker start and stop calls are paired with the activity's onStart and onStop.
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
