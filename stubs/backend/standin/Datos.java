// Back-end stand-in for the tests and the start command: the data file stubs/backend/catalogo.txt
// (catalogue, promotions, stores, banks, banners, version, seed clients), read into memory.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Datos {

	static final String ARCHIVO = "stubs/backend/catalogo.txt";

	static class Nodo {
		String id, padre, descripcion;
		int dias; // deptos only
	}

	static class Producto {
		String sku, upc, nodo, nombre, unidad, precio, comentarios, descripcion;
		int existencia;
		List<String> promos = new ArrayList<>();
	}

	static class PromoMonto {
		String id, descripcion;
		double minimo;
	}

	static class Tienda {
		String[] campos; // noTienda, name, address 1-4, lat, lon, phone, 21 hour fields
	}

	Map<String, Nodo> deptos = new LinkedHashMap<>();
	Map<String, Nodo> nodos = new LinkedHashMap<>();
	Map<String, Producto> productos = new LinkedHashMap<>();
	Map<String, String> promos = new LinkedHashMap<>();
	List<PromoMonto> promosMonto = new ArrayList<>();
	Map<String, Tienda> tiendas = new LinkedHashMap<>();
	Map<String, String> bancos = new LinkedHashMap<>();
	List<String[]> banners = new ArrayList<>();
	Map<String, String> config = new LinkedHashMap<>();
	List<String[]> clientes = new ArrayList<>();
	List<String[]> direcciones = new ArrayList<>();
	String[] version;

	static Datos leer() {
		Datos d = new Datos();
		try {
			for (String linea : Files.readAllLines(Paths.get(ARCHIVO), StandardCharsets.UTF_8)) {
				linea = linea.trim();
				if (linea.isEmpty() || linea.startsWith("#"))
					continue;
				String[] c = linea.split("\\|", -1);
				String[] f = Arrays.copyOfRange(c, 1, c.length);
				switch (c[0]) {
				case "depto":
				case "nodo":
					Nodo n = new Nodo();
					n.id = f[0];
					if (c[0].equals("depto")) {
						n.descripcion = f[1];
						n.dias = Integer.parseInt(f[2]);
						d.deptos.put(n.id, n);
					} else {
						n.padre = f[1];
						n.descripcion = f[2];
						d.nodos.put(n.id, n);
					}
					break;
				case "producto":
					Producto p = new Producto();
					p.sku = f[0];
					p.upc = f[1];
					p.nodo = f[2];
					p.nombre = f[3];
					p.unidad = f[4];
					p.precio = f[5];
					p.existencia = Integer.parseInt(f[6]);
					p.comentarios = f[7];
					if (!f[8].isEmpty())
						p.promos.addAll(Arrays.asList(f[8].split(",")));
					p.descripcion = f[9];
					d.productos.put(p.sku, p);
					break;
				case "promo":
					d.promos.put(f[0], f[1]);
					break;
				case "promomonto":
					PromoMonto pm = new PromoMonto();
					pm.id = f[0];
					pm.minimo = Double.parseDouble(f[1]);
					pm.descripcion = f[2];
					d.promosMonto.add(pm);
					break;
				case "tienda":
					Tienda t = new Tienda();
					List<String> campos = new ArrayList<>(Arrays.asList(f).subList(0, 9));
					campos.addAll(Arrays.asList(f[9].split(";")));
					t.campos = campos.toArray(new String[0]);
					d.tiendas.put(f[0], t);
					break;
				case "banco":
					d.bancos.put(f[0], f[1]);
					break;
				case "banner":
					d.banners.add(f);
					break;
				case "config":
					d.config.put(f[0], f[1]);
					break;
				case "cliente":
					d.clientes.add(f);
					break;
				case "direccion":
					d.direcciones.add(f);
					break;
				case "version":
					d.version = f;
					break;
				default:
					throw new IllegalArgumentException("Línea desconocida en " + ARCHIVO + ": " + linea);
				}
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException("No se pudo leer " + ARCHIVO + " (directorio de trabajo: la raíz del proyecto)", e);
		}
		return d;
	}

	/** The department a node or product node belongs to. */
	String depto(String idNodo) {
		while (nodos.containsKey(idNodo))
			idNodo = nodos.get(idNodo).padre;
		return idNodo;
	}

	List<Nodo> hijos(String idPadre) {
		List<Nodo> l = new ArrayList<>();
		for (Nodo n : nodos.values())
			if (n.padre.equals(idPadre))
				l.add(n);
		return l;
	}

	/** Products in a node and all the nodes under it. */
	List<Producto> productosBajo(String idNodo) {
		List<Producto> l = new ArrayList<>();
		for (Producto p : productos.values()) {
			String n = p.nodo;
			while (n != null && !n.equals(idNodo))
				n = nodos.containsKey(n) ? nodos.get(n).padre : null;
			if (n != null)
				l.add(p);
		}
		return l;
	}

	Producto porUpc(String upc) {
		for (Producto p : productos.values())
			if (p.upc.equals(upc))
				return p;
		return null;
	}

	/** A card promotion (months without interest), as the app tells it: both words in the text. */
	static boolean esPromoTarjeta(String texto) {
		String t = texto.toLowerCase();
		return t.contains("meses") && t.contains("mensualidades");
	}
}
