/*
 * Defines the analytics operations used by the reader module: screen names, user properties, user
 * ID, events and on/off switching. It also defines the user property names as shared constants.
 */
package com.fenvevo.merchant.reader.tracking;

import android.app.Activity;
import android.os.Bundle;

public interface AnalyticsTracker {
    /**
     * These four names are the only user properties FirebaseTracker accepts; it rejects any other
     * name.
     */
    String USER_PROPERTY_PRODUCTS_COUNT = "products_count";
    String USER_PROPERTY_MCC = "mcc";
    String USER_PROPERTY_CURRENCY_CODE = "currency_code";
    String USER_PROPERTY_COUNTRY_CODE = "country_code";


    void setCurrentScreen(Activity activity, String screenName);

    void setUserProperty(String name, String value);

    void setUserID(String identifier);

    void trackEvent(String eventName, Bundle eventParams);

    void setEnabled(boolean enabled);
}
