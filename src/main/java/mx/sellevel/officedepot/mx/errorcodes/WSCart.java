/*
 * Turns a numeric code from the cart web service into a message for the user. Codes "0" to "14"
 * index errores and get the prefix "Error ", so "13" gives "Error 13:No se tiene disponible la
 * cantidad solicitada". 99 and 100 map to fixed texts. Any other value, including non-numeric or
 * null input, keeps the default server-response message.
 */
package mx.sellevel.officedepot.mx.errorcodes;

public class WSCart 
{
	/**
	 * The position of each entry equals its code. Inserting or reordering entries changes which
	 * message every code returns.
	 */
	public static String[] errores = 
		{ 
		    "Exito",
		    /*Errores Estandar*/
			"01:El no. de sku contiene valores no válidos",
			"02:El precio contiene valores no válidos",
			"03:La cantidad contiene valores no válidos",
			"04:El id de Promoción contiene valores no válidos",
			/*Errores propios*/
			"05:No fue posible adicionar el artículo al carrito de compras",
			"06:No existe el artículo en el carrito de compras para ser actualizado",
			"07:Error al actualizar el carrito de compras",
			"08:No existe el artículo que desea eliminar",
			"09:Error al eliminar artículo en el carrito de compras",
			/*Nuevos Errores*/
			"10:Los skus que se van adicionar al carrito de copmras contienen datos no válidos",
			"11:Se tuvieron problemas al eliminar el registro",
			"12:Se tuvieron problemas para validar el stock del artículo seleccionado",
			"13:No se tiene disponible la cantidad solicitada",
			"14:El precio contiene valores no válidos"
		};
	
	public static String errorType(String error_code)
	{
		String respuesta = "Error en la respuesta del servidor";
		int value_code;
		
		try
		{
			// parseInt throws on null or non-numeric text. The empty catch then returns the
			// default message.
			value_code = Integer.parseInt(error_code);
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
