/*
 * Models a delivery address with its contact, renders it as display text and makes it Parcelable.
 * get_direccion builds a labelled multi-line block from string resources and calls
 * get_estado_nombre to turn the stored state code into a name through the parallel PaisValues
 * arrays. get_direccion_resume returns only the street and numbers. writeToParcel and the Parcel
 * constructor move the eleven strings in one fixed order.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.values.PaisValues;

public class Direccion implements Parcelable {

	public String idAddress;
	public String idContact;
	public String contactoName;
	public String contactoPhone;
	public String estado;
	public String municipio;
	public String colonia;
	public String calle;
	public String noExt;
	public String noInt;
	public String zipCode;
	
	public Direccion(){
		idAddress="";
		idContact="";
		contactoName="";
		contactoPhone="";
		estado="";
		municipio="";
		colonia="";
		calle="";
		noExt="";
		noInt="";
		zipCode="";
	}

	public Direccion(String idA, String idC, String cName, String cPhone, String state, String mun, String col, String street, String noE, String noI, String cp){
		idAddress=idA;
		idContact=idC;
		contactoName=cName;
		contactoPhone=cPhone;
		estado=state;
		municipio=mun;
		colonia=col;
		calle=street;
		noExt=noE;
		noInt=noI;
		zipCode=cp;
	}
	
	
	/**
	 * Builds seven lines, each a localized label, ": " and a value, joined by newlines with none
	 * after the last. The street line joins calle, noExt and noInt with spaces, so an empty noInt
	 * leaves a trailing space.
	 */
	public String get_direccion(Context c){
		
		String respuesta=c.getString(R.string.dir_estado)+": " +get_estado_nombre()+"\n"+  
		                 c.getString(R.string.dir_municipio)+": " + municipio + "\n"+
				         c.getString(R.string.dir_colonia)+": " +colonia + "\n" + 
		                 c.getString(R.string.dir_calle)+": " + calle + " " + noExt + " " + noInt + "\n" +
		                 c.getString(R.string.dir_zipCode)+": " + zipCode + "\n" + 
		                 c.getString(R.string.dir_contacto)+": " + contactoName + "\n" + 
		                 c.getString(R.string.dir_tel_contacto)+": " + contactoPhone;
		
		return respuesta;
	}
	

	/**
	 * For example, calle "Calle A", noExt "10" and noInt "" give "Calle A 10 ", with a trailing
	 * space.
	 */
	public String get_direccion_resume(){	
		String respuesta= calle + " " + noExt + " " + noInt;		
		return respuesta;
	}

	
	/*ARRAY_ESTADOS*/
	public String get_estado_nombre(){
		// Scans ARRAY_ESTADOS_CODES case-insensitively for estado and returns the entry at the
		// same index in ARRAY_ESTADOS, so both arrays must stay aligned. Setting i to the array
		// length ends the loop at the first match.
		String resultado="";
		int index=0;
		
		for(int i =0; i<PaisValues.ARRAY_ESTADOS_CODES.length; i++){
			if(PaisValues.ARRAY_ESTADOS_CODES[i].equalsIgnoreCase(estado)){
				index=i;
				i=PaisValues.ARRAY_ESTADOS_CODES.length;
			}
		}
		
		// When no code matches, including when estado is empty or null, index stays 0 and the
		// first entry of ARRAY_ESTADOS is returned.
		resultado=PaisValues.ARRAY_ESTADOS[index];
		return resultado;
	}
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(idAddress);
		dest.writeString(idContact);
		dest.writeString(contactoName);
		dest.writeString(contactoPhone);
		dest.writeString(estado);
		dest.writeString(municipio);
		dest.writeString(colonia);
		dest.writeString(calle);
		dest.writeString(noExt);
		dest.writeString(noInt);
		dest.writeString(zipCode);
	}

	

	public static final Parcelable.Creator<Direccion> CREATOR = new Parcelable.Creator<Direccion>() {
		@Override
		public Direccion createFromParcel(Parcel in) {
			return new Direccion(in);
		}

		@Override
		public Direccion[] newArray(int size) {
			return new Direccion[size];
		}
	};

	/**
	 * The eleven reads follow the exact order of writeToParcel, from idAddress to zipCode.
	 */
	public Direccion(Parcel in) {

		idAddress = in.readString();
		idContact = in.readString();
		contactoName = in.readString();
		contactoPhone = in.readString();
		estado = in.readString();
		municipio =in.readString();
		colonia =in.readString();
		calle =in.readString();
		noExt = in.readString();
		noInt = in.readString();
		zipCode =in.readString();
			
	}

	
	
	
	
	
}
