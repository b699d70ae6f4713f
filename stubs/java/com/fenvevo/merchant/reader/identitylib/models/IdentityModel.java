// Stand-in for the card-reader SDK piece IdentityModel (merchant login state; the SDK's rest can't be had): kept in the SDK's shared preferences.
package com.fenvevo.merchant.reader.identitylib.models;

import android.content.Context;
import android.content.SharedPreferences;

public class IdentityModel {
    private static final String KEY_USER = "merchant_user";

    private final SharedPreferences mPreferences;

    public IdentityModel(Context context) {
        mPreferences = context.getSharedPreferences("fenvevo_identity", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return mPreferences.contains(KEY_USER);
    }

    public void logIn(String user) {
        mPreferences.edit().putString(KEY_USER, user).apply();
    }

    public void logOut() {
        mPreferences.edit().remove(KEY_USER).apply();
    }
}
