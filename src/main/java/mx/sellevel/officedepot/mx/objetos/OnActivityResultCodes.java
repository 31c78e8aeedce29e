/*
 * Named integer result codes, spaced ten apart with the scanner pair at 101 and 102, so each name
 * maps to a distinct value.
 */
package mx.sellevel.officedepot.mx.objetos;

public class OnActivityResultCodes {

    public static int NONE=0;
    public static int CLOSE=10;
    public static int CHECKOUT=20;
    public static int ADDED_ITEM=30;

    public static int USER_COMPLETED_DATA=40;
    public static int USER_UPDATE_DATA=50;

    //SCANER
    public static int SCAN_RESULT=101;
    public static int SCAN_CLOSED=102;
}
