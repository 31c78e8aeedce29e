/*
 * Carries a customer's razonSocial, rfc, phone, email and personType as public strings and makes
 * them Parcelable. writeToParcel and the Parcel constructor used by CREATOR must keep the same
 * five-field order, because a Parcel is read by position and not by name.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class DatosUsuario implements Parcelable {

	
	public String razonSocial;
	public String rfc;
	public String phone;
	public String email;
	public String personType;
	
	/**
	 * Starts every field as an empty string rather than null, so callers can call length() or
	 * equals on a fresh instance at once.
	 */
	public DatosUsuario(){
		razonSocial="";
		rfc="";
		phone="";
		email="";
		personType="";
	}
	
	public DatosUsuario(String razonS, String uRfc, String uPhone, String uEmail, String pT ){
		razonSocial=razonS;
		rfc=uRfc;
		phone=uPhone;
		email=uEmail;
		personType=pT;
	}
	
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(razonSocial);
		dest.writeString(rfc);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(personType);
		
	}

	

	public static final Parcelable.Creator<DatosUsuario> CREATOR = new Parcelable.Creator<DatosUsuario>() {
		@Override
		public DatosUsuario createFromParcel(Parcel in) {
			return new DatosUsuario(in);
		}

		@Override
		public DatosUsuario[] newArray(int size) {
			return new DatosUsuario[size];
		}
	};

	/**
	 * Reads the five strings in the order writeToParcel wrote them; swapping two reads would
	 * silently swap those values.
	 */
	public DatosUsuario(Parcel in) {
	
		razonSocial = in.readString();
		rfc = in.readString();
		phone = in.readString();
		email = in.readString();
		personType = in.readString();
	}

}
