/*
 * Binds menu entries to rows that pair an icon, written as a FontAwesome glyph string, with a
 * title. Rows are inflated only when no recycled view is supplied, and both text fields are set on
 * every call, so a reused row shows only the current entry.
 */
package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.MenuItem;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class ListItemMenuListAdapter extends ArrayAdapter<MenuItem> {

	// ============================================================================================
	// Objeto.
	// ============================================================================================
	public final String TAG = "ListItemMenuListAdapter";

	// ============================================================================================
	// Constructor.
	// ============================================================================================
	public ListItemMenuListAdapter(Context activity, List<MenuItem> list) {
		super(activity, 0, list);
	}

	// ============================================================================================
	// getView
	// ============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is used as it is, since both of its text views are overwritten below.
		View rowView = convertView;
		if (convertView == null) {
			Activity activity = (Activity) getContext(); // Obtiene el frame generado en la actividad.
			LayoutInflater inflater = activity.getLayoutInflater(); // Genera un nuevo elemnto en el frame de la actividad.
			rowView = inflater.inflate(R.layout.list_item_menu, null);
		}

		// Obtiene el item del menu en la posicion actual.
		MenuItem item = getItem(position);

		// Tipo de letra de los iconos.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/FontAwesome.ttf");

		// Imagen.
		TextView txt_icon = (TextView) rowView.findViewById(R.id.txt_icon);
		// txt_img holds glyph text rather than an image; it only draws as an icon once the
		// FontAwesome typeface on the next line is applied.
		txt_icon.setText(item.txt_img);
		txt_icon.setTypeface(font);

		// Titulo.
		TextView txt = (TextView) rowView.findViewById(R.id.txt);
		txt.setText(item.title);


		return rowView;

	}


}
