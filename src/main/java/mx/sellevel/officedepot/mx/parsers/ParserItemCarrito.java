/*
 * Builds an ItemCarrito from one semicolon-separated cart line, or returns null unless it splits
 * into exactly 13 fields. Fixed positions fill the item, a status other than success sets its
 * error type, and the session marks items in the card promotion.
 */
package mx.sellevel.officedepot.mx.parsers;

import android.content.Context;

import mx.sellevel.officedepot.mx.errorcodes.WSCart;
import mx.sellevel.officedepot.mx.objetos.ItemCarrito;
import mx.sellevel.officedepot.mx.session.ODSession;

public class ParserItemCarrito {
	public static ItemCarrito getObject(String cadena, Context context) {

		ItemCarrito itemCarrito = new ItemCarrito();
		String[] array_cadena = cadena.split(";");

		// Split drops trailing empty strings, so a line whose last field is empty gives 12 fields
		// and returns null.
		if (array_cadena.length == 13) {
			itemCarrito.idItem = array_cadena[3];
			itemCarrito.name = array_cadena[4];
			itemCarrito.price = array_cadena[5];
			itemCarrito.qty = array_cadena[6];
			itemCarrito.idSequence = array_cadena[7];
			itemCarrito.unidadMedida = array_cadena[9];
			itemCarrito.imageT2 = array_cadena[11];

			if (!array_cadena[2].contentEquals("00:Exitoso")) {
				// Only the part before the first colon is passed to WSCart.
				String[] array_errorCode = array_cadena[2].split(":");
				itemCarrito.error = WSCart.errorType(array_errorCode[0]); // Asignar
																			// el
																			// tipo
																			// de
																			// error
			}

			/****************** CODIGO DE PROMOCION ***************************/
			ODSession session = new ODSession(context);

			// Verificar si el item esta en la promocion de tarjeta
			if (session
					.existsItemOnUserCartItemsWithPromoCard(itemCarrito.idItem,
							itemCarrito.idSequence))
				itemCarrito.promocion_tarjeta = "T";

		} else {
			return null;
		}

		return itemCarrito;
	}
}
