/*
 * SAX callback handler. startElement marks a banner element as open and clears the buffer,
 * characters collects its text, and endElement turns that text into a Banner. current_tag and
 * texto are state shared by the three callbacks, so one handler parses one document at a time.
 * get_list is read once parsing ends.
 */
package mx.sellevel.officedepot.mx.rss;

import java.util.ArrayList;

import mx.sellevel.officedepot.mx.objetos.Banner;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the banner feed (RSSUrls.BANNERS) into one Banner per banner element, whose text is the
 * image URL:
 *
 * <?xml version="1.0" encoding="UTF-8"?>
 * <banners>
 *     <banner>http://crm.vendor.example/ODBanners/images/banner_1.png</banner>
 *     <banner>http://crm.vendor.example/ODBanners/images/banner_2.png</banner>
 * </banners>
 *
 * The URL is trimmed; an empty banner element is skipped.
 */
public class RSSBannerHandler extends DefaultHandler {

	private ArrayList<Banner> lista_banners;
	/**
	 * RSSTags.BANNER while inside a banner element and RSSTags.NONE otherwise, so text outside a
	 * banner is ignored.
	 */
	private int current_tag;
	/**
	 * One buffer is reused for every banner and cleared at each opening tag.
	 */
	private StringBuilder texto;
	
	public RSSBannerHandler(){
		lista_banners = new ArrayList<Banner>();
		current_tag = RSSTags.NONE;
		texto = new StringBuilder();
	}
	
	public ArrayList<Banner> get_list(){
		return lista_banners;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Names are compared without regard to case, so <Banner> matches too.
		if(get_name(localName, qName).equalsIgnoreCase("banner")){
			current_tag = RSSTags.BANNER;
			texto.setLength(0);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may hand the text in several pieces.
		if(current_tag == RSSTags.BANNER)
			texto.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Checking current_tag as well means a closing tag with no matching opening tag adds
		// nothing. For example, " banner_1" and ".png " delivered in two pieces become
		// "banner_1.png".
		if(current_tag == RSSTags.BANNER && get_name(localName, qName).equalsIgnoreCase("banner")){
			String url = texto.toString().trim();
			if(url.length() > 0){
				Banner banner = new Banner();
				banner.image = url;
				lista_banners.add(banner);
			}
			// Back to NONE so the whitespace between banners is not collected.
			current_tag = RSSTags.NONE;
		}
	}
	
	/**
	 * A parser without namespaces gives the name in qName only.
	 */
	private String get_name(String localName, String qName){
		if(localName != null && localName.length() > 0)
			return localName;
		return qName;
	}
}
