/*
 * Parcelable record with the same four fields and parcel layout as SubClase: two id strings, a
 * description and an int count. The write order in writeToParcel is the read order in the Parcel
 * constructor. CREATOR is what the framework calls to rebuild an instance.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class SubDepartamento implements android.os.Parcelable
{
	public String idDepto;
	public String idSubDepto;
	public String description;
	public int count;

	public SubDepartamento()
	{
		// The strings start as null, so code that reads a default instance sees null, not empty
		// text.
		idDepto = null;
		idSubDepto = null;
		description = null;
		count = 0;
	}

	public SubDepartamento(String id, String idSub, String descript, int c)
	{
		this.idDepto = id;
		this.idSubDepto = idSub;
		this.description = descript;
		this.count = c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeString(idDepto);
		out.writeString(idSubDepto);
		out.writeString(description);
		out.writeInt(count);
	}


	public SubDepartamento(Parcel in)
	{
		this.idDepto = in.readString();
		this.idSubDepto = in.readString();
		this.description = in.readString();
		this.count = in.readInt();
	}

	public static final Parcelable.Creator<SubDepartamento> CREATOR = new Parcelable.Creator<SubDepartamento>() 
	{
		public SubDepartamento createFromParcel(Parcel in)
		{
			return new SubDepartamento(in);
		}

		public SubDepartamento[] newArray(int size)
		{
			return new SubDepartamento[size];
		}
	};
}
