/*
 * Static helpers that send login and sign-up events, both clicked and succeeded, to an
 * AnalyticsTracker under fixed names. Each passes null as the second argument to trackEvent.
 */
package com.fenvevo.merchant.reader.identitylib.tracking;

import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;

public class LoginScreenTracking {

	/**
	 * These strings are the event names the tracker receives, so renaming one changes what is
	 * recorded.
	 */
	public static final String EVENT_LOGIN_SUCCESS = "login";
	public static final String EVENT_LOGIN_CLICKED = "login_clicked";
	public static final String EVENT_SIGNUP_SUCCESS = "sign_up";
	public static final String EVENT_SIGNUP_CLICKED = "sign_up_clicked";

	public static void trackLoginClicked(AnalyticsTracker tracker) {
		tracker.trackEvent(EVENT_LOGIN_CLICKED, null);
	}

  public static void trackLoginSuccess(AnalyticsTracker tracker){
    tracker.trackEvent(EVENT_LOGIN_SUCCESS, null);
  }

	public static void trackSignupClicked(AnalyticsTracker tracker) {
		tracker.trackEvent(EVENT_SIGNUP_CLICKED, null);
	}

  public static void trackSignupSuccess(AnalyticsTracker tracker){
    tracker.trackEvent(EVENT_SIGNUP_SUCCESS, null);
  }

}
