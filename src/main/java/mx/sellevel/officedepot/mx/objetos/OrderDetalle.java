/*
 * Collects the payment details of an order, checks whether the chosen payment method has all its
 * required fields, and serializes them into one semicolon-separated record. formaPago_1 holds the
 * method code (CA, CR, DC, CH, CU or TR), and is_complete and get_ordersString both dispatch on it
 * case-insensitively to per-method helpers. Every record has 23 positions in a fixed order;
 * positions 1 to 15 follow the suffixes of formaPago_1 through typeAccount_15, and each helper
 * leaves the positions its method does not use empty. clean_modo_de_pago resets the
 * method-specific fields but keeps the total.
 */
package mx.sellevel.officedepot.mx.objetos;

public class OrderDetalle {
	
	public final static String TAG="OrderDetalle";
	/**
	 * Neither fechaEntrega nor modosDePagoDisponibles is written by get_ordersString or reset by
	 * clean_modo_de_pago.
	 */
	public String fechaEntrega;
	public String modosDePagoDisponibles;
	
	public String formaPago_1;
	public String idBank_2;
	public String document_3;
	public String expDate_4;
	public String cvv_5;
	public String idAccount_6;
	public String name_7;
	public String street_8;
	public String colony_9;
	public String zipCode_10;
	public String city_11;
	public String telephone_12;
	public String altTelephone_13;
	public String typeLocate_14;
	public String typeAccount_15;
	public String typeCard_15_16;
	public String comentario1_16;
	public String comentario2_17;
	public String comentario3_18;
	public String total_19;
	public String isType15_20;

    /**
     * Default to "0" rather than empty and always fill the last two positions, 22 and 23, of every
     * record.
     */
    public String numberSigns_21;
    public String promotionByOrder_22;
	
	
	/**
	 * All strings start empty so the length() checks in the is_complete helpers work on a fresh
	 * order; only the two counters start at "0".
	 */
	public OrderDetalle(){
		/*VARIABLES POR DEFECTO*/
		fechaEntrega="";
		modosDePagoDisponibles="";

		formaPago_1="";
		idBank_2="";  
		document_3="";
		expDate_4="";
		cvv_5="";
		idAccount_6="";
		name_7="";
		street_8="";
		colony_9="";
		zipCode_10="";
		city_11="";
		telephone_12="";
		altTelephone_13="";
		typeLocate_14="";
		typeAccount_15="";
		typeCard_15_16="";
		comentario1_16="";
		comentario2_17="";
		comentario3_18="";
		total_19="";
		isType15_20="";

        numberSigns_21="0";
        promotionByOrder_22="0";
	}
	
	
	
	/**
	 * Resets formaPago_1 through comentario3_18 and the two counters to their constructor values.
	 * fechaEntrega, modosDePagoDisponibles, total_19 and isType15_20 are kept, so the order total
	 * carries across a change of method.
	 */
	public void clean_modo_de_pago(){
		
		/*VARIABLES POR DEFECTO*/
		formaPago_1="";
		idBank_2="";  
		document_3="";
		expDate_4="";
		cvv_5="";
		idAccount_6="";
		name_7="";
		street_8="";
		colony_9="";
		zipCode_10="";
		city_11="";
		telephone_12="";
		altTelephone_13="";
		typeLocate_14="";
		typeAccount_15="";
		typeCard_15_16="";
		comentario1_16="";
		comentario2_17="";
		comentario3_18="";

        numberSigns_21="0";
        promotionByOrder_22="0";
	}
	
	
	/**
	 * An empty formaPago_1 returns false at once, and an unknown code matches no branch and also
	 * returns false. Every field a helper reads must be non-null, because length() is called on
	 * it.
	 */
	public boolean is_complete(){
		boolean resultado=false;
		
		if(formaPago_1.length()==0){
			return false;
		}
		
		if(formaPago_1.equalsIgnoreCase("CA")){
			resultado=is_complete_CA();
		}else if(formaPago_1.equalsIgnoreCase("CR")){
			resultado=is_complete_CR();
		}else if(formaPago_1.equalsIgnoreCase("DC")){
			resultado=is_complete_DC();
		}else if(formaPago_1.equalsIgnoreCase("CH")){
			resultado=is_complete_CH();
		}else if(formaPago_1.equalsIgnoreCase("CU")){
			resultado=is_complete_CU();
		}else if(formaPago_1.equalsIgnoreCase("TR")){
			resultado=is_complete_TR();
		}
		
		return resultado;
	}
	
	
	
