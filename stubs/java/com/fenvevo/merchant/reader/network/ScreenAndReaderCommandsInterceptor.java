// Stand-in for the card-reader SDK piece ScreenAndReaderCommandsInterceptor (OkHttp interceptor on gateway calls; the SDK's rest can't be had):
// passes calls through and reports failed transaction-gateway answers to the crash tracker.
package com.fenvevo.merchant.reader.network;

import com.fenvevo.merchant.reader.reporting.CrashTracker;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ScreenAndReaderCommandsInterceptor implements Interceptor {
    private final CrashTracker mCrashTracker;
    private final String mTxGatewayUrl;

    public ScreenAndReaderCommandsInterceptor(CrashTracker crashTracker, String txGatewayUrl) {
        mCrashTracker = crashTracker;
        mTxGatewayUrl = txGatewayUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful() && chain.request().url().toString().startsWith(mTxGatewayUrl)) {
            mCrashTracker.logException(new IOException("Gateway answered HTTP " + response.code()));
        }
        return response;
    }
}
