/*
 * Toothpick factory that builds a PythiaReaderHelper with its no-argument constructor. It reports
 * no scope annotations, so each request gets a new instance in the caller's scope.
 */
package com.fenvevo.merchant.reader.helpers;

import toothpick.Factory;
import toothpick.Scope;

public final class PythiaReaderHelper$$Factory implements Factory<PythiaReaderHelper> {
  @Override public PythiaReaderHelper createInstance(Scope scope) {
    return new PythiaReaderHelper();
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
