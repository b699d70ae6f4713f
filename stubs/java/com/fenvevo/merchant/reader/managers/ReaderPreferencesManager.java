// Stand-in for the card-reader SDK piece ReaderPreferencesManager (stored card-reader choice, legacy and current keys; the SDK's rest can't be had):
// kept in the SDK's shared preferences.
package com.fenvevo.merchant.reader.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.reader.core.model.Reader;

public class ReaderPreferencesManager {
    private static final String LEGACY_ADDRESS = "reader_address";
    private static final String LEGACY_TYPE = "reader_type";
    private static final String LEGACY_NAME = "reader_name";
    private static final String LEGACY_WUBLE = "pinplus_wuble";
    private static final String LEGACY_CSR = "pinplus_csr";

    private final SharedPreferences mPreferences;

    public ReaderPreferencesManager() {
        mPreferences = ReaderModuleCoreState.Instance().getContext()
                .getSharedPreferences("fenvevo_reader", Context.MODE_PRIVATE);
    }

    public String getReaderAddressLegacy() {
        return mPreferences.getString(LEGACY_ADDRESS, null);
    }

    public Reader.Type getReaderTypeLegacy() {
        String type = mPreferences.getString(LEGACY_TYPE, null);
        return type == null ? null : Reader.Type.valueOf(type);
    }

    public String getReaderNameLegacy() {
        return mPreferences.getString(LEGACY_NAME, null);
    }

    public boolean getPinPlusIsWubleReader() {
        return mPreferences.getBoolean(LEGACY_WUBLE, false);
    }

    public boolean getPinPlusIsPinCSRReader() {
        return mPreferences.getBoolean(LEGACY_CSR, false);
    }

    public void setReader(Reader reader) {
        mPreferences.edit()
                .putString("current_reader_type", reader.getReaderType() == null ? null : reader.getReaderType().name())
                .putString("current_reader_address", reader.getAddress())
                .putString("current_reader_name", reader.getName())
                .putBoolean("current_reader_wuble", reader.getIsPinPlusWuble())
                .putBoolean("current_reader_csr", reader.getIsPinPlusCSR())
                .apply();
    }

    public void clearReaderLegacyPreferences() {
        mPreferences.edit().remove(LEGACY_ADDRESS).remove(LEGACY_TYPE).remove(LEGACY_NAME)
                .remove(LEGACY_WUBLE).remove(LEGACY_CSR).apply();
    }
}
