package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.Producto;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

/**
 * Row adapter for products. Recycled rows are reused and every view is rebound.
 */
public class ListItemProductoListAdapter extends ArrayAdapter<Producto> {

	// ============================================================================================
	// Objeto.
	// ============================================================================================
	public static final String TAG = "ListItemProductoListAdapter";
	private ListItemProductoListAdapter context = this;

	// ============================================================================================
	// Constructor.
	// ============================================================================================
	public ListItemProductoListAdapter(Context activity, List<Producto> list) {
		super(activity, 0, list);
	}

	// ============================================================================================
	// getView
	// ============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		
		// A recycled row has its image cleared so the previous product's picture does not show
		// while this one downloads.
		if (convertView == null) {
			// The context must be an org.holoeverywhere Activity, or this cast throws.
			Activity activity = (Activity) getContext(); // Obtiene el frame generado en la actividad.
			LayoutInflater inflater = activity.getLayoutInflater(); // Genera un nuevo elemnto en el frame de la actividad.
			rowView = inflater.inflate(R.layout.list_item_producto, null);
		} else {
			// Se limpia la imagen de la vista reciclada.
			((ImageView) rowView.findViewById(R.id.imageView_product)).setImageBitmap(null);
		}
		
		
		
		// Obtiene el producto en la posicion actual.
		Producto item = getItem(position);

		// Nombre del producto.
		TextView txt_name = (TextView) rowView.findViewById(R.id.txt_name);
		txt_name.setText(item.name);

		// Precio del producto.
		TextView txt_item_price = (TextView) rowView
				.findViewById(R.id.txt_item_price);
		// The label is followed directly by the price, with no "$" added here.
		txt_item_price.setText(getContext().getString(R.string.txt_precio_dos_puntos)+item.price);

		// Id del producto.
		TextView txt_item_idProduct = (TextView) rowView
				.findViewById(R.id.txt_item_idProduct);
		txt_item_idProduct.setText(getContext().getString(R.string.item_producto_id)+item.idProduct);

		// Tipo de letra de las estrellas.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/FontAwesome.ttf");

		// Estras de calificacion
		TextView txt_calificacion = (TextView) rowView.findViewById(R.id.txt_calificacion);
		txt_calificacion.setTypeface(font);
		// Always five copies of the star glyph; the number does not depend on the item.
		txt_calificacion.setText(getContext().getString(R.string.catalogo_calificacion_icon) +
				getContext().getString(R.string.catalogo_calificacion_icon) +
				getContext().getString(R.string.catalogo_calificacion_icon) +
				getContext().getString(R.string.catalogo_calificacion_icon) +
				getContext().getString(R.string.catalogo_calificacion_icon));

		// Icono de ir a otro view
		TextView txt_ver = (TextView) rowView.findViewById(R.id.txt_ver);
		txt_ver.setTypeface(font);
		txt_ver.setText((getContext().getString(R.string.tiendas_next_icon)));
		
		// Texto promocion
		if( item.promocion.equals("T"))
		{
			TextView txt_item_promocion = (TextView) rowView.findViewById(R.id.txt_item_promocion);
			txt_item_promocion.setVisibility(View.VISIBLE);
			
			// If the description equals the "con promociones" text, it is shown alone. Any other
			// description gets the promotion label and ": " before it.
			if(item.descripcion_promocion.contentEquals(getContext().getString(R.string.item_producto_con_promociones)) )
			{
				txt_item_promocion.setText(item.descripcion_promocion);
			}
			else
			{
				txt_item_promocion.setText(getContext().getString(R.string.item_producto_promocion)+": "+item.descripcion_promocion);
			}
		}
		else
		{
			(rowView.findViewById(R.id.txt_item_promocion)).setVisibility(View.GONE);
		}

		// Obtener imagen.
		ImageView imageView_product = (ImageView) rowView.findViewById(R.id.imageView_product);
		// The tag must be set before LoadImage is created, because its constructor reads it. A
		// later rebind changes the tag and invalidates older downloads.
		imageView_product.setTag(""+position);
		
		// A cached bitmap is reused; otherwise a download starts.
		if(item.image_downloaded != null )
			imageView_product.setImageBitmap(item.image_downloaded);
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("img_url", item.image);
			bundle.putInt("position", position);
			
			new LoadImage(imageView_product).execute(bundle);
		}

		return rowView;
	}

	// Descargar una imagenes del servidor
	private Bitmap fetchImage(String img_url) {
		// Returns null for a null URL or any failure. Callers keep the default image.
		Bitmap bitmap = null;
		if (img_url != null) { // Verifica que la URL no sea nula
			try {
				InputStream in = (InputStream) new URL(img_url).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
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

			// Runs on the UI thread. Results for rows rebound to another position are dropped.
			if (imageView.getTag().toString().equals(validation_tag)) { // Se verifica que la vista siga en la misma posicion
				if (result.getParcelable("bm") != null) { // Si nulo -> nada (Mantiene imagen default)
					imageView.setImageBitmap((Bitmap) result.getParcelable("bm"));
					// The bitmap is cached on the item so later binds skip the download.
					Producto item = context.getItem(result.getInt("position"));
					item.image_downloaded = (Bitmap) result.getParcelable("bm");
				}
			}
		}
	}
}
