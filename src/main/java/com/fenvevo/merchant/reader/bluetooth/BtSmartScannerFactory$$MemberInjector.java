package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BtSmartScannerFactory$$MemberInjector implements MemberInjector<BtSmartScannerFactory> {
	/**
	 * Sets mBluetoothHelper directly, so the field must stay non-private.
	 */
	public final void inject(BtSmartScannerFactory target, Scope scope) {
		target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
	}
}
