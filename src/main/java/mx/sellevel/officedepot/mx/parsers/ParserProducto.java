package mx.sellevel.officedepot.mx.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.objetos.Producto;
import mx.sellevel.officedepot.mx.objetos.PromocionType;

@SuppressLint("DefaultLocale")
public class ParserProducto {

	/**
	 * Fields are read by position: idProduct, image, name, unidadMedida and price, then an
	 * optional promotion block from index 5. Fewer than five fields returns null.
	 */
	public static Producto getObject(String cadena, Context context) {
		Producto producto = new Producto();

		// Eliminar ; en el cada termina la informacion del producto
		if (cadena.endsWith(";"))
			cadena = cadena.substring(0, cadena.length() - 1);

		// Reemplazar en los casos que ya no venga la promocion
		if (cadena.contains(";;price"))
			cadena = cadena.replaceAll(";;price", ";price");

		// Collapsing the empty slot before price keeps price at index 4 when the record arrives
		// without a promotion.
		String[] array = cadena.split(";");

		if (array.length >= 5) {
			// Asignar valores del idProduct: 0796522;
			String[] array_idProduct = array[0].split(":");
			if (array_idProduct[0].contentEquals("idProduct")) {
				producto.idProduct = array_idProduct[1];
			}

			// Asignar valores del image
			String[] array_image = array[1].split(":");
			if (array_image[0].contentEquals("image")) {
				// The image value itself contains a colon, so split parts 1 and 2 are joined back;
				// anything after a further colon is lost.
				producto.image = array_image[1] + ":" + array_image[2];

				// Reemplazar el t4 por el t2 en las imagenes
				producto.image = producto.image.replaceAll("t4", "t2");
				// Every 't4' or 'T4' in the string is replaced, not only a size token. The detail
				// parser maps the opposite way.
				producto.image = producto.image.replaceAll("T4", "T2");
			}

			// Asignar valores del name: COMPUTADORA PORTATIL HP14-AC128LA 1%
			String[] array_name = array[2].split(":");
			if (array_name[0].contentEquals("name")) {
				producto.name = array_name[1];
			}

			// Asignar la unidad de venta
			String[] array_unidadMedida = array[3].split(":");
			if (array_unidadMedida[0].contentEquals("unidadMedida")) {
				producto.unidadMedida = array_unidadMedida[1];
			}

			// Asignar valores del price: 333.05
			String[] array_price = array[4].split(":");
			if (array_price[0].contentEquals("price")) {
				producto.price = array_price[1];
			}

			// Verificar si el array contiene la promocion
			if (array.length != 5) {

				// Asignar el valor del idPromotion:0796522;7U10000;
				if (array[5].contains("idPromotion:")) {

					// With more than five fields, index 6 is always read and index 7 is read when
					// promocion is 'T', whether or not index 5 held idPromotion.
					String[] array_idPromotion = array[5].split(":");
					if (array_idPromotion[0].contains("idPromotion")) {
						producto.idPromotion = array_idPromotion[1];
					}

				}

				// Asignar el valor del promocion
				String[] array_promocion = array[6].split(":");
				if (array_promocion[0].contains("promocion")) {
					producto.promocion = array_promocion[1];

					// Verificar si la promocion es verdadera
					if (producto.promocion.contentEquals("T")) {
						// The type comes from matching the lower-cased description against
						// localized strings. Precio promocion is checked first, and card
						// installments need both words. With more than eight fields, the text is
						// then replaced by a generic legend. An empty trailing description, which
						// split drops, reads as "".
						String descripcion_promocion = array.length > 7 ? array[7] : "";

						// Precio para promocion
						if (descripcion_promocion.toLowerCase().contains(
								context.getString(R.string.tipo_promo_preciopromocion))) {
							producto.tipo_promocion = PromocionType.PRECIO_ESPECIAL;

							// Para obtener el precio de la promocion
							String precio_de_promocion = descripcion_promocion
									.split(":")[1];

							// The special price is the text after the first colon of the
							// description, e.g. 'x:199.00' gives the label followed by '199.00'.
							producto.descripcion_promocion = context
									.getString(R.string.tipo_promo_articulo_a)
									+ precio_de_promocion;

						}
						// Inrterest Free - 12 months
						else if (descripcion_promocion.toLowerCase().contains(
								context.getString(R.string.tipo_promo_meses))
								&& descripcion_promocion.toLowerCase()
										.contains(
												context.getString(R.string.tipo_promo_mensualidades))) {
							producto.tipo_promocion = PromocionType.PAGO_TARJETA;
							producto.descripcion_promocion = descripcion_promocion;
						}

						// Si no es del tipo anteriores
						else {
							producto.tipo_promocion = PromocionType.OTRO;
							producto.descripcion_promocion = descripcion_promocion;
						}

						// Mostrar directamente la leyenda
						if (array.length > 8)
							producto.descripcion_promocion = context
									.getString(R.string.item_producto_con_promociones);

					} else {
						producto.tipo_promocion = PromocionType.SIN_PROMOCION;
					}
				}
			}
		}

		else {
			producto = null;
		}

		return producto;

	}
}
