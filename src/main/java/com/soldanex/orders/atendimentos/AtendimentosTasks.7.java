package com.soldanex.orders.atendimentos;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.printer.ImpressaoHandler;
import com.soldanex.orders.shared.BNPessoa;
import java.io.File;
import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtendimentosTasks {

    private static class GerarPDFBoletoTask extends AsyncTask<BNAtendimento, Void, File> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<Uri> callback;
        private final ValueHolder<String> retornoGeracao = new ValueHolder<String>(null);
        private BNAtendimento atendimentoClienteIncompleto = null;

        private GerarPDFBoletoTask(Context context, GenericCallback<Uri> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(BNAtendimento... bnAtendimentos) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            BNAtendimento atendimento = bnAtendimentos[0];
            if (atendimento != null && !atendimento.getCLIENTE().isEmpty()) {
                File mainDir = new File(Utils.getDeviceDir(context, "downloads"));
                // make sure the path directory exists
                if (!mainDir.exists()) {
                    // it does not exist, so create it
                    boolean success = mainDir.mkdirs();
                    if (!success) {
                        return null;
                    }
                }
                String codigoAtendimento = !atendimento.getCODIGO_OFFLINE().isEmpty() && !atendimento.getCODIGO_OFFLINE().equals("0") ? atendimento.getCODIGO_OFFLINE() : atendimento.getCODIGO();
                File pdfFile = new File(mainDir, "boleto_" + codigoAtendimento + ".pdf");
                if (pdfFile.exists()) {
                    boolean success = pdfFile.delete();
                    if (!success) {
                        return null;
                    }
                }
                BNPessoa cliente;
                if (atendimento.getDADOS_CLIENTE() != null) {
                    cliente = atendimento.getDADOS_CLIENTE();
                } else {
                    String idCliente = db.getPessoa(atendimento.getCLIENTE());
                    cliente = db.getDadosPessoa(idCliente);
                    atendimento.setDADOS_CLIENTE(cliente);
                }

                if (cliente == null) {
                    retornoGeracao.setValue("O cliente não foi selecionado");
                    return null;
                }
                if (!AtendimentoUtils.clienteTemDocumentoEndereco(context, atendimento)) {
                    retornoGeracao.setValue("1");
                    atendimentoClienteIncompleto = atendimento;
                    return null;
                }

                ArrayList<BNBoleto> boletos = db.getBoletosAtendimento(atendimento, retornoGeracao);
                if (boletos.isEmpty()) {
                    return null;
                }
                try {
                    PDF pdf = criarBoletoPDF(atendimento, boletos, pdfFile, context, retornoGeracao);
                    if (pdf == null) return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pdfFile;
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            spinnerDialog.dismiss();

            if (file != null) {
                callback.run(FileProvider.getUriForFile(context, "com.soldanex.orders.provider", file));
            } else {
                if (retornoGeracao.getValue() == null) {
                    Toast.makeText(context, R.string.falha_gerar_pdf, Toast.LENGTH_LONG).show();
                } else if (retornoGeracao.getValue().equals("1") && atendimentoClienteIncompleto != null) {
                    AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(context, atendimentoClienteIncompleto);
                } else {
                    Utils.exibirAlerta(context, retornoGeracao.getValue());
                }
            }
        }
    }

    private static class GerarBoletosTask extends AsyncTask<BNAtendimento, Void, ArrayList<BNBoleto>> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final Runnable callback;
        private final Runnable callbackDialogMenu;
        private BNAtendimento atendimento;
        private final ValueHolder<String> retornoGeracao = new ValueHolder<String>(null);
        private BNAtendimento atendimentoClienteIncompleto = null;

        private GerarBoletosTask(Context context, Runnable callback, Runnable callbackDialogMenu) {
            this.context = context;
            this.callback = callback;
            this.callbackDialogMenu = callbackDialogMenu;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNBoleto> doInBackground(BNAtendimento... atendimentos) {
            atendimento = atendimentos[0];

            SoldanexDatabaseHelper soldanexDb = SoldanexDatabaseHelper.getInstance(context);
            if (soldanexDb.isBloquearUsoSemSincronizacao()) {
                retornoGeracao.setValue(context.getString(R.string.uso_bloqueado_ate_sincronizar_dados));
                return null;
            }

            if (atendimento != null && !atendimento.getCLIENTE().isEmpty()) {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                BNPessoa cliente;
                if (atendimento.getDADOS_CLIENTE() != null) {
                    cliente = atendimento.getDADOS_CLIENTE();
                } else {
                    String idCliente = db.getPessoa(atendimento.getCLIENTE());
                    cliente = db.getDadosPessoa(idCliente);
                    atendimento.setDADOS_CLIENTE(cliente);
                }

                if (cliente == null) {
                    retornoGeracao.setValue("O cliente não foi selecionado");
                    return null;
                }

                if (!AtendimentoUtils.clienteTemDocumentoEndereco(context, atendimento)) {
                    retornoGeracao.setValue("1");
                    atendimentoClienteIncompleto = atendimento;
                    return null;
                }

                ArrayList<BNBoleto> boletos = db.getBoletosAtendimento(atendimento, retornoGeracao);
                if (boletos.isEmpty()) {
                    return null;
                }
                return boletos;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BNBoleto> boletos) {
            spinnerDialog.dismiss();

            if (boletos != null) {
                if (Utils.isCodigoOffline(boletos.get(0).getCODIGO()) && Utils.isOnline(context)) {
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    db.syncToServer(new GenericCallback<String>() {
                        @Override
                        public void run(String retorno) {
                            if (retorno.equals("0")) {
                                if (Utils.isCodigoOffline(atendimento.getCodigoSincronizado(context))) {
                                    Utils.adicionarTimer(context, 1500, callback);
                                } else {
                                    callback.run();
                                }
                            } else {
                                Toast.makeText(context, R.string.error_remote_sync, Toast.LENGTH_LONG).show();
                                callbackDialogMenu.run();
                            }
                        }
                    });
                } else {
                    callback.run();
                }
            } else {
                if (retornoGeracao.getValue() == null) {
                    Toast.makeText(context, R.string.falha_gerar_pdf, Toast.LENGTH_LONG).show();
                    callbackDialogMenu.run();
                } else if (retornoGeracao.getValue().equals("1") && atendimentoClienteIncompleto != null) {
                    AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(context, atendimentoClienteIncompleto);
                    callbackDialogMenu.run();
                } else {
                    Utils.exibirAlerta(context, retornoGeracao.getValue());
                    callbackDialogMenu.run();
                }
            }
        }
    }


    private static class CarregarResumoTask extends AsyncTask<String, Void, BNAtendimento> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final BNAtendimento atendimento;

        public CarregarResumoTask(Context context, BNAtendimento atendimento) {
            this.atendimento = atendimento;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected BNAtendimento doInBackground(String... strings) {
            BNAtendimento atendimentoInner = DatabaseHelper.getInstance(context).getDadosAtendimento(atendimento.getCODIGO());
            if (atendimentoInner != null) {
                atendimentoInner.getHISTORICOS().clear();
                atendimentoInner.getHISTORICOS().addAll(DatabaseHelper.getInstance(context).getHistoricosAtendimento(atendimento.getCODIGO()));
            }
            return atendimentoInner;
        }

        @Override
        protected void onPostExecute(BNAtendimento atendimento) {
            if (spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }
            if (atendimento != null) {
                Intent intentVisualizarAtendimento = new Intent(context, AtendimentoResumoActivity.class);
                intentVisualizarAtendimento.putExtra("exibirSalvar", false);
                EventBus.getDefault().postSticky(atendimento);
                context.startActivity(intentVisualizarAtendimento);
                ((Activity) context).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
            } else {
                Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(atendimento);
        }
    }

    private static class ImprimirBoletosTask extends AsyncTask<String, Void, ArrayList<BNBoleto>> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        @SuppressLint("StaticFieldLeak")
        private final DatabaseHelper db;
        private final BNAtendimento atendimento;
        private final Runnable callback;
        private ProgressDialog spinnerDialog;
        private final ValueHolder<String> retornoGeracao = new ValueHolder<String>(null);

        private ImprimirBoletosTask(Context context, DatabaseHelper db, BNAtendimento atendimento, Runnable callback) {
            this.context = context;
            this.db = db;
            this.atendimento = atendimento;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNBoleto> doInBackground(String... strings) {
            if (!AtendimentoUtils.clienteTemDocumentoEndereco(context, atendimento)) {
                retornoGeracao.setValue("1");
                return null;
            }

            ArrayList<BNBoleto> boletos = db.getBoletosAtendimento(atendimento, retornoGeracao);
            if (!boletos.isEmpty()) {
                for (BNBoleto boleto : boletos) {
                    if (!db.pessoaHasEndereco(boleto.getBENEFICIARIO())) {
                        retornoGeracao.setValue(context.getString(R.string.boleto_beneficiario_sem_endereco));
                        return null;
                    }
                }
            }
            return boletos;
        }

        @Override
        protected void onPostExecute(ArrayList<BNBoleto> boletos) {
            spinnerDialog.dismiss();

            if (boletos == null || boletos.isEmpty()) {
                if (retornoGeracao.getValue() == null) {
                    Toast.makeText(context, R.string.boleto_invalido, Toast.LENGTH_LONG).show();
                } else if (retornoGeracao.getValue().equals("1") && atendimento != null) {
                    AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(context, atendimento);
                } else {
                    Utils.exibirAlerta(context, retornoGeracao.getValue());
                }
            } else {
                ImpressaoHandler impressao = new ImpressaoHandler();
                impressao.imprimirBoletos(context, boletos, atendimento, callback);
            }
        }
    }

    private static class CancelarAtendimentoTask extends AsyncTask<BNAtendimento, Void, Void> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<Void> callback;
        private final boolean sincronizarAtendimento;

        private CancelarAtendimentoTask(Context context, GenericCallback<Void> callback, boolean sincronizarAtendimento) {
            this.context = context;
            this.callback = callback;
            this.sincronizarAtendimento = sincronizarAtendimento;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(BNAtendimento... atendimentos) {
            String motivoCancelamento = atendimentos[0].getMOTIVO_CANCELAMENTO();
            BNAtendimento atendimento = DatabaseHelper.getInstance(context).getDadosAtendimento(atendimentos[0].getCODIGO());
            atendimento.setMOTIVO_CANCELAMENTO(motivoCancelamento);
            DatabaseHelper.getInstance(context).cancelarAtendimento(atendimento, sincronizarAtendimento);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            spinnerDialog.dismiss();
            if (callback != null) {
                callback.run(null);
            }
        }
    }

    private static class BuscarDadosAtendimentoTask extends AsyncTask<String, Void, String> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<String> callback;
        private BNAtendimento atendimento;

        private BuscarDadosAtendimentoTask(Context context, BNAtendimento atendimento, GenericCallback<String> callback) {
            this.atendimento = atendimento;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            atendimento = db.getDadosAtendimento(atendimento.getCODIGO());
            if (Configuracoes.instance.getLicenca() == null) {
                return "FREE";
            } else {
                if (Utils.isOnline(context, false) && !atendimento.getSTATUS().equals("1")) {
                    String codigoAtendimento = !atendimento.getCODIGO_OFFLINE().isEmpty() && !atendimento.getCODIGO_OFFLINE().equals("0") ? db.getCodigoAtendimento(atendimento.getCODIGO_OFFLINE()) : atendimento.getCODIGO();
                    GenericCallback slowConnectionCallback = new GenericCallback<String>() {
                        @Override
                        public void run(String data) {
                            exibirOpcoesAtendimento(context, atendimento, "CONEXAO_LENTA", callback);
                        }
                    };
                    String response = RemoteServer.instance.get(context, "buscar_dados_atendimento.php?codigo=" + codigoAtendimento + "&nova_versao=S", slowConnectionCallback);
                    return slowConnectionCallback.hasRun ? "IGNORE" : response;
                } else {
                    return "OFFLINE";
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (spinnerDialog != null && spinnerDialog.isShowing() && Utils.isActivityRunning(context)) {
                spinnerDialog.dismiss();
            }

            if (!result.equals("IGNORE")) {
                exibirOpcoesAtendimento(context, atendimento, result, callback);
            }
            super.onPostExecute(result);
        }
    }
    private static class SincronizarAtendimentosTask extends AsyncTask<String, Void, String> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final GenericCallback<String> callback;

        public SincronizarAtendimentosTask(Context context, GenericCallback<String> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isOnline(context)) {
                return "OFFLINE";
            }

            String codigos = DatabaseHelper.getInstance(context).getAtendimentosCodigos("100");
            if (codigos.isEmpty()) return "EMPTY";

            String url = "baixar_atendimentos.php?codigos=" + codigos;
            url += "&atualizar_atendimentos";

            return RemoteServer.instance.get(context, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.isEmpty() || result.equals("EMPTY")) {
                callback.run("1");
            } else if (result.equals("OFFLINE")) {
                Toast.makeText(context, context.getString(R.string.error_offline_request), Toast.LENGTH_LONG).show();
                callback.run("1");
            } else if (result.matches("ERRO|CONEXAO_LENTA")) {
                Toast.makeText(context, context.getString(R.string.error_remote_connection), Toast.LENGTH_LONG).show();
                callback.run("1");
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has("STATUS") && response.getString("STATUS").equals("0")) {
                        JSONArray atendimentosResponse = response.getJSONArray("REGISTROS");
                        if (Integer.parseInt(response.getString("TOTAL_REGISTROS")) > 0) {
                            new AtendimentosTasks.SaveAtendimentosSincronizadosTask(context, atendimentosResponse, callback).execute();
                        } else {
                            callback.run("0");
                        }
                    } else {
                        RemoteServer.handleRequestError(context, response.has("MENSAGEM") ? response.getString("MENSAGEM") : result);
                        callback.run("1");
                    }
                } catch (JSONException e) {
                    RemoteServer.handleRequestError(context, result);
                    callback.run("1");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    private static class SaveAtendimentosSincronizadosTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final GenericCallback<String> callback;
        private final JSONArray registros;

        public SaveAtendimentosSincronizadosTask(Context context, JSONArray registros, GenericCallback<String> callback) {
            this.context = context;
            this.callback = callback;
            this.registros = registros;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DatabaseHelper.getInstance(context).salvarAtendimentosBaixados(registros, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callback.run("0");
            super.onPostExecute(result);
        }
    }
}
