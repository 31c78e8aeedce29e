/*
 * Stand-in for HoloEverywhere's Activity: a support FragmentActivity whose getLayoutInflater()
 * gives the holo LayoutInflater.
 */
package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;

import org.holoeverywhere.LayoutInflater;

public class Activity extends FragmentActivity {

	@Override
	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(this);
	}
}
