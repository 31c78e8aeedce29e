/*
 * Name/value pair fixed at construction. Only getters are exposed, so a parameter cannot be
 * changed after it is built.
 */
package mx.sellevel.officedepot.mx.objetos;

/**
 * One SOAP parameter: OpSoapRequestOD adds it to the request as a property named name with value
 * value. The value may be null.
 */
public class Parametro {

	private String name;
	private String value;
	
	public Parametro(String name_param, String value_param){
		name=name_param;
		value=value_param;
	}
	
	public String getName(){
		return name;
	}
	
	public String getValue(){
		return value;
	}
}
