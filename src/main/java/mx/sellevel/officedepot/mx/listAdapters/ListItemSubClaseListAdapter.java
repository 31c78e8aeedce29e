/*
 * Binds SubClase items to list rows showing the description, a count capped at "+100" and an icon
 * glyph in a font loaded from assets. getView reuses the recycled row when the list supplies one
 * and inflates list_item_subclase only when it does not. It then refills every field, so a reused
 * row never shows the previous item's text.
 */
package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.SubClase;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class ListItemSubClaseListAdapter extends ArrayAdapter<SubClase>{

	public static final String TAG = "ListItemSubClaseListAdapter";
	
	public ListItemSubClaseListAdapter(Context activity, 
			List<SubClase> list) {		
		// Resource id 0 is passed because getView inflates its own layout rather than relying on
		// the superclass.
		super(activity, 0, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		if (rowView==null){
			// The context given to the constructor must be a holoeverywhere Activity, or this cast
			// throws ClassCastException.
			Activity activity = (Activity)getContext();
			rowView = activity.getLayoutInflater().inflate(R.layout.list_item_subclase, null);
			
		}
		
		SubClase item = getItem(position);
		
		TextView txt_description = (TextView)rowView.findViewById(R.id.txt_description);
		txt_description.setText(item.description);
		
		TextView txt_count = (TextView)rowView.findViewById(R.id.txt_count);		
		// Counts up to 100 print as is and larger ones collapse, so 100 shows "100" and 101 shows
		// "+100".
		if(item.count<=100) txt_count.setText(""+item.count);
		else txt_count.setText("+100");
		
		TextView txt_next = (TextView)rowView.findViewById(R.id.txt_next);
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");
		txt_next.setTypeface(font);
		txt_next.setText(getContext().getString(R.string.tiendas_next_icon));
		
		return rowView;
	}
}
