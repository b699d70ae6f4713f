/*
 * Creates ApplicationSelectionFragment instances that carry a Screen under the "screenData"
 * argument key, and later copies that Screen back into the fragment's mScreenData field. The
 * constructor, or newApplicationSelectionFragment, packs the bundle and build attaches it to a new
 * fragment. injectArguments reads it back, so it works only on fragments that received these
 * arguments.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ApplicationSelectionFragmentBuilder {

	private final Bundle mArguments;

	public ApplicationSelectionFragmentBuilder(Screen screenData) {
		mArguments = new Bundle();
		mArguments.putSerializable("screenData", screenData);
	}

	public static ApplicationSelectionFragment newApplicationSelectionFragment(Screen screenData) {
		return new ApplicationSelectionFragmentBuilder(screenData).build();
	}

	/**
	 * Throws IllegalStateException if the fragment has no arguments or lacks the key. A key
	 * present with a null value passes and sets null.
	 */
	static final void injectArguments(ApplicationSelectionFragment target) {
		Bundle bundle = target.getArguments();
		if (bundle == null) {
			throw new IllegalStateException("No arguments set");
		}

		if (!bundle.containsKey("screenData")) {
			throw new IllegalStateException("required argument screenData is not set");
		}
		target.mScreenData = (Screen) bundle.getSerializable("screenData");
	}

	/**
	 * Each call creates a new fragment with this builder's bundle as its arguments.
	 */
	public final ApplicationSelectionFragment build() {
		ApplicationSelectionFragment fragment = new ApplicationSelectionFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
