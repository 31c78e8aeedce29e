/*
 * Pairs a razonSocial with an address held as one string and makes the pair Parcelable. The Parcel
 * constructor reads the two strings in the order writeToParcel wrote them.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class DireccionCheckOut implements Parcelable {

	
	public String razonSocial;
	public String direccion;
	
	/**
	 * Both fields start as empty strings, not null, so a fresh instance can be length-checked or
	 * written to a Parcel at once.
	 */
	public DireccionCheckOut(){
		razonSocial="";
		direccion="";
	}
	
	public DireccionCheckOut(String razonS, String dir){
		razonSocial=razonS;
		direccion=dir;
	}
	
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(razonSocial);
		dest.writeString(direccion);	
	}

	

	public static final Parcelable.Creator<DireccionCheckOut> CREATOR = new Parcelable.Creator<DireccionCheckOut>() {
		@Override
		public DireccionCheckOut createFromParcel(Parcel in) {
			return new DireccionCheckOut(in);
		}

		@Override
		public DireccionCheckOut[] newArray(int size) {
			return new DireccionCheckOut[size];
		}
	};

	public DireccionCheckOut(Parcel in) {
	
		razonSocial = in.readString();
		direccion = in.readString();
	}

	
}
