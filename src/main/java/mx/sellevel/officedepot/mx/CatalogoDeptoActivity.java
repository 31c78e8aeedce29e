/*
 * Shows a fixed list of three catalog departments, each with an id string, a localized name and
 * two drawables, and makes no network call. Tapping a row opens the subdepartment screen. It
 * passes the department id as searchCriteria and its name as searchCriteria_description, the same
 * extra names that CatalogoClaseActivity reads.
 */
package mx.sellevel.officedepot.mx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.listAdapters.ListItemDepartamentoListAdapter;
import mx.sellevel.officedepot.mx.menu.MenuActivity;
import mx.sellevel.officedepot.mx.objetos.Departamento;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

@SuppressLint("ShowToast")
public class CatalogoDeptoActivity extends MenuActivity {

	public final String TAG = "CatalogoDeptoActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalogo);
		set_barra(true, true, false, false, savedInstanceState);
		set_menu();

		// Title
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.txt_titulo_busqueda_departamento));

		// The order of these adds is the order the rows appear in the list.
		ArrayList<Departamento> lista_departamentos = new ArrayList<Departamento>();

		// Deptos
		lista_departamentos.add(new Departamento("DE=3",
				getString(R.string.departamento_tecnologia),
				R.drawable.tecnologia_cats, R.drawable.tecnologia_cats_l));
		lista_departamentos.add(new Departamento("DE=2",
				getString(R.string.departamento_oficina),
				R.drawable.oficina_cats, R.drawable.oficina_cats_l));
		lista_departamentos.add(new Departamento("DE=1",
				getString(R.string.departamento_muebles),
				R.drawable.muebles_cats, R.drawable.muebles_cats_l));

		// List View
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ListItemDepartamentoListAdapter(
				CatalogoDeptoActivity.this, lista_departamentos));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goTo_subDepto(parent, position);
			}
		});
		listView.setEnabled(true);
	}

	/**
	 * getItemAtPosition returns what the adapter holds, so the casts need those entries to be
	 * Departamento objects.
	 */
	private void goTo_subDepto(AdapterView<?> parent, int position) {

		// Catalogo - Sub Depto
		Intent intent = new Intent(CatalogoDeptoActivity.this,
				CatalogoSubDeptoActivity.class);

		// Guardar datos de quien le acaban de dar click para la siguiente
		// actividad
		intent.putExtra("searchCriteria", ((Departamento) parent.getItemAtPosition(position)).idDepto);
		intent.putExtra("searchCriteria_description", ((Departamento) parent.getItemAtPosition(position)).description);

		startActivity(intent);
	}

	/**
	 * Left empty so the catalog action does nothing while this screen is already showing.
	 */
	@Override
	public void goTo_catalogo() {
		// do nothing
	}
	
	/**
	 * Analytics tracking starts here and is stopped in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}	
}
