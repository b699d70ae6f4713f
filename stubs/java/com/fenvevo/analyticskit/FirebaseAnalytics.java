// Stand-in for the card-reader SDK piece com.fenvevo.analyticskit.FirebaseAnalytics (analytics sink of the SDK; the SDK's rest can't be had): no analytics service is reachable, so events are only logged.
package com.fenvevo.analyticskit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fenvevo.android.logging.Log;

public class FirebaseAnalytics {
    private boolean mEnabled = true;

    public FirebaseAnalytics(Context context) {
    }

    public void setCurrentScreen(Activity activity, String screenName) {
        track("screen " + screenName);
    }

    public void setUserProperty(String name, String value) {
        track("property " + name + "=" + value);
    }

    public void setUserID(String identifier) {
        track("user " + identifier);
    }

    public void trackEvent(String eventName, Bundle eventParams) {
        track("event " + eventName + " " + eventParams);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    private void track(String what) {
        if (mEnabled) {
            Log.i("analytics: " + what);
        }
    }
}
