/*
 * Gate activity for opening payment settings. After base-class setup it injects its dependencies
 * and checks whether a user is logged in. If not, it finishes at once with result code 8 and a
 * message. If so, it starts PaymentSettingsActivity and forwards that activity's result to whoever
 * started this one. sendAffiliateResponse lets other activities finish with the same two result
 * extras.
 */
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity;
import com.fenvevo.merchant.reader.ui.activities.SumUpReaderModuleBaseActivity;

import javax.inject.Inject;

public class LoadSumUpCardReaderSettingsActivity extends SumUpReaderModuleBaseActivity {

    @Inject
    IdentityModel mIdentityModel;

    @Override
    protected boolean requiresAccessToken() {
        // Reports that this activity needs no access token.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Injection has to run before the login check, because mIdentityModel is only set here
        // through the module's scope.
        ReaderModuleCoreState.Instance().inject(this);
        if (!mIdentityModel.isLoggedIn()) {
            Log.i("User is not logged in. Cancelling process");
            // Code 8 is used both as the activity result code and as the smp-result-code extra,
            // and the message travels in smp-message.
            cancelAffiliatePaymentSettings(
                    8,
                    "Log in first before opening Payment Settings");
            // Returning here keeps openPaymentSettings from running after this activity has
            // already finished.
            return;
        }
        openPaymentSettings();
    }

    private void openPaymentSettings() {
        final Intent intent = new Intent(this, PaymentSettingsActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT makes the result set by the settings activity reach this
        // activity's caller, which is why this activity can finish straight away.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Static, so another activity can return the same smp-result-code and smp-message extras and
     * close itself.
     */
    public static void sendAffiliateResponse(Activity activity, int resultCode, String message) {
        Log.i("sendAffiliateResponse()");
        final Intent intent = new Intent();
        intent.putExtra("smp-result-code", resultCode);
        intent.putExtra("smp-message", message);
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    private void cancelAffiliatePaymentSettings(final int resultCode, final String message) {
        Log.i("cancelAffiliatePaymentSettings()");
        final Intent intent = new Intent();
        intent.putExtra("smp-result-code", resultCode);
        intent.putExtra("smp-message", message);
        setResult(resultCode, intent);
        finish();
    }
}
