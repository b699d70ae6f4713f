// Stand-in for the card-reader SDK piece com.fenvevo.android.logging.Log (SDK logging facade; the SDK's rest can't be had): writes to android.util.Log.
package com.fenvevo.android.logging;

public final class Log {
    private static final String TAG = "CardReaderSDK";

    private Log() {
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, String detail) {
        android.util.Log.e(TAG, msg + " " + detail);
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }

    public static void dAndCrashTracker(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
