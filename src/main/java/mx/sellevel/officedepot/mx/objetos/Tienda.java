/*
 * Store-list row with the number, name and address as text, each starting as "".
 */
package mx.sellevel.officedepot.mx.objetos;

/**
 * One row of the store list: number, name and address. TiendaDetalle holds the full store.
 */
public class Tienda {

	public String noTienda;
	public String descripcion;
	public String direccion;
	
	public Tienda(){
		noTienda="";
		descripcion="";
		direccion="";
	}
}
