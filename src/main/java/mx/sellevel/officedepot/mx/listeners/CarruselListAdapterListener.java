/*
 * Declares two int-returning callbacks, get_h and get_w, for implementers.
 */
package mx.sellevel.officedepot.mx.listeners;

public interface CarruselListAdapterListener {
	public int get_h();
	public int get_w();
}
