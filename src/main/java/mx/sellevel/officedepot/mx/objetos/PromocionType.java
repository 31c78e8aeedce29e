/*
 * Integer codes for a product's kind of promotion, stored in ProductoDetalle.tipo_promocion.
 */
package mx.sellevel.officedepot.mx.objetos;

public class PromocionType
{
    public static int SIN_PROMOCION = 0;
    public static int PRECIO_ESPECIAL = 1;
    public static int PAGO_TARJETA = 2;
    public static int OTRO = 3;
}
