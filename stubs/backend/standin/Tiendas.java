// Back-end stand-in for the tests and the start command: WSLocalizacion (all stores, stores
// nearest a point, one store's detail), answered from the stores of the data file.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Tiendas {

	static final int CERCANAS = 3;

	static String llamar(String metodo, Map<String, String> p) {
		Datos d = BackEnd.datos;
		switch (metodo) {
		case "getLocations":
			return lista(new ArrayList<>(d.tiendas.values()));
		case "getStoresByCte":
			// The app sends the latitude as "altitude" and the longitude as "latitude".
			double lat, lon;
			try {
				lat = Double.parseDouble(BackEnd.param(p, "altitude"));
				lon = Double.parseDouble(BackEnd.param(p, "latitude"));
			} catch (NumberFormatException e) {
				return ";".repeat(29) + "100:Datos incorrectos";
			}
			List<Datos.Tienda> l = new ArrayList<>(d.tiendas.values());
			l.sort(Comparator.comparingDouble(t -> distancia(lat, lon, t)));
			return lista(l.subList(0, Math.min(CERCANAS, l.size())));
		case "getDetailStores":
			Datos.Tienda t = d.tiendas.get(BackEnd.param(p, "idStore"));
			if (t == null)
				return "";
			return String.join(";", t.campos) + ";00:Exitoso";
		default:
			return null;
		}
	}

	/** noTienda;name;address 1-4;00:Exitoso per store, joined by '|'. */
	static String lista(List<Datos.Tienda> tiendas) {
		List<String> r = new ArrayList<>();
		for (Datos.Tienda t : tiendas)
			r.add(String.join(";", java.util.Arrays.copyOf(t.campos, 6)) + ";00:Exitoso");
		return String.join("|", r);
	}

	/** Great-circle distance in km. */
	static double distancia(double lat, double lon, Datos.Tienda t) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(t.campos[6]));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(t.campos[7]) - lon);
		double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
