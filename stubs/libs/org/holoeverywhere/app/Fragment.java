/*
 * Stand-in for HoloEverywhere's Fragment: a support Fragment that hands the platform's
 * onCreateView and onAttach calls on to their holo forms, which the app's fragments override.
 */
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater holo_inflater;
		if (inflater instanceof LayoutInflater) {
			holo_inflater = (LayoutInflater) inflater;
		} else {
			holo_inflater = LayoutInflater.from(inflater.getContext());
		}
		return onCreateView(holo_inflater, container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			onAttach((Activity) activity);
		}
	}

	public void onAttach(Activity activity) {
	}
}
