/*
 * Creates ManualEntryFragment instances whose arguments carry a Screen under "screenData", and
 * copies it into mScreenData. ManualEntryFragment.newInstance goes through newManualEntryFragment,
 * and the fragment's onCreate calls injectArguments, so fragments built any other way fail there.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ManualEntryFragmentBuilder {

	private final Bundle mArguments;

	public ManualEntryFragmentBuilder(Screen screenData) {
		mArguments = new Bundle();
		mArguments.putSerializable("screenData", screenData);
	}

	public static ManualEntryFragment newManualEntryFragment(Screen screenData) {
		return new ManualEntryFragmentBuilder(screenData).build();
	}

	/**
	 * Throws IllegalStateException when arguments are missing or lack the key. A stored null is
	 * passed through.
	 */
	static final void injectArguments(ManualEntryFragment target) {
		Bundle bundle = target.getArguments();
		if (bundle == null) {
			throw new IllegalStateException("No arguments set");
		}

		if (!bundle.containsKey("screenData")) {
			throw new IllegalStateException("required argument screenData is not set");
		}
		target.mScreenData = (Screen) bundle.getSerializable("screenData");
	}

	public final ManualEntryFragment build() {
		ManualEntryFragment fragment = new ManualEntryFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
