/*
 * Plain holder for one catalogue class, with public fields that whoever fills it sets directly.
 */
package mx.sellevel.officedepot.mx.objetos;

/**
 * One catalogue class, filled by ParserClase. Same four fields as SubDepartamento and SubClase;
 * strings default to null.
 */
public class Clase {

	public String idDepto;
	public String idSubDepto;
	public String description;
	/**
	 * Shown in the class row; the list adapter writes "+100" for any count above 100, as
	 * CatalogoTest checks.
	 */
	public int count;
	
	public Clase(){
		idDepto=null;
		idSubDepto=null;
		description=null;
		count=0;
	}
}
