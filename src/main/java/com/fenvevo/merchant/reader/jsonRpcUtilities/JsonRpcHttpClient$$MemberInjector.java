/*
 * Assigns the analytics tracker, crash tracker and call-result logger from the scope straight into
 * JsonRpcHttpClient's fields. It writes them directly from another class, so those fields must not
 * be private.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;
import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class JsonRpcHttpClient$$MemberInjector implements MemberInjector<JsonRpcHttpClient> {
  @Override public void inject(JsonRpcHttpClient target, Scope scope) {
    target.mAnalyticsTracker = scope.getInstance(AnalyticsTracker.class);
    target.mCrashTracker = scope.getInstance(CrashTracker.class);
    target.mJsonRpcCallResultLogger = scope.getInstance(JsonRpcCallResultLogger.class);
  }
}
