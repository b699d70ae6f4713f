/*
 * OkHttp interceptor that holds back failed login responses for ten seconds before passing them
 * on. It reads the whole body and looks for a JSON-RPC "error" object. It sleeps when that error's
 * code is -32003 or the HTTP status is not successful, then returns a rebuilt response.
 */
package com.fenvevo.merchant.reader.identitylib.network;

import android.os.SystemClock;

import com.fenvevo.merchant.reader.network.parser.JsonHelperFactory;
import com.fenvevo.merchant.reader.serverdriven.model.Error;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Interceptor that sleeps if a request to login fails.
 */

public class LoginInterceptor implements Interceptor {

    static final int CUBE_API_ERROR_CODE = -32003;
    private static final int DELAY_LOGIN_ERROR_TIME_IN_MILLIS = 10000;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);

        ResponseBody responseBody = originalResponse.body();
        // string() consumes the body stream, so the response below is rebuilt with a fresh body
        // made from the same text and content type.
        String jsonResponse = responseBody != null ? responseBody.string() : null;

        Integer errorCode = null;
        JSONObject result;

        if (originalResponse.isSuccessful() && jsonResponse != null) {
            try {
                result = new JSONObject(jsonResponse);
                if (result.has("error")) {
                    JSONObject errorJSONObject = result.getJSONObject("error");
                    Error error = JsonHelperFactory.getParser().parse(errorJSONObject, Error.class);
                    errorCode = error.getCode();
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }

        if (shouldDelayErrorResponse(originalResponse.isSuccessful(), errorCode)) {
            // SystemClock.sleep blocks the calling thread for the full 10000 ms and ignores
            // interrupts.
            SystemClock.sleep(DELAY_LOGIN_ERROR_TIME_IN_MILLIS);
        }

        return originalResponse.newBuilder()
                .body(jsonResponse != null ? ResponseBody.create(responseBody.contentType(), jsonResponse) : null)
                .build();
    }

    public boolean shouldDelayErrorResponse(boolean isSuccessful, Integer errorCode) {
        // For example, (true, -32003) and (false, null) both return true, while (true, null) and
        // (true, 42) return false.
        return !isSuccessful || (errorCode != null && errorCode == CUBE_API_ERROR_CODE);
    }
}
