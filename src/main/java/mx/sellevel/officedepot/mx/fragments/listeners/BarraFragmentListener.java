/*
 * Callback contract a host implements, split into void requests (the goTo_ navigation calls, a
 * keyword search, and showing or hiding scanners) and boolean queries about whether back is
 * enabled, which section is selected and which of three checkout states holds. The interface keeps
 * no state, so every answer comes from the implementer at call time.
 */
package mx.sellevel.officedepot.mx.fragments.listeners;

public interface BarraFragmentListener {

	public abstract void barra_listener_goTo_ar();

	public abstract void barra_listener_goTo_back();

	public abstract void barra_listener_goTo_menu();

	public abstract void barra_listener_goTo_scanner();

	public abstract void barra_listener_goTo_catalogo();

	public abstract void barra_listener_goTo_cart();

	public abstract void barra_listener_goTo_contacto();

	public abstract void barra_listener_goTo_checkout();

	/**
	 * The keyword is passed on as given, so how a null or empty search is handled rests with the
	 * implementer.
	 */
	public abstract void barra_listener_goTo_search_keyWord(String keyword);

	public abstract void barra_listener_show_scanners();

	public abstract void barra_listener_hide_scanners();

	public abstract boolean barra_listener_is_back_enable();

	public abstract boolean barra_listener_select_contacto();

	public abstract boolean barra_listener_select_catalogo();

	public abstract boolean barra_listener_select_checkout();

	public abstract boolean barra_listener_is_checkout_state_one();

	public abstract boolean barra_listener_is_checkout_state_two();

	public abstract boolean barra_listener_is_checkout_state_three();

}
