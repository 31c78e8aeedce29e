/*
 * Binds Tienda items to list rows showing the descripcion and direccion fields plus a navigation
 * glyph in a typeface read from assets. getView inflates list_item_tienda only when no recycled
 * row is offered. It then overwrites all three texts, so reused rows carry nothing from the item
 * they showed before.
 */
package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.Tienda;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class ListItemTiendaListAdapter extends ArrayAdapter<Tienda>{

	public static final String TAG = "ListItemTiendaListAdapter";
	
	public ListItemTiendaListAdapter(Context activity, 
			List<Tienda> list) {		
		// The 0 resource id is never used for inflation, because getView supplies its own layout.
		super(activity, 0, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		if (rowView==null){
			Activity activity = (Activity)getContext();
			// This cast requires the adapter to be built with a holoeverywhere Activity as its
			// context.
			rowView = activity.getLayoutInflater().inflate(R.layout.list_item_tienda, null);
			
		}
		
		Tienda item = getItem(position);
		
		TextView txt_description = (TextView)rowView.findViewById(R.id.txt_description);
		txt_description.setText(item.descripcion);
		
		TextView txt_direction = (TextView)rowView.findViewById(R.id.txt_direction);
		txt_direction.setText(item.direccion);
		
		TextView txt_next = (TextView)rowView.findViewById(R.id.txt_next);
		// The typeface is read from the asset file on every call, for new and reused rows alike.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");
		txt_next.setTypeface(font);
		txt_next.setText(getContext().getString(R.string.tiendas_next_icon));
		
		return rowView;
	}
}
