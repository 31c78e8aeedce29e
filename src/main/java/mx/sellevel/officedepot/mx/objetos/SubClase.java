/*
 * Parcelable record holding two id strings, a description and a count. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR rebuilds instances from a parcel.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class SubClase implements android.os.Parcelable
{
	public String idDepto;
	public String idSubDepto;
	public String description;
	public int count;

	public SubClase()
	{
		// Unlike the other records in this package, the empty constructor leaves the strings null
		// rather than empty.
		idDepto = null;
		idSubDepto = null;
		description = null;
		count = 0;
	}

	public SubClase(String id, String idSub, String descript, int c)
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
		// The count is written after the three strings, so it must also be read last.
		out.writeInt(count);
	}


	public SubClase(Parcel in)
	{
		this.idDepto = in.readString();
		this.idSubDepto = in.readString();
		this.description = in.readString();
		this.count = in.readInt();
	}

	public static final Parcelable.Creator<SubClase> CREATOR = new Parcelable.Creator<SubClase>() 
	{
		public SubClase createFromParcel(Parcel in)
		{
			return new SubClase(in);
		}

		public SubClase[] newArray(int size)
		{
			return new SubClase[size];
		}
	};
}
