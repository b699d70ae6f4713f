/*
 * Sets the field-injected mRemoteConfiguration on an AndroidLocationManager that already exists,
 * taking it from the given scope; its factory calls this right after construction.
 */
package com.fenvevo.merchant.reader.location;

import com.fenvevo.merchant.reader.remoteconfig.RemoteConfiguration;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class AndroidLocationManager$$MemberInjector implements MemberInjector<com.fenvevo.merchant.reader.location.AndroidLocationManager> {
  @Override public void inject(com.fenvevo.merchant.reader.location.AndroidLocationManager target, Scope scope) {
    target.mRemoteConfiguration = scope.getInstance(RemoteConfiguration.class);    
  }
}
