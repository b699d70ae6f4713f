/*
 * Event that carries the activity, the user-name and password field values and a request code from
 * a dev-menu click to its listeners. All four are set once in the constructor and exposed only
 * through getters.
 */
package com.fenvevo.merchant.reader.identitylib.event;

import android.app.Activity;

/**
 * Event class when dev menu item is clicked
 */
public class DevSetupMenuClickedEvent {

	private Activity mActivity;
	private String mPasswordField;
	private String mUserNameField;

	private int mRequestCode;

	public DevSetupMenuClickedEvent(Activity activity, String userNameField, String passwordField, int requestCode) {
		this.mActivity = activity;
		this.mUserNameField = userNameField;
		this.mPasswordField = passwordField;
		this.mRequestCode = requestCode;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getUserNameField() {
		return mUserNameField;
	}

	public String getPasswordField() {
		return mPasswordField;
	}

    public int getRequestCode() {
        return mRequestCode;
    }
}
