/*
 * Holds a bank's id and description as public strings and implements Parcelable. writeToParcel
 * writes both strings, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Banco implements Parcelable {

	
	public String idBanco;
	public String descriptionBanco;
	
	public Banco(){
		idBanco="";
		descriptionBanco="";
	}
	
	public Banco(String id, String descript){
		idBanco=id;
		descriptionBanco=descript;
	}
	
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(idBanco);
		dest.writeString(descriptionBanco);
	}

	

	public static final Parcelable.Creator<Banco> CREATOR = new Parcelable.Creator<Banco>() {
		@Override
		public Banco createFromParcel(Parcel in) {
			return new Banco(in);
		}

		@Override
		public Banco[] newArray(int size) {
			return new Banco[size];
		}
	};

	public Banco(Parcel in) {

		idBanco = in.readString();
		descriptionBanco = in.readString();
	}

	
}
