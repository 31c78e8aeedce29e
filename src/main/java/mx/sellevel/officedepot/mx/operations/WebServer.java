/*
 * Static values read by other classes; ID_COUNTRY goes into each SOAP request.
 */
package mx.sellevel.officedepot.mx.operations;

public class WebServer {
	public static String LOCATION = "0190";
	public static String ID_COUNTRY = "ME";
}
