/*
 * Turns an account service code into a message. "0" to "28" index errores with the prefix "Error
 * ", so "28" gives "Error 28:El password debe ser de 8 caracteres". 99 and 100 give fixed texts.
 * Other values keep the server-response default.
 */
package mx.sellevel.officedepot.mx.errorcodes;

public class WSMiCuenta 
{
	/**
	 * Each code is the index of its entry. New codes must be appended in order so the text stays
	 * matched to its number.
	 */
	public static String[] errores = 
		{
			"Exito",
		    /*Errores Estandar*/
			"01:Usuario vacío o incorrecto",
			"02:Usuario ya existente",
			"03:Password vacío o incorrecto",
			"04:Tipo de persona vacío o diferente de F, M o N",
			"05:RFC vacío o incorrecto",
			"06:E-mail vacío o incorrecto",
			"07:Teléfono vacío o incorrecto",
			"08:Estado vacío o incorrecto",
			"09:Ciudad-Municipio vacío o incorrecto",
			"10:Codigo Postal vacío o incorrecto",
			"11:Colonia vacío",
			"12:Calle vacío",
			"13:Número Exterior vacío o incorrecto",
			"14:Comprobante fiscal vacío o incorrecto",
			"15:Nombre-Razon Social vacío o incorrecto",
			"16:Apellido Paterno incorrecto",
			"17:Apellido Materno incorrecto",
			/*Nuevos errores*/
			"18:Número Interior incorrecto",
			"19:Nombre del Contacto incorrecto",
			"20:Teléfono del Contacto incorrecto",
			"21:ID Cliente vacío o incorrecto",
			"22:ID Dirección vacío o incorrecto",
			"23:ID Contacto vacío o incorrecto",
			"24:ID Dirección no existe",
			"25:ID Dirección o ID Contacto no existe",
			"26:No es un usuario con registro Light",
			"27:No se encuentra cliente con ID solicitado",
			"28:El password debe ser de 8 caracteres"
		};
	
	public static String errorType(String error_code)
	{
		String respuesta = "Error en la respuesta del servidor";
		int value_code;
		
		try
		{
			value_code = Integer.parseInt(error_code);
			// Negative input such as "-1" parses but fails this range check. It is neither 99 nor
			// 100, so it returns the default message.
			if(value_code >= 0 && value_code < errores.length)
			{
				respuesta = "Error "   + errores[value_code];
			}	
			
			else if (value_code == 99)
			{
				respuesta = "Fuera de servicio";
			}
			
			else if(value_code == 100)
			{
				respuesta = "Datos incorrectos";
			}
		}
		
		catch(Exception e){}
			
		return respuesta;
	}
}
