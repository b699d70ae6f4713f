/*
 * Lists the device's stored licences in a paged RecyclerView and lets the user switch the active
 * licence. When online it first downloads the licence list from the server, saves it locally and
 * then reads pages from the local database; offline it reads the local database straight away.
 * Picking another licence asks for confirmation, syncs pending data, opens that licence's own
 * database and then either forces a clean sync or logs in and syncs. On success it finishes with
 * RESULT_OK. licencaAnterior, read once at start, marks the active row and is restored when a
 * forced sync is refused.
 */
package com.soldanex.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.componentes.BaseActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.soldanex.orders.componentes.Labels;
import com.soldanex.orders.componentes.RecyclerViewAdapter;
import com.soldanex.orders.componentes.RecyclerViewHolder;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.configuracoes.BNLicenca;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each switch path ends in finish(). Only finalizarSelecaoLicenca sets RESULT_OK, so a caller can
 * tell a completed switch from a plain close.
 */
public class LicencasActivity extends BaseActivity {

    /**
     * Bound to registros. Its onPaginate appends the next local page until setSearchEnd(true) is
     * set.
     */
    private RecyclerViewAdapter<BNLicenca, LicencasHolder> mAdapter;

    /**
     * Shared by both tasks and the adapter. Its size is the offset for the next page query, so it
     * must only grow by appended pages, or be cleared before a fresh load.
     */
    private final ArrayList<BNLicenca> registros = new ArrayList<>();

    private TextView licencasPesquisaNula;
    private View licencasProgress;
    private RecyclerView licencasLista;

