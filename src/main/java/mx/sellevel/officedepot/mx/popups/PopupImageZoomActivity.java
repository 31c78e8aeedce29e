/*
 * One-view screen that builds an ImageView in code, with no layout file and no title bar. It fills
 * the view with the bitmap carried in the intent's parcelable extra and makes the view its
 * content.
 */
package mx.sellevel.officedepot.mx.popups;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import mx.sellevel.officedepot.mx.objetos.ProductoDetalle;

import org.holoeverywhere.app.Activity;

/**
 * Shows the downloaded image of the "producto" extra (ProductoDetalle) as large as the screen
 * allows. Back closes it.
 */
public class PopupImageZoomActivity extends Activity {
	
	public static final String TAG = "PopupImageZoomActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set, so it comes first, even
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		ImageView imageView_zoom = new ImageView(this);
		// FIT_CENTER scales the bitmap up or down to fit the view and keeps its aspect ratio.
		imageView_zoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView_zoom.setBackgroundColor(Color.WHITE);
		
		// The callers open this screen only once the image was downloaded.
		Bundle parametros = getIntent().getExtras();
		// With no extras, no product or no bitmap, the screen stays plain white.
		if(parametros != null){
			ProductoDetalle producto = parametros.getParcelable("producto");
			if(producto != null && producto.image_downloaded != null)
				imageView_zoom.setImageBitmap(producto.image_downloaded);
		}
		
		setContentView(imageView_zoom);
	}
}
