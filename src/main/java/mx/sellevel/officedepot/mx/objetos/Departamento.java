/*
 * Describes a department by id, description and two int image ids, one named for landscape, and
 * makes it Parcelable. writeToParcel writes the two strings and then the two ints, and the Parcel
 * constructor reads them back in that order.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Departamento  implements Parcelable {

	public String idDepto;
	public String description;
	public int image_id;
	public int image_id_land;
	
	/**
	 * Strings start as null, not empty, so callers must check for null before using them; both
	 * image ids start at 0.
	 */
	public Departamento(){
		idDepto=null;
		description=null;
		image_id=0;
		image_id_land=0;
	}
	
	public Departamento(String id, String descript, int image_id_param, int image_id_land_param){
		idDepto=id;
		description=descript;
		image_id=image_id_param;
		image_id_land=image_id_land_param;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(idDepto);
		dest.writeString(description);
		dest.writeInt(image_id);
		dest.writeInt(image_id_land);
	}

	

	public static final Parcelable.Creator<Departamento> CREATOR = new Parcelable.Creator<Departamento>() {
		@Override
		public Departamento createFromParcel(Parcel in) {
			return new Departamento(in);
		}

		@Override
		public Departamento[] newArray(int size) {
			return new Departamento[size];
		}
	};

	/**
	 * Strings must be read before ints, matching writeToParcel; reading an int where a string was
	 * written would corrupt every later field.
	 */
	public Departamento(Parcel in) {

		idDepto = in.readString();
		description = in.readString();
		image_id = in.readInt();
		image_id_land = in.readInt();
	}

	
	
}
