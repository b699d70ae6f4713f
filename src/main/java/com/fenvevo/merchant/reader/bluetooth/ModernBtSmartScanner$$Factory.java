/*
 * Builds a ModernBtSmartScanner on request from a Toothpick scope. It resolves a BluetoothHelper,
 * a List and a String from that same scope and passes them to the constructor. It then runs the
 * member injector so that injected fields are set before the instance is returned. No scope
 * annotations are declared, so the instance is built in whatever scope asks for it.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import java.util.List;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class ModernBtSmartScanner$$Factory implements Factory<ModernBtSmartScanner> {
  private MemberInjector<ModernBtSmartScanner> memberInjector = new ModernBtSmartScanner$$MemberInjector();

  @Override public ModernBtSmartScanner createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    BluetoothHelper param1 = (BluetoothHelper)targetScope.getInstance(BluetoothHelper.class);
    // The List and String are looked up by raw class, so whatever the scope binds to those types
    // becomes the service UUID list and the previous device address.
    List param2 = (List)targetScope.getInstance(List.class);
    String param3 = (String)targetScope.getInstance(String.class);
    ModernBtSmartScanner modernBtSmartScanner = new ModernBtSmartScanner(param1, param2, param3);
    memberInjector.inject(modernBtSmartScanner, targetScope);
    return modernBtSmartScanner;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }
}
