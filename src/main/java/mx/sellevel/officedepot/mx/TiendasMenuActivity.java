/*
 * A menu screen that opens the store list in one of two ways: all stores, or stores near a fresh
 * GPS fix. For the nearby path, searchNearStores checks that a GPS provider exists and is enabled,
 * then registers this activity for updates and starts LocationRequest. LocationRequest shows a
 * spinner and waits on a worker thread until onLocationChanged writes the coordinate fields. It
 * then dismisses the spinner and launches TiendasActivity with the coordinates. Failures are
 * reported through the shared error_msg field and a toast.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.menu.MenuActivity;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Toast;

@SuppressLint("ShowToast") public class TiendasMenuActivity extends MenuActivity implements LocationListener{
	
	public final String TAG = "TiendasMenuActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tiendas_menu);
	    set_barra(true, false, false, false, savedInstanceState);
	    set_menu();	    
	    
	    Button button_todas = (Button)findViewById(R.id.button_todas);
	    button_todas.setOnClickListener(new View.OnClickListener() 
	    {	
	       @Override
	       public void onClick(View v) 
	       {
	    	   searchAllStores();			
	       }
     	});	    
	    
	    Button button_cercanas = (Button)findViewById(R.id.button_cercanas);
	    button_cercanas.setOnClickListener(new View.OnClickListener() 
	    {	
	       @Override
	       public void onClick(View v) 
	       {
	    	   searchNearStores();			
	       }
     	});
	    
	    // Default message. searchNearStores overwrites it with a GPS message, and show_error reads
	    // whatever was assigned last.
	    error_msg = getString(R.string.error_conexion);
	}
		
	private void searchAllStores()
	{
		// Only the title extra is set. Without coordinate extras this intent differs from the one
		// built in goTo_nearStores.
		Intent i = new Intent(getApplicationContext(), TiendasActivity.class);
    	i.putExtra("title", getString(R.string.txt_titulo_tiendas));
    	startActivity(i);
	}
	
	private void searchNearStores()
	{
		boolean gps_enable = false;
		location_manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		// getProvider returns null when the device has no GPS provider, which leads to the
		// error_sin_gps message rather than the disabled-GPS one.
		if(location_manager.getProvider(LocationManager.GPS_PROVIDER) != null)
		{
			if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				gps_enable = true;
				// Requests updates at most every 1 ms and 1 m. onLocationChanged removes them
				// after the first non-null fix. A fix from an earlier tap is dropped, so the wait
				// is for a new one.
				longitud = "0";
				latitud = "0";
				location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
				
				location_request = new LocationRequest();
				location_request.execute();
			}
			else
			{
				error_msg = getString(R.string.error_gps_desactivado);
			}
		}
		
		else
		{
			error_msg = getString(R.string.error_sin_gps);
		}
		
		// The toast is shown only when the wait was never started. The waiting path reports
		// nothing on its own.
		if(gps_enable == false)
    	{
    		show_error();
    	}
	}
	
	private void goTo_nearStores()
	{
		Intent i = new Intent(getApplicationContext(), TiendasActivity.class);
    	i.putExtra("title", getString(R.string.txt_titulo_tiendas_cercanas));
    	// The coordinates are passed as the strings built in onLocationChanged; for example, a
    	// longitude of -99.13 arrives as "-99.13".
    	i.putExtra("longitud", longitud);
    	i.putExtra("latitud", latitud);
    	startActivity(i);		
	}
	
	private void show_error()
	{
		Toast toast = Toast.makeText(this, error_msg, Toast.LENGTH_SHORT);
		ToastExpander.showFor(toast, 1500);	
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void goTo_stores() 
	{
		
	}
	
	/////////////////////////////
	/////// LOCATION ////////////
	/////////////////////////////
	private ProgressDialog progress_dialog;
	/**
	 * Assigned on each nearby-stores tap. It is read by onCancel, onLocationChanged and onDestroy.
	 * These only run after that assignment, because location_request is set later in the same
	 * branch.
	 */
	private LocationManager location_manager;
	/**
	 * A new task is created per tap, since an AsyncTask runs once. It stays null until the first
	 * successful GPS start, which onDestroy checks.
	 */
	private LocationRequest location_request;
	/**
	 * "0" in both fields means "no fix yet". LocationRequest keeps polling until onLocationChanged
	 * replaces them; volatile, so the polling thread sees the UI thread's write.
	 */
	private volatile String longitud = "0";
	private volatile String latitud = "0";
	
	private String error_msg = "";
	
    private void showDialog() 
    {    	
    	// A new dialog is created each time. dismissDialog only runs from onPostExecute, after
    	// onPreExecute has created it.
    	progress_dialog = new ProgressDialog(this);
    	progress_dialog.setMessage(getString(R.string.msg_procesando));
    	progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	// Being cancelable lets the back key end the wait through the cancel listener below.
    	progress_dialog.setCancelable(true);
    	progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task and the location updates. AsyncTask then
				// skips onPostExecute, so no navigation happens.
				location_request.cancel(true);
				location_manager.removeUpdates(TiendasMenuActivity.this);
			}
		});
    	progress_dialog.show();
    }
          
    private void dismissDialog() 
    {
    	if(progress_dialog.isShowing())
    	{
    		progress_dialog.dismiss();
    	}
    }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * So the dialog is shown before the wait starts and navigation happens only after it ends.
     */
    public class LocationRequest extends AsyncTask<Object, Object, Object> 
    {   
    	@Override
        protected void onPreExecute() 
        {            
    		showDialog();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
        	// Wait until onLocationChanged stores a position (or the dialog is cancelled)
        	while(longitud.contentEquals("0") && latitud.contentEquals("0") && !isCancelled())
        	{        		
        	}
        	
        	// The result is ignored. onPostExecute only needs the coordinate fields.
        	return null;
        }

        @Override
        protected void onPostExecute(Object object) {
        	dismissDialog(); 
        	// The dialog is dismissed before the next screen starts, so it is not left attached to
        	// this activity.
        	goTo_nearStores();
        }
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// A null fix leaves both fields at "0", so the background wait continues.
		if(location != null)
		{    			    		
    		longitud = location.getLongitude()+"";
    		latitud = location.getLatitude()+"";
    		// Removing the listener keeps later fixes from changing the coordinates already handed
    		// to the next screen. A new tap registers it again.
    		location_manager.removeUpdates(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics start here is paired with the stop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	 
	@Override 
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}	
	
	@Override
	public void onDestroy()
	{
		// Leaving the screen before a fix ends the wait and the location updates.
		if(location_request != null)
		{
			location_request.cancel(true);
			location_manager.removeUpdates(this);
		}
		super.onDestroy();
	}
}
