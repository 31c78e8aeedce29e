/*
 * Stand-in for HoloEverywhere's LayoutInflater: a platform LayoutInflater bound to a context. Tags
 * without a package are looked up among the android widgets, as the platform's own inflater does;
 * the holo widgets are named in full in the layouts.
 */
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflater extends android.view.LayoutInflater {

	/**
	 * Short tags build the platform widgets here, while HoloEverywhere's own inflater maps them to
	 * its holo widgets.
	 */
	private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app." };

	protected LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
	}

	/**
	 * For an activity the window's inflater is the base, so the activity still handles the
	 * fragment tags of the layouts.
	 */
	public static LayoutInflater from(Context context) {
		android.view.LayoutInflater original;
		if (context instanceof android.app.Activity && ((android.app.Activity) context).getWindow() != null) {
			original = ((android.app.Activity) context).getWindow().getLayoutInflater();
		} else {
			original = android.view.LayoutInflater.from(context);
		}
		return new LayoutInflater(original, context);
	}

	public static View inflate(Context context, int resource, ViewGroup root) {
		return from(context).inflate(resource, root);
	}

	@Override
	public android.view.LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater(this, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : PREFIXES) {
			try {
				View view = createView(name, prefix, attrs);
				if (view != null) {
					return view;
				}
			} catch (ClassNotFoundException e) {
				// Se intenta con el siguiente paquete.
			}
		}
		return super.onCreateView(name, attrs);
	}
}
