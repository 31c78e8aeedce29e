/*
 * Draws the main navigation bar and passes its taps to the host activity through the
 * BarraFragmentListener captured in onAttach. Beyond the checkout bar's controls, it adds a search
 * box, a checkout button and a cart counter. onCreateView inflates the bar, asks the listener
 * which controls to enable and highlight, and wires each control to a private handler. The
 * checkout and cart handlers read the login state from a new ODSession and open the login popup
 * when no client id is stored. The cart counter is re-read from the session when the view is
 * built, on each resume, and whenever the host calls refresh_cart_counter.
 */
package mx.sellevel.officedepot.mx.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.fragments.listeners.BarraFragmentListener;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;
import mx.sellevel.officedepot.mx.popups.PopupLoginActivity;
import mx.sellevel.officedepot.mx.session.ODSession;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Toasts are built with makeText and passed to ToastExpander.showFor instead of show(), which this
 * lint check would otherwise report.
 */
@SuppressLint("ShowToast")
public class BarraFragment extends Fragment {

	public final String TAG = "BarraFragment";

	/**
	 * Host activity cast in onAttach; onCreateView and all handlers call it, and the bar stores no
	 * navigation state itself.
	 */
	private BarraFragmentListener listener;

	// Vista del fragment
	private View this_view;
	// Variables para los componentes
	private Button button_back;
	private Button button_catalogo;
	private Button button_checkout;
	private Button button_contacto;
	private Button button_menu;
	private Button button_scanners;
	private LinearLayout linearLayout_scan;
	private LinearLayout linearLayout_ar;
	/**
	 * txt_cart_counter stays null until onCreateView assigns it, which is what
	 * refresh_cart_counter tests before writing.
	 */
	private LinearLayout linearLayout_cart_counter;
	private TextView txt_cart_counter;
	private TextView txt_close_scanners_icon;

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// ======================================================
	// Ciclo de vida del fragment
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {

			// The host activity is expected to implement BarraFragmentListener; a failed cast is
			// caught so onAttach itself does not throw.
			listener = (BarraFragmentListener) activity;

		} catch (final Exception e) {

		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the cart count from the session on every resume, so the counter shows what the
		// session holds then, not the value from when the view was built.
		refresh_cart_counter();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// ======================================================
	// Creacion de la vista del fragmento
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// set el nuevo layout
		this_view = (android.view.ViewGroup) inflater.inflate(
				R.layout.fragment_barra, null);

		// conectamos nuestro botón back con la vista
		button_back = (Button) this_view.findViewById(R.id.button_back);
		// Back stays clickable when disabled; goTo_back re-checks the listener at tap time, and
		// only the icon depends on the check made during creation.
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_back();
			}
		});
		button_catalogo = (Button) this_view.findViewById(R.id.button_catalogo);
		button_catalogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_catalogo();
			}
		});
		// The checkout tap goes through goTo_checkout, which requires a stored client id before
		// the host is told to navigate.
		button_checkout = (Button) this_view.findViewById(R.id.button_checkout);
		button_checkout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_checkout();
			}
		});
		button_contacto = (Button) this_view.findViewById(R.id.button_contacto);
		button_contacto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_contacto();
			}
		});
		if (listener.barra_listener_is_back_enable()) {
			enable_back();
		}

		// si el catalogo esta seleccionado
		if (listener.barra_listener_select_catalogo()) {

			// Highlight frames are shown independently, so several can be visible if the listener
			// reports several sections as selected.
			final FrameLayout frame_catalogo_select = (FrameLayout) this_view
					.findViewById(R.id.frame_catalogo_select);
			frame_catalogo_select.setVisibility(View.VISIBLE);

		}
		// si el checkout esta seleccionado
		if (listener.barra_listener_select_checkout()) {

			final FrameLayout frame_checkout_select = (FrameLayout) this_view
					.findViewById(R.id.frame_checkout_select);
			frame_checkout_select.setVisibility(View.VISIBLE);

		}
		// si contacto esta seleccionado
		if (listener.barra_listener_select_contacto()) {

			final FrameLayout frame_contacto_select = (FrameLayout) this_view
					.findViewById(R.id.frame_contacto_select);
			frame_contacto_select.setVisibility(View.VISIBLE);

		}

		// conectamos nuestro botón menu con la vista
		button_menu = (Button) this_view.findViewById(R.id.button_menu);
		button_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_menu();
			}
		});
		// The icon font is loaded once and reused for the menu, scanners, scan, close and cart
		// counter icons.
		final Typeface font = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/FontAwesome.ttf");
		button_menu.setTypeface(font);
		button_menu.setText(" " + getString(R.string.barra_button_menu_icon));

		// conectamos nuestro botón scanners con la vista
		button_scanners = (Button) this_view
				.findViewById(R.id.button_scanners);
		button_scanners.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				show_scanners();
			}
		});
		button_scanners.setTypeface(font);
		button_scanners.setText(" "
				+ getString(R.string.barra_button_scanners_icon));

		// conectamos nuestro botón scan con la vista
		linearLayout_scan = (LinearLayout) this_view
				.findViewById(R.id.linearLayout_scan);
		linearLayout_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_scanner();
			}
		});
		final TextView txt_scan_icon = (TextView) this_view
				.findViewById(R.id.txt_scan_icon);
		txt_scan_icon.setTypeface(font);
		txt_scan_icon.setText(" " + getString(R.string.barra_txt_scan_icon));

		// conectamos nuestro botón realidad aumentada con la vista
		linearLayout_ar = (LinearLayout) this_view
				.findViewById(R.id.linearLayout_ar);
		linearLayout_ar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_ar();
			}
		});

		// conectamos nuestro botón para salir del menu scanners con la vista
		txt_close_scanners_icon = (TextView) this_view
				.findViewById(R.id.txt_close_scanners_icon);
		txt_close_scanners_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				hide_scanners();
			}
		});
		txt_close_scanners_icon.setTypeface(font);
		txt_close_scanners_icon.setText(" "
				+ getString(R.string.barra_txt_close_scanners_icon));

		// ===== SEARCH ==== //
		// editText_search
		final EditText editTextSearch = (EditText) this_view
				.findViewById(R.id.editText_search);
		editTextSearch
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(
							final android.widget.TextView v,
							final int actionId, final KeyEvent event) {
						// Other editor actions return false so the widget keeps its default
						// handling for them.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							// valida si tiene algún texto aparte de espacios
							if (v.getText().toString().trim().length() > 0) {
								final String kw = v.getText().toString().trim();
								// The field is cleared once the keyword has been copied, so the
								// query is not left in the box.
								v.setText("");

								goTo_search_keyWord(kw);
							} else {
								ToastExpander
										.showFor(
												Toast.makeText(
														getActivity(),
														getActivity()
																.getString(
																		R.string.error_busqueda_sin_palabra_clave),
														Toast.LENGTH_SHORT),
												1500L);
							}

							// The keyboard is hidden and focus moved to the esconder_focus view in
							// both branches, including the empty-keyword case, so the field loses
							// focus after every search action.
							final InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getApplicationContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(v
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							final LinearLayout esconder_focus = (LinearLayout) this_view
									.findViewById(R.id.esconder_focus);
							esconder_focus.requestFocus();

							// Returning true consumes the search action.
							return true;
						} else {
							return false;
						}
					}
				});

		// linearLayout_cart_counter
		linearLayout_cart_counter = (LinearLayout) this_view
				.findViewById(R.id.linearLayout_cart_counter);
		// Tapping the counter goes through goTo_cart, which checks the login and an empty cart
		// before the host is called.
		linearLayout_cart_counter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				goTo_cart();
			}
		});
		// The icon and the count are separate views; only txt_cart_counter is rewritten by
		// refresh_cart_counter.
		final TextView txt_cart_counter_icon = (TextView) this_view
				.findViewById(R.id.txt_cart_counter_icon);
		txt_cart_counter_icon.setTypeface(font);
		txt_cart_counter_icon.setText(" "
				+ getString(R.string.barra_txt_cart_counter_icon));

		txt_cart_counter = (TextView) this_view
				.findViewById(R.id.txt_cart_counter);
		// First fill of the counter; it cannot run earlier because the field was null until the
		// line above.
		refresh_cart_counter();

		return this_view;
	}

	// ======================================================
	// Update shopping cart
	public void refresh_cart_counter() {
		// This guard turns calls made before onCreateView, such as from the host, into a no-op.
		if (txt_cart_counter != null) {
			// A new ODSession is created for each refresh, and nothing from it is kept in this
			// fragment.
			final ODSession odSession = new ODSession(getActivity());
			// Without a client id the counter shows 0 whatever item count the session reports.
			// With one, the integer from getItemsInCart becomes text by concatenation with an
			// empty string, so 3 becomes "3".
			if (odSession.getIdClient() != null) {
				txt_cart_counter.setText("" + odSession.getItemsInCart());
			} else {
				txt_cart_counter.setText("0");
			}
		}
	}

	// ======================================================
	// Funciones a implementar en los botones
	private void enable_back() {

		final Typeface font = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/FontAwesome.ttf");

		button_back.setTypeface(font);
		button_back.setText(" " + getString(R.string.barra_button_back_icon));

	}

	private void goTo_back() {
		if (listener.barra_listener_is_back_enable()) {
			listener.barra_listener_goTo_back();
		}
	}

	private void goTo_catalogo() {
		if (!listener.barra_listener_select_catalogo()) {
			listener.barra_listener_goTo_catalogo();
		}
	}

	/**
	 * Does nothing when checkout is already the selected section. Otherwise, with no stored client
	 * id it opens PopupLoginActivity and shows the needs-session toast without notifying the host;
	 * with an id it hands off to the host.
	 */
	private void goTo_checkout() {
		if (!listener.barra_listener_select_checkout()) {

			final ODSession odSession = new ODSession(getActivity());
			if (odSession.getIdClient() == null) {

				final Intent intent = new Intent(getActivity(),
						PopupLoginActivity.class);
				startActivity(intent);
				ToastExpander.showFor(
						Toast.makeText(getActivity(),
								getString(R.string.error_necesita_sesion),
								Toast.LENGTH_SHORT),
						1500L);

			} else {
				listener.barra_listener_goTo_checkout();
			}
		}
	}

	private void goTo_contacto() {
		if (!listener.barra_listener_select_contacto()) {
			listener.barra_listener_goTo_contacto();
		}
	}

	/**
	 * Menu has no guard and always forwards to the host.
	 */
	private void goTo_menu() {
		listener.barra_listener_goTo_menu();
	}

	/**
	 * PackageManager.FEATURE_CAMERA means a rear-facing camera, so a device with only a front
	 * camera gets the no-camera toast.
	 */
	private void show_scanners() {
		// revisar si hay camara trasera
		final boolean tieneCamara = getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		if (tieneCamara) {
			listener.barra_listener_show_scanners();
		} else {
			ToastExpander.showFor(
					Toast.makeText(getActivity(), getActivity().getString(
							R.string.error_sin_camara), Toast.LENGTH_SHORT),
					1500L);
		}
	}

	/**
	 * Also used by goTo_scanner and goTo_ar so the panel is closed before they navigate.
	 */
	private void hide_scanners() {
		listener.barra_listener_hide_scanners();
	}

	private void goTo_scanner() {
		hide_scanners();
		listener.barra_listener_goTo_scanner();
	}

	private void goTo_ar() {
		final ActivityManager activityManager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// The major version sits in the upper 16 bits of reqGlEsVersion, so 0x20000 is ES 2.0. For
		// example, 0x30000 passes and 0x10001 fails.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		// The panel closes before the check is acted on, even when AR is refused with the error
		// toast.
		hide_scanners();

		if (supportsEs2) {
			listener.barra_listener_goTo_ar();
		} else {
			ToastExpander.showFor(
					Toast.makeText(getActivity(), getActivity().getString(
							R.string.ar_error), Toast.LENGTH_SHORT),
					1500L);
		}

	}

	/**
	 * Checks run in order. No client id opens the login popup with a toast, and a session with 0
	 * items shows the empty-cart toast. Only a logged-in session with items reaches the host: a
	 * client with 2 items goes to the host, while a client with 0 items stays here.
	 */
	private void goTo_cart() {
		final ODSession odSession = new ODSession(getActivity());
		if (odSession.getIdClient() == null) {

			final Intent intent = new Intent(getActivity(),
					PopupLoginActivity.class);
			startActivity(intent);
			final Toast toast = Toast.makeText(getActivity(),
					getString(R.string.error_necesita_sesion),
					Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500L);

		} else if (odSession.getItemsInCart() == 0) {
			final Toast toast = Toast.makeText(getActivity(),
					getString(R.string.msg_carrito_vacio), Toast.LENGTH_SHORT);
			ToastExpander.showFor(toast, 1500L);
		} else {
			listener.barra_listener_goTo_cart();
		}
	}

	/**
	 * Receives the already trimmed, non-empty keyword from the search action and passes it
	 * unchanged to the host.
	 */
	private void goTo_search_keyWord(final String keyWord) {
		listener.barra_listener_goTo_search_keyWord(keyWord);
	}

}
