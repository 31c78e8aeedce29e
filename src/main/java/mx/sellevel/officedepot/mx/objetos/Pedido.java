/*
 * Placed-order holder that moves between activities as a Parcelable. writeToParcel writes the four
 * fields, and CREATOR rebuilds an order through the Parcel constructor, which must read them in
 * the same order. A new order starts as 0 and empty strings.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One placed order, passed to CheckoutEndActivity in an Intent list. detenido is 1 when the order
 * is held.
 */
public class Pedido implements Parcelable {

	public int detenido;
	public String fechaEntrega;
	public String idPedido;
	public String status;
	
	public Pedido(){
		detenido=0;
		fechaEntrega="";
		idPedido="";
		status="";
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these back in this same order.
		dest.writeInt(detenido);
		dest.writeString(fechaEntrega);
		dest.writeString(idPedido);
		dest.writeString(status);
	}

	/**
	 * Android finds this static field by the name CREATOR when it unparcels one Pedido or an array
	 * of them.
	 */
	public static final Parcelable.Creator<Pedido> CREATOR = new Parcelable.Creator<Pedido>() {
		@Override
		public Pedido createFromParcel(Parcel in) {
			return new Pedido(in);
		}

		@Override
		public Pedido[] newArray(int size) {
			return new Pedido[size];
		}
	};

	/**
	 * Reads an int and then three strings, matching writeToParcel. A new field has to go in at the
	 * same position in both methods.
	 */
	public Pedido(Parcel in) {
		detenido = in.readInt();
		fechaEntrega = in.readString();
		idPedido = in.readString();
		status = in.readString();
	}
}
