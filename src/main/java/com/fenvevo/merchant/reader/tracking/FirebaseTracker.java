/*
 * Passes analytics calls to the FirebaseAnalytics base class, but only for a fixed set of allowed
 * user property names and event names. Any other name throws instead of being forwarded, so a new
 * property or event name fails at its first use. setCurrentScreen, setUserID and setEnabled are
 * not overridden here, so they must come from the base class.
 */
package com.fenvevo.merchant.reader.tracking;

import android.content.Context;
import android.os.Bundle;

import com.fenvevo.analyticskit.FirebaseAnalytics;

public class FirebaseTracker extends FirebaseAnalytics implements AnalyticsTracker {

    public FirebaseTracker(Context context) {
        super(context);
    }

    @Override
    public void setUserProperty(String name, String value) {
        // Accepts only the four names defined in AnalyticsTracker. A null name throws
        // NullPointerException, because a switch on a String dereferences it.
        switch (name) {
            case USER_PROPERTY_PRODUCTS_COUNT:
            case USER_PROPERTY_MCC:
            case USER_PROPERTY_CURRENCY_CODE:
            case USER_PROPERTY_COUNTRY_CODE:
                super.setUserProperty(name, value);
                break;
            default:
                // An unknown property name throws IllegalStateException, and the value is not
                // sent.
                throw new IllegalStateException("Invalid Firebase user property: " + name +
                        ". Do NOT add another property without public discussion, " +
                        "there is limit of 25 properties and they cannot be deleted");
        }
    }

    @Override
    public void trackEvent(final String eventName, final Bundle eventParams) {
        // There are eleven allowed event names. Any other name throws IllegalArgumentException,
        // while a null name throws NullPointerException from the switch.
        switch (eventName) {
            case "app_monitoring":
            case "login":
            case "login_clicked":
            case "sign_up":
            case "sign_up_clicked":
            case "reader_checkout":
            case "reader_monitoring":
            case "reader_setup":
            case "reader_troubleshooting":
            case "air_bluetooth_reset":
            case "reader_compatibility":
                super.trackEvent(eventName, eventParams);
                break;
            default:
                throw new IllegalArgumentException("Invalid Firebase event name: " + eventName +
                        ". Do NOT add another event without public discussion," +
                        " number of events are limited and they cannot be deleted");
        }
    }
}
