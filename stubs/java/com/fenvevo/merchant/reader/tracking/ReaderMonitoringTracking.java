// Stand-in for the card-reader SDK piece ReaderMonitoringTracking (analytics events about the reader; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

public final class ReaderMonitoringTracking {
    private ReaderMonitoringTracking() {
    }

    public static void trackMaxScanAttemptsReached(AnalyticsTracker tracker, int scans, int devices, boolean aborted) {
        Bundle params = new Bundle();
        params.putString("action", "max_scan_attempts_reached");
        params.putInt("scans", scans);
        params.putInt("devices", devices);
        params.putBoolean("aborted", aborted);
        tracker.trackEvent("reader_monitoring", params);
    }
}
