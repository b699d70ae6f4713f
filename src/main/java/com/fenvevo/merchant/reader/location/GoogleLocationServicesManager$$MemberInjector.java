/*
 * Sets the field-injected mRemoteConfiguration on a GoogleLocationServicesManager that is already
 * built, taking it from the given scope; its factory calls this straight after construction.
 */
package com.fenvevo.merchant.reader.location;

import com.fenvevo.merchant.reader.remoteconfig.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class GoogleLocationServicesManager$$MemberInjector implements MemberInjector<com.fenvevo.merchant.reader.location.GoogleLocationServicesManager> {
  @Override public void inject(com.fenvevo.merchant.reader.location.GoogleLocationServicesManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);    
  }
}
