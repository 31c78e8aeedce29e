package mx.sellevel.officedepot.mx.errorcodes;

/**
 * Maps general service result codes to messages. The code is used as the array index.
 */
public class WSGeneral 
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
		// Starts as "Error ", so a numeric code outside 0–2, 99 and 100 returns just that prefix.
		// Unparsable input does the same.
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
