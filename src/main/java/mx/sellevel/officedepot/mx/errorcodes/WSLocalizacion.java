package mx.sellevel.officedepot.mx.errorcodes;

/**
 * Maps location service result codes to messages. The code is used as the array index.
 */
public class WSLocalizacion 
{
	public static String[] errores = 
		{ 
		    "Exito",
		    /*Errores Estandar*/
			"01:El usuario tiene datos no válidos",
			"02:El número de cliente tiene datos no válidos"
		};
	
	public static String errorType(String error_code)
	{
		// Starts as "Error ". A numeric code outside 0–2, 99 and 100, or unparsable input, returns
		// only that prefix.
		String respuesta = "Error ";
		int value_code;
		
		try
		{	
			value_code = Integer.parseInt(error_code);
			if(value_code >= 0 && value_code < errores.length)
			{
				respuesta += errores[value_code];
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
