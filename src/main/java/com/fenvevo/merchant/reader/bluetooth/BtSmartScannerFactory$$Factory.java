package com.fenvevo.merchant.reader.bluetooth;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Creates the factory with its no-argument constructor and injects its fields from the given
 * scope. A new instance is returned on each call.
 */
public final class BtSmartScannerFactory$$Factory implements Factory<BtSmartScannerFactory> {
	private MemberInjector<BtSmartScannerFactory> memberInjector = new BtSmartScannerFactory$$MemberInjector();

	public final BtSmartScannerFactory createInstance(Scope scope) {
		BtSmartScannerFactory target;
		Scope targetScope = getTargetScope(scope);
		target = new BtSmartScannerFactory();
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
