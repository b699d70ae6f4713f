/*
 * Builds an AndroidLocationManager for Toothpick. It looks up the platform
 * android.location.LocationManager in the given scope, passes it to the constructor, and then has
 * the member injector fill the injected field. The factory keeps no instance and reports no scope
 * or singleton annotation, so each createInstance call returns a new object.
 */
package com.fenvevo.merchant.reader.location;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class AndroidLocationManager$$Factory implements Factory<com.fenvevo.merchant.reader.location.AndroidLocationManager> {
  private MemberInjector<com.fenvevo.merchant.reader.location.AndroidLocationManager> memberInjector = new com.fenvevo.merchant.reader.location.AndroidLocationManager$$MemberInjector();

  @Override public com.fenvevo.merchant.reader.location.AndroidLocationManager createInstance(Scope scope) {
    scope = getTargetScope(scope);
    android.location.LocationManager locationManager = scope.getInstance(android.location.LocationManager.class);
    com.fenvevo.merchant.reader.location.AndroidLocationManager instance = new com.fenvevo.merchant.reader.location.AndroidLocationManager(locationManager);
    memberInjector.inject(instance, scope);
    return instance;    
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }
}
