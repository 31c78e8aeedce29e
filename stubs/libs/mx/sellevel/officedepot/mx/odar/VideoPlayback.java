/*
 * Stand-in for the AR camera view. The real screen runs an AR engine on the camera picture and
 * tracks the targets of the database that ARSplashScreenActivity downloads; neither the engine nor
 * a camera exists here. This screen opens that target database (<external storage>/<app_name>/AR/
 * <ar_file_name>.xml with its .dat) and says which one it opened, or that it could not.
 */
package mx.sellevel.officedepot.mx.odar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import mx.sellevel.officedepot.mx.R;

public class VideoPlayback extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/AR/" + getString(R.string.ar_file_name);
		File xml = new File(path + ".xml");
		File dat = new File(path + ".dat");

		TextView txt_msg = new TextView(this);
		if (xml.isFile() && dat.isFile()) {
			txt_msg.setText("Base de objetivos abierta: " + xml.getAbsolutePath());
		} else {
			txt_msg.setText("No se pudo abrir la base de objetivos: " + xml.getAbsolutePath());
		}
		setContentView(txt_msg);
	}
}
