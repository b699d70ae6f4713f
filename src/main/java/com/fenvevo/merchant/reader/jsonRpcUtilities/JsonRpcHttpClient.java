/*
 * Sends JSON-RPC requests as HTTP POSTs with OkHttp. Each call first derives a client from the
 * shared one, choosing a read timeout by endpoint and adding interceptors. It then sets standard
 * and transaction headers, executes synchronously and validates the reply. Success and each
 * failure path are reported to JsonRpcCallResultLogger. Failures surface as JsonRpcException
 * carrying a distinct message, code or I/O flag.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.network.LoginInterceptor;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcHttpClient extends JsonRpcClient {

  private static final String CONTENT_TYPE_JSON = "application/json";
  private static final String AUTHORIZATION_KEY = "Authorization";
  /**
   * The prefix depends on whether ReaderModuleCoreState reports SDK mode, and the Android release
   * is appended. It is computed once when the class loads, so SDK mode must be settled before
   * first use.
   */
  private static final String USER_AGENT_NAME = (ReaderModuleCoreState.Instance().isSDK() ? "sumupsdk" : "sumup") + "/3.3.1 android/" + Build.VERSION.RELEASE;
  private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

  //Default Timeout
  private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000; // in ms

  private static final int JSON_INDENTATION_SPACES = 3;

  /**
   * Built once in the constructor. Each request derives a builder from it, so per-call timeouts
   * and interceptors never change this shared client.
   */
  private final OkHttpClient mHttpClient;

  @Inject
  AnalyticsTracker mAnalyticsTracker;

  @Inject
  CrashTracker mCrashTracker;

  @Inject
  JsonRpcCallResultLogger mJsonRpcCallResultLogger;

  @Inject
  public JsonRpcHttpClient(OkHttpClient client) {
    // In proxy mode the client routes through an HTTP proxy whose port is parsed with Utils.asInt
    // from the value StringUtils.getAltString returns. Otherwise the injected client's settings
    // are kept as they are.
    final OkHttpClient.Builder builder = client.newBuilder();
    if (ReaderModuleCoreState.isProxyMode()) {
      final String proxyAddress = StringUtils.getAltString("", "8888");
      final int proxyPort = Utils.asInt(proxyAddress);
      builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", proxyPort)));
    }
    mHttpClient = builder.build();
  }

  @Override
  protected JSONObject doJSONRequest(final JSONObject jsonObject, final String targetApi, final 
  String method, final String baseUrl, final String authToken) throws JsonRpcException {
    final OkHttpClient.Builder builder = mHttpClient.newBuilder();
    Request.Builder requestBuilder = new Request.Builder().url(baseUrl + targetApi)
        .addHeader("Content-Type", CONTENT_TYPE_JSON)
        .addHeader("Accept", "application/json")
        .addHeader("User-Agent", USER_AGENT_NAME)
        .addHeader("Accept-Language", Locale.getDefault().toString());
    if (authToken != null) {
      requestBuilder.addHeader(AUTHORIZATION_KEY, authToken);
    }
    // The X-Transaction-Id header comes from the shared OrderModel and is added only when that id
    // is non-empty, like Authorization only with a token.
    String clientUniqueTransactionId = OrderModel.Instance()
        .getClientUniqueTransactionId();
    if (!TextUtils.isEmpty(clientUniqueTransactionId)) {
      requestBuilder = requestBuilder
          .addHeader("X-Transaction-Id", clientUniqueTransactionId);
    }
    // The first match wins: transaction-gateway URLs get 300 s, then the payment API or checkout
    // method 160 s, then auth 20 s, and anything else 10 s. So a checkout call to the gateway gets
    // 300 s.
    if (baseUrl.contains(ReaderModuleCoreState.getApiTransactionGatewayUrl())) {
      builder.readTimeout(300L, TimeUnit.SECONDS);
    }
 else if (targetApi.equals("payment") ||method.equals("checkout")) {
      builder.readTimeout(160L, TimeUnit.SECONDS);
    }
 else if (targetApi.equals("auth")) {
      builder.readTimeout(20L, TimeUnit.SECONDS);
    }
 else {
      builder.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
    }
    // Every call gets ScreenAndReaderCommandsInterceptor. Only the login method also gets
    // LoginInterceptor, so only login failures are delayed.
    builder.addInterceptor(new ScreenAndReaderCommandsInterceptor(mCrashTracker, ReaderModuleCoreState.getApiTransactionGatewayUrl()));
    if (method.equals("login")) {
      builder.addInterceptor(new LoginInterceptor());
    }
    OkHttpClient client = builder.build();
    String requestContent = jsonObject.toString();
    requestBuilder.post(RequestBody.create(MEDIA_TYPE_JSON, requestContent))
        .build();
    try {
      Request request = requestBuilder.build();
      final long beforeRequestTimestamp = SystemClock.elapsedRealtime();
      Response response = client.newCall(request).execute();
      final long requestDuration = SystemClock.elapsedRealtime() - beforeRequestTimestamp;
      // HTTP 515 means server maintenance here. The call is logged with code 515 and throws before
      // the body is read.
      if (response.code() == 515) {
        final JsonRpcException e = new JsonRpcException("Server Maintenance");
        e.setErrorCode(515);
        mJsonRpcCallResultLogger.logCubeResult(baseUrl, response.code(), jsonObject, null, e.getErrorCode());
        throw e;
      }
      // Parse failures are kept instead of thrown so the logger can record the exception class.
      final String result = response.body().string();
      JSONObject resultJSONObject = null;
      Exception resultParsingException = null;
      try {
        resultJSONObject = new JSONObject(result);
      }
 catch (Exception e) {
        resultParsingException = e;
      }
      // A reply is rejected if it is not a JSON object, or if its "result" fails
      // resultIsValidJSON. A reply with only "error" passes and is returned for the caller to
      // inspect. When parsing succeeded but validation failed, JSONException.class is logged.
      if (resultJSONObject == null || (resultJSONObject.has("result") && !resultIsValidJSON(resultJSONObject))) {
        mJsonRpcCallResultLogger.logCubeResultFromJsonResponse(baseUrl, response.code(), 
        jsonObject, resultParsingException == null ? JSONException.class : 
        resultParsingException.getClass(), resultJSONObject);
        throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
      }
      mJsonRpcCallResultLogger.logCubeResultFromJsonResponse(baseUrl, response.code(), 
      jsonObject, null, resultJSONObject);
      return resultJSONObject;
    }
 catch (IOException e) {
      // TLS failures, meaning an SSLException or a CertificateException cause, map to error code 8
      // with the outdated-app message. Other I/O errors set the isIOException flag and carry no
      // code.
      if ((e.getCause() instanceof CertificateException) || (e instanceof SSLException)) {
        Log.e("Certificate exception!", e.getClass().getSimpleName());
        AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker, e.getClass().getSimpleName());
        JsonRpcException ex = new JsonRpcException(Utils.getString(R.string.sumup_app_outdated), e);
        ex.setErrorCode(8);
        mJsonRpcCallResultLogger.logCubeResult(baseUrl, null, jsonObject, e.getClass(), ex.getErrorCode());
        throw ex;
      }
      final JsonRpcException jsonRpcException = new JsonRpcException(Utils.getString(R.string.sumup_error_io), e);
      jsonRpcException.setIOException(true);
      mJsonRpcCallResultLogger.logCubeResult(baseUrl, null, jsonObject, IOException.class, null);
      throw jsonRpcException;
    }
 catch (Exception e) {
      // A JsonRpcException arriving here was logged where it was thrown, so it is rethrown
      // unchanged. Anything else is logged with its class and wrapped as an unexpected response.
      if (e instanceof JsonRpcException) {
        throw (JsonRpcException) e;
      }
      mJsonRpcCallResultLogger.logCubeResult(baseUrl, null, jsonObject, e.getClass(), null);
      throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response), e);
    }
  }

  /**
   * "result" counts as valid when its text parses as a JSON object or array, equals "ok" ignoring
   * case, or getBool returns non-null. For example, "{}", "[1]" and "OK" pass, while "done" fails
   * unless getBool yields a value. A ClassCastException from getBool means invalid.
   */
  protected static boolean resultIsValidJSON(JSONObject jResult){
    Object o=jsonUtil.getString(jResult,"result");
    try{
      new JSONObject(o.toString());
    }
    catch(JSONException e){
      try{
        new JSONArray(o.toString());
      }
      catch(JSONException err){
        if(o.toString().equalsIgnoreCase("ok")){
          return true;
        }
        try{
          if(jsonUtil.getBool(jResult,"result",null)!=null){
            return true;
          }
        }
        catch(ClassCastException ef){
          return false;
        }
        return false;
      }
    }

    return true;
  }
}
