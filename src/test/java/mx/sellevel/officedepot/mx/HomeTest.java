/*
 * Signs in as the data file's user and opens the home screen. It then checks that the top bar
 * fragment sits in its frame and that the session line greets the stored name. Each department
 * button must start the sub-department catalogue with its own search criterion and its own
 * description.
 */
package mx.sellevel.officedepot.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import mx.sellevel.officedepot.mx.fragments.BarraFragment;

import org.junit.Test;

public class HomeTest extends PruebaApp {

	/** The home screen with its bar, session line and the three department buttons. */
	@Test
	public void home_muestra_barra_sesion_y_departamentos() {
		sesion_juan();
		HomeActivity home = abrir(HomeActivity.class);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_barra) instanceof BarraFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_session).getVisibility());
		assertEquals(str(R.string.txt_sesion) + "JUAN", texto(home, R.id.txt_session));

		// The three arrays are parallel, so index i of each belongs to one button:
		// button_tecnologia must send DE=3 and the technology description, and reordering one
		// array alone pairs a button with the wrong criterion.
		int[] botones = { R.id.button_tecnologia, R.id.button_oficina, R.id.button_muebles };
		String[] criterios = { "DE=3", "DE=2", "DE=1" };
		int[] descripciones = { R.string.departamento_tecnologia, R.string.departamento_oficina, R.string.departamento_muebles };
		for (int i = 0; i < botones.length; i++) {
			click(home, botones[i]);
			Intent intent = siguiente(home, CatalogoSubDeptoActivity.class);
			assertEquals(criterios[i], intent.getStringExtra("searchCriteria"));
			assertEquals(str(descripciones[i]), intent.getStringExtra("searchCriteria_description"));
		}
	}
}
