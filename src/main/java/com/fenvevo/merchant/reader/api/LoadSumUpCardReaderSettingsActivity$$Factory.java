/*
 * Toothpick factory that builds the activity with its no-argument constructor and then fills its
 * injected fields from the scope it is given.
 */
package com.fenvevo.merchant.reader.api;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Reports no scope annotations, so each createInstance call builds a new activity and injects it
 * from the caller's scope.
 */
public final class LoadSumUpCardReaderSettingsActivity$$Factory implements Factory<LoadSumUpCardReaderSettingsActivity> {
	private MemberInjector<LoadSumUpCardReaderSettingsActivity> memberInjector = new LoadSumUpCardReaderSettingsActivity$$MemberInjector();

	public final LoadSumUpCardReaderSettingsActivity createInstance(Scope scope) {
		LoadSumUpCardReaderSettingsActivity target;
		Scope targetScope = getTargetScope(scope);
		target = new LoadSumUpCardReaderSettingsActivity();
		memberInjector.inject(target, targetScope);
		return target;
	}

	public final boolean hasScopeAnnotation() {
		return false;
	}

	public final boolean hasProvidesSingletonInScopeAnnotation() {
		return false;
	}

	public final Scope getTargetScope(Scope scope) {
		return scope;
	}
}
