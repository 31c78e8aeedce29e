/*
 * Holds the app's C2D_MESSAGE permission name, built from the package string.
 */
package mx.sellevel.officedepot.mx;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE =
			"mx.sellevel.officedepot.mx" + ".permission.C2D_MESSAGE";
	}
};
