// Stand-in for the card-reader SDK piece CrashTracker (crash reporting; the SDK's rest can't be had): logs the exception.
package com.fenvevo.merchant.reader.reporting;

import com.fenvevo.android.logging.Log;

public class CrashTracker {
    public void logException(Throwable t) {
        Log.e("tracked exception", t);
    }
}
