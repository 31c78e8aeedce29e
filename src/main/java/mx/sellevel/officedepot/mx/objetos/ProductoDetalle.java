/*
 * Holds one product's detail record (ids, texts, price as a string, quantity, a promotion code and
 * an optional in-memory Bitmap) and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the eleven fields in the same order.
 * CREATOR is the entry point the framework uses to rebuild instances from a parcel.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ProductoDetalle implements Parcelable
{
    public String idProduct;
    public String image;
    public String name;
    /**
     * Set to null by both constructors above, so it only holds an image once a caller assigns one
     * or a parcel carries one.
     */
    public Bitmap image_downloaded;
    public String comments;
    public String description;
    public String idPromotion;
    public String descriptionPromotion;
    /**
     * Holds one of the PromocionType codes, for example PRECIO_ESPECIAL, which is 1.
     */
    public int tipo_promocion;
    public String price;
    public int qty;

    public ProductoDetalle()
    {
        idProduct = "";
        image = "";
        name = "";
        image_downloaded = null;
        comments = "";
        description = "";
        idPromotion = "";
        descriptionPromotion = "";
        // Reads the PromocionType field when the object is built, so the default is 0 unless that
        // static field has been reassigned.
        tipo_promocion = PromocionType.SIN_PROMOCION;
        price = "";
        qty = 0;
    }

    public ProductoDetalle(String id, String img, String name, String comm, String des, String idPromo, String descriptPromo, String price, int q, int typepromo)
    {
        this.idProduct = id;
        this.image = img;
        this.name = name;
        this.image_downloaded = null;
        this.comments = comm;
        this.description = des;
        this.idPromotion = idPromo;
        this.descriptionPromotion = descriptPromo;
        this.tipo_promocion = typepromo;
        this.price = price;
        this.qty = q;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.idProduct);
        out.writeString(this.image);
        out.writeString(this.name);
        // Flattens the Bitmap into the parcel. A null image is written as null and is read back as
        // null.
        out.writeParcelable(image_downloaded, flags);
        out.writeString(this.comments);
        out.writeString(this.description);
        out.writeString(this.idPromotion);
        out.writeString(this.descriptionPromotion);
        out.writeInt(this.tipo_promocion);
        out.writeString(this.price);
        out.writeInt(this.qty);
    }

    public ProductoDetalle(Parcel in) {
        this.idProduct = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        // The class loader lets readParcelable find Bitmap's own CREATOR. This read must stay
        // fourth to match the write order.
        this.image_downloaded = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        this.comments = in.readString();
        this.description = in.readString();
        this.idPromotion = in.readString();
        this.descriptionPromotion = in.readString();
        this.tipo_promocion = in.readInt();
        this.price = in.readString();
        this.qty = in.readInt();
    }

    public static final Parcelable.Creator<ProductoDetalle> CREATOR = new Parcelable.Creator<ProductoDetalle>()
    {
        public ProductoDetalle createFromParcel(Parcel in) {
            return new ProductoDetalle(in);
        }

        public ProductoDetalle[] newArray(int size) {
            return new ProductoDetalle[size];
        }
    };
}
