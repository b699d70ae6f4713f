/*
 * Creates ListSelectionFragment instances whose arguments hold a Screen under "screenData", and
 * restores it into mScreenData. build attaches the bundle made by the constructor. injectArguments
 * must later find that bundle on the fragment.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ListSelectionFragmentBuilder {

	private final Bundle mArguments;

	public ListSelectionFragmentBuilder(Screen screenData) {
		mArguments = new Bundle();
		mArguments.putSerializable("screenData", screenData);
	}

	public static ListSelectionFragment newListSelectionFragment(Screen screenData) {
		return new ListSelectionFragmentBuilder(screenData).build();
	}

	/**
	 * Throws IllegalStateException when arguments are missing or lack "screenData". A stored null
	 * passes through as null.
	 */
	static final void injectArguments(ListSelectionFragment target) {
		Bundle bundle = target.getArguments();
		if (bundle == null) {
			throw new IllegalStateException("No arguments set");
		}

		if (!bundle.containsKey("screenData")) {
			throw new IllegalStateException("required argument screenData is not set");
		}
		target.mScreenData = (Screen) bundle.getSerializable("screenData");
	}

	public final ListSelectionFragment build() {
		ListSelectionFragment fragment = new ListSelectionFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
