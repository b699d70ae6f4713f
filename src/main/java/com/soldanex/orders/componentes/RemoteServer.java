/*
 * Sends synchronous HTTP requests to the order back end and reduces each outcome to a string: the
 * response body, or the sentinel "ERRO" or "CONEXAO_LENTA", which handleRequestError later turns
 * into a toast or dialog. Before sending, get and post extend a relative path with the active
 * unit, user, key, database version and a sincronizar flag, taken from Configuracoes and
 * BuildConfig. They then prefix a host that getURL picks from the access email and the licence
 * version. When a timer callback is passed, iniciarTimerConexao is armed before the request and
 * finalizarTimer runs on each exit path, so a slow-connection dialog can offer offline work after
 * seven seconds. The shared instance holds the email, the panel identifier and the flag that
 * enables that dialog.
 */
package com.soldanex.orders.componentes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.soldanex.orders.BuildConfig;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the access email, the panel identifier and the dialog flag are serialized. The Handler, its
 * pending Runnable and the dialog are transient, so after deserialization they are null, and
 * iniciarTimerConexao recreates the Handler when it is needed.
 */
public class RemoteServer implements Serializable {
    /**
     * Eagerly created shared instance; values set through it apply to every later request made
     * through it.
     */
    public static RemoteServer instance = new RemoteServer();
    private String identificadorPainel = "";
    private String emailAcesso = "";
    private transient Handler timerConexao;
    private transient Runnable runnableTimerConexao;
    /**
     * When false, no timer or slow-connection dialog is armed, and a timeout yields "ERRO" instead
     * of "CONEXAO_LENTA".
     */
    private boolean exibirDialogConexao = true;
    private transient AlertDialog dialog;

