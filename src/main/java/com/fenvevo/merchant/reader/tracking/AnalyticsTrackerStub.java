/*
 * Implements AnalyticsTracker with empty methods, so callers can track screens, properties and
 * events without anything being recorded.
 */
package com.fenvevo.merchant.reader.tracking;

import android.app.Activity;
import android.os.Bundle;

import javax.inject.Inject;

public class AnalyticsTrackerStub implements AnalyticsTracker {

    @Inject
    public AnalyticsTrackerStub() {
    }

    @Override
    public void setCurrentScreen(Activity activity, String screenName) {
    }

    @Override
    public void setUserProperty(String name, String value) {
    }

    @Override
    public void setUserID(String identifier) {
    }

    @Override
    public void trackEvent(String eventName, Bundle eventParams) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
