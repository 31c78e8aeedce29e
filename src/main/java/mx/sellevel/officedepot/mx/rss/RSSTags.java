/*
 * Integer tags that tell no tag (0) apart from a banner (1).
 */
package mx.sellevel.officedepot.mx.rss;

public class RSSTags
{
    public static final int NONE = 0;
    public static final int BANNER = 1;   
}
