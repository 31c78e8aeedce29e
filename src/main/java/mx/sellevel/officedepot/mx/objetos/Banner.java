/*
 * A carousel item with no fields of its own; the URL and bitmap live in ItemCarrusel.
 */
package mx.sellevel.officedepot.mx.objetos;

/**
 * Carousel banner read from the banner feed by RSSBannerHandler: only its image.
 */
public class Banner extends ItemCarrusel {

	public Banner(){
		super();
	}
}
