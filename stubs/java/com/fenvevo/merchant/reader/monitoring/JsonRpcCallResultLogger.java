// Stand-in for the card-reader SDK piece JsonRpcCallResultLogger (monitoring of JSON-RPC call results; the SDK's rest can't be had): logs them.
package com.fenvevo.merchant.reader.monitoring;

import com.fenvevo.android.logging.Log;

import org.json.JSONObject;

public class JsonRpcCallResultLogger {
    public void logCubeResult(String baseUrl, Integer httpCode, JSONObject request, Class<? extends Throwable> exceptionClass, Integer errorCode) {
        Log.i("rpc " + baseUrl + " http=" + httpCode + " exception=" + exceptionClass + " error=" + errorCode);
    }

    public void logCubeResultFromJsonResponse(String baseUrl, int httpCode, JSONObject request, Class<? extends Throwable> exceptionClass, JSONObject response) {
        Log.i("rpc " + baseUrl + " http=" + httpCode + " exception=" + exceptionClass + " error=" + (response == null ? null : response.opt("error")));
    }
}
