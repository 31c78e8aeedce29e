/*
 * A plain holder pairing a title with a txt_img string; both default to null.
 */
package mx.sellevel.officedepot.mx.objetos;

public class MenuItem {

	
	public String title;
	public String txt_img;
	
	public MenuItem(){
		title=null;
		txt_img=null;
	}
	
	
	public MenuItem(String title_param, String txt_img_param){
		title=title_param;
		txt_img=txt_img_param;
	}
	
	
}
