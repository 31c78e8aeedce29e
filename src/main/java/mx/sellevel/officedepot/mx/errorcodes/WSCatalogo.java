/*
 * Turns a catalog service code into a message. "0" to "2" give "Error " plus the entry, 99 and 100
 * give fixed texts, and anything else, including unparsable input, gives the no-results default.
 */
package mx.sellevel.officedepot.mx.errorcodes;

public class WSCatalogo 
{
	public static String[] errores = 
		{ 
		    "Exito",
		    /*Errores Estandar*/
			"01:SKU vacío o incorrecto",
			"02:No existe SKU"
		};
	
	public static String errorType(String error_code)
	{
		String respuesta = "No se encontraron resultados";
		
		try
		{		
			int value_code = Integer.parseInt(error_code);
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
