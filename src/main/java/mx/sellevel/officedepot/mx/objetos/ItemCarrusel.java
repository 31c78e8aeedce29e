/*
 * Holds a carousel image URL and its bitmap. image starts as "" rather than null, and
 * image_downloaded stays null until something downloads it.
 */
package mx.sellevel.officedepot.mx.objetos;

import android.graphics.Bitmap;

/**
 * Base of the carousel items (Producto and Banner): the image URL and, once downloaded, its
 * bitmap.
 */
public class ItemCarrusel {

	public String image;
	public Bitmap image_downloaded;
	
	public ItemCarrusel(){
		image="";
		image_downloaded=null;
	}
}
