// Back-end stand-in for the tests and the start command: WSCart and WSCheckOut (cart lines,
// totals, promotion by amount, checkout addresses, delivery split, banks, placing orders), on the
// carts, users and orders kept in memory. Error codes are those of the app's errorcodes tables.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Carrito {

	static final String TODOS_LOS_MODOS = "CA,CR,DC,CH,CU,TR";
	static final String LIGHT = "49:Registro light, favor de completar el registro";

	static String llamar(String ws, String metodo, Map<String, String> p) {
		String c = BackEnd.param(p, "idClient");
		BackEnd.Usuario u = BackEnd.usuarios.get(c);
		List<BackEnd.Linea> carrito = BackEnd.carritos.computeIfAbsent(c, k -> new ArrayList<>());
		switch (ws + "." + metodo) {
		case "WSCart.getItemsCart":
			if (u == null)
				return c + ";;100:Datos incorrectos";
			return lineas(c, carrito);
		case "WSCart.addItemCart":
			if (u == null)
				return ";" + c + ";100:Datos incorrectos";
			return agregar(c, carrito, p);
		case "WSCart.updateQuantityItemCart":
		case "WSCart.deleteItemCart":
			if (u == null)
				return ";" + c + ";100:Datos incorrectos";
			BackEnd.Linea l = null;
			for (BackEnd.Linea x : carrito)
				if (x.sku.equals(BackEnd.param(p, "idItem")) && ("" + x.secuencia).equals(BackEnd.param(p, "idSequence")))
					l = x;
			if (metodo.equals("deleteItemCart")) {
				if (l == null)
					return ";" + c + ";08:No existe el artículo que desea eliminar";
				carrito.remove(l);
			} else {
				if (l == null)
					return ";" + c + ";06:No existe el artículo en el carrito de compras para ser actualizado";
				int qty = cantidad(BackEnd.param(p, "qty"));
				if (qty <= 0)
					return ";" + c + ";03:La cantidad contiene valores no válidos";
				if (enCarrito(carrito, l.sku) - l.cantidad + qty > BackEnd.datos.productos.get(l.sku).existencia)
					return ";" + c + ";13:No se tiene disponible la cantidad solicitada";
				l.cantidad = qty;
			}
			return carrito.isEmpty() ? "00:Exitoso" : lineas(c, carrito);
		case "WSCheckOut.getTotalOrder":
			if (u == null)
				return ";" + c + ";100:Datos incorrectos";
			return ";" + c + ";" + (u.light ? LIGHT : "00:Exitoso") + ";" + BackEnd.dinero(total(carrito));
		case "WSCheckOut.getInvoicingAddress":
		case "WSCheckOut.getDeliveryAddress":
			boolean factura = metodo.equals("getInvoicingAddress");
			if (u == null || u.light)
				return ";" + c + ";" + (factura ? "02:No fue posible obtener la dirección cde factuación"
						: "01:No fue posible obtener la dirección del cliente");
			BackEnd.Direccion d = Cuentas.buscarDireccion(u, factura ? u.idFacturacion : u.idEntrega);
			return ";" + c + ";00:Exitoso;" + u.razonSocial() + ";" + d.calle + " " + d.noExt
					+ (d.noInt.isEmpty() ? "" : " Int. " + d.noInt) + ";" + d.colonia + ";" + d.municipio + ";" + d.cp;
		case "WSCheckOut.getDeliveryDateAndTotal":
			if (u == null)
				return ";" + c + ";-;-;-;-;-;-;-;100:Datos incorrectos";
			if (u.light)
				return ";" + c + ";-;-;-;-;-;-;-;" + LIGHT;
			if (carrito.isEmpty())
				return ";" + c + ";-;-;-;-;-;-;-;05:No fue posible obtener la fecha de entrega";
			List<String> r = new ArrayList<>();
			for (Orden o : ordenes(carrito))
				r.add(";" + c + ";" + o.fecha + ";" + BackEnd.dinero(o.importe) + ";-;-;" + o.modos + ";" + o.t15
						+ ";-;00:Exitoso");
			return String.join("|", r);
		case "WSCheckOut.getBanks":
			List<String> b = new ArrayList<>();
			for (Map.Entry<String, String> e : BackEnd.datos.bancos.entrySet())
				b.add(";" + c + ";00:Exitoso;" + e.getKey() + ";" + e.getValue());
			return b.isEmpty() ? ";" + c + ";03:No fue posible obtener la lista de bancos" : String.join("|", b);
		case "WSCheckOut.insertOrder":
			if (u == null)
				return "100:Datos incorrectos";
			if (u.light)
				return LIGHT;
			return insertar(u, carrito, BackEnd.param(p, "orders"), BackEnd.param(p, "accepted"));
		default:
			return null;
		}
	}

	/** WSPromociones.getPromotionByAmount: the promotion with the highest minimum the cart reaches. */
	static String promocionPorMonto(Map<String, String> p) {
		String c = BackEnd.param(p, "idClient");
		if (!BackEnd.usuarios.containsKey(c))
			return ";" + c + ";100:Datos incorrectos";
		Datos.PromoMonto mejor = mejorPromocion(total(BackEnd.carritos.getOrDefault(c, new ArrayList<>())));
		if (mejor == null)
			return "";
		return "idPromotion:" + mejor.id + ";descriptionPromotion:" + mejor.descripcion + ";00:Exitoso";
	}

	static Datos.PromoMonto mejorPromocion(double total) {
		Datos.PromoMonto mejor = null;
		for (Datos.PromoMonto pm : BackEnd.datos.promosMonto)
			if (total > 0 && total >= pm.minimo && (mejor == null || pm.minimo > mejor.minimo))
				mejor = pm;
		return mejor;
	}

	/** The client's lines, 13 fields each, joined by '|'; an empty cart is an empty reply. */
	static String lineas(String c, List<BackEnd.Linea> carrito) {
		List<String> r = new ArrayList<>();
		for (BackEnd.Linea l : carrito) {
			Datos.Producto pr = BackEnd.datos.productos.get(l.sku);
			r.add(c + ";;00:Exitoso;" + l.sku + ";" + pr.nombre + ";" + pr.precio + ";" + l.cantidad + ";" + l.secuencia
					+ ";-;" + pr.unidad + ";-;" + Catalogo.imagen("t2", l.sku) + ";-");
		}
		return String.join("|", r);
	}

	/** Each add is a new line whose sequence follows the highest one of that product. */
	static String agregar(String c, List<BackEnd.Linea> carrito, Map<String, String> p) {
		Datos.Producto pr = BackEnd.datos.productos.get(BackEnd.param(p, "idItem"));
		String promo = BackEnd.param(p, "idPromotion");
		if (pr == null)
			return ";" + c + ";01:El no. de sku contiene valores no válidos";
		try {
			Double.parseDouble(BackEnd.param(p, "price"));
		} catch (NumberFormatException e) {
			return ";" + c + ";02:El precio contiene valores no válidos";
		}
		int qty = cantidad(BackEnd.param(p, "qty"));
		if (qty <= 0)
			return ";" + c + ";03:La cantidad contiene valores no válidos";
		if (!promo.isEmpty() && !pr.promos.contains(promo))
			return ";" + c + ";04:El id de Promoción contiene valores no válidos";
		if (enCarrito(carrito, pr.sku) + qty > pr.existencia)
			return ";" + c + ";13:No se tiene disponible la cantidad solicitada";
		BackEnd.Linea l = new BackEnd.Linea();
		l.sku = pr.sku;
		l.cantidad = qty;
		l.idPromocion = promo;
		for (BackEnd.Linea x : carrito)
			if (x.sku.equals(pr.sku))
				l.secuencia = Math.max(l.secuencia, x.secuencia);
		l.secuencia++;
		carrito.add(l);
		return lineas(c, carrito);
	}

	static int cantidad(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static int enCarrito(List<BackEnd.Linea> carrito, String sku) {
		int n = 0;
		for (BackEnd.Linea l : carrito)
			if (l.sku.equals(sku))
				n += l.cantidad;
		return n;
	}

	static double importe(BackEnd.Linea l) {
		return Double.parseDouble(BackEnd.datos.productos.get(l.sku).precio) * l.cantidad;
	}

	static double total(List<BackEnd.Linea> carrito) {
		double t = 0;
		for (BackEnd.Linea l : carrito)
			t += importe(l);
		return t;
	}

	/** One order per delivery time of the lines' departments, soonest first. */
	static class Orden {
		String fecha, modos = TODOS_LOS_MODOS, t15 = "N";
		double importe;
		List<BackEnd.Linea> lineas = new ArrayList<>();
	}

	static List<Orden> ordenes(List<BackEnd.Linea> carrito) {
		Datos d = BackEnd.datos;
		TreeMap<Integer, Orden> porDias = new TreeMap<>();
		for (BackEnd.Linea l : carrito) {
			int dias = d.deptos.get(d.depto(d.productos.get(l.sku).nodo)).dias;
			Orden o = porDias.computeIfAbsent(dias, k -> new Orden());
			o.fecha = LocalDate.now().plusDays(dias).format(DateTimeFormatter.BASIC_ISO_DATE);
			o.importe += importe(l);
			o.lineas.add(l);
			// Months without interest are paid by card only.
			if (!l.idPromocion.isEmpty() && Datos.esPromoTarjeta(d.promos.get(l.idPromocion))) {
				o.modos = "CR";
				o.t15 = "Y";
			}
		}
		return new ArrayList<>(porDias.values());
	}

	/**
	 * orders: one 23-field record per order (as getDeliveryDateAndTotal split them), each ending in
	 * '|'. A card order that is not held needs accepted Y: until then nothing is placed.
	 */
	static String insertar(BackEnd.Usuario u, List<BackEnd.Linea> carrito, String orders, String accepted) {
		List<Orden> ordenes = ordenes(carrito);
		List<String[]> registros = new ArrayList<>();
		for (String r : orders.split("\\|"))
			if (!r.isEmpty())
				registros.add(r.split(";", -1));
		if (ordenes.isEmpty() || registros.size() != ordenes.size())
			return "45:No fue posible recuperar los datos de la(s) orden(es)";
		double limite = Double.parseDouble(BackEnd.datos.config.get("retener_tarjeta_sobre"));
		List<String> estados = new ArrayList<>();
		boolean falta_aceptar = false;
		for (int i = 0; i < ordenes.size(); i++) {
			String[] f = registros.get(i);
			Orden o = ordenes.get(i);
			if (f.length != 23)
				return "45:No fue posible recuperar los datos de la(s) orden(es)";
			String error = validarPago(f, o);
			if (error != null)
				return error;
			for (BackEnd.Linea l : o.lineas)
				if (l.cantidad > BackEnd.datos.productos.get(l.sku).existencia)
					return "45:No fue posible recuperar los datos de la(s) orden(es)";
			String estado = f[0].equals("CR") && o.importe > limite ? "H" : "N";
			falta_aceptar |= f[0].equals("CR") && estado.equals("N") && !accepted.equalsIgnoreCase("Y");
			estados.add(estado);
		}
		List<String> r = new ArrayList<>();
		for (int i = 0; i < ordenes.size(); i++) {
			Orden o = ordenes.get(i);
			String id = "0";
			if (!falta_aceptar) {
				BackEnd.Pedido pe = new BackEnd.Pedido();
				pe.idPedido = id = "" + BackEnd.siguientePedido++;
				pe.idCliente = u.idCliente;
				pe.fecha = o.fecha;
				pe.importe = BackEnd.dinero(o.importe);
				pe.modo = registros.get(i)[0];
				pe.banco = registros.get(i)[1];
				pe.tarjeta = registros.get(i)[15];
				pe.promocion = registros.get(i)[22];
				pe.estado = estados.get(i);
				pe.lineas.addAll(o.lineas);
				BackEnd.pedidos.add(pe);
				for (BackEnd.Linea l : o.lineas)
					BackEnd.datos.productos.get(l.sku).existencia -= l.cantidad;
			}
			r.add("00:Exitoso;" + o.fecha + ";" + id + ";" + estados.get(i));
		}
		if (!falta_aceptar)
			carrito.clear();
		return String.join("|", r);
	}

	/** Slots: 1 mode, 2 bank, 3 document, 4 expiry, 5 CVV, 6-15 cheque, 16 card type, 20 total. */
	static String validarPago(String[] f, Orden o) {
		String modo = f[0];
		if (!TODOS_LOS_MODOS.contains(modo) || modo.length() != 2)
			return "06:Es necesario completar todos los datos solicitados para la forma de pago seleccionada";
		if (!o.modos.contains(modo))
			return "08:No se permite la forma de pago capturada para artículos en promoción a n-meses sin intereses";
		double total;
		try {
			total = Double.parseDouble(f[19]);
		} catch (NumberFormatException e) {
			total = -1;
		}
		if (Math.abs(total - o.importe) > 0.005)
			return "45:No fue posible recuperar los datos de la(s) orden(es)";
		switch (modo) {
		case "CR":
			if (!BackEnd.datos.bancos.containsKey(f[1]))
				return "41:Banco inválido para el número de tarjeta";
			if (!f[2].matches("[0-9]{13,16}"))
				return "28:Número de tarjeta no válido";
			if (f[3].isEmpty() || !f[15].matches("AM|MC|VI"))
				return "06:Es necesario completar todos los datos solicitados para la forma de pago seleccionada";
			if (f[15].equals("AM") && f[4].isEmpty())
				return "30:Se debe capturar el Código de Seguridad de la tarjeta";
			break;
		case "CH":
			if (!BackEnd.datos.bancos.containsKey(f[1]) || f[2].isEmpty())
				return "48:Falta indicar el banco y/o número de documento";
			for (int i = 5; i <= 14; i++)
				if (f[i].isEmpty())
					return "47:Falta completar los datos del cheque";
			break;
		case "CU":
		case "TR":
			if (f[2].isEmpty())
				return "06:Es necesario completar todos los datos solicitados para la forma de pago seleccionada";
			break;
		default:
			break;
		}
		return null;
	}
}
