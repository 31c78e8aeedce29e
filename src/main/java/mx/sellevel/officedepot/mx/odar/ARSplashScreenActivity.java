/*
 * Splash screen that checks external storage and the network, then makes sure a .dat and an .xml
 * file exist under the app's AR folder before opening VideoPlayback. onCreate builds the paths and
 * starts SearchUpdateTask when both files are present, or DownloadDatFileTask when either is
 * missing. SearchUpdateTask compares the MD5 hashes kept in ODSession with the server's list, then
 * either opens playback or starts a download. DownloadDatFileTask chains into DownloadXmlFileTask,
 * which opens playback. Each download stores its file's MD5 in ODSession for the next launch to
 * compare, and every failure shows a dialog that closes the activity.
 */
package mx.sellevel.officedepot.mx.odar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.network.NetworkState;
import mx.sellevel.officedepot.mx.server.DBServer;
import mx.sellevel.officedepot.mx.server.Urls;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.apache.http.util.ByteArrayBuffer;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class ARSplashScreenActivity extends Activity {

	public final String TAG = "ARSplashScreenActivity";
	/**
	 * Both flags are set only by getExternalStorageState, so onCreate must call it before reading
	 * them; SearchUpdateTask reads the writable flag again later.
	 */
	boolean isExternalStorageAvailable = false;
	boolean isExternalStorageWriteable = false;
	private ProgressBar progressBar_splash;
	private TextView txt_msg;
	
	/**
	 * The path fields are filled in onCreate only after the storage and network checks pass; file
	 * paths are built as completePath plus a file name, which works because myDir ends in a slash.
	 */
	private String datFileName;
	private String xmlFileName;
	private String myDir;
	private String completePath;
	private String storagePath;
	private SearchUpdateTask searchUpdateTask;
	private DownloadDatFileTask downloadDatFileTask;
	private DownloadXmlFileTask downloadXmlFileTask;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_splash);
        
        this.progressBar_splash = (ProgressBar) this.findViewById(R.id.progressBar_splash);
        this.txt_msg = (TextView) this.findViewById(R.id.txt_msg);
        
		this.progressBar_splash.setVisibility(View.GONE);
		this.txt_msg.setVisibility(View.GONE);
       
		// ¿Está disponible el almacenamiento externo?
		this.getExternalStorageState();
		
        if (this.isExternalStorageAvailable) {
        	// Without a network there can be no update check or download, so the dialog is shown
        	// and onCreate returns before any path is built.
        	if (!NetworkState.verificar_conexion(this)) {
        		this.showDialogMsg(this.getString(R.string.ar_error_sin_conexion));
        		return;
        	}
        	
        	this.datFileName = this.getString(R.string.ar_file_name) + ".dat";
    		this.xmlFileName = this.getString(R.string.ar_file_name) + ".xml";
    		this.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    		this.myDir = "/" + this.getString(R.string.app_name) + "/AR/";
    		// For example, a storage root of /sdcard and an app_name of X give /sdcard/X/AR/.
    		this.completePath = this.storagePath + this.myDir;
        	
    		// Verificar si archivos existen
    		if (this.fileDatExists() && this.fileXmlExists()) {
    			// verificar si archivo .dat necesita ser actualizado
    			this.progressBar_splash.setVisibility(View.VISIBLE);
				this.txt_msg.setVisibility(View.VISIBLE);
				this.txt_msg.setText(this.getString(R.string.ar_msg_buscando_actualizacion));
    			// Read-only storage is enough on this branch, since writing is needed only if
    			// SearchUpdateTask finds an update.
    			this.searchUpdateTask = new SearchUpdateTask();
				this.searchUpdateTask.execute();
    		} else {
    			if (this.isExternalStorageWriteable) {
    				this.progressBar_splash.setVisibility(View.VISIBLE);
    				this.txt_msg.setVisibility(View.VISIBLE);
    				this.txt_msg.setText(this.getString(R.string.ar_msg_descargando_actualizacion));
    				this.downloadDatFileTask = new DownloadDatFileTask();
    				this.downloadDatFileTask.execute();	
    			} else {
            		this.showDialogMsg(this.getString(R.string.ar_error_ext_storage_read_only));  
            	}
    		}    		
        } else {
        	this.showDialogMsg(this.getString(R.string.ar_error_ext_storage_unavailable));
        }
	}
	
	/**
	 * Reads the whole .dat into memory, writes it under completePath (creating the folders if
	 * needed), then hashes the written file and stores the MD5. Any exception, including one while
	 * storing the hash, yields false. Only on success does onPostExecute start the .xml download.
	 */
	private class DownloadDatFileTask extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				URL url = new URL(Urls.URL_DAT_FILE);
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				
				// 50 is only the starting capacity; the buffer grows as bytes are appended one at
				// a time.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// The stream is closed once read, or when reading fails.
				try {
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}
				
				File directory = new File(completePath);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				
				File file = new File(directory, datFileName);
				FileOutputStream fos = new FileOutputStream(file);
				// Closed even when the write fails, e.g. on a full storage.
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}	
				
				
				// The hash is taken from the file on disk rather than the memory buffer.
				InputStream fis_md5 = new FileInputStream(completePath + datFileName);
				String md5_dat = md5(fis_md5);
				ODSession odSession = new ODSession(ARSplashScreenActivity.this);
        		odSession.storeDatFileMD5(md5_dat);
        		fis_md5.close();
				
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}
		
		@Override
    	protected void onPostExecute (Boolean result) {
			if (result) {
    			downloadXmlFileTask = new DownloadXmlFileTask();
				downloadXmlFileTask.execute();
			} else {
				ARSplashScreenActivity.this.showDialogMsg(ARSplashScreenActivity.this.getString(R.string.ar_error_descarga));
			}
		}
		
	}

	/**
	 * Same steps as DownloadDatFileTask for the .xml file, except that it creates no folders, so
	 * the directory must already exist, as it does after a .dat download; success opens playback.
	 */
	private class DownloadXmlFileTask extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				URL url = new URL(Urls.URL_XML_FILE);
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// The stream is closed once read, or when reading fails.
				try {
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}
				
				File directory = new File(completePath);
				File file = new File(directory, xmlFileName);
				FileOutputStream fos = new FileOutputStream(file);
				// Closed even when the write fails, e.g. on a full storage.
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}
				
				InputStream fis_md5 = new FileInputStream(completePath + xmlFileName);
				String md5_xml = md5(fis_md5);
				ODSession odSession = new ODSession(ARSplashScreenActivity.this);
        		odSession.storeXmlFileMD5(md5_xml);
        		fis_md5.close();
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}
		
		@Override
    	protected void onPostExecute (Boolean result) {
			if (result) {
    			ARSplashScreenActivity.this.goTo_ar();
			} else {
				ARSplashScreenActivity.this.showDialogMsg(ARSplashScreenActivity.this.getString(R.string.ar_error_descarga));
			}
		}
		
	}
	
	/**
	 * Fetches the server's MD5 list in the background; onPostExecute decides on the UI thread
	 * whether to download again.
	 */
	private class SearchUpdateTask extends AsyncTask<Void, Integer, String> {

    	protected String doInBackground(Void... params) {  
    		DBServer db_server = new DBServer();
    		String str_response = db_server.get_md5_files();
    		return str_response; 
    	}

    	protected void onPostExecute (String result) {
    		boolean actualizacionDisponible = false;
    		ODSession odSession = new ODSession(ARSplashScreenActivity.this);
    		String md5_dat = odSession.getDatFileMD5();
    		String md5_xml = odSession.getXmlFileMD5();    		
    		
    		// A response of 64 characters or fewer flags no update, so playback opens with the
    		// files already present. Otherwise a stored hash shorter than 32 characters, such as
    		// the empty string md5 returns on failure, or one not found anywhere in the response,
    		// marks an update.
    		if (result.length() > 64) {
    			if (md5_dat.length() < 32 || !result.contains(md5_dat)) {
    				actualizacionDisponible = true;
    			}
    			
    			if (md5_xml.length() < 32 || !result.contains(md5_xml)) {
    				actualizacionDisponible = true;
    			}
    		}
    		
    		if (actualizacionDisponible) {
    			// An update can't be written to read-only storage, so the dialog closes the
    			// activity instead of falling back to the existing files.
    			if (ARSplashScreenActivity.this.isExternalStorageWriteable) {
    				ARSplashScreenActivity.this.txt_msg.setText(ARSplashScreenActivity.this.getString(R.string.ar_msg_descargando_actualizacion));
    				ARSplashScreenActivity.this.downloadDatFileTask = new DownloadDatFileTask();
    				ARSplashScreenActivity.this.downloadDatFileTask.execute();
    			} else {
    				ARSplashScreenActivity.this.showDialogMsg(ARSplashScreenActivity.this.getString(R.string.ar_error_update_ext_storage_read_only));  
            	}
    		} else {
    			ARSplashScreenActivity.this.goTo_ar();
    		}
    	}

	}
	
	/**
	 * Returns nothing; the result goes into the two flag fields.
	 */
	private void getExternalStorageState() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    this.isExternalStorageAvailable = true;
		    this.isExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    this.isExternalStorageAvailable = true;
		    this.isExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    this.isExternalStorageAvailable = false;
		    this.isExternalStorageWriteable = false;
		}
	}
	
	/**
	 * Valid only after onCreate has set completePath and datFileName.
	 */
	private boolean fileDatExists() {
		File file = new File(this.completePath + this.datFileName);
		return file.exists();
	}
	
	private boolean fileXmlExists() {
		File file = new File(this.completePath + this.xmlFileName);
		return file.exists();
	}
	
	/**
	 * Finishing the splash before starting VideoPlayback keeps Back from returning here.
	 */
	private void goTo_ar() {
		this.finish();
        Intent i = new Intent(this.getApplicationContext(), VideoPlayback.class);
        this.startActivity(i);
	}
	
	/**
	 * The only button finishes the activity, so every error path ends the splash screen.
	 */
	private void showDialogMsg(String msg) {
		AlertDialog dialogError = new AlertDialog.Builder(this).create();
		dialogError.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.ar_txt_cerrar), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   finish();
		   }
		});
		dialogError.setMessage(msg);
		dialogError.show(); 
	}
	
	/**
	 * Reads the stream to its end in 4096-byte chunks and returns the MD5 as lowercase hex, 32
	 * characters for the 16-byte digest. It leaves the stream open. On any exception it prints the
	 * trace and returns an empty string.
	 */
	public static String md5(InputStream is) {
        String s = "";
        char hexDigits[] = "0123456789abcdef".toCharArray();

        try {
            byte[] buffer = new byte[4096];
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");

            int c =0;
            while((c = is.read(buffer))!=-1) {
                messagedigest.update(buffer,0,c);
            }

            byte[] md = messagedigest.digest();

            StringBuilder sb = new StringBuilder(32);
            for (byte b : md) {
                // Each byte gives two hex digits, high nibble first; masking with 0x0f drops the
                // sign bits, so byte -1 gives "ff".
                sb.append(hexDigits[(b >> 4) & 0x0f]).append(hexDigits[b & 0x0f]);
            }
            s = sb.toString();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return s;
    }
}
