/*
 * Binds SubDepartamento items to list rows showing the item's description and a navigation glyph
 * drawn with a typeface loaded from assets. A recycled row is reused when the list passes one, and
 * list_item_subdepartamento is inflated only when it is null. Both fields are then rewritten for
 * the current position.
 */
package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.SubDepartamento;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class ListItemSubDepartamentoListAdapter extends ArrayAdapter<SubDepartamento>{

	public static final String TAG = "ListItemSubDepartamentoListAdapter";
	
	public ListItemSubDepartamentoListAdapter(Context activity, 
			List<SubDepartamento> list) {		
		// Layout id 0 is given to the superclass because rows are inflated in getView.
		super(activity, 0, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		if (rowView==null){
			// Inflation goes through the Activity's inflater, so the constructor's context must be
			// a holoeverywhere Activity.
			Activity activity = (Activity)getContext();
			rowView = activity.getLayoutInflater().inflate(R.layout.list_item_subdepartamento, null);
			
		}
		
		SubDepartamento item = getItem(position);
		
		TextView txt_description = (TextView)rowView.findViewById(R.id.txt_description);
		txt_description.setText(item.description);
		
		TextView txt_next = (TextView)rowView.findViewById(R.id.txt_next);
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");
		txt_next.setTypeface(font);
		txt_next.setText(getContext().getString(R.string.tiendas_next_icon));
		
		return rowView;
	}
}
