/*
 * Builds a GoogleLocationServicesManager for Toothpick. It takes a SettingsClient and a
 * FusedLocationProviderClient from the given scope, passes them to the constructor in that order,
 * and then lets the member injector set the injected field. No scope or singleton annotation is
 * reported and no instance is kept, so each createInstance call returns a new manager.
 */
package com.fenvevo.merchant.reader.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class GoogleLocationServicesManager$$Factory implements Factory<com.fenvevo.merchant.reader.location.GoogleLocationServicesManager> {
  private MemberInjector<com.fenvevo.merchant.reader.location.GoogleLocationServicesManager> memberInjector = new com.fenvevo.merchant.reader.location.GoogleLocationServicesManager$$MemberInjector();

  @Override public com.fenvevo.merchant.reader.location.GoogleLocationServicesManager createInstance(Scope scope) {
    scope = getTargetScope(scope);
    SettingsClient settingsClient = scope.getInstance(SettingsClient.class);
    FusedLocationProviderClient fusedLocationProviderClient = scope.getInstance(FusedLocationProviderClient.class);
    com.fenvevo.merchant.reader.location.GoogleLocationServicesManager instance = new com.fenvevo.merchant.reader.location.GoogleLocationServicesManager(settingsClient, fusedLocationProviderClient);
    memberInjector.inject(instance, scope);
    return instance;    
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  /**
   * Returns the scope unchanged, so dependencies resolve in whatever scope the caller supplies.
   */
  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }
}
