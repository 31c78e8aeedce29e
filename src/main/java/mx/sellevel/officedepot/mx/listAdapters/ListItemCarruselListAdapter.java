package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.listeners.CarruselListAdapterListener;
import mx.sellevel.officedepot.mx.objetos.Banner;
import mx.sellevel.officedepot.mx.objetos.ItemCarrusel;
import mx.sellevel.officedepot.mx.objetos.Producto;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

/**
 * Items are either Producto or Banner. Anything that is not a Producto is cast to Banner and
 * throws if it is some other type.
 */
public class ListItemCarruselListAdapter extends ArrayAdapter<ItemCarrusel> {

	// ============================================================================================
	// Objeto.
	// ============================================================================================
	public static final String TAG = "ListItemCarruselListAdapter";
	private ListItemCarruselListAdapter context = this;
	private CarruselListAdapterListener listener;	

	// ============================================================================================
	// Constructor.
	// ============================================================================================
	public ListItemCarruselListAdapter(Context activity, List<ItemCarrusel> list, CarruselListAdapterListener listener_p) {
		super(activity, 0, list);
		listener = listener_p;
	}

	// ============================================================================================
	// getView
	// ============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused; a new row is inflated on every call. This keeps the product
		// and banner layouts apart, so no stale image has to be cleared.
		View rowView;

		if( this.getItem(position) instanceof Producto)
		{
			// Mostrar estructura de parametros para un producto.
			Activity activity = (Activity) getContext(); // Obtiene el frame generado en la actividad.
			// The context must be an org.holoeverywhere Activity for the cast above.
			LayoutInflater inflater = activity.getLayoutInflater(); // Genera un nuevo elemnto en el frame de la actividad.
			rowView = inflater.inflate(R.layout.list_item_carrusel, null);
			
			// Obtiene el producto en la posicion actual.
			Producto item = (Producto) getItem(position);

			
			// Establecer parametros de la celda.
			LinearLayout linearLayout_cell = (LinearLayout) rowView.findViewById(R.id.linearLayout_cell);
			// The cell size comes from the listener on every bind, so a size change applies to
			// newly bound cells.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listener.get_w() , listener.get_h());
			linearLayout_cell.setLayoutParams(layoutParams);
			
			
			// Precio del producto.
			TextView txt_item_price = (TextView) rowView.findViewById(R.id.txt_item_price);
			txt_item_price.setText(item.price);
			
			// Promocion del producto.
			TextView txt_item_promo = (TextView) rowView.findViewById(R.id.txt_item_promo);
			TextView txt_item_name = (TextView) rowView.findViewById(R.id.txt_item_name);

			txt_item_promo.setText(item.descripcion_promocion);
			txt_item_name.setText(item.name);
			
			
			// Obtener imagen.
			ImageView imageView_product = (ImageView) rowView.findViewById(R.id.imageView);
			// The image takes 45% of the cell width, using integer division. For example, 333 px
			// gives 333*45/100 = 149 px. The height is the full cell height.
			int img_w = (listener.get_w() * 45 ) / 100;
			
			LinearLayout.LayoutParams layoutParams_img = new LinearLayout.LayoutParams(img_w, listener.get_h());
			imageView_product.setLayoutParams(layoutParams_img);
			
			// The tag must be set before LoadImage is created, because its constructor reads it.
			imageView_product.setTag(""+position);
			
			// A cached bitmap is reused; otherwise a download starts.
			if(item.image_downloaded != null )
				imageView_product.setImageBitmap(item.image_downloaded);
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("img_url", item.image);
				bundle.putInt("position", position);
				
				// Crea la instancia de descarga de imagenes en 2do plano.
				new LoadImage(imageView_product).execute(bundle);
			}
		}
		else
		{
			// Mostrar estructura de parametros para un Banner
			Activity activity = (Activity) getContext(); // Obtiene el frame generado en la actividad.
			LayoutInflater inflater = activity.getLayoutInflater(); // Genera un nuevo elemnto en el frame de la actividad.
			// Banner cells use their own layout, in which the image fills the whole cell.
			rowView = inflater.inflate(R.layout.list_item_carrusel_banner, null);
			
			// Obtiene el banner en la posicion actual.
			Banner item = (Banner) getItem(position);
			
			
			// Obtener imagen.
			ImageView imageView_banner = (ImageView) rowView.findViewById(R.id.imageView_banner);
			// The tag must be set before LoadImage is created, because its constructor reads it.
			imageView_banner.setTag(""+position);
			
			// Unlike the product image, the banner takes the full width and height given by the
			// listener.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listener.get_w() , listener.get_h());
			imageView_banner.setLayoutParams(layoutParams);
			
			if(item.image_downloaded != null )
				imageView_banner.setImageBitmap(item.image_downloaded);
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("img_url", item.image);
				bundle.putInt("position", position);
				
				// Crea la instancia de descarga de imagenes en 2do plano.
				new LoadImage(imageView_banner).execute(bundle);
			}
		}

		return rowView;
	}

	// Descargar una imagenes del servidor
	private Bitmap fetchImage(String img_url) {
		// A null URL or any exception yields null, and nothing is logged.
		Bitmap bitmap = null;
		if (img_url != null) { // Verifica que la URL no sea nula
			try {
				InputStream in = (InputStream) new URL(img_url).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {	}
		}
		return bitmap;

	}

	// Descargar imagenes en un hilo paralelo
	private class LoadImage extends AsyncTask<Bundle, Void, Bundle> {

		private ImageView imageView; // Objeto para contener la imagen.
		private String validation_tag; // Tag para validar si corresponde al ListView.

		public LoadImage(ImageView imageView_p) {
			imageView = imageView_p;
			validation_tag = imageView.getTag().toString();
		}

		@Override
		protected Bundle doInBackground(Bundle... b) {
			// Regreso de thread principal con los datos de la url y posicion
			String img_url = b[0].getString("img_url");
			
			Bitmap bm = fetchImage(img_url);

			// Se montan los datos a enviar al thread Principal
			Bundle bundle = new Bundle();
			// A null bitmap is stored too; onPostExecute checks for it.
			bundle.putParcelable("bm", bm);
			bundle.putInt("position", b[0].getInt("position"));
			bundle.putString("img_url", img_url);
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			// Runs on the UI thread. The tag comparison drops results for cells now bound to
			// another position.
			if (imageView.getTag().toString().equals(validation_tag)) { // Se verifica que la vista siga en la misma posicion
				if (result.getParcelable("bm") != null) { // Si nulo -> nada (Mantiene imagen default)
					imageView.setImageBitmap((Bitmap) result.getParcelable("bm"));
					// The bitmap is cached on the ItemCarrusel, so both Producto and Banner reuse
					// it in getView.
					ItemCarrusel item = context.getItem(result.getInt("position"));
					item.image_downloaded = (Bitmap) result.getParcelable("bm");
				}
			}
		}
	}
}
