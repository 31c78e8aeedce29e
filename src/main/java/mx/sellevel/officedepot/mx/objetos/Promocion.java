/*
 * Promotion holder that starts empty: a blank id and description and the SIN_PROMOCION type, so a
 * fresh object means no promotion is applied.
 */
package mx.sellevel.officedepot.mx.objetos;

/**
 * Promotion by amount of the cart. idPromotion starts as "", which callers read as "no
 * promotion".
 */
public class Promocion {

	public String idPromotion;
	public String descriptionPromotion;
	public int tipo_promocion;
	
	public Promocion(){
		idPromotion="";
		descriptionPromotion="";
		tipo_promocion=PromocionType.SIN_PROMOCION;
	}
}
