/*
 * Shows one image per Departamento in a list, picking between the item's portrait and landscape
 * drawable resources according to the current orientation reported by DeviceInfo. Rows are
 * inflated once and then recycled. Because each call sets the drawable again, a reused row never
 * keeps the previous department's image.
 */
package mx.sellevel.officedepot.mx.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.device.DeviceInfo;
import mx.sellevel.officedepot.mx.objetos.Departamento;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;

public class ListItemDepartamentoListAdapter extends ArrayAdapter<Departamento> {

	// ============================================================================================
	// Objeto.
	// ============================================================================================
	public static final String TAG = "ListItemDepartamentoListAdapter";

	// ============================================================================================
	// Constructor.
	// ============================================================================================
	public ListItemDepartamentoListAdapter(Context activity, List<Departamento> list) {
		super(activity, 0, list);
	}

	// ============================================================================================
	// getView
	// ============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// Inflation happens only for a new row; a recycled row keeps its ImageView and is simply
		// given a new drawable.
		if (convertView == null) {
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_departamento, null);
		}

		// Obtiene el departamento en la posicion actual.
		Departamento item = getItem(position);
		
		// Imagen del departamento.
		ImageView imageView_depto = (ImageView) rowView.findViewById(R.id.imageView_depto);
		
		// The orientation is checked on every bind, so rows built after a rotation use
		// image_id_land or image_id as fits.
		if( DeviceInfo.is_portrait(getContext()) )
		{
			// Debozos de imagenes.
			imageView_depto.setImageDrawable(rowView.getResources().getDrawable(item.image_id));
		}
		else
		{
			imageView_depto.setImageDrawable(rowView.getResources().getDrawable(item.image_id_land));
		}

		return rowView;
	}
}
