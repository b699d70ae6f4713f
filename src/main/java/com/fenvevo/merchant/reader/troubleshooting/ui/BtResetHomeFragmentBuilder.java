/*
 * Builds a BtResetHomeFragment whose argument Bundle holds two required booleans under fixed keys.
 * injectArguments reads that Bundle back into the fragment's fields. It throws
 * IllegalStateException when the Bundle or either key is missing, so the keys written here must
 * match the keys read there.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui;

import android.os.Bundle;

public final class BtResetHomeFragmentBuilder {

    /**
     * Each builder writes into this one Bundle, and build() hands it to the fragment.
     */
    private final Bundle mArguments = new Bundle();

    public static BtResetHomeFragment newBtResetHomeFragment(
            final boolean hasDoneAllBtResetOptions,
            final boolean wereAllBtResetDone) {
        return new BtResetHomeFragmentBuilder(hasDoneAllBtResetOptions, wereAllBtResetDone)
                .build();
    }

    public BtResetHomeFragmentBuilder(
            final boolean hasDoneAllBtResetOptions,
            final boolean wereAllBtResetDone) {
        mArguments.putBoolean("hasDoneAllBtResetOptions", hasDoneAllBtResetOptions);
        mArguments.putBoolean("wereAllBtResetDone", wereAllBtResetDone);
    }

    /**
     * Checks containsKey before each read, because getBoolean returns false for a missing key,
     * which would look the same as a stored false.
     */
    static final void injectArguments(final BtResetHomeFragment target) {
        final Bundle args = target.getArguments();
        if (args == null) {
            throw new IllegalStateException("No arguments set");
        }
        if (!args.containsKey("hasDoneAllBtResetOptions")) {
            throw new IllegalStateException("required argument hasDoneAllBtResetOptions is not set");
        }
        target.mHasDoneAllBtResetOptions = args.getBoolean("hasDoneAllBtResetOptions");
        if (!args.containsKey("wereAllBtResetDone")) {
            throw new IllegalStateException("required argument wereAllBtResetDone is not set");
        }
        target.mWereAllBtResetDone = args.getBoolean("wereAllBtResetDone");
    }

    /**
     * Attaches the arguments to the fragment before returning it, so injectArguments can find them
     * later.
     */
    public final BtResetHomeFragment build() {
        final BtResetHomeFragment fragment = new BtResetHomeFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }
}
