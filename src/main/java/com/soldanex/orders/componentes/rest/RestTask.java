/*
 * Base for asynchronous REST calls: a subclass performs the request in doInBackground and returns
 * an HttpResult, and this class turns it into a callback on the main thread. While running it can
 * show a non-cancellable "wait" spinner. A 200 body is parsed with Gson into classType and passed
 * to onSuccess. Any other status reaches onFailure with the API's "message" or the raw body.
 * Cancelling dismisses the spinner and closes the active connections on the RestService.
 */
package com.soldanex.orders.componentes.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.rest.services.RestService;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestTask<E, T> extends AsyncTask<E, Void, HttpResult> {

  protected Context context;
  private Type classType;
  private RestCallback<T> callback;
  protected RestService restService;
  private ProgressDialog spinnerDialog;
  private Gson gson;
  private boolean exibirDialog;

  /**
   * Shows the spinner by default.
   */
  public RestTask(Context context, Type classType, RestCallback<T> restCallback) {
    this(context, classType, restCallback, true);
  }

  public RestTask(
      Context context, Type classType, RestCallback<T> restCallback, boolean exibirDialog) {
    this.context = context;
    this.classType = classType;
    this.callback = restCallback;
    this.exibirDialog = exibirDialog;

    // The REST service and Gson come from the database helper singleton instead of being built for
    // each task.
    SoldanexDatabaseHelper db = SoldanexDatabaseHelper.getInstance(context);
    this.restService = db.getRestService();
    this.gson = db.getGson();
  }

  @Override
  protected void onPreExecute() {
    if (exibirDialog) {
      // Reuses a dialog created by an earlier run of this same task object.
      if (spinnerDialog == null) {
        spinnerDialog = new ProgressDialog(context);
        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinnerDialog.setCancelable(false);
        spinnerDialog.setMessage(context.getString(R.string.aguarde));
      }

      if (!spinnerDialog.isShowing()) {
        spinnerDialog.show();
      }
    }

    super.onPreExecute();
  }

  @Override
  protected void onPostExecute(HttpResult httpResult) {
    if (exibirDialog) {
      if (spinnerDialog != null && spinnerDialog.isShowing()) {
        spinnerDialog.dismiss();
      }
    }

    // Only 200 counts as success; a 201 or 204 goes to onFailure.
    if (httpResult.STATUS_CODE == HttpURLConnection.HTTP_OK) {
      try {
        T t = gson.fromJson(httpResult.CONTENT, classType);
        callback.onSuccess(t);
      } catch (Exception e) {
        // Catches both parse errors and exceptions thrown by onSuccess itself, and reports them as
        // a failure with status 200.
        callback.onFailure(httpResult.STATUS_CODE, e.getMessage());
      }
    } else {

      // Verifico o retorno de erro informado pela API
      if (httpResult.CONTENT != null && httpResult.CONTENT.startsWith("{")) {
        try {
          JSONObject json = new JSONObject(httpResult.CONTENT);
          // getString throws when the key is absent, so a body like {"error":"x"} falls through to
          // the raw-content failure below.
          String msg = json.getString("message");
          if (!StringsUtils.isNuloOuVazio(msg)) {
            callback.onFailure(httpResult.STATUS_CODE, msg);
            return;
          }
        } catch (JSONException e) {
          // Sem mensagem legível: segue com o conteúdo bruto
          e.printStackTrace();
        }
      }
      callback.onFailure(httpResult.STATUS_CODE, httpResult.CONTENT);
    }
  }

  @Override
  protected void onCancelled() {
    if (exibirDialog) {
      if (spinnerDialog != null && spinnerDialog.isShowing()) {
        spinnerDialog.dismiss();
      }
    }
    restService.cancelarConexoesAtivas();
  }
}
