/*
 * Named integer codes numbered consecutively from NINGUNO (0) to PEDIDO (36), with no gap and no
 * value used twice. The class holds only these static fields and has no behaviour.
 */
package mx.sellevel.officedepot.mx.objetos;

public class WSObjetos
{
    /**
     * NINGUNO is 0, the lowest value, which is the same number as PromocionType.SIN_PROMOCION even
     * though the two sets are separate.
     */
    public static int NINGUNO = 0;
    public static int DEPARTAMENTO = 1;
    public static int SUBDEPARTAMENTO = 2;
    public static int CLASE = 3;
    public static int SUBCLASE = 4;
    public static int PRODUCTO = 5;
    public static int PRODUCTO_DETALLE = 6;
    public static int ITEM_CARRITO = 7;
    public static int USER_LIGHT_DATA = 8;
    public static int EMAIL_ENVIADO = 9;
    /**
     * The ITEM_CARRITO codes are scattered across 7, 10, 11, 14 and 15, so a new code added after
     * PEDIDO would take 37 to keep every value distinct.
     */
    public static int ITEM_CARRITO_WAS_ADD = 10;
    public static int ITEM_CARRITO_WAS_ADD_NOW_BUY = 11;
    public static int TOTAL_ORDER = 12;
    public static int PROMOCION_BY_AMOUNT = 13;
    public static int ITEM_CARRITO_WAS_DELETE = 14;
    public static int ITEM_CARRITO_WAS_UPDATE = 15;
    public static int MICUENTA_IS_USER_LIGHT = 16;
    public static int MICUENTA_ADD_COMPLETE_DATA_USER_LIGHT = 17;
    public static int MICUENTA_UPDATE_LOGIN_INF = 18;
    public static int USER_DATA = 19;
    public static int MICUENTA_UPDATE_USER_INF = 20;
    public static int DIRECCION = 21;
    public static int MICUENTA_UPDATE_ADDRESS = 22;
    public static int MICUENTA_UPDATE_CONTACT = 23;
    public static int MICUENTA_UPDATE_ADDRESS_FACTURACION = 24;
    public static int MICUENTA_ADD_ADDRESS_ENTREGA = 25;
    public static int MICUENTA_SELECT_ADDRESS_ENTREGA = 26;
    public static int TIENDA = 27;
    public static int TIENDA_DETALLE = 28;
    public static int DIRECCION_CHECKOUT_FACTURACION = 29;
    public static int DIRECCION_CHECKOUT_ENTREGA = 30;
    public static int DIRECCION_CHECKOUT = 31;
    public static int PROMOCION = 32;
    public static int ORDER = 33;
    public static int BANCO = 34;
    public static int ARRAY_PAYMENT_INFO = 35;
    public static int PEDIDO = 36;
}
