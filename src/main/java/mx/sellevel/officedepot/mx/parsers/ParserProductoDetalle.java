package mx.sellevel.officedepot.mx.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.ProductoDetalle;
import mx.sellevel.officedepot.mx.objetos.PromocionType;

@SuppressLint("DefaultLocale")
public class ParserProductoDetalle {

	/**
	 * The first four fields are fixed by position: idProduct, name, image and comments. Every
	 * later field is classified by key, so promotions may repeat and unknown keys become
	 * description lines. Fewer than four fields returns null.
	 */
	public static ProductoDetalle getObject(String cadena, Context context) {
		ProductoDetalle productoDetalle = new ProductoDetalle();

		// Reemplazar en los casos que ya no venga la promocion
		if (cadena.contains(";;price"))
			cadena = cadena.replaceAll(";;price", ";price");

		// Removes an empty slot before price so that it does not become an empty characteristic
		// line.
		String[] array_cadena = cadena.split(";");

		if (array_cadena.length >= 4) {
			int covertido = 0;

			// Asignar valores del idProduct: 0796522;
			String[] array_idProduct = array_cadena[covertido].split(":");
			if (array_idProduct[0].contentEquals("idProduct")) {
				productoDetalle.idProduct = array_idProduct[1];
			}
			covertido++;

			// Asignar valores del name: COMPUTADORA PORTATIL HP14-AC128LA 1%
			String[] array_name = array_cadena[covertido].split(":");
			if (array_name[0].contentEquals("name"))
				productoDetalle.name = array_name[1];

			covertido++;

			// Asignar valores del image
			String[] array_image = array_cadena[covertido].split(":");

			if (array_image[0].contentEquals("image")) {
				// Uses the same colon rejoin as the list parser, but here image sizes map from t2
				// to t4.
				productoDetalle.image = array_image[1] + ":"
						+ array_image[2];

				// Reemplazar el t2 por el t4 en las imagenes
				productoDetalle.image = productoDetalle.image.replaceAll("t2",
						"t4");
				productoDetalle.image = productoDetalle.image.replaceAll("T2",
						"T4");
			}
			covertido++;

			// Asignar la descripcion comments:*******;***
			String[] array_comments = array_cadena[covertido].split(":");

			// The value may be empty ('comments:' splits into one element), so index 1 is read
			// only when present.
			if (array_comments[0].contentEquals("comments")
					&& array_comments.length > 1)
				productoDetalle.comments = array_comments[1];
			covertido++;

			// The checks use contains and run in this order, so a field matching several keys goes
			// to the first branch. For example, a promotion description containing 'price:' is
			// never taken as price.
			while (array_cadena.length > covertido) {

				// Verificar el idPromotion: 0001P11111
				if (array_cadena[covertido].contains("idPromotion:")) {

					String[] array_idPromotion = array_cadena[covertido]
							.split(":");
					// Several promotions accumulate as a ';'-joined list; the trailing ';' is
					// trimmed after the loop.
					if (array_idPromotion[0].contains("idPromotion"))
						productoDetalle.idPromotion += array_idPromotion[1]
								+ ";";
				}

				// Verificar la descripcion de la promocion
				else if (array_cadena[covertido]
						.contains("descriptionPromotion:")) {
					String[] array_descriptionPromotion = array_cadena[covertido]
							.split(":");

					if (array_descriptionPromotion[0]
							.contains("descriptionPromotion"))
						productoDetalle.descriptionPromotion += array_descriptionPromotion[1]
								+ ";";

				}

				// Verificar el precio del articulo
				else if (array_cadena[covertido].contains("price:")) {
					String[] array_price = array_cadena[covertido].split(":");
					if (array_price[0].contains("price"))

						productoDetalle.price = array_price[1];

				}

				// Verificar el QTY del articulo
				else if (array_cadena[covertido].contains("qty:")) {
					String[] array_qty = array_cadena[covertido].split(":");

					try {
						// A non-numeric qty is skipped and qty keeps its initial value.
						productoDetalle.qty = Integer.parseInt(array_qty[1]);
					} catch (NumberFormatException e) {

					}
				}

				// En cualquier otro caso es una caracteristica
				else {
					productoDetalle.description += array_cadena[covertido]
							+ ";";
				}

				covertido++;
			}

			// Example: 'Color:Negro;Peso:2kg;' becomes 'Color: Negro' and 'Peso: 2kg' on separate
			// lines.
			if (productoDetalle.description != null) {
				// Eliminar el ; del final
				if (productoDetalle.description.endsWith(";"))
					productoDetalle.description = productoDetalle.description
							.substring(0,
									productoDetalle.description.length() - 1);

				// Asignar saltos de linea en donde haya ;
				productoDetalle.description = productoDetalle.description
						.replaceAll(";", "\n");

				// Asignar espacios donde hay doble puntos
				productoDetalle.description = productoDetalle.description
						.replaceAll(":", ": ");
			}

			// Si tiene promocion
			if (productoDetalle.idPromotion.length() > 0) {
				// A single type is chosen from the joined descriptions of all promotions, so any
				// one matching promotion decides it. Precio promocion is checked before card
				// installments.
				String descripcion_promocion = productoDetalle.descriptionPromotion;

				// Precio para promocion
				if (descripcion_promocion.toLowerCase().contains(
						context.getString(R.string.tipo_promo_preciopromocion))) {
					productoDetalle.tipo_promocion = PromocionType.PRECIO_ESPECIAL;
				}
				// Inrterest Free - 12 months
				else if (descripcion_promocion.toLowerCase().contains(
						context.getString(R.string.tipo_promo_meses))
						&& descripcion_promocion.toLowerCase().contains(
								context.getString(R.string.tipo_promo_mensualidades)))
				{
					productoDetalle.tipo_promocion = PromocionType.PAGO_TARJETA;
				}

				// En cualquier otro caso
				else {
					productoDetalle.tipo_promocion = PromocionType.OTRO;
				}
			}

			// Eliminar el ; del final
			if (productoDetalle.idPromotion.endsWith(";"))
				productoDetalle.idPromotion = productoDetalle.idPromotion
						.substring(0, productoDetalle.idPromotion.length() - 1);
			if (productoDetalle.descriptionPromotion.endsWith(";"))
				productoDetalle.descriptionPromotion = productoDetalle.descriptionPromotion
						.substring(0,
								productoDetalle.descriptionPromotion.length() - 1);

			return productoDetalle;
		}
		return null;
	}
}
