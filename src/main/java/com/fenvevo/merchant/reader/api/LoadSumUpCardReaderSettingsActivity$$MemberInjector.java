/*
 * Sets the activity's identity model from the scope passed in, so the login check in onSafeCreate
 * has an instance to read.
 */
package com.fenvevo.merchant.reader.api;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class LoadSumUpCardReaderSettingsActivity$$MemberInjector implements MemberInjector<LoadSumUpCardReaderSettingsActivity> {
	public final void inject(LoadSumUpCardReaderSettingsActivity target, Scope scope) {
		target.mIdentityModel = scope.getInstance(IdentityModel.class);
	}
}
