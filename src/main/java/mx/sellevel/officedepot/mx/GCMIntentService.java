package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;

import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.popups.PopupNotificacionActivity;
import mx.sellevel.officedepot.mx.server.DBServer;
import mx.sellevel.officedepot.mx.session.ODSession;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class GCMIntentService extends GCMBaseIntentService {
 
	// Registration token handler: stores each new GCM token and turns each incoming push message
	// into its own notification.
	public static final String TAG = "GCMIntentService";
 
    public GCMIntentService() {
        super(ODSession.GCM_SENDER_ID);	//ID que solicitamos a Google cuando registramos la App
    }
 
    // The new token is saved before the comparison, so the server call gets the previous token to
    // replace. If the token is unchanged (ignoring case) or there is no connection, nothing is
    // sent, and the skipped update is not queued here.
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	//Se recibe el Registration ID de Google.
        //Luego usaremos este ID para enviar Notificaciones Push desde nuestro Server.
    	
    	//guardamos el token en nuestras preferencias y si cambió y la conexion es buena, actualizamos en servidor
    	ODSession odSession = new ODSession(this);
    	// Read before setDeviceToken overwrites it.
    	String old_token_device = odSession.getDeviceToken();
    	
    	odSession.setDeviceToken(registrationId);
    	
    	if ( !registrationId.equalsIgnoreCase(old_token_device) ) {
    		if ( NetworkState.verificar_conexion(context) ) {
	    		DBServer db_server = new DBServer();  
	    		db_server.set_new_token_device(odSession.getDeviceType(), registrationId, old_token_device);
    		}
    	}
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }
 
    @Override
    protected void onMessage(Context context, Intent intent) {
    	//se recibe el mensaje enviado por el servidor
    	String mensaje = intent.getExtras().getString("message");	//Recogemos el mensaje enviado
    	generateNotification(context, mensaje);
    }
    
    @Override
    public void onError(Context context, String errorId) {
    }
    
    //metodos para crear la Notificación
    private static void generateNotification(Context context, String mensaje) {
    	// This millisecond time, cut to int, is both the PendingIntent request code and the
    	// notification id, so each message gets its own notification and keeps its own extras. Two
    	// messages in the same millisecond share an id, and the second replaces the first.
    	long l_when = Calendar.getInstance().getTimeInMillis();
    	int icono = R.drawable.icono;
        
		//Leemos el mensaje de notificacion y el titulo
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
		String titulo = context.getString(R.string.app_name);
		Intent intent_msg = new Intent(context, PopupNotificacionActivity.class);
		intent_msg.putExtra("push_message", mensaje);
		
		PendingIntent intent = PendingIntent.getActivity(context, (int)l_when, intent_msg, 0);
		
		Integer android_version = Build.VERSION.SDK_INT;
		
		// From API 16, BigTextStyle lets long messages expand; the compat branch shows only the
		// collapsed text.
		if ( android_version >= Build.VERSION_CODES.JELLY_BEAN ) {//si es version jellybean (4.1)
			Notification notif = new Notification.Builder(context).setContentTitle(titulo).setContentText(mensaje).setSmallIcon(icono).setStyle(new Notification.BigTextStyle().bigText(mensaje)).setContentIntent(intent).build();
			// Auto-cancel removes the notification once it is tapped.
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.defaults |= Notification.DEFAULT_VIBRATE;
			notificationManager.notify((int)l_when, notif);
		} else {
			Notification notif = new NotificationCompat.Builder(context).setContentTitle(titulo).setContentText(mensaje).setSmallIcon(icono).setContentIntent(intent).build();
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.defaults |= Notification.DEFAULT_VIBRATE;
			notificationManager.notify((int)l_when, notif);
		}
	
    }
    
}
