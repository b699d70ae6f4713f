/*
 * Creates AirUsbDiscoveryController with its no-argument constructor; it resolves nothing and
 * injects nothing, and it declares no scope annotations.
 */
package com.fenvevo.merchant.reader.controllers;

import toothpick.Factory;
import toothpick.Scope;

public final class AirUsbDiscoveryController$$Factory implements Factory<AirUsbDiscoveryController> {
  @Override public AirUsbDiscoveryController createInstance(Scope scope) {
    return new AirUsbDiscoveryController();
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
