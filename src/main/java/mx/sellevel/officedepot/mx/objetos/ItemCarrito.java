package mx.sellevel.officedepot.mx.objetos;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

//Paquete del producto
public class ItemCarrito  implements Parcelable{
	
	public String idItem;			//Identificador del Item
	public String name;				//Nombre del producto
	public String price;			//Precio del producto
	public String qty;				//Cantidad
	public String idSequence;		//Nº de secuencia 
	public String unidadMedida;		//Forma en la que se vende el producto
	
	public String imageT2;				//Identificador de la imagen
	public Bitmap image_bitmapT2;		//Bitmap con la imagen descargada
	public String promocion_tarjeta;    //identifica si el producto en promocion con la tarjeta T2
	public String error;

	
	/**
	 * Both constructors set promocion_tarjeta to "F", error to null and the bitmap to null until
	 * an image is downloaded. Price and quantity stay as strings.
	 */
	public ItemCarrito(){
		idItem="";
		name="";
		price="";
		qty="";
		idSequence="";
		unidadMedida="";		
		
		imageT2="";
		image_bitmapT2=null;
        promocion_tarjeta="F";
        error=null;
	}
	
	public ItemCarrito(String idT, String n, String p, String q, String idS, String uMedida, String iT2){
		idItem=idT;
		name=n;
		price=p;
		qty=q;
		idSequence=idS;		
		unidadMedida=uMedida;
		
		imageT2=iT2;		
		image_bitmapT2=null;
        promocion_tarjeta="F";
        error=null;
	}

	

	//PARCELABLE
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idItem);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(qty);
		dest.writeString(idSequence);
		dest.writeString(unidadMedida);
		dest.writeString(imageT2);
		// The bitmap is nested as a Parcelable. A null bitmap is written as null and comes back
		// null, and a large bitmap makes the whole parcel large.
		dest.writeParcelable(image_bitmapT2, flags);	
		dest.writeString(promocion_tarjeta);
		dest.writeString(error);
	}
	
	
	public static final Parcelable.Creator<ItemCarrito> CREATOR = new Parcelable.Creator<ItemCarrito>() {
		@Override
		public ItemCarrito createFromParcel(Parcel in) {
			return new ItemCarrito(in);
		}
	
		@Override
		public ItemCarrito[] newArray(int size) {
			return new ItemCarrito[size];
		}
	};
	
	 public ItemCarrito(Parcel in) {
	
		 idItem = in.readString();
		 name = in.readString();
		 price = in.readString();
		 qty = in.readString();
		 idSequence = in.readString();
		 unidadMedida = in.readString();		 
		 imageT2 = in.readString();
		 // Passing Bitmap's class loader lets readParcelable build the bitmap. This read must stay
		 // between imageT2 and promocion_tarjeta, as in writeToParcel.
		 image_bitmapT2= (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
		 promocion_tarjeta = in.readString();
		 error = in.readString();
	}

	
}