    /**
     * Each bound row and each tap compare against its CODIGO, so it has to be loaded before the
     * adapter is created.
     */
    private BNLicenca licencaAnterior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.licencas);

        licencasPesquisaNula = findViewById(R.id.licencas_pesquisa_nula);
        licencasProgress = findViewById(R.id.licencas_progress);

        licencasLista = findViewById(R.id.licencas_lista);
        // 1 is DividerItemDecoration.VERTICAL, which puts dividers between the rows of the
        // vertical list.
        licencasLista.addItemDecoration(new DividerItemDecoration(this, 1));
        licencasLista.setClickable(true);
        licencasLista.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        licencasLista.setLayoutManager(linearLayoutManager);
        licencasLista.setItemAnimator(new DefaultItemAnimator());

        licencaAnterior = SoldanexDatabaseHelper.getInstance(this).getLicenca();

        // Each optional field is hidden in an else branch because holders are recycled; without it
        // a row could keep a value shown for an earlier licence.
        mAdapter = new RecyclerViewAdapter<BNLicenca, LicencasHolder>(this, registros) {
            @Override
            protected void setExibicao(LicencasHolder h) {
                h.mLicencaNome.setText(WordUtils.capitalizeFully(h.getRegistro().getNOME()));

                if (h.getRegistro().getAPELIDO() != null && !h.getRegistro().getAPELIDO().isEmpty()) {
                    h.mLicencaApelido.setText(WordUtils.capitalizeFully(h.getRegistro().getAPELIDO()));
                    h.mLicencaApelido.setVisibility(View.VISIBLE);
                } else {
                    h.mLicencaApelido.setVisibility(View.GONE);
                }

                if (h.getRegistro().getDOCUMENTO() != null && !h.getRegistro().getDOCUMENTO().isEmpty()) {
                    // Labels is built per row with the licence's PAIS, so the document label text
                    // follows that licence's country rather than the device's.
                    Labels labels = new Labels(LicencasActivity.this, h.getRegistro().getPAIS());

                    h.mLicencaDocumento.setText(labels.getString(R.string.documento1_pessoa_juridica) + " " + h.getRegistro().getDOCUMENTO());
                    h.mLicencaDocumento.setVisibility(View.VISIBLE);
                    h.mLicencaDocumento.setVisibility(View.VISIBLE);
                } else {
                    h.mLicencaDocumento.setVisibility(View.GONE);
                }

                if (h.getRegistro().getDATA_SINCRONIZACAO() != null && !h.getRegistro().getDATA_SINCRONIZACAO().isEmpty()) {
                    // DATA_SINCRONIZACAO is stored as a MySQL date-time string and is formatted by
                    // Utils.mySQLParaDataHora before it goes into the text.
                    h.mLicencaDataSincronizacao.setText(LicencasActivity.this.getString(R.string.ultima_sincronizacao_em, Utils.mySQLParaDataHora(h.getRegistro().getDATA_SINCRONIZACAO(), false)));
                    h.mLicencaDataSincronizacao.setVisibility(View.VISIBLE);
                } else {
                    h.mLicencaDataSincronizacao.setVisibility(View.GONE);
                }

                // The badge shows only on the row whose CODIGO matches the licence that was active
                // when the screen opened.
                if (licencaAnterior.getCODIGO().equals(h.getRegistro().getCODIGO())) {
                    h.mLicencaAtiva.setVisibility(View.VISIBLE);
                } else {
                    h.mLicencaAtiva.setVisibility(View.GONE);
                }
            }

            @Override
            public LicencasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.licencas_detalhes_item, parent, false);
                return new LicencasHolder(view);
            }

            // false keeps registros intact, so the next page is read from offset registros.size()
            // and appended.
            @Override
            public void onPaginate() {
                new PesquisarLicencasTask(false).execute();
            }
        };
        mAdapter.setSelecionarListener(new OnSelectListener<BNLicenca>() {
            @Override
            public void onSelecionar(BNLicenca registro) {
                // Tapping the licence that is already active does nothing; only other licences
                // open the confirmation dialog.
                if (!registro.getCODIGO().equals(licencaAnterior.getCODIGO())) {
                    exibirDialogSelecaoLicenca(registro);
                }
            }

            @Override
            public void onLongSelecionar(BNLicenca registro) {
                // do nothing
            }
        });
        licencasLista.setAdapter(mAdapter);

        // Offline goes straight to the local list with the loading view. Online starts the server
        // refresh, whose onPostExecute then starts the local load.
        if (!Utils.isOnline(this, false)) {
            new PesquisarLicencasTask(true).execute();
        } else {
            new PesquisarLicencasOnlineTask().execute();
        }
    }

    /**
     * The dialog title uses the capitalized APELIDO when present, otherwise NOME as stored.
     */
    private void exibirDialogSelecaoLicenca(BNLicenca licenca) {
        String licencaTitulo = licenca.getNOME();
        if (licenca.getAPELIDO() != null && !licenca.getAPELIDO().isEmpty()) {
            licencaTitulo = WordUtils.capitalizeFully(licenca.getAPELIDO());
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.alterar_licenca)
                .setMessage(getString(R.string.perguntar_selecionar_licenca, licencaTitulo))
                .setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pending data is pushed to the server while the current licence is still
                        // active. The switch only starts in the callback, after this sync reports
                        // back.
                        DatabaseHelper.getInstance(LicencasActivity.this).syncToServer(new GenericCallback<String>() {
                            @Override
                            public void run(String result) {
                                selecionarLicenca(licenca);
                            }
                        }, true, false);
                    }
                })
                .setNegativeButton(R.string.action_cancel, null).show();
    }

    /**
     * Opens the database named after the licence, e.g. CODIGO "15" gives "vendasExternas_15". The
     * callback receives whether that database already held data, and it is closed before the flow
     * branches. Existing data forces a clean sync; a new database goes through login and a normal
     * sync.
     */
    private void selecionarLicenca(final BNLicenca licenca) {
        final DatabaseHelper db = new DatabaseHelper(LicencasActivity.this, "vendasExternas_" + licenca.getCODIGO());
        db.iniciarBancoDeDados(new GenericCallback<Boolean>() {
            @Override
            public void run(Boolean dadosAnteriores) {
                db.close();
                if (dadosAnteriores) {
                    sincronizarDadosObrigatorio(licenca);
                } else {
                    fazerLoginPerguntarSincronizar(licenca);
                }
            }
        });
    }

    /**
     * Requires a connection, because the existing local data of the chosen licence must be cleared
     * and synced again.
     */
    private void sincronizarDadosObrigatorio(final BNLicenca licenca) {
        if (!Utils.isOnline(this, false)) {
            Toast.makeText(this, R.string.erro_selecionar_licenca_offline, Toast.LENGTH_LONG).show();
            Toast.makeText(LicencasActivity.this, R.string.erro_selecionar_licenca_offline, Toast.LENGTH_LONG).show();
            return;
        }

        // The new licence is made active before loginConfiguracoes runs.
        carregarSelecaoLicencaSucesso(licenca);

        final LoginTasks loginTasks = new LoginTasks(LicencasActivity.this);
        loginTasks.loginConfiguracoes(new GenericCallback<String>() {
            @Override
            public void run(String result) {
                // "1" is the only result that proceeds. limparSincronizar runs and the screen then
                // closes with RESULT_OK.
                if (result.equals("1")) {
                    loginTasks.limparSincronizar(new Runnable() {
                        @Override
                        public void run() {
                            finalizarSelecaoLicenca();
                        }
                    });
                } else {
                    // This dialog is not cancelable. Dismissing it makes licencaAnterior active
                    // again and closes the screen without RESULT_OK, so the user stays on the old
                    // licence.
                    new AlertDialog.Builder(LicencasActivity.this)
                            .setTitle(R.string.sincronize_dados)
                            .setCancelable(false)
                            .setMessage(getString(R.string.sincronizar_dados_antes_trocar_licenca))
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    carregarSelecaoLicencaSucesso(licencaAnterior);
                                    finish();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Shared by the switch and the rollback. The DatabaseHelper instance is reset and the SumUp
     * payment flag is turned off each time the active licence changes.
     */
    private void carregarSelecaoLicencaSucesso(BNLicenca licenca) {
        DatabaseHelper.resetarInstancia();

        SoldanexDatabaseHelper bancoDados = SoldanexDatabaseHelper.getInstance(this);
        bancoDados.setPagamentoSumUpAtivo(false);
        bancoDados.selecionarLicencaAtiva(licenca.getCODIGO());
    }

    /**
     * An empty Intent is sent back; the caller only gets the RESULT_OK code.
     */
    private void finalizarSelecaoLicenca() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Offline use is blocked only when the licence has no stored configuration text. With stored
     * configuration the offline login branch below is used.
     */
    private void fazerLoginPerguntarSincronizar(final BNLicenca licenca) {
        if (!Utils.isOnline(this, false) &&
                licenca.getCONFIGURACOES_TEXTO().isEmpty()) {
            Toast.makeText(this, R.string.erro_selecionar_licenca_offline, Toast.LENGTH_LONG).show();
            Toast.makeText(LicencasActivity.this, R.string.erro_selecionar_licenca_offline, Toast.LENGTH_LONG).show();
            return;
        }

        carregarSelecaoLicencaSucesso(licenca);

        final LoginTasks loginTasks = new LoginTasks(this);

        // Online and offline each have their own login path. Every outcome of either path ends
        // with finalizarSelecaoLicenca.
        if (Utils.isOnline(this, false)) {
            loginTasks.loginConfiguracoes(new GenericCallback<String>() {
                @Override
                public void run(String result) {
                    if (!result.equals("1")) { // sem o login da licença escolhida não sincroniza com a chave da anterior
                        finalizarSelecaoLicenca();
                        return;
                    }
                    // This runs only after a successful login of the new licence. The screen
                    // closes with RESULT_OK once the sync's Runnable runs.
                    loginTasks.sincronizar(false, false, false, true, new Runnable() {
                        @Override
                        public void run() {
                            finalizarSelecaoLicenca();
                        }
                    });
                }
            });
        } else {
            // The offline login uses the login saved in SoldanexDatabaseHelper. Any message is
            // shown, and the screen still closes with RESULT_OK whatever the result.
            loginTasks.fazerLoginOffline(false, SoldanexDatabaseHelper.getInstance(this).getLogin(), new GenericCallback<LoginResult>() {
                @Override
                public void run(LoginResult result) {
                    if (result != null && !result.getMENSAGEM().isEmpty()) {
                        Toast.makeText(LicencasActivity.this, result.getMENSAGEM(), Toast.LENGTH_LONG).show();
                    }

                    finalizarSelecaoLicenca();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_licencas;
    }

    /**
     * Field initializers run after super(itemView), so itemView is already set when the view
     * lookups execute.
     */
    private class LicencasHolder extends RecyclerViewHolder<BNLicenca> {

        private LinearLayout content = itemView.findViewById(R.id.content);
        private TextView mLicencaNome = itemView.findViewById(R.id.licenca_nome);
        private TextView mLicencaApelido = itemView.findViewById(R.id.licenca_apelido);
        private TextView mLicencaDocumento = itemView.findViewById(R.id.licenca_documento);
        private TextView mLicencaDataSincronizacao = itemView.findViewById(R.id.licenca_data_sincronizacao);
        private LinearLayout mLicencaAtiva = itemView.findViewById(R.id.licenca_ativa);

        public LicencasHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View getContent() {
            return content;
        }
    }

    /**
     * Reads one page of licences from the local database on a background thread and appends it to
     * registros.
     */
    private class PesquisarLicencasTask extends AsyncTask<Void, Void, ArrayList<BNLicenca>> {

        /**
         * The constructor runs on the caller's thread, the UI thread here. With exibirLoading it
         * clears registros, so the query restarts at offset 0, and it shows only the progress
         * view.
         */
        public PesquisarLicencasTask(boolean exibirLoading) {
            if (exibirLoading) {
                registros.clear();
                licencasProgress.setVisibility(View.VISIBLE);
                licencasLista.setVisibility(View.GONE);
                licencasPesquisaNula.setVisibility(View.GONE);
            }
        }

        @Override
        protected ArrayList<BNLicenca> doInBackground(Void... params) {
            // The offset is the number of rows already loaded. With 20 rows loaded, for example,
            // the next query starts at 20; the page size is set by getLicencas.
            int offset = registros.size();
            return SoldanexDatabaseHelper.getInstance(LicencasActivity.this).getLicencas(offset);
        }

        @Override
        protected void onPostExecute(ArrayList<BNLicenca> resultado) {
            // Results that arrive after the activity has stopped running are dropped, so no views
            // are touched.
            if (!Utils.isActivityRunning(LicencasActivity.this)) {
                return;
            }

            // The list stays visible if earlier pages exist, even when this page is empty. The
            // empty-state text shows only when nothing was ever loaded.
            if (registros.size() > 0 || resultado.size() > 0) {
                licencasProgress.setVisibility(View.GONE);
                licencasPesquisaNula.setVisibility(View.GONE);
                licencasLista.setVisibility(View.VISIBLE);
            } else {
                licencasProgress.setVisibility(View.GONE);
                licencasLista.setVisibility(View.GONE);
                licencasPesquisaNula.setVisibility(View.VISIBLE);
            }

            // An empty page marks the end of the search so the adapter stops asking for more
            // pages.
            if (resultado.size() > 0) {
                registros.addAll(resultado);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setSearchEnd(true);
            }

            super.onPostExecute(resultado);
        }
    }

    /**
     * Downloads the current seller's licences from the server with a blocking spinner, saves them
     * locally and then reloads the local list.
     */
    private class PesquisarLicencasOnlineTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog spinnerDialog;

        @Override
        protected void onPreExecute() {
            spinnerDialog = new ProgressDialog(LicencasActivity.this);
            spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            spinnerDialog.setCancelable(false);
            spinnerDialog.setMessage(getString(R.string.atualizando_licencas));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The query uses the USUARIO of the logged-in seller from Configuracoes.
            String url = "buscar_licencas.php?usuario=" + Configuracoes.instance.getVendedor().getUSUARIO();
            return RemoteServer.instance.get(LicencasActivity.this, url, false);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!Utils.isActivityRunning(LicencasActivity.this)) {
                return;
            }

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            // matches needs the whole string to equal one of the three markers. Those markers,
            // null or an empty body show a toast and fall back to the locally stored list.
            if (result == null || result.isEmpty() || result.matches("ERRO|OFFLINE|CONEXAO_LENTA")) {
                Toast.makeText(LicencasActivity.this, R.string.nao_possivel_atualizar_licencas, Toast.LENGTH_LONG).show();
                new PesquisarLicencasTask(true).execute();
                return;
            }

            try {
                JSONObject retorno = new JSONObject(result);
                // STATUS is compared with the String "0" through Object.equals, so only a string
                // value "0" counts as success. Any other status falls back to the local list.
                if (retorno.has("STATUS") && retorno.get("STATUS").equals("0")) {
                    JSONArray licencasJsonArray = retorno.getJSONArray("LICENCAS");
                    if (licencasJsonArray == null) {
                        new PesquisarLicencasTask(true).execute();
                        return;
                    }

                    ArrayList<BNLicenca> licencasListaServidor = new ArrayList<>();

                    // Each licence is rebuilt field by field with Utils.getJsonString.
                    // CONFIGURACOES_TEXTO and DATA_SINCRONIZACAO are not read from the response.
                    for (int i = 0; i < licencasJsonArray.length(); i++) {
                        JSONObject licencaJson = licencasJsonArray.getJSONObject(i);

                        BNLicenca licenca = new BNLicenca();
                        licenca.setCODIGO(Utils.getJsonString(licencaJson, "CODIGO"));
                        licenca.setNOME(Utils.getJsonString(licencaJson, "NOME"));
                        licenca.setAPELIDO(Utils.getJsonString(licencaJson, "APELIDO"));
                        licenca.setDOCUMENTO(Utils.getJsonString(licencaJson, "DOCUMENTO"));
                        licenca.setPESSOA_GRUPOEDF(Utils.getJsonString(licencaJson, "PESSOA_GRUPOEDF"));
                        licenca.setVERSAO(Utils.getJsonString(licencaJson, "VERSAO"));
                        licenca.setGRATUITA(Utils.getJsonString(licencaJson, "GRATUITA"));
                        licenca.setPAIS(Utils.getJsonString(licencaJson, "PAIS"));
                        licenca.setATIVA(Utils.getJsonString(licencaJson, "ATIVA"));

                        licencasListaServidor.add(licenca);
                    }

                    // Called with the current licence's CODIGO, before the downloaded list is
                    // saved.
                    SoldanexDatabaseHelper.getInstance(LicencasActivity.this).inativarLicencas(Configuracoes.instance.getLicenca().getCODIGO());

                    // An empty server list saves nothing and starts no local load.
                    if (!licencasListaServidor.isEmpty()) {
                        SoldanexDatabaseHelper.getInstance(LicencasActivity.this).salvarLicencas(licencasListaServidor);
                        new PesquisarLicencasTask(true).execute();
                    }
                } else {
                    new PesquisarLicencasTask(true).execute();
                    return;
                }
            } catch (JSONException ex) {
                // A JSON parse error is only logged; no local load is started from this path.
                Log.e("Baixar licencas", ex.getMessage());
            }

            super.onPostExecute(result);
        }
    }
}
