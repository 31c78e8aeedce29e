/*
 * Parses one semicolon-separated subclass record of four key:value fields into a SubClase,
 * returning null when the field count differs; a field whose key does not match keeps the object's
 * default.
 */
package mx.sellevel.officedepot.mx.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import mx.sellevel.officedepot.mx.objetos.SubClase;

@SuppressLint("DefaultLocale")
public class ParserSubClase {

	public static SubClase getObject(String cadena, Context context) {
		SubClase subClase = new SubClase();
		String[] array = cadena.split(";");

		if (array.length == 4) {

			// The limit of 2 keeps any later colons in the value; a field with no colon yields one
			// element, so reading index 1 throws.
			String[] array_idDepto = array[0].split(":", 2);

			if (array_idDepto[0].contentEquals("idDepto")) {
				subClase.idDepto = array_idDepto[1];

				// Verificar si el idDepto termina en coma
				if (subClase.idDepto.endsWith(","))
					subClase.idDepto = subClase.idDepto.substring(0,
							subClase.idDepto.length() - 1);

			}

			String[] array_idSubDepto = array[1].split(":", 2);

			if (array_idSubDepto[0].contentEquals("idSubDepto")) {
				subClase.idSubDepto = array_idSubDepto[1];

				// Verificar si el idSubDepto termina en coma
				if (subClase.idSubDepto.endsWith(","))
					subClase.idSubDepto = subClase.idSubDepto.substring(0,
							subClase.idSubDepto.length() - 1);

			}

			String[] array_description = array[2].split(":", 2);

			if (array_description[0].contentEquals("description")) {
				subClase.description = array_description[1];
			}

			String[] array_count = array[3].split(":", 2);

			// A count that is not an integer is skipped and count keeps its default.
			if (array_count[0].contentEquals("count")) {
				try {
					subClase.count = Integer.parseInt(array_count[1]);
				} catch (NumberFormatException e) {

				}
			}

		} else {
			subClase = null;
		}

		return subClase;
	}
}
