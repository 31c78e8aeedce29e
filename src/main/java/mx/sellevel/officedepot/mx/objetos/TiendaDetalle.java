/*
 * Carries one store's record across Android components as a Parcelable: its number, description,
 * address, coordinates, phone and one opening-hours string for each weekday. All thirteen fields
 * are strings, so writeToParcel and the Parcel constructor are plain sequences of writeString and
 * readString calls that must list the fields in the same order. Swapping two lines would silently
 * move, say, Tuesday's hours into Monday.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class TiendaDetalle implements Parcelable
{
    public String noTienda;
    public String descripcion;
    public String direccion;
    /**
     * The coordinates are kept as text, so any numeric use needs the caller to parse them.
     */
    public String latitud;
    public String longitud;
    public String tel;
    public String horario_lunes;
    public String horario_martes;
    public String horario_miercoles;
    public String horario_jueves;
    public String horario_viernes;
    public String horario_sabado;
    public String horario_domingo;

    /**
     * Every field starts as an empty string, so a default instance goes into a parcel and comes
     * back without nulls.
     */
    public TiendaDetalle()
    {
        noTienda = "";
        descripcion = "";
        direccion = "";
        latitud = "";
        longitud = "";
        tel = "";
        horario_lunes = "";
        horario_martes = "";
        horario_miercoles = "";
        horario_jueves = "";
        horario_viernes = "";
        horario_sabado = "";
        horario_domingo = "";
    }

    /**
     * The arguments come in field order, with the seven schedule strings running from Monday to
     * Sunday. Null arguments are stored as given.
     */
    public TiendaDetalle(String noT, String descript, String dir, String lat, String lon, String t,String h_lunes,
                          String h_martes,String h_miercoles,String h_jueves,String h_viernes,String h_sabado,
                          String h_domingo)
    {
        this.noTienda = noT;
        this.descripcion = descript;
        this.direccion = dir;
        this.latitud = lat;
        this.longitud = lon;
        this.tel = t;
        this.horario_lunes = h_lunes;
        this.horario_martes = h_martes;
        this.horario_miercoles = h_miercoles;
        this.horario_jueves = h_jueves;
        this.horario_viernes = h_viernes;
        this.horario_sabado = h_sabado;
        this.horario_domingo = h_domingo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // A null field is written as a null string and comes back null from readString, so nulls
        // passed to the full constructor survive the round trip.
        out.writeString(this.noTienda);
        out.writeString(this.descripcion);
        out.writeString(this.direccion);
        out.writeString(this.latitud);
        out.writeString(this.longitud);
        out.writeString(this.tel);
        out.writeString(this.horario_lunes);
        out.writeString(this.horario_martes);
        out.writeString(this.horario_miercoles);
        out.writeString(this.horario_jueves);
        out.writeString(this.horario_viernes);
        out.writeString(this.horario_sabado);
        out.writeString(this.horario_domingo);
    }

    public TiendaDetalle(Parcel in)
    {
        this.noTienda = in.readString();
        this.descripcion = in.readString();
        this.direccion= in.readString();
        this.latitud = in.readString();
        this.longitud = in.readString();
        this.tel = in.readString();
        this.horario_lunes = in.readString();
        this.horario_martes = in.readString();
        this.horario_miercoles = in.readString();
        this.horario_jueves = in.readString();
        this.horario_viernes = in.readString();
        this.horario_sabado = in.readString();
        this.horario_domingo = in.readString();
    }

    /**
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<TiendaDetalle> CREATOR = new Parcelable.Creator<TiendaDetalle>()
    {
        public TiendaDetalle createFromParcel(Parcel in) {
            return new TiendaDetalle(in);
        }

        public TiendaDetalle[] newArray(int size) {
            return new TiendaDetalle[size];
        }
    };
}
