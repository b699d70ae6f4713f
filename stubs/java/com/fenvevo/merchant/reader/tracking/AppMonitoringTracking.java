// Stand-in for the card-reader SDK piece AppMonitoringTracking (analytics events about the app; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

public final class AppMonitoringTracking {
    private AppMonitoringTracking() {
    }

    public static void trackCertificateExceptionCaught(AnalyticsTracker tracker, String exception) {
        Bundle params = new Bundle();
        params.putString("action", "certificate_exception");
        params.putString("exception", exception);
        tracker.trackEvent("app_monitoring", params);
    }
}
