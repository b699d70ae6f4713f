/*
 * Fills ModernBtSmartScanner's injected fields. It first runs the BaseBtSmartScanner injector so
 * the inherited fields are set, then takes the BluetoothStateChangeHelper from the same scope.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class ModernBtSmartScanner$$MemberInjector implements MemberInjector<ModernBtSmartScanner> {
  private MemberInjector superMemberInjector = new BaseBtSmartScanner$$MemberInjector();

  @Override public void inject(ModernBtSmartScanner target, Scope scope) {
    this.superMemberInjector.inject(target, scope);
    target.mBluetoothStateChangeHelper = scope.getInstance(BluetoothStateChangeHelper.class);
  }
}
