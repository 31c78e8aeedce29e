/*
 * Asks the connectivity service whether the active network is connected. The fragment overload
 * first checks that the fragment still has its activity, then delegates to the context version.
 */
package mx.sellevel.officedepot.mx.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * Tells whether the device has a connected network before a request is made.
 */
public class NetworkState {

	public static boolean verificar_conexion(Context context){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may give null, which is treated as offline.
		if(connectivity==null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null info. A network that exists but is still connecting also
		// counts as offline.
		return info!=null && info.isConnected();
	}
	
	/**
	 * A fragment that is not attached to an activity has no context, so it counts as offline.
	 */
	public static boolean verificar_conexion(Fragment fragment){
		if(fragment.getActivity()==null)
			return false;
		return verificar_conexion(fragment.getActivity());
	}
}
