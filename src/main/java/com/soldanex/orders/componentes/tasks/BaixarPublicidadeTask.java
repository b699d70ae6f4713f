/*
 * Fetches the advertisement list from the remote server, stores it locally, then hands it to
 * BaixarPublicidadeImagemTask to fetch the images. When a licence is set or the device is offline,
 * the background step returns a marker string instead of calling the server. onPostExecute ignores
 * those markers and parses the JSON on the UI thread. It then replaces the stored advertisements
 * in one transaction.
 */
package com.soldanex.orders.componentes.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPublicidade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaixarPublicidadeTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private AsyncTask<Void, Void, Void> baixarPublicidadesImagensTask;

    public BaixarPublicidadeTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {

        if (Configuracoes.instance.getLicenca() != null)
            return "PREMIUM";

        if (!Utils.isOnline(this.context))
            return "OFFLINE";

        // The country comes from the settings, and the language from the user's locale in lower
        // case, for example pt_br.
        String url = "buscar_publicidades.php?pais=" + Configuracoes.instance.getPais();
        url += "&idioma=" + Utils.getLocaleDoIdiomaUsuario(context).toString().toLowerCase();

        return RemoteServer.instance.get(this.context, url, false);
    }

    @Override
    protected void onPostExecute(String result) {

        if (!Utils.isActivityRunning(this.context))
            return;

        // String.matches needs the whole text to match, so only results exactly equal to one of
        // these markers are dropped; any other text goes on to JSON parsing.
        if (result == null || result.matches("ERRO|OFFLINE|PREMIUM"))
            return;

        // Any JSONException, whether for the whole payload or a single entry, skips saving
        // entirely.
        try {
            JSONObject jObject = new JSONObject(result);

            // The status is compared with the string "0", so only a textual 0 counts as success.
            if (!jObject.has("STATUS") || !jObject.get("STATUS").equals("0"))
                return;

            JSONArray jsonArray = jObject.getJSONArray("PUBLICIDADES");
            if (jsonArray == null) return;

            ArrayList<BNPublicidade> publicidades = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject item = jsonArray.getJSONObject(index);

                // Carrega os dados da publicidade
                BNPublicidade publicidade = new BNPublicidade();
                publicidade.setCODIGO(Utils.getJsonString(item, "CODIGO"));
                publicidade.setIDIOMA(Utils.getJsonString(item, "IDIOMA"));
                publicidade.setPAIS(Utils.getJsonString(item, "PAIS"));
                publicidade.setCONFIGURACOES(Utils.getJsonString(item, "CONFIGURACOES"));
                publicidade.setEXCLUIDO(Utils.getJsonString(item, "EXCLUIDO"));
                publicidade.carregarConfiguracoes();
                publicidades.add(publicidade);
            }

            if (!publicidades.isEmpty())
                this.salvarPublicidades(publicidades);
        } catch (JSONException ignored) {
        }

        super.onPostExecute(result);
    }

    /**
     * Salva no banco de dados as publicidades recuperadas do servidor
     */
    private void salvarPublicidades(ArrayList<BNPublicidade> publicidades) {
        SoldanexDatabaseHelper soldanexDatabaseHelper = SoldanexDatabaseHelper.getInstance(this.context);

        try {
            soldanexDatabaseHelper.iniciarTransacao();
            // Delete and insert share one transaction, so the stored list is either replaced as a
            // whole or left as it was.
            soldanexDatabaseHelper.deletePublicidades();
            soldanexDatabaseHelper.salvarPublicidades(publicidades);

            // The image task starts only after the commit and runs on the thread pool, so it is
            // not queued behind tasks on the default serial executor. It consumes this same list,
            // removing entries as it goes.
            soldanexDatabaseHelper.concluirTransacaoSucesso();

            // Inicia a task para baixar imagens em segundo plano
            this.baixarPublicidadesImagensTask = new BaixarPublicidadeImagemTask(context, publicidades)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            soldanexDatabaseHelper.concluirTransacaoFalha();
        }
    }

    @Override
    protected void onCancelled() {

        // Only a task in RUNNING status is cancelled.
        if (baixarPublicidadesImagensTask != null &&
                baixarPublicidadesImagensTask.getStatus() == AsyncTask.Status.RUNNING)
            baixarPublicidadesImagensTask.cancel(true);

    }
}
