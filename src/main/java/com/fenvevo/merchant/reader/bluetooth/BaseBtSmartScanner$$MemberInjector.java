/*
 * Fills the scanner's analytics and crash trackers from the given scope; the base scanner
 * constructor triggers it through the module's inject call.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BaseBtSmartScanner$$MemberInjector implements MemberInjector<BaseBtSmartScanner> {
	public final void inject(BaseBtSmartScanner target, Scope scope) {
		target.mAnalyticsTracker = scope.getInstance(AnalyticsTracker.class);
		target.mCrashTracker = scope.getInstance(CrashTracker.class);
	}
}
