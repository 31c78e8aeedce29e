/*
 * The caller sets labels, title, icon, URLs and reminder minutes through the setters, then calls
 * checkVersion. The setters have to come first, because the background task and the dialog read
 * the fields only when they run. checkVersion compares the stored reminder time with the clock and
 * starts VersionContentTask, whose onPostExecute parses the reply and calls showDialog when the
 * server's code is higher. The only persisted state is the reminder time in a private preferences
 * file, written by "remind me later" and read by the next check.
 */
package mx.sellevel.officedepot.mx.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import mx.sellevel.officedepot.mx.server.DBServer;

import org.json.JSONObject;

/**
 * Asks whether a newer version of the app exists. The version content URL holds one JSON object:
 *
 * {"version_code": 2, "content": "Hay una nueva versión disponible."}
 *
 * When version_code is greater than the app's versionCode and the reminder time has passed, a
 * dialog shows the title, the icon and content, with "update now" (opens the update URL) and
 * "remind me later" (asks again after the reminder minutes).
 */
public class WVersionManager {

	/**
	 * Private preferences file that holds only the reminder time.
	 */
	private static final String PREFS_NAME = "WVersionManager";
	/**
	 * Epoch milliseconds before which checkVersion asks nothing. When absent it reads as 0, so the
	 * first check always runs.
	 */
	private static final String KEY_REMINDER_TIME = "reminder_time";
	
	/**
	 * Used for the preferences, the package info, the dialog and the update intent; the task also
	 * checks that it is not finishing.
	 */
	private Activity activity;
	private String versionContentUrl;
	private String updateNowLabel;
	private String remindMeLaterLabel;
	private String title;
	private Drawable icon;
	private String updateUrl;
	/**
	 * Minutes, not milliseconds; converted only when "remind me later" is pressed.
	 */
	private int reminderTimer;
	
	public WVersionManager(Activity activity_param){
		activity=activity_param;
	}
	
	public void setVersionContentUrl(String url){
		versionContentUrl=url;
	}
	
	public void setUpdateNowLabel(String label){
		updateNowLabel=label;
	}
	
	public void setRemindMeLaterLabel(String label){
		remindMeLaterLabel=label;
	}
	
	public void setTitle(String title_param){
		title=title_param;
	}
	
	public void setIcon(Drawable icon_param){
		icon=icon_param;
	}
	
	public void setUpdateUrl(String url){
		updateUrl=url;
	}
	
	/**
	 * Minutes to wait after "remind me later" before asking again.
	 */
	public void setReminderTimer(int minutes){
		reminderTimer=minutes;
	}
	
	/**
	 * Reads the version content off the UI thread; the dialog, if any, is shown on the UI thread.
	 * Nothing is asked while the reminder time has not passed.
	 */
	public void checkVersion(){
		// Example: a reminder stored at 10:00 with 60 minutes means every check before 11:00
		// returns here without a network call.
		if(System.currentTimeMillis() < getPreferences().getLong(KEY_REMINDER_TIME, 0))
			return;
		new VersionContentTask().execute();
	}
	
	private SharedPreferences getPreferences(){
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	private int getCurrentVersionCode(){
		try {
			// versionCode of the installed package, as the package manager reports it.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Gives 0 on failure, so any positive version_code from the server then counts as
			// newer.
			return 0;
		}
	}
	
	private void showDialog(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setIcon(icon);
		builder.setMessage(content);
		builder.setPositiveButton(updateNowLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Hands updateUrl to whichever app handles ACTION_VIEW. The reminder time is left
				// unchanged, so the next check can ask again.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(remindMeLaterLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 60L and 1000L make the product a long, so a large minute count cannot
				// overflow an int; 1440 minutes adds 86,400,000 ms.
				long reminder_time = System.currentTimeMillis() + reminderTimer * 60L * 1000L;
				// commit writes synchronously, so the time is stored before the dialog closes.
				getPreferences().edit().putLong(KEY_REMINDER_TIME, reminder_time).commit();
				dialog.dismiss();
			}
		});
		// Closing the dialog any other way, such as with back, stores no reminder, so the next
		// check asks again.
		builder.create().show();
	}
	
	/**
	 * Non-static inner class: it reads versionContentUrl and, after the download, the activity and
	 * dialog settings of its outer manager.
	 */
	private class VersionContentTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on a worker thread. Any failure, including a malformed URL or a timeout, gives
		 * null, which onPostExecute ignores.
		 */
		@Override
		protected String doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(versionContentUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				return DBServer.read_text(conn.getInputStream());
			} catch (Exception e) {
				return null;
			} finally {
				if(conn!=null)
					conn.disconnect();
			}
		}

		/**
		 * An unreadable or malformed reply shows nothing.
		 */
		@Override
		protected void onPostExecute(String result) {
			// A dialog cannot be shown on a finishing activity, so the result is dropped in that
			// case.
			if(result==null || activity.isFinishing())
				return;
			try {
				// trim removes surrounding whitespace or newlines. getInt throws when version_code
				// is missing or not a number, and the catch then shows nothing.
				JSONObject json = new JSONObject(result.trim());
				int version_code = json.getInt("version_code");
				// Example: server 2 and installed 1 shows the dialog; server 2 and installed 2
				// shows nothing.
				if(version_code > getCurrentVersionCode())
					showDialog(json.optString("content", ""));
			} catch (Exception e) {
			}
		}
	}
}
