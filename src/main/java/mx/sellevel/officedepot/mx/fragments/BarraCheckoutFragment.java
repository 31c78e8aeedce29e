/*
 * Draws the navigation bar shown on checkout screens and passes its taps to the host activity
 * through the BarraFragmentListener captured in onAttach. onCreateView inflates the bar and asks
 * the listener three things: whether back is enabled, which sections to highlight, and which of
 * three checkout step layouts goes in the state frame. It then wires each control to a private
 * handler. The handlers either forward straight to the listener or first check the current
 * section, the device camera or its OpenGL ES version, and show a 1.5 second toast when a check
 * fails. onAttach must have set the listener before onCreateView runs, since the view setup calls
 * it directly.
 */
package mx.sellevel.officedepot.mx.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import mx.sellevel.officedepot.mx.R;
import mx.sellevel.officedepot.mx.fragments.listeners.BarraFragmentListener;
import mx.sellevel.officedepot.mx.interfaz.ToastExpander;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Toasts here are built with makeText and handed to ToastExpander.showFor instead of being shown
 * with show(), which this lint check would otherwise report.
 */
@SuppressLint("ShowToast")
public class BarraCheckoutFragment extends Fragment {

	public final String TAG = "BarraCheckoutFragment";

	/**
	 * Host activity cast in onAttach; onCreateView and every click handler query or notify it, and
	 * the bar keeps no navigation state of its own.
	 */
	private BarraFragmentListener listener;

	// Vista del fragment
	private View this_view;
	// Variables para los componentes
	private Button button_back;
	/**
	 * References filled in onCreateView so enable_back and the handlers can reach the controls;
	 * they are replaced each time onCreateView inflates a new view.
	 */
	private Button button_catalogo;
	private Button button_contacto;
	private Button button_menu;
	private Button button_scanners;
	private LinearLayout linearLayout_scan;
	private LinearLayout linearLayout_ar;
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
			// caught here, so no exception leaves onAttach.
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
				R.layout.fragment_checkout_barra, null);

		// conectamos nuestro botón back con la vista
		button_back = (Button) this_view.findViewById(R.id.button_back);
		// The back listener is set even when back is disabled; goTo_back repeats the listener
		// check at tap time, so the button does nothing until the host reports back as enabled.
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

			// Each highlight frame is shown independently, so if the listener reports more than
			// one section as selected, each of their frames becomes visible.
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
		// The icon font is loaded once here and shared by the menu, scanners, scan, close and cart
		// icons; the glyphs themselves come from string resources.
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
		// The scan and AR rows belong to the scanners panel; their handlers hide that panel before
		// navigating.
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

		// ESTADO DEL CHECK/CART
		View state;
		// definimos que estado se usará
		final FrameLayout frameLayout_checkout_state = (FrameLayout) this_view
				.findViewById(R.id.frameLayout_checkout_state);

		// primer paso
		if (listener.barra_listener_is_checkout_state_one()) {
			// The step layout is picked by the first listener flag that is true, checked in the
			// order one then two, else three. If both flags are true, step one is shown; if
			// neither is, step three.
			state = getLayoutInflater().inflate(R.layout.fragment_checkout_state_one, null);
		} else if (listener.barra_listener_is_checkout_state_two()) { // segundo paso
			state = getLayoutInflater().inflate(R.layout.fragment_checkout_state_two, null);
		} else {
			state = getLayoutInflater().inflate(R.layout.fragment_checkout_state_three, null);
		}

		// Each of the three step layouts must contain a txt_cart_icon view, since the lookup runs
		// on whichever one was inflated.
		final TextView txt_cart_icon = (TextView) state
				.findViewById(R.id.txt_cart_icon);
		txt_cart_icon.setTypeface(font);
		txt_cart_icon
				.setText(getString(R.string.barra_checkout_state_txt_cart_icon));

		// The step view is inflated without a parent and attached to the state frame only here,
		// after its icon is set.
		frameLayout_checkout_state.addView(state);

		return this_view;
	}

	// ======================================================
	// Funciones a implementar en los botones
	private void enable_back() {

		// Loads its own copy of the icon font because it runs before the shared font is created in
		// onCreateView.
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

	/**
	 * Tapping the section that is already selected does nothing; the host is asked to navigate
	 * only to a different section.
	 */
	private void goTo_catalogo() {
		if (!listener.barra_listener_select_catalogo()) {
			listener.barra_listener_goTo_catalogo();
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
	 * PackageManager.FEATURE_CAMERA denotes a rear-facing camera, so a device with only a front
	 * camera gets the no-camera toast instead of the scanners panel.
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
	 * Also called by goTo_scanner and goTo_ar, so the panel is closed before they navigate.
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
		// reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the lower
		// 16, so 0x20000 is ES 2.0. A device reporting 0x30000 passes and one reporting 0x10001
		// fails.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		// The panel is closed before the version result is acted on, so it closes even when AR is
		// refused and the error toast is shown.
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

}
