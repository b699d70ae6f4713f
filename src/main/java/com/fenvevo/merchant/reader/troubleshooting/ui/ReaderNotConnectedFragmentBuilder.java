/*
 * Builds a ReaderNotConnectedFragment whose argument Bundle holds the caller and the mode as
 * Serializable values. injectArguments reads the Bundle back into the fragment's mCaller and mMode
 * fields. It throws IllegalStateException if the Bundle or either key is absent, so the keys
 * written and read must stay identical.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui;

import android.os.Bundle;

public final class ReaderNotConnectedFragmentBuilder {

    private final Bundle mArguments = new Bundle();

    public static ReaderNotConnectedFragment newReaderNotConnectedFragment(
            final BtTroubleshootingActivity.Caller caller,
            final BtTroubleshootingActivity.Mode mode) {
        return new ReaderNotConnectedFragmentBuilder(caller, mode)
                .build();
    }

    public ReaderNotConnectedFragmentBuilder(
            final BtTroubleshootingActivity.Caller caller,
            final BtTroubleshootingActivity.Mode mode) {
        mArguments.putSerializable("caller", caller);
        mArguments.putSerializable("mode", mode);
    }

    /**
     * A key stored with a null value passes containsKey, so the matching field is simply set to
     * null.
     */
    static final void injectArguments(final ReaderNotConnectedFragment target) {
        final Bundle args = target.getArguments();
        if (args == null) {
            throw new IllegalStateException("No arguments set");
        }
        if (!args.containsKey("caller")) {
            throw new IllegalStateException("required argument caller is not set");
        }
        // The cast throws ClassCastException if another type was stored under this key.
        target.mCaller = (BtTroubleshootingActivity.Caller) args.getSerializable("caller");
        if (!args.containsKey("mode")) {
            throw new IllegalStateException("required argument mode is not set");
        }
        target.mMode = (BtTroubleshootingActivity.Mode) args.getSerializable("mode");
    }

    /**
     * Each call makes a new fragment, but the fragments share this builder's one Bundle.
     */
    public final ReaderNotConnectedFragment build() {
        final ReaderNotConnectedFragment fragment = new ReaderNotConnectedFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }
}
