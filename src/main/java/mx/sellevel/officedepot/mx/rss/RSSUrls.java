/*
 * Holds the address of the script that returns banners, as a mutable static.
 */
package mx.sellevel.officedepot.mx.rss;

public class RSSUrls
{	
	public static String BANNERS = "http://crm.vendor.example/ODBanners/get_banners.php";	
}
