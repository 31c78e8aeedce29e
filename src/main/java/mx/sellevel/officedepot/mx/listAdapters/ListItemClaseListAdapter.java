/*
 * Fills the rows of a list of Clase entries with each entry's description, an element count capped
 * for display, and a next arrow drawn with the FontAwesome font. Rows are reused when the list
 * passes a recycled view, and every field is rewritten on each call, so no state from the previous
 * item remains.
 */
package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.Clase;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class ListItemClaseListAdapter extends ArrayAdapter<Clase> {

	// ============================================================================================
	// Objeto.
	// ============================================================================================
	public static final String TAG = "ListItemClaseListAdapter";

	// ============================================================================================
	// Constructor.
	// ============================================================================================
	public ListItemClaseListAdapter(Context activity, List<Clase> list) {
		super(activity, 0, list);
	}

	// ============================================================================================
	// getView
	// ============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// A row is inflated only when none is being recycled; otherwise the existing views are
		// refilled.
		if (convertView == null) {
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_clase, null);
		}

		// Obtiene la clase de la posicion actual.
		Clase item = getItem(position);

		// Descripcion de la clase.
		TextView txt_description = (TextView) rowView.findViewById(R.id.txt_description);
		txt_description.setText(item.description);

		// Contador de elementos de la categoria.
		TextView txt_count = (TextView) rowView.findViewById(R.id.txt_count);
		// Counts up to 100 show as digits and larger ones as "+100", e.g. 100 shows "100" and 101
		// shows "+100".
		if( item.count <= 100 )
			txt_count.setText(""+item.count);
		else
			txt_count.setText("+100");

		// Icono de ir a otro view
		TextView txt_next = (TextView) rowView.findViewById(R.id.txt_next);
		// The typeface is loaded from assets on every call; it turns the tiendas_next_icon string
		// into the arrow glyph.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),"fonts/FontAwesome.ttf");
		txt_next.setTypeface(font);
		txt_next.setText((getContext().getString(R.string.tiendas_next_icon)));

		return rowView;

	}
}
