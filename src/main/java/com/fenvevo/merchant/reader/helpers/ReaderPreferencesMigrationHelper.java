/*
 * Moves a reader stored under legacy preference keys into the single Reader record kept by
 * ReaderPreferencesManager. Callers check shouldDoMigration first. doMigration then reads the
 * legacy fields, saves the combined Reader and erases the legacy keys.
 */
package com.fenvevo.merchant.reader.helpers;

import androidx.annotation.VisibleForTesting;

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.reader.core.model.Reader;

import javax.inject.Inject;

public class ReaderPreferencesMigrationHelper {

	private ReaderPreferencesManager mReaderPreferencesManager;

	@Inject
	public ReaderPreferencesMigrationHelper() {
		mReaderPreferencesManager = new ReaderPreferencesManager();
	}

	@VisibleForTesting
	public ReaderPreferencesMigrationHelper(ReaderPreferencesManager readerPreferencesManager) {
		mReaderPreferencesManager = readerPreferencesManager;
	}

	/**
	 * A stored legacy address is the only trigger; the legacy type, name and flags are not checked
	 * here.
	 */
	public boolean shouldDoMigration() {
		return mReaderPreferencesManager.getReaderAddressLegacy() != null;
	}

	public void doMigration() {
		final Reader.Type type = mReaderPreferencesManager.getReaderTypeLegacy();
		final String address = mReaderPreferencesManager.getReaderAddressLegacy();
		final String name = mReaderPreferencesManager.getReaderNameLegacy();
		final boolean isWubleReader = mReaderPreferencesManager.getPinPlusIsWubleReader();
		final boolean isPinCSRReader = mReaderPreferencesManager.getPinPlusIsPinCSRReader();

		// The two null arguments leave those Reader fields unset. Legacy keys are cleared only
		// after setReader returns, so if saving throws, the old data stays for another attempt.
		Reader reader = new Reader(type, address, name, null, null, isWubleReader, isPinCSRReader);

		mReaderPreferencesManager.setReader(reader);

		clearLegacyPreferences();
	}

	private void clearLegacyPreferences() {
		mReaderPreferencesManager.clearReaderLegacyPreferences();
	}

}
