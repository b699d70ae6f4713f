/*
 * Toothpick factory for ManualEntryFragment. createInstance builds the fragment with its
 * no-argument constructor, then fills its injected fields through
 * ManualEntryFragment$$MemberInjector in the given scope. It keeps the caller's scope and reports
 * neither a scope nor a singleton annotation, so every call returns a new instance.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class ManualEntryFragment$$Factory implements Factory<ManualEntryFragment> {
  private MemberInjector<ManualEntryFragment> memberInjector = new ManualEntryFragment$$MemberInjector();

  @Override
  public final ManualEntryFragment createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    ManualEntryFragment manualEntryFragment = new ManualEntryFragment();
    memberInjector.inject(manualEntryFragment, targetScope);
    return manualEntryFragment;
  }

  @Override
  public final Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public final boolean hasScopeAnnotation() {
    return false;
  }
}
