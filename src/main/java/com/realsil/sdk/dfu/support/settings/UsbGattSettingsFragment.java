/*
 * Shows the USB GATT DFU settings screen, inflated from an XML preference resource, and leaves
 * change handling to the base fragment. It also keeps an id-to-view cache. The cache is created on
 * the first lookup, filled from the fragment's root view and emptied when that view is destroyed.
 * Companion creates instances that carry an empty argument bundle.
 */
package com.realsil.sdk.dfu.support.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import app.ui.settings.BasePreferenceFragment;

import com.realsil.sdk.dfu.support.R;

import java.util.HashMap;

public final class UsbGattSettingsFragment
		extends BasePreferenceFragment {

	public static final Companion Companion = new Companion();
	public static String TAG = "UsbGattSettingsFragment";
	public HashMap cachedViews;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		this.setPreferencesFromResource(R.xml.pref_dfu_usb_gatt, rootKey);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public boolean handlePreferenceChange(Preference preference, Object newValue) {
		preference.getKey();
		return super.handlePreferenceChange(preference, newValue);
	}

	public void clearFindViewByIdCache() {
		if (this.cachedViews != null) {
			this.cachedViews.clear();
		}

	}

	/**
	 * Returns the cached view for an id, or looks it up once in the root view and caches it.
	 * Returns null without caching while the fragment has no view. A null from findViewById is
	 * stored, but the next call finds null in the map and searches again.
	 */
	public View findCachedViewById(int id) {
		if (this.cachedViews == null) {
			this.cachedViews = new HashMap();
		}

		View view = (View) this.cachedViews.get(id);
		if (view == null) {
			View rootView = this.getView();
			if (rootView == null) {
				return null;
			}

			view = rootView.findViewById(id);
			this.cachedViews.put(id, view);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This runs after super.onDestroyView, so views from the destroyed hierarchy are dropped
		// and never returned for a later view.
		this.clearFindViewByIdCache();
	}

	public static final class Companion {

		public final String getTAG() {
			return UsbGattSettingsFragment.TAG;
		}

		/**
		 * An empty Bundle is attached so that getArguments is non-null even though no arguments
		 * are defined.
		 */
		public final UsbGattSettingsFragment newInstance() {
			Bundle args = new Bundle();
			UsbGattSettingsFragment fragment = new UsbGattSettingsFragment();
			fragment.setArguments(args);
			return fragment;
		}

		public Companion() {
		}
	}
}