	/*FORMA DE PAGO: CAJA (CA)*/
	public boolean is_complete_CA(){
		// Cash needs only the method, total_19 and isType15_20; is_complete_DC checks exactly the
		// same three fields.
		boolean resultado=false;
		if(formaPago_1.length()>0 &&
			   total_19.length()>0 &&
			   isType15_20.length()>0){
			resultado=true;
		}
		
		return resultado;
	}
	
	

	
	/*FORMA DE PAGO: CREDITO (CR)*/
	public boolean is_complete_CR(){
		// Besides the method, bank, total_19 and isType15_20, a card payment also needs
		// document_3, expDate_4 and typeCard_15_16.
		boolean resultado=false;
		
		
		// An empty idBank_2 fails the whole check. Card type "AM", matched exactly and
		// case-sensitively, also requires cvv_5; other card types do not.
		if(idBank_2.length()>0){
			if(typeCard_15_16.contentEquals("AM")){
				if(formaPago_1.length()>0 &&
					   idBank_2.length()>0  &&
					   document_3.length()>0&&
					   
					   expDate_4.length()>0&&
					   cvv_5.length()>0 &&					    
					   
					   typeCard_15_16.length()>0 && 
					   
					   total_19.length()>0 &&
					   isType15_20.length()>0){
					resultado=true;
				}
			}else{
				if(formaPago_1.length()>0 &&
					   idBank_2.length()>0  &&
					   document_3.length()>0&&
					   
					   expDate_4.length()>0&&
					   
					   typeCard_15_16.length()>0 && 
					   
					   total_19.length()>0 &&
					   isType15_20.length()>0){
					resultado=true;
				}
				
			}
			
		}
		
		
		
		return resultado;
	}
	
	
	
	/*FORMA DE PAGO: DEBITO (DC)*/
	public boolean is_complete_DC(){
		boolean resultado=false;
		if(formaPago_1.length()>0 &&
			   total_19.length()>0 &&
			   isType15_20.length()>0){
			resultado=true;
		}
		
		return resultado;
	}
	
	
	/*FORMA DE PAGO: CHEQUE (CH)*/
	public boolean is_complete_CH(){
		// A cheque needs the bank, document, account, name_7, street, colony, zip code, city, main
		// phone, typeLocate_14 and typeAccount_15. altTelephone_13 is not required, because
		// get_ordersString_CH fills it from telephone_12 when it is empty.
		boolean resultado=false;
		if(formaPago_1.length()>0 &&
			   idBank_2.length()>0  &&
			   document_3.length()>0&&
			   idAccount_6.length()>0&&
			   name_7.length()>0&&
			   street_8.length()>0&&
			   colony_9.length()>0&&
			   zipCode_10.length()>0&&
			   city_11.length()>0&&
			   telephone_12.length()>0&&
			   typeLocate_14.length()>0 && 
			   typeAccount_15.length()>0 && 
			   
			   total_19.length()>0 &&
			   isType15_20.length()>0){
			resultado=true;
		}
		
		return resultado;
	}
	
	/*FORMA DE PAGO: VALES DEL CLIENTE (CU)*/
	public boolean is_complete_CU(){
		// CU and TR require the same four fields: the method, document_3, total_19 and
		// isType15_20.
		boolean resultado=false;
		if(formaPago_1.length()>0 &&
			   document_3.length()>0&&
			   total_19.length()>0 &&
			   isType15_20.length()>0){
			
			resultado=true;
		}
		
		return resultado;
	}
	
	
	
	/*FORMA DE PAGO: VALES DE TERCERO (TR)*/
	public boolean is_complete_TR(){
		boolean resultado=false;
		if(formaPago_1.length()>0 &&
			   document_3.length()>0&&
			   total_19.length()>0 &&
			   isType15_20.length()>0){			
			resultado=true;
		}
		
		return resultado;
	}
	
	
	
	/**
	 * Appends "|" after the helper's record, so an empty or unknown formaPago_1 yields just "|".
	 * It does not call is_complete, so a record built from an incomplete order simply carries
	 * empty positions.
	 */
	public String get_ordersString(){
		String respuesta="";
		
		if(formaPago_1.equalsIgnoreCase("CA")){
			respuesta=get_ordersString_CA();
		}else if(formaPago_1.equalsIgnoreCase("CR")){
			respuesta=get_ordersString_CR();
		}else if(formaPago_1.equalsIgnoreCase("DC")){
			respuesta=get_ordersString_DC();
		}else if(formaPago_1.equalsIgnoreCase("CH")){
			respuesta=get_ordersString_CH();
		}else if(formaPago_1.equalsIgnoreCase("CU")){
			respuesta=get_ordersString_CU();
		}else if(formaPago_1.equalsIgnoreCase("TR")){
			respuesta=get_ordersString_TR();
		}		
		respuesta+="|";
		return respuesta;
	}
	
	
	
	

	
	/**
	 * Writes the method at position 1 and leaves 2 to 16 empty. With comentario1_16 "x", total_19
	 * "150.00", isType15_20 "S" and default counters, the result is "CA" followed by sixteen
	 * semicolons, then "x;;;150.00;S;0;0", which is 22 separators for 23 positions.
	 */
	public String get_ordersString_CA(){
		String resultado="";
		String cadena1=formaPago_1+";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";";
		// The leading semicolon closes the empty position 16, where the card type goes. The ";;;"
		// leaves positions 18 and 19, the slots of comentario2_17 and comentario3_18, empty.
		String cadena2=";"+comentario1_16+";;;"+total_19+";"+isType15_20+";"+numberSigns_21+";"+promotionByOrder_22;
		resultado=cadena1+cadena2;
		return resultado;
	}
	
	
	
