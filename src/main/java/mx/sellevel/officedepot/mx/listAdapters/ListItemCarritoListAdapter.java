/*
 * Builds the rows of a cart list, one per ItemCarrito, filling name, price, id, quantity and an
 * optional card promotion note, and loads each product picture. Images come either from the bitmap
 * cached on the item or from a background LoadImage task that runs fetchImage off the UI thread.
 * On completion the task stores the bitmap back on the item so later calls skip the download.
 * Recycled rows are tagged with their position so a late download for a row that now shows another
 * item is dropped.
 */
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
import mx.sellevel.officedepot.mx.objetos.ItemCarrito;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class ListItemCarritoListAdapter extends ArrayAdapter<ItemCarrito> {

	// ============================================================================================
	// Objeto.
	// ============================================================================================
	public static final String TAG = "ListItemCarritoListAdapter";
	/**
	 * Reference to the adapter itself, which the inner LoadImage task uses to look up the item by
	 * position when its download finishes.
	 */
	private ListItemCarritoListAdapter context = this;

	// ============================================================================================
	// Constructor.
	// ============================================================================================
	public ListItemCarritoListAdapter(Context activity, List<ItemCarrito> list) {
		// The resource id of 0 is never used for inflation, because getView inflates
		// list_item_carrito itself.
		super(activity, 0, list);
	}

	// ============================================================================================
	// getView
	// ============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is; its image is cleared so the previous item's picture does
		// not show while the new one downloads.
		View rowView = convertView;
		if (convertView == null) {
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_carrito, null);
		} else {
			((ImageView) rowView.findViewById(R.id.imageView_product))
					.setImageBitmap(null);
		}

		// Obtiene el item en la posicion actual.
		ItemCarrito item = getItem(position);

		// Nombre del producto.
		TextView txt_name = (TextView) rowView.findViewById(R.id.txt_name);
		// The row layout must contain every id looked up below, or findViewById returns null and
		// the set calls throw.
		txt_name.setText(item.name);

		// Precio del producto.
		TextView txt_item_price = (TextView) rowView
				.findViewById(R.id.txt_item_price);
		// The label is the resource text, then "$", then the raw price, e.g. a label "Precio: "
		// and a price of 12.5 give "Precio: $12.5".
		txt_item_price.setText(getContext().getString(
				R.string.txt_precio_dos_puntos)
				+ "$" + item.price);

		// Id del producto.
		TextView txt_item_idProduct = (TextView) rowView
				.findViewById(R.id.txt_item_idProduct);
		txt_item_idProduct.setText(getContext().getString(
				R.string.item_carrito_id)
				+ item.idItem);

		// Cantidad del producto.
		TextView txt_item_cantidad = (TextView) rowView
				.findViewById(R.id.txt_item_cantidad);
		// For example, a label "Cantidad" and a qty of 3 give "Cantidad: 3".
		txt_item_cantidad.setText(getContext().getString(
				R.string.item_carrito_cantidad)
				+": "+ item.qty);
		
		
		// Tipo de letra de los iconos.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/FontAwesome.ttf");

		// Icono de ir a otro view
		TextView txt_ver = (TextView) rowView.findViewById(R.id.txt_ver);
		// The FontAwesome face makes the next-icon string render as a glyph rather than as
		// letters.
		txt_ver.setTypeface(font);
		txt_ver.setText((getContext().getString(R.string.tiendas_next_icon)));
		
		// Texto promocion
		if (item.promocion_tarjeta.equals("T"))// Es un producto con prmocion por tardjeta.
		{
			TextView txt_item_promocion = (TextView) rowView.findViewById(R.id.txt_item_promocion);
			// Visibility is set in both branches because a recycled row may still carry the state
			// left by the item it showed before.
			txt_item_promocion.setVisibility(View.VISIBLE);
			txt_item_promocion.setText(getContext().getString(
					R.string.item_carrito_a_meses));
		} else {
			// Ocultar el texto de promocion. ay datos que no tienen los productos por default.
			(rowView.findViewById(R.id.txt_item_promocion))
					.setVisibility(View.GONE);
		}


		// Obtener imagen.
		ImageView imageView_product = (ImageView) rowView.findViewById(R.id.imageView_product);
		// The tag must be set before LoadImage is built, because its constructor reads it; a
		// missing tag would make getTag().toString() throw.
		imageView_product.setTag(""+position);
		
		if( item.image_bitmapT2 != null )
		{
			// A bitmap already cached on the item is shown at once, with no download.
			imageView_product.setImageBitmap(item.image_bitmapT2);
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("img_url", item.imageT2);
			bundle.putInt("position", position);
			
			// Each uncached row starts its own task, so scrolling back to a row whose download
			// failed starts a new download.
			new LoadImage(imageView_product).execute(bundle);
			
		}

		return rowView;
	}

	// Descargar una imagenes del servidor
	private Bitmap fetchImage(String img_url) {
		Bitmap bitmap = null;
		// A null URL skips the network and returns null, which leaves the row without a picture.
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

		private ImageView imageView;
		/**
		 * The tag captured when the task starts; it is compared on completion to detect that the
		 * ImageView was recycled for another position.
		 */
		private String validation_tag;

		public LoadImage(ImageView imageView_p) {
			imageView = imageView_p;
			validation_tag = imageView.getTag().toString();
		}

		@Override
		protected Bundle doInBackground(Bundle... b) {
			String img_url = b[0].getString("img_url");
			// Runs on the background thread, so the blocking network read stays off the UI thread.
			Bitmap bm = fetchImage(img_url);

			Bundle bundle = new Bundle();
			bundle.putParcelable("bm", bm);
			bundle.putInt("position", b[0].getInt("position"));
			bundle.putString("img_url", img_url);
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			// For example, if the row for position 3 is reused for position 10, its tag becomes
			// "10"; the task started with "3" then finds no match and discards its bitmap.
			if (imageView.getTag().toString().equals(validation_tag)) { // Validacion
																		// para
																		// ListView.
				if (result.getParcelable("bm") != null) { // Si nulo ->
															// dejar imagen
															// default.
					imageView
							.setImageBitmap((Bitmap) result.getParcelable("bm"));
					// The item is looked up again by the position saved in the bundle, and the
					// bitmap cached on it is what getView shows next time.
					ItemCarrito item = context.getItem(result
							.getInt("position"));
					item.image_bitmapT2 = (Bitmap) result.getParcelable("bm");
				}
			}
		}
	}


}
