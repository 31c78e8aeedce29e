/*
 * Reads a four-field subdepartment record, separated by semicolons with each field as key:value,
 * into a SubDepartamento. Fields are matched by position and then by key, so a wrong key leaves
 * that field unset instead of failing.
 */
package mx.sellevel.officedepot.mx.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import mx.sellevel.officedepot.mx.objetos.SubDepartamento;

@SuppressLint("DefaultLocale")
public class ParserSubDepartamento {

	public static SubDepartamento getObject(String cadena, Context context) {
		SubDepartamento subDepartamento = new SubDepartamento();
		String[] array = cadena.split(";");

		// Any other count, including one changed by split dropping an empty last field, makes the
		// result null.
		if (array.length == 4) {

			// Splitting at the first colon only, "idDepto:12," gives "12," and the trailing comma
			// is then removed once.
			String[] array_idDepto = array[0].split(":", 2);

			if (array_idDepto[0].contentEquals("idDepto")) {
				subDepartamento.idDepto = array_idDepto[1];

				// Verificar si el idDepto termina en coma
				if (subDepartamento.idDepto.endsWith(","))
					subDepartamento.idDepto = subDepartamento.idDepto
							.substring(0, subDepartamento.idDepto.length() - 1);

			}

			String[] array_idSubDepto = array[1].split(":", 2);

			if (array_idSubDepto[0].contentEquals("idSubDepto")) {
				subDepartamento.idSubDepto = array_idSubDepto[1];

				// Verificar si el idSubDepto termina en coma
				if (subDepartamento.idSubDepto.endsWith(","))
					subDepartamento.idSubDepto = subDepartamento.idSubDepto
							.substring(0, subDepartamento.idSubDepto.length() - 1);

			}

			String[] array_description = array[2].split(":", 2);

			if (array_description[0].contentEquals("description")) {
				// Everything after the first colon is kept; an empty value reads as "".
				subDepartamento.description = array_description[1];
			}

			String[] array_count = array[3].split(":", 2);

			if (array_count[0].contentEquals("count")) {
				// An empty or non-numeric value is ignored, leaving count at its default.
				try {
					subDepartamento.count = Integer.parseInt(array_count[1]);
				} catch (NumberFormatException e) {

				}
			}

		} else {
			subDepartamento = null;
		}

		return subDepartamento;
	}
}