	/**
	 * Fills positions 1 to 5 with the method, bank, document, expiry and cvv and leaves 6 to 15
	 * empty. typeCard_15_16 then goes straight into position 16, so cadena2 here has no leading
	 * semicolon.
	 */
	public String get_ordersString_CR(){
		String resultado="";		
		String cadena1=formaPago_1+";"+idBank_2+";"+document_3+";"+expDate_4+";"+cvv_5+";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";";
		String cadena2=typeCard_15_16+";"+
                       comentario1_16+";;;"+
                       total_19+";"+
				       isType15_20+";"+
                       numberSigns_21+";"+
                       promotionByOrder_22;		
		resultado=cadena1+cadena2;
		return resultado;		
	}
	
	
	
	/**
	 * Same layout as the cash record: only the method, comentario1_16, total_19, isType15_20 and
	 * the two counters are written.
	 */
	public String get_ordersString_DC(){
		String resultado="";		
		String cadena1=formaPago_1+";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";";
		String cadena2=";"+comentario1_16+";;;"+total_19+";"+isType15_20+";"+numberSigns_21+";"+promotionByOrder_22;
		resultado=cadena1+cadena2;
		return resultado;
	}
	
	
	
	/**
	 * Changes the object: an empty altTelephone_13 is overwritten with telephone_12 and keeps that
	 * value, so later calls and checks see the copied number.
	 */
	public String get_ordersString_CH(){
		String resultado="";
		
		if(altTelephone_13.length()==0){
			altTelephone_13=telephone_12;		
		}
		
		
		// Positions 4 and 5, which hold expiry and cvv in the card layout, stay empty here.
		// Positions 6 to 15 carry the account, name, address, both phones, typeLocate_14 and
		// typeAccount_15.
		String cadena1=formaPago_1+";"+
                       idBank_2+";"+
                       document_3+";"+
                       ";"+
				       ";"+
                       idAccount_6+";"+
                       name_7+";"+
                       street_8+";"+
                       colony_9+";"+
				       zipCode_10+";"+
                       city_11+";"+
                       telephone_12+";"+
                       altTelephone_13+";"+
				       typeLocate_14+";"+
                       typeAccount_15+";";
		String cadena2=";"+comentario1_16+";;;"+total_19+";"+isType15_20+";"+numberSigns_21+";"+promotionByOrder_22;
		resultado=cadena1+cadena2;
		return resultado;	
	}
	
	
	
	/**
	 * Among positions 2 to 16, only position 3 (document_3) is filled; get_ordersString_TR builds
	 * the identical layout.
	 */
	public String get_ordersString_CU(){
		String resultado="";
		String cadena1=formaPago_1+";"+
                       ";"+
                       document_3+";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";";
		String cadena2=";"+comentario1_16+";;;"+total_19+";"+isType15_20+";"+numberSigns_21+";"+promotionByOrder_22;
		resultado=cadena1+cadena2;
		return resultado;
	}
	
	
	
	public String get_ordersString_TR(){
		String resultado="";
		String cadena1=formaPago_1+";"+
                       ";"+
                       document_3+";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";"+
                       ";";
		String cadena2=";"+comentario1_16+";;;"+total_19+";"+isType15_20+";"+numberSigns_21+";"+promotionByOrder_22;
		resultado=cadena1+cadena2;
		return resultado;
	}
	
	public void print() {
		String cadena1=formaPago_1+";"+idBank_2+";"+document_3+";"+expDate_4+";"+cvv_5+";"+idAccount_6+";"+name_7+";"+street_8+";"+colony_9+";"+zipCode_10+";"+city_11+";"+telephone_12+";"+altTelephone_13+";"+typeLocate_14+";"+typeAccount_15+";";
		String cadena2=typeCard_15_16+";"+comentario1_16+";"+comentario2_17+";"+comentario3_18+";"+total_19+";"+isType15_20+";"+numberSigns_21+";"+promotionByOrder_22+"|";
	}
	
	
	
}
