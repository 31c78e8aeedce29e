/*
 * Small Parcelable holder for user text fields (userName, userPat, userMat, razonSocial, zip code
 * and email) so they can pass between Android components. The fields are written and read back in
 * declaration order, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLightData implements Parcelable
{
    public String userName;
    public String userPat;
    public String userMat;
    public String razonSocial;
    public String zipCode;
    public String email;

    /**
     * The defaults are empty strings rather than null, so a fresh instance can be read without
     * null checks.
     */
    public UserLightData()
    {
        userName = "";
        userPat = "";
        userMat = "";
        razonSocial = "";
        zipCode = "";
        email = "";
    }

    public UserLightData(String uN, String uP, String uM, String rS, String zC, String e)
    {
        this.userName = uN;
        this.userPat = uP;
        this.userMat = uM;
        this.razonSocial = rS;
        this.zipCode = zC;
        this.email = e;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // These six writes match the six reads in the Parcel constructor one for one. A new field
        // has to be added at the same position in both.
        out.writeString(this.userName);
        out.writeString(this.userPat);
        out.writeString(this.userMat);
        out.writeString(this.razonSocial);
        out.writeString(this.zipCode);
        out.writeString(this.email);
    }

    public UserLightData(Parcel in)
    {
        this.userName = in.readString();
        this.userPat = in.readString();
        this.userMat = in.readString();
        this.razonSocial = in.readString();
        this.zipCode = in.readString();
        this.email = in.readString();
    }

    public static final Parcelable.Creator<UserLightData> CREATOR = new Parcelable.Creator<UserLightData>()
    {
        public UserLightData createFromParcel(Parcel in) {
            return new UserLightData(in);
        }

        public UserLightData[] newArray(int size) {
            return new UserLightData[size];
        }
    };
}
