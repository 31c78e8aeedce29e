/*
 * Holder whose four text fields all start as "", so a field the reply lacks reads as empty instead
 * of null.
 */
package mx.sellevel.officedepot.mx.objetos;

/**
 * One order of getDeliveryDateAndTotal: delivery date (dd/MM/yyyy), amount, allowed payment modes
 * and the T15 flag.
 */
public class Order {

	public String fechaEntrega;
	public String importe;
	public String modosDePagoDisponibles;
	public String articuloT15;
	
	public Order(){
		fechaEntrega="";
		importe="";
		modosDePagoDisponibles="";
		articuloT15="";
	}
}
