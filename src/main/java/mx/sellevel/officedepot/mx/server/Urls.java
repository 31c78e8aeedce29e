/*
 * Server endpoints kept as mutable static strings: one registers a device's push token, one
 * returns target info, two are catalog data files, and one is named for those files' MD5 values.
 */
package mx.sellevel.officedepot.mx.server;

public class Urls
{
	public static String SET_TOKEN_DEVICE = "http://crm.vendor.example/ODPush/scripts/new_token_device.php";
	
	public static String URL_TARGET_INFO = "http://crm.vendor.example/ODBanners/ODAR/ME/get_target_info.php";
	
	public static String URL_DAT_FILE = "http://crm.vendor.example/ODBanners/ODAR/ME/db/Catalog.dat";	
	
	public static String URL_XML_FILE = "http://crm.vendor.example/ODBanners/ODAR/ME/db/Catalog.xml";
	
	public static String URL_MD5_FILES = "http://crm.vendor.example/ODBanners/ODAR/ME/db/dbstat.php";
}
