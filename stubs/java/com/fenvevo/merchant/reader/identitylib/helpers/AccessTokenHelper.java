// Stand-in for the card-reader SDK piece AccessTokenHelper (refreshes the merchant's access token with the SumUp service; the SDK's rest can't be had):
// the service is out of reach, so a logged-in session simply stays valid.
package com.fenvevo.merchant.reader.identitylib.helpers;

import com.fenvevo.android.logging.Log;

public class AccessTokenHelper {
    public void checkAccessToken() {
        Log.i("checkAccessToken(): session kept");
    }
}
