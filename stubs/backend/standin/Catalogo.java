// Back-end stand-in for the tests and the start command: WSCatalogo and WSPromociones
// (catalogue levels, search, product detail, e-mail of a product, products on promotion),
// answered from the data file in the reply formats the app's parsers read.
package standin;

import java.text.Normalizer;
import java.util.List;
import java.util.Map;

class Catalogo {

	static String llamar(String ws, String metodo, Map<String, String> p) {
		Datos d = BackEnd.datos;
		String criterio = BackEnd.param(p, "searchCriteria");
		switch (ws + "." + metodo) {
		case "WSCatalogo.catalogoSubDpto":
			if (!criterio.startsWith("DE="))
				return "100:Datos incorrectos";
			return niveles(criterio.substring(3));
		case "WSCatalogo.catalogoClase":
			return niveles(criterio);
		case "WSCatalogo.catalogoSubClase":
			if (!d.hijos(criterio).isEmpty())
				return niveles(criterio);
			StringBuilder sb = new StringBuilder();
			for (Datos.Producto pr : d.productos.values())
				if (pr.nodo.equals(criterio))
					sb.append(registroLista(pr)).append('|');
			return sb.length() == 0 ? "" : "00:Exitoso|" + sb;
		case "WSCatalogo.getSearchByDes":
			return buscar(criterio);
		case "WSCatalogo.catalogoDetalle":
			return detalle(BackEnd.param(p, "keySKU"), BackEnd.param(p, "keyIUPC"));
		case "WSCatalogo.sendEmailSKU":
			String sku = BackEnd.param(p, "sku"), email = BackEnd.param(p, "email");
			if (sku.isEmpty())
				return "01:SKU vacío o incorrecto";
			if (!d.productos.containsKey(sku))
				return "02:No existe SKU";
			if (!email.contains("@"))
				return "06:E-mail vacío o incorrecto";
			BackEnd.correos.add(new BackEnd.Correo(email, "producto", sku));
			return "00:Exitoso";
		case "WSPromociones.getPromotionBySKU":
			StringBuilder promos = new StringBuilder();
			for (Datos.Producto pr : d.productos.values())
				if (!pr.promos.isEmpty())
					promos.append(registroLista(pr)).append('|');
			return promos.length() == 0 ? "" : "00:Exitoso|" + promos;
		case "WSPromociones.getPromotionByAmount":
			return Carrito.promocionPorMonto(p);
		default:
			return null;
		}
	}

	/** Sub-departments, classes or sub-classes under a node: idDepto;idSubDepto;description;count. */
	static String niveles(String padre) {
		Datos d = BackEnd.datos;
		List<Datos.Nodo> hijos = d.hijos(padre);
		if (hijos.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder("00:Exitoso|");
		for (Datos.Nodo n : hijos)
			sb.append("idDepto:").append(d.depto(n.id)).append(";idSubDepto:").append(n.id).append(";description:")
					.append(n.descripcion).append(";count:").append(d.productosBajo(n.id).size()).append('|');
		return sb.toString();
	}

	static String imagen(String talla, String sku) {
		return BackEnd.IMAGENES + talla + "/" + sku + ".jpg";
	}

	/** A product as ParserProducto reads it; with promotions: first id, T, then each text. */
	static String registroLista(Datos.Producto pr) {
		StringBuilder sb = new StringBuilder("idProduct:").append(pr.sku).append(";image:").append(imagen("t2", pr.sku))
				.append(";name:").append(pr.nombre).append(";unidadMedida:").append(pr.unidad).append(";price:$")
				.append(pr.precio);
		if (!pr.promos.isEmpty()) {
			sb.append(";idPromotion:").append(pr.promos.get(0)).append(";promocion:T");
			for (String id : pr.promos)
				sb.append(';').append(BackEnd.datos.promos.get(id));
		}
		return sb.toString();
	}

	static String sinAcentos(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** Products whose name holds every word of the criteria (case and accents ignored). */
	static String buscar(String criterio) {
		String[] palabras = sinAcentos(criterio).trim().split("\\s+");
		if (palabras[0].isEmpty())
			return "100:Datos incorrectos";
		StringBuilder sb = new StringBuilder();
		for (Datos.Producto pr : BackEnd.datos.productos.values()) {
			boolean todas = true;
			for (String w : palabras)
				todas &= sinAcentos(pr.nombre).contains(w);
			if (todas)
				sb.append(registroLista(pr)).append('|');
		}
		return sb.length() == 0 ? "" : "00:Exitoso|" + sb;
	}

	/** One product by SKU (or by UPC when no SKU is given), as ParserProductoDetalle reads it. */
	static String detalle(String sku, String upc) {
		Datos d = BackEnd.datos;
		if (sku.isEmpty() && upc.isEmpty())
			return "01:SKU vacío o incorrecto";
		Datos.Producto pr = sku.isEmpty() ? d.porUpc(upc) : d.productos.get(sku);
		if (pr == null)
			return "";
		StringBuilder sb = new StringBuilder("00:Exitoso|idProduct:").append(pr.sku).append(";name:").append(pr.nombre)
				.append(";image:").append(imagen("t4", pr.sku)).append(";comments:").append(pr.comentarios);
		for (String id : pr.promos)
			sb.append(";idPromotion:").append(id).append(";descriptionPromotion:").append(d.promos.get(id));
		sb.append(";price:$").append(pr.precio).append(";qty:").append(pr.existencia);
		if (!pr.descripcion.isEmpty())
			sb.append(';').append(pr.descripcion);
		return sb.append('|').toString();
	}
}
