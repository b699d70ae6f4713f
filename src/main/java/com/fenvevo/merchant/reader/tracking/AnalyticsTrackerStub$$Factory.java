/*
 * Toothpick factory that returns a new AnalyticsTrackerStub on each request, with no constructor
 * arguments. Both scope checks return false, so the instance is not tied to a scope, and the
 * target scope is the scope passed in.
 */
package com.fenvevo.merchant.reader.tracking;

import toothpick.Factory;
import toothpick.Scope;

public final class AnalyticsTrackerStub$$Factory implements Factory<AnalyticsTrackerStub> {
  @Override
  @SuppressWarnings("unchecked") 
  public final AnalyticsTrackerStub createInstance(Scope scope) {
    AnalyticsTrackerStub target = new AnalyticsTrackerStub();
    
    return target;
  }
  
  @Override
  public final boolean hasScopeAnnotation() {
    // Reporting no scope annotation means Toothpick does not cache the result, so every injection
    // creates a fresh object.
    return false;
  }
  
  @Override
  public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
  
  @Override
  public final Scope getTargetScope(Scope scope) {
    return scope;
  }
}
