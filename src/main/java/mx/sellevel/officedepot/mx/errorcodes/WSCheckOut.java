package mx.sellevel.officedepot.mx.errorcodes;

/**
 * Maps checkout service result codes to messages. Array position equals the numeric code, so
 * entries must stay in order and none can be removed or inserted mid-list. Entries 08 and 33 share
 * the same text but remain separate codes.
 */
public class WSCheckOut 
{
	public static String[] errores = 
		{ 	
		    "Exito",
			/* ERRORES PROPIOS */
			"01:No fue posible obtener la dirección del cliente",  //Direccion Cliente
			"02:No fue posible obtener la dirección cde factuación", //Direccion Facturación
			"03:No fue posible obtener la lista de bancos",//Lista Bancos
			"04:No fue posible obtener el total de la orden",//Total Orden
			"05:No fue posible obtener la fecha de entrega",//Fecha Entrega
			
			/* ERRORES ESTANDAR */
			/* FORMA DE PAGO */
			"06:Es necesario completar todos los datos solicitados para la forma de pago seleccionada",                                   // Completar datos Forma de Pago
			"07:Los comentarios contienen caracteres no válidos",//Comentarios
			"08:No se permite la forma de pago capturada para artículos en promoción a n-meses sin intereses",//Promocion n meses
			/* DIRECCION DE ENTREGA Y FACTURACION*/
			"09:En el código postal solamente se permiten digitos del 0-9",//Cod postal
			"10:El código postal debe ser mayor a cero",//Cod Postal mayor que Cero
			"11:En el Teléfono1 solamente se permiten digitos del 0-9",//Telefono1
			"12:En el Teléfono2 solamente se permiten digitos del 0-9",//Telefono2
			"13:En el cheque solamente se permiten digitos del 0-9",//Cheque
			"14:En el número de cuenta solamente se permiten 0-9",//Numero Cuenta
			
			"15:El nombre contiene caracteres no válidos",//Nombre
			"16:El domicilio contiene caracteres no válidos",//Domicilio
			"17:La colonia contiene caracteres no válidos",//Colonia
			"18:La ciudad contiene caracteres no válidos",//Ciudad
			"19:El número de firmas solamente se permiten digitos del 1-4",//No Firmas
			/* NOMBRE Y CUENTA*/
			"20:El nombre 1 contiene caracteres no válidos",//Nombre 1
			"21:El nombre 2 contiene caracteres no válidos",//Nombre 2
			"22:El nombre 3 contiene caracteres no válidos",//Nombre 3
			"23:El nombre 4 contiene caracteres no válidos",//Nombre 4
			"24:Las fecha de nacimiento deben de ser en formato DDMMAA y solamente se permiten dígitos del 0-9",//Fecha Nacimiento
			"25:El nombre de la cuenta contiene caracteres no válidos",//Nombre Cuenta

			"26:Los números de cédulas son requeridos",
			/*TARJETA */
			"27:La fecha de la tarjeta está expirada",  
			"28:Número de tarjeta no válido",   
			"29:Número de tarjeta inválida, tarjeta registrada para cliente especial.",  
			"30:Se debe capturar el Código de Seguridad de la tarjeta", //Codigo de Seguridad Requerido
			"31:El Código de Seguridad solamente aplica para American Express",//Codigo de Seguridad No Requerido	
			"32:La tarjeta no es válida para pagar los artículos en promoción",//Tarjeta No Permitida
			"33:No se permite la forma de pago capturada para artículos en promoción a n-meses sin intereses",//Msi
			/* CUPON */
			"34:No. Folio Cupón es inválido",//Folio NO valido
			"35:No se cumple el monto mínimo de compra especificado en el cupón",//Monto Minimo
			"36:El cupón es para uso exclusivamente de otro cliente",//Folio No De Cliente
			"37:Ninguno de los artículos son cubiertos por el cupón",//Ningun Articulo
			"38:El importe de los artículos amparados por el cupón es menor que el monto el cupón",//Monto Menor
			"39:El cupón no se encuentra vigente",//Fecha Vigencia
			"40:La tarjeta debe ser de crédito",//Tarjeta Credito
			"41:Banco inválido para el número de tarjeta",//Banco No Valido De Tarjeta
			"42:Para hacer válido el cupón debe incluirse un pago con la tarjeta indicada en el cupón",//Cupon No Valido con Pago de Tarjeta Digitada
			/*ERROR EN SISTEMA*/
			"43:Error en sistema favor de comunicarce con soporte",
			"44:La fecha de entrega ya no es correcta", //Fecha Incorrecta
			"45:No fue posible recuperar los datos de la(s) orden(es)", //ordenes incorrecta
			"46:Error al validar los datos de la forma de pago",//Error en Forma de PAgo
			"47:Falta completar los datos del cheque", 
			"48:Falta indicar el banco y/o número de documento", //Cheque Incompleto
			/*REGISTRO FINAL*/
			"49:Registro light, favor de completar el registro",
			/* ERROR FINAL */
			"50:Su pago ha sido declinado por su banco, intente de nuevo o cambie su forma de pago" //Payment is not approved by Bank
		};
	
	/**
	 * Integer.parseInt accepts leading zeros, so "07" and "7" both return "Error 07:Los
	 * comentarios contienen caracteres no válidos". Only 0 to 50 index the array. 99 means the
	 * service is out of service and 100 means bad input data. Any other number keeps the default.
	 * Null, blank or non-numeric input throws NumberFormatException, which is swallowed so the
	 * default is returned. A new code needs both a new entry at the end and a matching prefix.
	 */
	public static String errorType(String error_code)
	{
		String respuesta = "Error en la respuesta del servidor";
		int value_code;
		
		try
		{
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