    /**
     * Maps a result string from get or post to user feedback. Null or empty shows a long generic
     * toast. "OFFLINE" and "ERRO" show a short toast and clear the message so no dialog follows.
     * "BLOQUEADO" and "ATUALIZANDO" are replaced by localized text. "CONEXAO_LENTA" returns with
     * no feedback. Any other string, such as a message from the server, is shown verbatim in a
     * dialog.
     */
    public static void handleRequestError(Context context, String message) {
        if (message == null || message.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.error_remote_server, "(5)"), Toast.LENGTH_LONG).show();
        } else {
            switch (message) {
                case "OFFLINE":
                    Toast.makeText(context, context.getString(R.string.error_offline_request), Toast.LENGTH_SHORT).show();
                    message = "";
                    break;
                case "BLOQUEADO":
                    message = context.getString(R.string.usuario_logado_outro_dispositivo);
                    break;
                case "ERRO":
                    Toast.makeText(context, context.getString(R.string.error_remote_connection), Toast.LENGTH_SHORT).show();
                    message = "";
                    break;
                case "ATUALIZANDO":
                    message = context.getString(R.string.atualizando_painel);
                    break;
                case "CONEXAO_LENTA":
                    return;
            }
            // Only non-empty text reaches the dialog; its single Ok button has no listener, so
            // tapping it just dismisses the dialog.
            if (!message.isEmpty()) {
                AlertDialog.Builder dialogErrorMessage = new AlertDialog.Builder(context);
                dialogErrorMessage.setMessage(message);
                dialogErrorMessage.setCancelable(true);
                dialogErrorMessage.setPositiveButton(
                        "Ok",
                        null
                );
                dialogErrorMessage.show();
            }
        }
    }

    /**
     * Shows the new-version dialog only when LoginTasks reports a mandatory update; otherwise it
     * does nothing.
     */
    public static void verificarNovaVersao(Context context) {
        LoginTasks loginTasks = new LoginTasks(context);
        if (loginTasks.hasNovaVersaoObrigatoriaAplicativo()) {
            Utils.criarDialogNovaVersao(context, context.getString(R.string.new_version_text));
        }
    }

    /**
     * Default host type, error toasts enabled, and no slow-connection timer.
     */
    public String get(final Context context, String url) {
        return get(context, url, URL_TYPES.NORMAL, true, null);
    }

    /**
     * Runs on the calling thread and posts toasts through runOnUiThread, so context must be an
     * Activity whenever a toast is shown. On HTTP 200 it returns the body lines joined together;
     * otherwise it returns "ERRO" or "CONEXAO_LENTA".
     */
    public String get(final Context context, String url, URL_TYPES type, boolean showError, final GenericCallback<String> timerCallback) {
        // Each parameter is appended only if it is absent, so a caller can supply its own value.
        // For example, "pedidos.php" becomes
        // "pedidos.php?UNIDADE_ATIVA=u&USUARIO_ATIVO=c&CHAVE=k&VERSAO=v&sincronizar". The first
        // separator is "?" or "&" depending on whether a query already exists; every later one is
        // "&".
        if (!url.contains("UNIDADE_ATIVA=")) {
            url = url + (url.contains("?") ? "&" : "?") + "UNIDADE_ATIVA=" + Configuracoes.instance.getVendedor().getUNIDADE();
        }
        if (!url.contains("USUARIO_ATIVO=")) {
            url = url + "&USUARIO_ATIVO=" + Configuracoes.instance.getVendedor().getCODIGO();
        }
        if (!url.contains("CHAVE=")) {
            url = url + "&CHAVE=" + Configuracoes.instance.getVendedor().getCHAVE();
        }

        if (!url.contains("VERSAO=")) {
            url = url + "&VERSAO=" + BuildConfig.versaoBanco;
        }

        // The regex accepts sincronizar right after a "?" or "&" anywhere in the URL, so a flag
        // the caller already added is not duplicated.
        if (!url.matches(".*(\\?|&)sincronizar.*")) {
            url = url + "&sincronizar";
        }

        String urlEndereco = "";
        // An absolute URL is used as given, with no host prefix, but the parameters above are
        // still appended to it.
        if (!url.contains("http://") && !url.contains("https://")) {
            urlEndereco = getURL(type);
        }

        if (urlEndereco.equals("ERRO")) {
            return urlEndereco;
        }

        HttpURLConnection con = null;
        try {
            URL url2 = new URL(urlEndereco + url);
            // The timer covers only connecting and waiting for the status code; reading the body
            // afterwards is not timed.
            if (timerCallback != null) {
                iniciarTimerConexao(context, timerCallback);
            }
            con = (HttpURLConnection) url2.openConnection();
            int responseCode = con.getResponseCode();
            // Stopped as soon as the status arrives, so the dialog cannot appear while the body is
            // being read.
            if (timerCallback != null) {
                finalizarTimer(context);
            }
            // Any status other than 200 counts as a failure and leads to "ERRO".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String linha;
                StringBuilder result = new StringBuilder();
                InputStream in = con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                // readLine strips line terminators, so a multi-line body comes back as one line;
                // the bytes are decoded with the platform default charset.
                while ((linha = br.readLine()) != null) {
                    result.append(linha);
                }
                return result.toString();
            } else {
                if (showError) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               Toast.makeText(context, context.getString(R.string.error_remote_server, "(6)"), Toast.LENGTH_LONG).show();
                                                           }
                                                       }
                    );
                }
                return "ERRO";
            }
        } catch (final Exception ex) {
            // Stopped before the failure is classified, so the pending dialog runnable is removed
            // on every exception path.
            if (timerCallback != null) {
                finalizarTimer(context);
            }
            // Without an Activity no feedback can be shown, so every exception simply yields
            // "ERRO"; a null context takes this path too.
            if (context != null && context instanceof Activity) {
                if (ex.getMessage() == null) {
                    return "ERRO";
                }
                // Timeouts are recognised by the platform's exception text. They become
                // "CONEXAO_LENTA" only while the slow-connection dialog is enabled.
                if (ex.getMessage().contains("connect failed: ETIMEDOUT (Connection timed out)")) {
                    if (isExibirDialogConexao()) {
                        return "CONEXAO_LENTA";
                    } else {
                        return "ERRO";
                    }
                } else if (ex.getMessage().contains("OutOfMemoryError")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               Toast.makeText(context, context.getString(R.string.memoria_insuficiente_acao), Toast.LENGTH_LONG).show();
                                                           }
                                                       }
                    );
                } else {
                    if (showError) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   Toast.makeText(context, context.getString(R.string.error_remote_server, "(7)") + " (" + ex.getMessage() + ")", Toast.LENGTH_LONG).show();
                                                               }
                                                           }
                        );
                    }
                }
            }
            // Reached after the out-of-memory or generic toast branch, and whenever context is not
            // an Activity.
            return "ERRO";
        } finally {
            // Runs on every return path, including success, after the body has been fully read.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public String getURL(URL_TYPES type) {
        String urlEndereco;
        if (getEmailAcesso().contains("@equipe.example")) {
            urlEndereco = "-alpha";
        } else if (getEmailAcesso().contains("@localhost")) {
            urlEndereco = "";
        } else if (Configuracoes.instance.getLicenca() != null) {
            if ("2".equals(Configuracoes.instance.getLicenca().getVERSAO())) {
                urlEndereco = "-beta";
            } else {
                urlEndereco = "";
            }
        } else {
            urlEndereco = "";
        }

        // The JAVA address ends in a page name, so the caller's path is appended directly after
        // relatorio.html; the NORMAL address ends in "/" so relative paths follow it.
        if (type == URL_TYPES.JAVA) {
            urlEndereco = "https://core" + urlEndereco + ".pedidos.example/relatorio.html";
        } else {
            urlEndereco = "https://mobile" + urlEndereco + ".pedidos.example/";
        }
        return urlEndereco;
    }

    public String getEmailAcesso() {
        return emailAcesso;
    }

    public void setEmailAcesso(String emailAcesso) {
        this.emailAcesso = emailAcesso;
    }

    /**
     * Arms a one-shot seven-second timer on the UI thread. If finalizarTimer has not removed it by
     * then, a non-cancelable dialog asks whether to continue offline. Does nothing unless context
     * is an Activity and the dialog flag is set.
     */
    private void iniciarTimerConexao(final Context context, final GenericCallback<String> callback) {
        if (context instanceof Activity) {
            if (isExibirDialogConexao()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           // The Handler is created inside the UI-thread
                                                           // runnable so it binds to the main looper; the null
                                                           // check also covers a freshly deserialized instance.
                                                           if (timerConexao == null) {
                                                               timerConexao = new Handler();
                                                           }
                                                           // Removes a timer still pending from an earlier
                                                           // request, so only one is scheduled; the field then
                                                           // holds the newest runnable, which is the one
                                                           // finalizarTimer cancels.
                                                           timerConexao.removeCallbacks(runnableTimerConexao);
                                                           runnableTimerConexao = new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   // Skips the dialog if the Activity is finishing, so
                                                                   // no window is attached to a closing screen.
                                                                   if (!((Activity) context).isFinishing()) {
                                                                       ((Activity) context).runOnUiThread(new Runnable() {
                                                                               public void run() {
                                                                                   final SoldanexDatabaseHelper soldanexDb = SoldanexDatabaseHelper.getInstance(context);
                                                                                   // A stored preference, which the checkbox sets to
                                                                                   // "N", suppresses this dialog for all later
                                                                                   // requests.
                                                                                   if (!soldanexDb.isExibirMensagemConexao()) {
                                                                                       return;
                                                                                   }
                                                                                   final View view = View.inflate(context, R.layout.conexao_lenta_dialog, null);
                                                                                   final CheckBox checkbox = (CheckBox) view.findViewById(R.id.nao_exibir_aviso_conexao_checkbox);
                                                                                   checkbox.setText(R.string.nao_exibir_novamente);
                                                                                   final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                                                   builder.setTitle(R.string.conexao_esta_lenta);
                                                                                   builder.setView(view);
                                                                                   builder.setCancelable(false);
                                                                                   // "No" keeps waiting on the request and only saves
                                                                                   // the checkbox choice.
                                                                                   builder.setNegativeButton(context.getString(R.string.action_no), new DialogInterface.OnClickListener() {
                                                                                                                 @Override
                                                                                                                 public void onClick(DialogInterface dialogInterface, int i) {
                                                                                                                     if (checkbox.isChecked()) {
                                                                                                                         soldanexDb.setExibirMensagemConexao("N");
                                                                                                                     }
                                                                                                                     dialogInterface.dismiss();
                                                                                                                 }
                                                                                                             }
                                                                                   );
                                                                                   builder.setPositiveButton(context.getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                                                                                                                 @Override
                                                                                                                 public void onClick(DialogInterface dialogInterface, int i) {
                                                                                                                     // "Yes" closes the shared spinner, saves the
                                                                                                                     // checkbox choice and switches to offline mode with
                                                                                                                     // "S". The request itself is not cancelled here.
                                                                                                                     soldanexDb.closeSpinnerDialog();
                                                                                                                     if (checkbox.isChecked()) {
                                                                                                                         soldanexDb.setExibirMensagemConexao("N");
                                                                                                                     }
                                                                                                                     soldanexDb.setTrabalharOffline("S");
                                                                                                                     dialogInterface.dismiss();
                                                                                                                     // hasRun is set before run("1") is called, so the
                                                                                                                     // caller's callback can see that this path already
                                                                                                                     // fired.
                                                                                                                     if (callback != null) {
                                                                                                                         callback.hasRun = true;
                                                                                                                         callback.run("1");
                                                                                                                     }
                                                                                                                 }
                                                                                                             }
                                                                                   );

                                                                                   // If show throws, the failure is only logged and the
                                                                                   // dialog field keeps its previous value.
                                                                                   try {
                                                                                       dialog = builder.show();
                                                                                   } catch (Exception ex) {
                                                                                       Log.i("exception", "nao foi possivel criar o dialog");
                                                                                   }
                                                                               }
                                                                           }
                                                                   );
                                                               }
                                                           }
                                                           };
                                                           // A request whose status arrives within 7000 ms
                                                           // never sees the dialog.
                                                           timerConexao.postDelayed(runnableTimerConexao, 7000);
                                                       }
                                                   }
                );
            }
        }
    }

    public boolean isExibirDialogConexao() {
        return exibirDialogConexao;
    }

    public void setExibirDialogConexao(boolean exibirDialogConexao) {
        this.exibirDialogConexao = exibirDialogConexao;
    }

    /**
     * Cancels the pending timer runnable on the UI thread and dismisses the dialog if it is
     * already showing. It applies the same Activity and flag conditions as iniciarTimerConexao.
     */
    private void finalizarTimer(final Context context) {
        if (context instanceof Activity) {
            if (isExibirDialogConexao()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           if (timerConexao != null) {
                                                               timerConexao.removeCallbacks(runnableTimerConexao);
                                                           }
                                                       }
                                                   }
                );
                // This check runs on the calling thread right after the removal is posted, and it
                // acts only on a dialog the user has not yet answered.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Default host and error toasts, with the slow-connection timer.
     */
    public String get(final Context context, String url, final GenericCallback<String> timerCallback) {
        return get(context, url, URL_TYPES.NORMAL, true, timerCallback);
    }

    /**
     * Caller-chosen host type, error toasts enabled, no timer.
     */
    public String get(final Context context, String url, URL_TYPES tipoURL) {
        return get(context, url, tipoURL, true, null);
    }

    /**
     * Default host and no timer. Passing false suppresses the non-200 and generic failure toasts,
     * but not the out-of-memory toast.
     */
    public String get(final Context context, String url, boolean showError) {
        return get(context, url, URL_TYPES.NORMAL, showError, null);
    }

    /**
     * Multipart POST without files or a timer.
     */
    public String post(final Context context, String url, LinkedHashMap<String, String> params, boolean sendEmpresa, URL_TYPES type) {
        return post(context, url, params, null, sendEmpresa, type, null);
    }

    /**
     * Each params entry becomes a form field, in the map's insertion order. Each files pair
     * uploads the file at the path in its value under the pair's key. Returns what
     * MultipartUtility.finish returns, or "ERRO" or "CONEXAO_LENTA".
     */
    public String post(final Context context, String url, LinkedHashMap<String, String> params, ArrayList<KeyValuePair> files, boolean sendEmpresa, URL_TYPES type, final GenericCallback<String> timerCallback) {
        // Unlike get, the identifying parameters are optional here. The getURL host is always
        // prefixed, so url must be relative.
        if (sendEmpresa) {
            if (!url.contains("UNIDADE_ATIVA=")) {
                url = url + (url.contains("?") ? "&" : "?") + "UNIDADE_ATIVA=" + Configuracoes.instance.getVendedor().getUNIDADE();
            }
            if (!url.contains("USUARIO_ATIVO=")) {
                url = url + "&USUARIO_ATIVO=" + Configuracoes.instance.getVendedor().getCODIGO();
            }
            if (!url.contains("CHAVE=")) {
                url = url + "&CHAVE=" + Configuracoes.instance.getVendedor().getCHAVE();
            }

            if (!url.contains("VERSAO=")) {
                url = url + "&VERSAO=" + BuildConfig.versaoBanco;
            }

            if (!url.matches(".*(\\?|&)sincronizar.*")) {
                url = url + "&sincronizar";
            }
        }

        String urlEndereco = getURL(type);
        if (urlEndereco.equals("ERRO")) {
            return urlEndereco;
        }

        // Only IOException is handled below; any other exception reaches the caller.
        try {
            // The timer covers building the form and file parts and stops before finish is called.
            if (timerCallback != null) {
                iniciarTimerConexao(context, timerCallback);
            }
            MultipartUtility multipart = new MultipartUtility(urlEndereco + url, "UTF-8");
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormField(entry.getKey(), entry.getValue());
                }
            }
            if (files != null && !files.isEmpty()) {
                for (KeyValuePair kp : files) {
                    multipart.addFilePart(kp.getKey(), new File(kp.getValue()));
                }
            }
            if (timerCallback != null) {
                finalizarTimer(context);
            }
            return multipart.finish();
        } catch (final IOException ex) {
            if (timerCallback != null) {
                finalizarTimer(context);
            }
            if (context instanceof Activity) {
                if (ex.getMessage() == null) {
                    return "ERRO";
                }
                // A timeout with the dialog disabled falls through to "ERRO" without a toast, as
                // does a "thread interrupted" message. Any other failure shows a toast with the
                // exception text.
                if (ex.getMessage().contains("connect failed: ETIMEDOUT (Connection timed out)")) {
                    if (isExibirDialogConexao()) {
                        return "CONEXAO_LENTA";
                    }
                } else if (!ex.getMessage().equals("thread interrupted")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               Toast.makeText(context, context.getString(R.string.error_remote_server, "(8)") + " (" + ex.getMessage() + ")", Toast.LENGTH_LONG).show();
                                                           }
                                                       }
                    );

                }
            }
            // Also returned with no feedback when context is not an Activity.
            return "ERRO";
        }
    }

    public String getIdentificadorPainel() {
        return identificadorPainel;
    }

    public void setIdentificadorPainel(String identificadorPainel) {
        this.identificadorPainel = identificadorPainel;
    }

    /**
     * Clears only the per-account fields; the dialog flag and timer state are kept.
     */
    public void reset() {
        emailAcesso = "";
        identificadorPainel = "";
    }

    /**
     * NORMAL selects the mobile host root and JAVA selects the core report page, as built by
     * getURL.
     */
    public enum URL_TYPES {
        NORMAL,
        JAVA
    }
}
