/*
 * Describes a product with price, unit of sale and promotion data, on top of the image and
 * image_downloaded fields it inherits from ItemCarrusel, and makes it Parcelable. writeToParcel
 * writes idProduct, image, name, unidadMedida, price, the downloaded Bitmap, promocion,
 * idPromotion, tipo_promocion as an int and descripcion_promocion. The Parcel constructor reads
 * them back in exactly that order.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Producto extends ItemCarrusel implements Parcelable{

    public String idProduct; 			//Identificador del producto
	public String name;  				//Nombre del producto
    public String unidadMedida;  		//Denominacion de la unidad de medida || 16.X20pzs  
	public String price; 				//Precio
	
	public String promocion;
	public String idPromotion;
	public int tipo_promocion;
	public String descripcion_promocion;
	
	
	/**
	 * All strings start empty and image_downloaded starts null; tipo_promocion starts at
	 * PromocionType.SIN_PROMOCION instead of 0.
	 */
	public Producto(){
		idProduct=""; 			
		image=""; 
		name="";
		unidadMedida="";  		
		price="";		
		
		image_downloaded=null;
		
		promocion="";
		idPromotion="";
		tipo_promocion=PromocionType.SIN_PROMOCION;
		descripcion_promocion="";
	}
	
	
	/**
	 * image_downloaded is always reset to null here, so a Bitmap has to be assigned after
	 * construction.
	 */
	public Producto(String id, String img, String name, String unidad, String  p, String promo, String idPromo, int typepromo, String descript_promo){
		idProduct=id; 			
		image=img; 
		this.name=name;	
		unidadMedida=unidad;  	
		price=p;		
		
		image_downloaded=null;
		
		promocion=promo;
		idPromotion=idPromo;
		tipo_promocion=typepromo;
		descripcion_promocion=descript_promo;
	}
	
	
	
	
	public void print() {
		
	}
	
	
	
	
	//PARCELABLE
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idProduct);
		dest.writeString(image);
		dest.writeString(name);
		dest.writeString(unidadMedida);
		dest.writeString(price);	
		// The Bitmap is written as a nested Parcelable; writeParcelable also accepts null, which
		// readParcelable later returns as null.
		dest.writeParcelable(image_downloaded, flags);
		dest.writeString(promocion);
		dest.writeString(idPromotion);
		dest.writeInt(tipo_promocion);
		dest.writeString(descripcion_promocion);
	}
	
	
	public static final Parcelable.Creator<Producto> CREATOR = new Parcelable.Creator<Producto>() {
		@Override
		public Producto createFromParcel(Parcel in) {
			return new Producto(in);
		}
	
		@Override
		public Producto[] newArray(int size) {
			return new Producto[size];
		}
	};
	
	 public Producto(Parcel in) {
	
		 idProduct = in.readString();
		 image = in.readString();
		 name = in.readString();
		 unidadMedida = in.readString();
		 price = in.readString();
		 // Needs Bitmap's class loader to rebuild the nested object, and must sit between price
		 // and promocion to match the write order.
		 image_downloaded= (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
		 promocion = in.readString();
		 idPromotion = in.readString();
		 tipo_promocion=in.readInt();
		 descripcion_promocion = in.readString();	
	}
	 
		
	

}
