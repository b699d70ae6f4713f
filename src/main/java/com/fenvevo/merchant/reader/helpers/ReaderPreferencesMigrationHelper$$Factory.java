/*
 * Toothpick factory that creates a ReaderPreferencesMigrationHelper through its no-argument
 * constructor, so each instance builds its own ReaderPreferencesManager. It reports no scope
 * annotations, so instances are not shared and live in the requesting scope.
 */
package com.fenvevo.merchant.reader.helpers;

import toothpick.Factory;
import toothpick.Scope;

public final class ReaderPreferencesMigrationHelper$$Factory implements Factory<ReaderPreferencesMigrationHelper> {
  @Override public ReaderPreferencesMigrationHelper createInstance(Scope scope) {
    return new ReaderPreferencesMigrationHelper();
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }
}
