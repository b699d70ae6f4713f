// Stand-in for the card-reader SDK piece SumUpAPI (the SDK's entry points for apps; the SDK's rest, the SumUp service and the reader can't be had):
// login state lives in IdentityModel, login and checkout run the stand-in screens LoginActivity and CardReaderPaymentActivity,
// which answer with the SDK's result extras smp-result-code / smp-message / tx-info.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentActivity;

public final class SumUpAPI {
    public static final int RESULT_SUCCESSFUL = 1;
    public static final int RESULT_TRANSACTION_FAILED = 2;
    public static final int RESULT_INVALID_PARAM = 4;
    public static final int RESULT_NOT_LOGGED_IN = 8;
    public static final String EXTRA_PAYMENT = "smp-payment";

    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return ReaderModuleCoreState.Instance().get(IdentityModel.class).isLoggedIn();
    }

    public static void logout() {
        ReaderModuleCoreState.Instance().get(IdentityModel.class).logOut();
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra("smp-affiliate-key", login.getAffiliateKey()), requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CardReaderPaymentActivity.class)
                .putExtra(EXTRA_PAYMENT, payment), requestCode);
    }
}
