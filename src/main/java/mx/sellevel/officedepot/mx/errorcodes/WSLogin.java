/*
 * Turns a login service code into a message. "0" to "6" give "Error " plus the entry, so "2" gives
 * "Error 02:Password incorrecto". 99 and 100 give fixed texts. Other numbers and unparsable input
 * keep the server-response default.
 */
package mx.sellevel.officedepot.mx.errorcodes;

public class WSLogin 
{
	public static String[] errores = 
		{
			"Exito",
		    /*Errores Estandar*/
			"01:Usuario vacío o incorrecto",
			"02:Password incorrecto",
			/*Nuevos Errores*/
			"03:Usuario y/o E-mail vacío",
			"04:Teléfono vacío o incorrecto",
			"05:Usuario o E-mail incorrectos",
			"06:Existen muchos usuarios relacionados al E-mail"
		};
	
	public static String errorType(String error_code)
	{
		String respuesta = "Error en la respuesta del servidor";
		int value_code;
		
		try
		{
			value_code = Integer.parseInt(error_code);
			// The upper bound comes from the array length, so appending an entry extends the
			// accepted codes.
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
