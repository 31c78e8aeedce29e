package mx.sellevel.officedepot.mx.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import mx.sellevel.officedepot.mx.objetos.Clase;

@SuppressLint("DefaultLocale")
public class ParserClase {

	/**
	 * Parses one record of exactly four ';'-separated 'key:value' fields (idDepto, idSubDepto,
	 * description, count); any other field count returns null. A field whose key does not match
	 * leaves that member at its initial value.
	 */
	public static Clase getObject(String cadena, Context context) {
		Clase clase = new Clase();
		String[] array = cadena.split(";");

		if (array.length == 4) {

			String[] array_idDepto = array[0].split(":", 2);

			if (array_idDepto[0].contentEquals("idDepto")) {
				clase.idDepto = array_idDepto[1];

				// Verificar si el idDepto termina en coma
				if (clase.idDepto.endsWith(","))
					clase.idDepto = clase.idDepto.substring(0, clase.idDepto
							.length() - 1);

			}

			String[] array_idSubDepto = array[1].split(":", 2);

			if (array_idSubDepto[0].contentEquals("idSubDepto")) {
				clase.idSubDepto = array_idSubDepto[1];

				// Verificar si el idSubDepto termina en coma
				if (clase.idSubDepto.endsWith(","))
					clase.idSubDepto = clase.idSubDepto.substring(0,
							clase.idSubDepto.length() - 1);

			}

			String[] array_description = array[2].split(":", 2);

			if (array_description[0].contentEquals("description")) {
				// Everything after the first colon is kept, so a description containing ':'
				// stays whole, and an empty one reads as "".
				clase.description = array_description[1];
			}

			String[] array_count = array[3].split(":", 2);

			if (array_count[0].contentEquals("count")) {
				// A non-numeric count is ignored and count keeps its initial value.
				try {
					clase.count = Integer.parseInt(array_count[1]);
				} catch (NumberFormatException e) {

				}

			}

		} else {
			clase = null;
		}

		return clase;
	}
}
