/*
 * Runs the fiscal-note side of a service record from the UI: pre-checks, emission, retries,
 * offline generation, lookup and import of notes by access key, printing, e-mailing, PDF export
 * and cancellation. emitirNota and prepararNotasAcertoConsignacao check the sync lock and the
 * production flag. They then either resume a note already stored locally or open
 * EmissaoNotaFiscalActivity, handing it the DadosNotaHolder and two callbacks through sticky
 * EventBus posts. The callback that comes back chooses between server-side generation through a
 * Lambda call, local generation followed by XML and transmission, and offline generation.
 * DadosNotaHolder is the mutable state passed along the chain: tasks store the current
 * BNNotaFiscal in it and later steps read it from there. Most emission paths end in a success
 * toast or a retry/back dialog, and then run callbackDialogMenu to hand control back to the
 * caller.
 */
package com.soldanex.orders.notaFiscal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.SATActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.EmissaoNotaFiscalActivity;
import com.soldanex.orders.componentes.LambdaUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericAsyncCallback;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.printer.ImpressaoHandler;
import com.soldanex.orders.shared.BNAtendimentoNotaFiscal;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.DadosNotaHolder;
import com.amazonaws.util.StringUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static or a static nested class, so the class keeps no state between calls; any
 * state lives in the DadosNotaHolder, the local databases and the Configuracoes singleton.
 */
public class NotaFiscalTasks {

    /**
     * Starts emission for the atendimento held in dadosNota. When the global database has the
     * "block use until synchronized" flag set, it only shows a message whose OK runs
     * callbackDialogMenu. Otherwise generation runs at once, or only after the user acknowledges a
     * homologation warning when the "Faturamento|NFeProducao" function is not enabled.
     */
    public static void emitirNota(final Context context, final DadosNotaHolder dadosNota, final Runnable callbackDialogMenu) {
        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao()) {
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, (dialog, which) -> callbackDialogMenu.run()).create().show();
            return;
        }

        // Looks up a pending, complete note for the atendimento and stores it in the holder even
        // when it is null, so later steps and the emission screen see the same note.
        Runnable runnableGerarNota = () -> {
            NotaFiscalDatabase notaDb = new NotaFiscalDatabase(context);
            BNNotaFiscal notaFiscal = notaDb.getAtendimentoNotaFiscalPendenteCompleta(dadosNota.getAtendimento());
            dadosNota.setNotaFiscal(notaFiscal);

            // Se a nota fiscal já foi gerada, prosseguir para emissão ao invés de solicitar novamente a geração
            if (notaFiscal != null && !notaFiscal.getSERIE().isEmpty() && !notaFiscal.getNFE().getXML().isEmpty()) {
                // A stored note that has a series and XML is resumed rather than generated again.
                // An online note of TIPO "2" whose code is not an offline code gets a new emission
                // date and XML. Any other online note with a non-offline code is transmitted as it
                // is. Otherwise the offline generator is used when offline emission is permitted
                // and ORIGEM_NOTA is "2". If none of these match, the runnable ends without
                // showing anything.
                if (Utils.isOnline(context) && !Utils.isCodigoOffline(notaFiscal.getCODIGO()) && notaFiscal.getTIPO().equals("2")) {
                    atualizarDataEmissaoNFCeGerarXML(context, dadosNota, callbackDialogMenu);
                } else if (Utils.isOnline(context) && !Utils.isCodigoOffline(notaFiscal.getCODIGO())) {
                    // The spinner is created here because transmitirNotaGeradaNoApp passes it on
                    // to TransmitirNotaGeradaNoAppTask and to handleErrorNotaGeracao, which
                    // dismisses it unconditionally and so needs a non-null dialog.
                    ProgressDialog spinnerDialog = new ProgressDialog(context);
                    spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    spinnerDialog.setCancelable(false);
                    spinnerDialog.show();
                    transmitirNotaGeradaNoApp(context, spinnerDialog, dadosNota, callbackDialogMenu);
                } else if (PermissionChecker.possuiEmissaoNotaFiscalOffline(context) && notaFiscal.getORIGEM_NOTA().equals("2")) {
                    gerarNotaOffline(context, dadosNota, callbackDialogMenu);
                }
            } else {
                // No complete note exists yet, so the user fills in the emission screen and the
                // normal-emission callback decides how the note is generated.
                irParaTelaEmissaoNota(context, dadosNota, callbackDialogMenu, getCallbackEmissaoNormal(context, callbackDialogMenu));
            }
        };

        if (!PermissionChecker.funcaoHabilitada("Faturamento|NFeProducao")) {
            new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.nota_fiscal_homologacao)
                    .setPositiveButton(R.string.action_ok, (dialog, which) -> runnableGerarNota.run()).create().show();
        } else {
            runnableGerarNota.run();
        }
    }

    /**
     * Entry point for notes that settle a consignment. It follows the same lock and homologation
     * checks as emitirNota, but it null-checks callbackDialogMenu on the lock path and opens the
     * emission screen with the consignment callback.
     */
    public static void prepararNotasAcertoConsignacao(final Context context, final DadosNotaHolder dadosNota, final Runnable callbackDialogMenu) {
        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao()) {
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, (dialog, which) -> {
                if (callbackDialogMenu != null) {
                    callbackDialogMenu.run();
                }
            }).create().show();
            return;
        }

        Runnable runnableGerarNota = () -> {
            // When the device is offline nothing happens at all: no message is shown and
            // callbackDialogMenu is not run.
            if (Utils.isOnline(context)) {
                irParaTelaEmissaoNota(context, dadosNota, callbackDialogMenu, getCallbackEmissaoAcertoConsignacao(context, callbackDialogMenu));
            }
        };

        if (!PermissionChecker.funcaoHabilitada("Faturamento|NFeProducao")) {
            new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.nota_fiscal_homologacao)
                    .setPositiveButton(R.string.action_ok, (dialog, which) -> runnableGerarNota.run()).create().show();
        } else {
            runnableGerarNota.run();
        }
    }

    /**
     * Checks that the customer record holds what a note needs and, when it does, opens the
     * emission screen. Missing items are collected as lines of text. For example, a "J" person
     * with an empty DOCUMENTO, an empty DOCUMENTO2, no non-contributor flag and no address on
     * either side yields "CNPJ", the state registration line and "Endereço", each on its own line.
     */
    private static void irParaTelaEmissaoNota(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu, GenericCallback<DadosNotaHolder> callbackEmissaoNota) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        // A TIPO_DOCUMENTO_FISCAL of "2" with an empty CLIENTE skips every customer check, so this
        // kind of document can go ahead without a customer; pessoa may then be null.
        boolean omitirErrosCliente = dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("2") && dadosNota.getAtendimento().getCLIENTE().isEmpty();
        BNPessoa pessoa = dadosNota.getAtendimento().getDADOS_CLIENTE();
        String mensagens = "";

        if (!omitirErrosCliente) {
            if (dadosNota.getAtendimento().getDADOS_CLIENTE() == null) {
                mensagens = "O cliente informado não foi encontrado";
            } else {
                if (pessoa.getDOCUMENTO().isEmpty()) {
                    // Only "F" maps to CPF; every other person type is reported as missing CNPJ.
                    // This first check assigns the string, and the later checks append to it.
                    mensagens = (pessoa.getTIPO_PESSOA().equals("F") ? "CPF" : "CNPJ") + "\n";
                }

                // The state registration is demanded only for type "J" and only when
                // ICMS_NAO_CONTRIBUINTE is not "S".
                if (pessoa.getTIPO_PESSOA().equals("J") && pessoa.getDOCUMENTO2().isEmpty() && !pessoa.getDADOS_FISCAIS().getICMS_NAO_CONTRIBUINTE().equals("S")) {
                    mensagens += "Inscrição estadual (informe isento quando não houver)\n";
                }

                // An address counts as missing only when both the atendimento's ENDERECO and the
                // person's address list are empty.
                if (dadosNota.getAtendimento().getENDERECO().isEmpty() && pessoa.getENDERECOS().isEmpty()) {
                    mensagens += "Endereço\n";
                }
            }
        }

        // Any missing item blocks navigation; the only button closes the dialog and returns to the
        // menu through callbackDialogMenu.
        if (!mensagens.isEmpty()) {
            dialog.setTitle("Cadastro incompleto");
            dialog.setMessage("Os dados a seguir são necessários para emitir a nota fiscal:\n\n" + mensagens);
            dialog.setNegativeButton("Entendi", (dialog1, which) -> {
                dialog1.dismiss();
                callbackDialogMenu.run();
            });
            dialog.show();
        } else {
            // The data goes to the activity through sticky EventBus posts made before
            // startActivity, so the events are already retained when the new screen subscribes.
            // The map keys "callback_menu" and "callback_emissao" are the names the reader looks
            // up.
            Intent intent = new Intent(context, EmissaoNotaFiscalActivity.class);
            // pessoa is null only on the skipped-checks path, and a null event cannot be posted.
            if (pessoa != null) {
                EventBus.getDefault().postSticky(pessoa);
            }
            EventBus.getDefault().postSticky(dadosNota);
            Map<String, ValueHolder> callbacks = new HashMap<>();
            callbacks.put("callback_menu", new ValueHolder(callbackDialogMenu));
            callbacks.put("callback_emissao", new ValueHolder(callbackEmissaoNota));
            EventBus.getDefault().postSticky(callbacks);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the callback the emission screen runs for consignment settlement. When offline, it
     * shows a toast and runs the menu callback. When online and the atendimento STATUS is anything
     * other than "0", it first syncs to the server. A sync result of "0" refreshes the atendimento
     * code and emits after 1500 ms, and any other result shows an error and returns to the menu.
     * STATUS "0" emits straight away.
     */
    private static GenericCallback<DadosNotaHolder> getCallbackEmissaoAcertoConsignacao(Context context, Runnable callbackDialogMenu) {
        return new GenericCallback<DadosNotaHolder>() {
            @Override
            public void run(DadosNotaHolder dadosNota) {
                if (Utils.isOnline(context)) {
                    if (!dadosNota.getAtendimento().getSTATUS().equals("0")) {
                        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
                            @Override
                            public void run(String syncResult) {
                                if (syncResult.equals("0")) {
                                    // The return value is discarded; the call is made for its
                                    // effect on the atendimento, so the CODIGO sent to the server
                                    // afterwards is the synchronized one.
                                    dadosNota.getAtendimento().getCodigoSincronizado(context);
                                    Utils.adicionarTimer(context, 1500, () -> emitirNotasAcertoConsignacao(context, dadosNota, callbackDialogMenu));
                                } else {
                                    Toast.makeText(context, R.string.error_remote_sync, Toast.LENGTH_SHORT).show();
                                    callbackDialogMenu.run();
                                }
                            }
                        });
                    } else {
                        emitirNotasAcertoConsignacao(context, dadosNota, callbackDialogMenu);
                    }
                } else {
                    Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_SHORT).show();
                    callbackDialogMenu.run();
                }
            }
        };
    }

    /**
     * Builds the callback for normal emission. It first checks whether every item is a bonus item;
     * an empty item list also counts as all-bonus. When online, an all-bonus note shows a warning
     * before gerarNota runs, and any other note calls gerarNota directly. When offline, it offers
     * a choice list.
     */
    private static GenericCallback<DadosNotaHolder> getCallbackEmissaoNormal(Context context, Runnable callbackDialogMenu) {
        return new GenericCallback<DadosNotaHolder>() {
            @Override
            public void run(final DadosNotaHolder dadosNota) {
                ValueHolder<Boolean> todosBonificados = new ValueHolder(true);
                for (BNAtendimentoItem item : dadosNota.getAtendimento().getITENS()) {
                    if (!item.isBonificacao()) {
                        todosBonificados.setValue(false);
                        break;
                    }
                }

                if (Utils.isOnline(context)) {
                    if (todosBonificados.getValue()) {
                        new AlertDialog.Builder(context).setTitle("Atendimento de bonificação")
                                .setMessage("Você está gerando uma nota fiscal inteiramente de bonificação. Consulte a SEFAZ para verificar se esta operação é permitida por lei.")
                                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    gerarNota(context, dadosNota, callbackDialogMenu);
                                })
                                .show();
                    } else {
                        gerarNota(context, dadosNota, callbackDialogMenu);
                    }
                } else {
                    // The third option's label depends on whether the unit's state code is "1".
                    // Both labels lead to gerarNotaOffline, which makes the same check to choose
                    // the SAT flow.
                    String[] items = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getCODIGO().equals("1")
                            ? new String[] { context.getString(R.string.cancelar_para_emitir_mais_tarde), context.getString(R.string.tentar_novamente), "Emitir SAT CF-e" }
                            : new String[] { context.getString(R.string.cancelar_para_emitir_mais_tarde), context.getString(R.string.tentar_novamente), "Emitir em contingência offline" };

                    // Without offline-emission permission the list has only two entries, so
                    // position 2 cannot be picked.
                    if (!PermissionChecker.possuiEmissaoNotaFiscalOffline(context)) {
                        items = new String[] { context.getString(R.string.cancelar_para_emitir_mais_tarde), context.getString(R.string.tentar_novamente) };
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Para executar esta ação você precisa estar online");

                    ListView listView = new ListView(context);
                    listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items));
                    builder.setView(listView);
                    builder.setCancelable(false);

                    AlertDialog dialog = builder.create();

                    // Position 1 calls this same callback again, which re-checks connectivity and
                    // may show this list once more. Position 0 gives up and returns to the menu.
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        dialog.cancel();

                        if (position == 0) {
                            callbackDialogMenu.run();
                        } else if (position == 1) {
                            run(dadosNota);
                        } else if (position == 2) {
                            gerarNotaOffline(context, dadosNota, callbackDialogMenu);
                        }
                    });

                    dialog.show();
                }
            }
        };
    }

    /**
     * Shows a non-cancelable spinner before the task starts; the task keeps the same dialog and
     * reuses it for retries.
     */
    private static void emitirNotasAcertoConsignacao(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
        ProgressDialog spinnerDialog = new ProgressDialog(context);
        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinnerDialog.setCancelable(false);
        spinnerDialog.show();

        new EmitirNotasAcertoConsignacaoTask(context, dadosNota, callbackDialogMenu, spinnerDialog).execute();
    }

    /**
     * Asks the server, through the nota-fiscal Lambda operation "gerar_notas_acerto_consignacao",
     * to create every note for the consignment settlement. It stores each returned note locally
     * and then moves the atendimento to situation "4".
     */
    private static class EmitirNotasAcertoConsignacaoTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private final DadosNotaHolder dadosNota;
        private ProgressDialog spinnerDialog;

        private EmitirNotasAcertoConsignacaoTask(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu, ProgressDialog spinnerDialog) {
            this.context = context;
            this.dadosNota = dadosNota;
            this.callbackDialogMenu = callbackDialogMenu;
            this.spinnerDialog = spinnerDialog;

            // When no spinner is passed in, the constructor creates one. The message is set in
            // both cases, so a reused spinner also shows this text.
            if (spinnerDialog == null) {
                this.spinnerDialog = new ProgressDialog(context);
                this.spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.spinnerDialog.setCancelable(false);
            }

            this.spinnerDialog.setMessage("Processando notas fiscais");
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            try {
                // The observation is URL-encoded as UTF-8. Java platforms must support UTF-8, so
                // the raw-text fallback in the catch is a formality.
                params.put("observacao", URLEncoder.encode(dadosNota.getObservacao(), "UTF-8"));
            } catch (UnsupportedEncodingException ignore) {
                params.put("observacao", dadosNota.getObservacao());
            }
            params.put("atendimento", dadosNota.getAtendimento().getCODIGO());
            params.put("email", dadosNota.getEmail());
            params.put("vendedor", Configuracoes.instance.getVendedor().getCODIGO());
            params.put("unidade", Configuracoes.instance.getVendedor().getUNIDADE());
            params.put("chave", Configuracoes.instance.getVendedor().getCHAVE());
            params.put("localizacao", Configuracoes.instance.getVendedor().getLOCALIZACAO());
            params.put("operacao", "gerar_notas_acerto_consignacao");

            return LambdaUtils.invocarLambdaNotaFiscal(params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Success is recognised only by the NOTAS_FISCAIS key. A response that is not JSON
                // is shown to the user as it is through handleError.
                JSONObject resultObject = new JSONObject(result);
                if (resultObject.has("NOTAS_FISCAIS")) {
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    NotaFiscalDatabase notaFiscalDb = new NotaFiscalDatabase(context);

                    // Each array element is turned into a BNNotaFiscal with the shared Gson and
                    // saved on its own, so the notes are stored one by one in the order the server
                    // returned them.
                    for (int i = 0; i < resultObject.getJSONArray("NOTAS_FISCAIS").length(); i++) {
                        JSONObject nota = resultObject.getJSONArray("NOTAS_FISCAIS").getJSONObject(i);
                        notaFiscalDb.salvarNota(db.getGson().fromJson(nota.toString(), BNNotaFiscal.class));
                    }

                    // The atendimento situation changes only after every returned note has been
                    // saved.
                    db.setSituacaoAtendimento(dadosNota.getAtendimento(), "4", "");

                    if (Utils.isActivityRunning(context) && spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    Toast.makeText(context, R.string.notas_emitidas_sucesso, Toast.LENGTH_LONG).show();
                    callbackDialogMenu.run();
                } else {
                    NotaFiscalDatabase notaDb = new NotaFiscalDatabase(context);

                    // On failure, the server may report the series and number it reached. When
                    // SERIE matches the locally stored NFe offline series and NUMERO is not blank,
                    // the local offline counter takes that number. For example, NUMERO "57" for
                    // the stored series sets the counter to 57 through intValue.
                    if (resultObject.has("SERIE") && resultObject.has("NUMERO") && !StringUtils.isBlank(resultObject.getString("NUMERO")) &&
                            new BigDecimalEx(notaDb.getNFeOfflineSerie()).igualA(resultObject.getString("SERIE"))) {
                        notaDb.setNFeOfflineNumero(new BigDecimalEx(resultObject.getString("NUMERO")).intValue());
                    }

                    // The user sees MENSAGEM when the server sent one; otherwise the whole
                    // response text is shown.
                    String mensagemErro = resultObject.has("MENSAGEM")
                            ? resultObject.getString("MENSAGEM")
                            : result;

                    handleError(mensagemErro);
                }
            } catch (JSONException e) {
                handleError(result);
            }

            super.onPostExecute(result);
        }

        /**
         * Error flow in two steps: the message with OK, then a list with retry or conclude. Retry
         * runs a fresh task with the same spinner, because an AsyncTask instance can run only
         * once. When the activity is no longer running, nothing is shown and the menu callback is
         * not run.
         */
        private void handleError(String mensagemErro) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(mensagemErro);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();

                String[] listItems = new String[] { context.getString(R.string.tentar_novamente), context.getString(R.string.concluir) };

                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, listItems));
                builder1.setView(listView);
                builder1.setCancelable(false);

                AlertDialog dialog1 = builder1.create();

                listView.setOnItemClickListener((parent, view, position, id) -> {
                    dialog1.cancel();

                    if (position == 0) {
                        new EmitirNotasAcertoConsignacaoTask(context, dadosNota, callbackDialogMenu, spinnerDialog).execute();
                    } else if (position == 1) {
                        if (callbackDialogMenu != null)
                            callbackDialogMenu.run();
                    }
                });

                dialog1.show();
            });

            if (Utils.isActivityRunning(context)) {
                spinnerDialog.dismiss();
                builder.show();
            }
        }
    }

    /**
     * Syncs local data to the server before generating a normal note, and returns to the menu with
     * a toast when offline. STATUS is set to "0" only after a successful sync, but the delayed
     * generation runs whatever the sync result was.
     */
    private static void gerarNota(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
        if (!Utils.isOnline(context)) {
            callbackDialogMenu.run();
            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
            return;
        }

        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
            @Override
            public void run(String syncResult) {
                if (syncResult.equals("0")) {
                    dadosNota.getAtendimento().setSTATUS("0");
                }

                // After a 1500 ms delay, the path depends on the document type and its configured
                // offline series. Type "1" uses the NFe series and type "2" uses the NFCe series,
                // and a series greater than 0 selects local generation in the app. For example,
                // type "2" with an NFCe series of 0 goes to the server-side Lambda task; any other
                // type also goes there.
                Utils.adicionarTimer(context, 1500, () -> {
                    //Essa linha garante que o atendimento tenha o código correto depois da sincronização
                    dadosNota.getAtendimento().getCodigoSincronizado(context);
                    if ((dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("1") && new NotaFiscalDatabase(context).getNFeOfflineSerie() > 0) ||
                        (dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("2") && new NotaFiscalDatabase(context).getNFCeOfflineSerie() > 0)) {
                        new GerarNotaNoAppTask(context, dadosNota, callbackDialogMenu).execute();
                    } else {
                        new GerarEmitirProcessarNotaLambdaTask(context, dadosNota, callbackDialogMenu).execute();
                    }
                });
            }
        });
    }

    /**
     * Prints the notes one after another. The list is copied so the caller's list is not consumed.
     * The anonymous Runnable takes the first note off the copy and passes itself to
     * ImpressaoHandler as the completion, so each time it runs the next note is taken. Printing
     * stops at the first null note or note without NFE, even if more remain, and then
     * callbackExecucao runs; an empty list runs it at once.
     */
    public static void imprimirNotasFiscais(Context context, BNAtendimento atendimento, ArrayList<BNNotaFiscal> notas, Runnable callbackExecucao) {
        List<BNNotaFiscal> listaNotasFiscais = new ArrayList<>(notas);

        (new Runnable() {
            @Override
            public void run() {
                if (listaNotasFiscais.isEmpty() || listaNotasFiscais.get(0) == null || listaNotasFiscais.get(0).getNFE() == null) {
                    callbackExecucao.run();
                } else {
                    new ImpressaoHandler().imprimirNotaFiscal(context, atendimento, listaNotasFiscais.remove(0), this);
                }
            }
        }).run();
    }

    /**
     * Syncs to the server, then transmits a note that was generated in the app. A missing holder
     * or note shows a toast and returns to the menu. After a successful sync, the note's CODIGO is
     * reloaded from the local database by atendimento code, because syncing can change it. A
     * failed sync offers a retry that calls this method again with the same spinner.
     */
    private static void transmitirNotaGeradaNoApp(Context context, ProgressDialog spinnerDialog, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
            @Override
            public void run(String syncResult) {
                if (dadosNota == null || dadosNota.getNotaFiscal() == null) {
                    Toast.makeText(context, R.string.nenhuma_nota_encontrada, Toast.LENGTH_SHORT).show();
                    callbackDialogMenu.run();
                    return;
                }

                if (syncResult.equals("0")) {
                    dadosNota.getNotaFiscal().setCODIGO(new NotaFiscalDatabase(context).getCodigoNotaFiscalDoAtendimento(dadosNota.getAtendimento().getCODIGO()));
                    new TransmitirNotaGeradaNoAppTask(context, dadosNota, callbackDialogMenu, spinnerDialog).execute();
                } else {
                    handleErrorNotaGeracao(context,
                            "Não foi possível sincronizar os dados antes de emitir a nota", callbackDialogMenu, spinnerDialog,
                            () -> transmitirNotaGeradaNoApp(context, spinnerDialog, dadosNota, callbackDialogMenu));
                }
            }
        });
    }

    /**
     * Sends a note that was generated in the app to the server with the operation
     * "emitir_processar_nota". It writes the server's series, number, access key and XML back into
     * the holder and the local database.
     */
    private static class TransmitirNotaGeradaNoAppTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private final DadosNotaHolder dadosNota;
        private ProgressDialog spinnerDialog;

        private TransmitirNotaGeradaNoAppTask(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu, ProgressDialog spinnerDialog) {
            this.context = context;
            this.dadosNota = dadosNota;
            this.callbackDialogMenu = callbackDialogMenu;
            this.spinnerDialog = spinnerDialog;

            if (spinnerDialog == null) {
                this.spinnerDialog = new ProgressDialog(context);
                this.spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.spinnerDialog.setCancelable(false);
            }

            this.spinnerDialog.setMessage("Emitindo nota fiscal");
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            try {
                params.put("observacao", URLEncoder.encode(dadosNota.getObservacao(), "UTF-8"));
            } catch (UnsupportedEncodingException ignore) {
                params.put("observacao", dadosNota.getObservacao());
            }
            params.put("chave", Configuracoes.instance.getVendedor().getCHAVE());
            params.put("unidade", Configuracoes.instance.getVendedor().getUNIDADE());
            params.put("codigo", dadosNota.getNotaFiscal().getCODIGO());
            // forma_emissao is the single character at index 34 of the access key, so the key must
            // have at least 35 characters.
            params.put("forma_emissao", dadosNota.getNotaFiscal().getNFE().getCHAVE_ACESSO().substring(34, 35));
            params.put("operacao", "emitir_processar_nota");

            return LambdaUtils.invocarLambdaNotaFiscal(params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject resultObject = new JSONObject(result);
                // Success is the absence of MENSAGEM. A success response missing CODIGO, SERIE,
                // NUMERO or the NFE fields throws a JSONException, which is reported as the
                // generic server error "(23)".
                if (!resultObject.has("MENSAGEM")) {
                    NotaFiscalDatabase notaDb = new NotaFiscalDatabase(context);

                    dadosNota.getNotaFiscal().setCODIGO(resultObject.getString("CODIGO"));
                    dadosNota.getNotaFiscal().setSERIE(resultObject.getString("SERIE"));
                    dadosNota.getNotaFiscal().setNUMERO(resultObject.getString("NUMERO"));
                    // The note is marked with situation "E" before being saved, so it no longer
                    // counts as pending locally.
                    dadosNota.getNotaFiscal().setSITUACAO("E");
                    dadosNota.getNotaFiscal().getNFE().setCHAVE_ACESSO(resultObject.getJSONObject("NFE").getString("CHAVE_ACESSO"));
                    dadosNota.getNotaFiscal().getNFE().setXML(resultObject.getJSONObject("NFE").getString("XML"));

                    notaDb.atualizarDadosNotaFiscal(dadosNota.getAtendimento().getCODIGO(), dadosNota.getNotaFiscal());

                    if (Utils.isActivityRunning(context) && spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    // The e-mail toast appears only while the activity runs and an address was
                    // given; otherwise the plain success toast is shown.
                    if (Utils.isActivityRunning(context) && !StringUtils.isBlank(dadosNota.getEmail())) {
                        Toast.makeText(context, context.getString(R.string.email_nota_enviado_x, dadosNota.getEmail()), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.nota_emitida_sucesso, Toast.LENGTH_SHORT).show();
                    }

                    callbackDialogMenu.run();
                } else {
                    handleError(resultObject.getString("MENSAGEM"));
                }
            } catch (JSONException e) {
                handleError(context.getString(R.string.error_remote_server, "(23)"));
            }

            super.onPostExecute(result);
        }

        /**
         * Falls back to offline generation when three things hold: the atendimento has no emitted
         * note, offline emission is permitted, and the message does not contain "A SEFAZ
         * rejeitou". A rejection message always goes to the retry/back dialog. Retry calls
         * transmitirNotaGeradaNoApp, so it syncs again before transmitting.
         */
        private void handleError(String mensagemErro) {
            NotaFiscalDatabase notaDb = new NotaFiscalDatabase(context);
            boolean podeGerarOffline = !notaDb.hasAtendimentoNotaFiscalEmitida(dadosNota.getAtendimento()) &&
                    PermissionChecker.possuiEmissaoNotaFiscalOffline(context) && !mensagemErro.contains("A SEFAZ rejeitou");

            if (podeGerarOffline) {
                spinnerDialog.dismiss();
                gerarNotaOffline(context, dadosNota, callbackDialogMenu);
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(mensagemErro);
                builder.setCancelable(false);

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();

                    String[] listItems = new String[]{"Tentar novamente", context.getString(R.string.voltar_menu_inicial)};

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    ListView listView = new ListView(context);
                    listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, listItems));
                    builder1.setView(listView);
                    builder1.setCancelable(false);

                    final AlertDialog dialog1 = builder1.create();

                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        dialog1.cancel();

                        if (position == 0) {
                            transmitirNotaGeradaNoApp(context, spinnerDialog, dadosNota, callbackDialogMenu);
                        } else if (position == 1) {
                            callbackDialogMenu.run();
                        }
                    });

                    dialog1.show();
                });

                if (Utils.isActivityRunning(context)) {
                    spinnerDialog.dismiss();
                    builder.show();
                }
            }
        }
    }

    /**
     * Lets the server generate, emit and process the note in one call with the operation
     * "gerar_emitir_processar_nota". This is the path gerarNota takes when no offline series is
     * configured for the document type.
     */
    public static class GerarEmitirProcessarNotaLambdaTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private final DadosNotaHolder dadosNota;
        private ProgressDialog spinnerDialog;

        GerarEmitirProcessarNotaLambdaTask(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
            this.context = context;
            this.dadosNota = dadosNota;
            this.callbackDialogMenu = callbackDialogMenu;
        }

        @Override
        protected void onPreExecute() {
            // This task is never given a spinner, so it always creates its own dialog here.
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Gerando nota online");
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            Map<String, String> params = new HashMap<>();
            try {
                params.put("observacao", URLEncoder.encode(dadosNota.getObservacao(), "UTF-8"));
            } catch (UnsupportedEncodingException ignore) {
                params.put("observacao", dadosNota.getObservacao());
            }
            params.put("operacao", "gerar_emitir_processar_nota");
            params.put("atendimento", dadosNota.getAtendimento().getCODIGO());
            params.put("email_para", dadosNota.getEmail());
            params.put("unidade", Configuracoes.instance.getVendedor().getUNIDADE());
            params.put("usuario", Configuracoes.instance.getVendedor().getCODIGO());
            params.put("numero_pedido_compra", dadosNota.getOrdemDeCompra());
            params.put("chave", Configuracoes.instance.getVendedor().getCHAVE());
            params.put("localizacao", Configuracoes.instance.getVendedor().getLOCALIZACAO());
            // Referenced notes are sent as a JSON-array string, and the recipient flag as "S" or
            // "N".
            params.put("nfes_referenciadas", dadosNota.getNotasReferenciadasJsonArray());
            params.put("identificar_destinatario", dadosNota.getIdentificarCliente() ? "S" : "N");
            params.put("cpf_nota", dadosNota.getCpfNaNota());
            params.put("painel", "S");

            return LambdaUtils.invocarLambdaNotaFiscal(params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject resultObject = new JSONObject(result);

                // A SERIE key marks success. The whole response is turned into a BNNotaFiscal and
                // saved against the atendimento code.
                if (resultObject.has("SERIE")) {
                    BNNotaFiscal nota = DatabaseHelper.getInstance(context).getGson().fromJson(resultObject.toString(), BNNotaFiscal.class);
                    new NotaFiscalDatabase(context).salvarNotaPedido(dadosNota.getAtendimento().getCODIGO(), nota);

                    if (Utils.isActivityRunning(context) && spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    if (Utils.isActivityRunning(context) && !StringUtils.isBlank(dadosNota.getEmail())) {
                        Toast.makeText(context, context.getString(R.string.email_nota_enviado_x, dadosNota.getEmail()), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.nota_emitida_sucesso, Toast.LENGTH_SHORT).show();
                    }

                    callbackDialogMenu.run();
                } else {
                    String mensagemErro = resultObject.has("MENSAGEM") ? resultObject.getString("MENSAGEM") : result;
                    // Retries go through a new task instance, because an AsyncTask can run only
                    // once.
                    handleErrorNotaGeracao(context, mensagemErro, callbackDialogMenu, spinnerDialog, () ->
                            new GerarEmitirProcessarNotaLambdaTask(context, dadosNota, callbackDialogMenu).execute());
                }
            } catch (JSONException e) {
                // When the response is not JSON, the message is the raw response followed by the
                // parser's message.
                handleErrorNotaGeracao(context,  result + ": " + e.getMessage(), callbackDialogMenu, spinnerDialog,
                        () -> new GerarEmitirProcessarNotaLambdaTask(context, dadosNota, callbackDialogMenu).execute());
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Shared error dialog for the generation paths. It first dismisses the given spinner, so the
     * spinner must not be null. It then shows the message and, after OK, offers the caller's retry
     * runnable or a return to the menu. Unlike the task-specific handlers, it does not check
     * whether the activity is still running.
     */
    private static void handleErrorNotaGeracao(Context context, String mensagemErro, Runnable callbackDialogMenu, ProgressDialog dialog, Runnable tentarNovamente) {
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagemErro);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.action_ok, (dialog1, which) -> {
            dialog1.dismiss();

            String items[] = {context.getString(R.string.tentar_novamente), context.getString(R.string.voltar_menu_inicial)};

            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items));
            builder1.setView(listView);
            builder1.setCancelable(false);

            final AlertDialog dialog2 = builder1.create();

            listView.setOnItemClickListener((parent, view, position, id) -> {
                dialog2.cancel();

                if (position == 0) {
                    tentarNovamente.run();
                } else if (position == 1) {
                    callbackDialogMenu.run();
                }
            });

            dialog2.show();
        });

        builder.show();
    }

    /**
     * Generates the note locally on the device. It reuses a pending note or builds a new one with
     * NotaFiscalGerador, then hands over to NotaFiscalGerarXMLTask.
     */
    public static class GerarNotaNoAppTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private final DadosNotaHolder dadosNota;
        private ProgressDialog spinnerDialog;

        GerarNotaNoAppTask(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
            this.context = context;
            this.dadosNota = dadosNota;
            this.callbackDialogMenu = callbackDialogMenu;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Gerando nota fiscal");

            // The spinner is shown only when Utils.podeMostrarDialog allows it for this context.
            if (Utils.podeMostrarDialog(context, spinnerDialog))
                spinnerDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            NotaFiscalDatabase notaFiscalDatabase = new NotaFiscalDatabase(context);

            BNNotaFiscal notaFiscal = notaFiscalDatabase.getAtendimentoNotaFiscalPendenteCompleta(dadosNota.getAtendimento());
            dadosNota.setNotaFiscal(notaFiscal);

            NotaFiscalGerador notaFiscalGerador = new NotaFiscalGerador(context, notaFiscalDatabase, dadosNota);
            // A pending note found in the database is reused as it is; only a null result triggers
            // a new generation.
            if (notaFiscal == null) {
                notaFiscal = notaFiscalGerador.gerarNotaFiscal(dadosNota);
            }

            // An empty string is the success signal; any other returned text is an error message
            // from the generator.
            if (!notaFiscalGerador.getErro().isEmpty()) {
                return notaFiscalGerador.getErro();
            }

            // The generated note is stored in the holder because NotaFiscalGerarXMLTask and the
            // transmission read it from there.
            dadosNota.setNotaFiscal(notaFiscal);

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.isEmpty()) {
                handleErrorNotaGeracao(context, result, callbackDialogMenu, spinnerDialog, () -> new GerarNotaNoAppTask(context, dadosNota, callbackDialogMenu).execute());
                return;
            }

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            // A note without a series or number is treated as a failed sequence allocation, with a
            // retry that regenerates the note. Otherwise the note goes on to XML generation.
            if (dadosNota.getNotaFiscal().getSERIE().isEmpty() || dadosNota.getNotaFiscal().getNUMERO().isEmpty()) {
                handleErrorNotaGeracao(context, "Não foi possível gerar o sequencial da nota do usuário", callbackDialogMenu,
                        spinnerDialog, () -> new GerarNotaNoAppTask(context, dadosNota, callbackDialogMenu).execute());
            } else {
                new NotaFiscalGerarXMLTask(context, dadosNota, callbackDialogMenu).execute();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Generates a note for offline or contingency emission. When the unit's state code is "1", it
     * hands the holder and callback to SATActivity through sticky posts, with the extra acao set
     * to "gerarNota". Otherwise document types "1" and "2" need the matching offline permission
     * for the seller, and a missing permission shows a configuration message. Any other type goes
     * straight to the offline task.
     */
    private static void gerarNotaOffline(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao()) {
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, (dialog, which) -> callbackDialogMenu.run()).create().show();
            return;
        }

        boolean emiteSatCfe = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getCODIGO().equals("1");

        if (emiteSatCfe) {
            EventBus.getDefault().postSticky(dadosNota);
            EventBus.getDefault().postSticky(new ValueHolder<Runnable>(callbackDialogMenu));
            Intent satCfeIntent = new Intent(context, SATActivity.class);
            satCfeIntent.putExtra("acao", "gerarNota");
            context.startActivity(satCfeIntent);
            return;
        } else if ((dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("1") && !PermissionChecker.emitirNFeOffline(context)) ||
                (dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("2") && !PermissionChecker.emitirNFCeOffline(context))) {
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage(R.string.configurar_vendedor_emissao_nota_offline)
                    .setPositiveButton(R.string.action_ok, (dialog, which) -> callbackDialogMenu.run())
                    .create().show();
            return;
        }

        new GerarNotaOfflineTask(context, dadosNota, callbackDialogMenu).execute();
    }

    /**
     * Refreshes the emission date to the current time, formatted "yyyy-MM-dd HH:mm:ss" in the
     * default locale. Clearing the XML is needed because NotaFiscalGerarXMLTask generates XML only
     * when the XML is empty.
     */
    private static void atualizarDataEmissaoNFCeGerarXML(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
        dadosNota.getNotaFiscal().setDATA_EMISSAO(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        dadosNota.getNotaFiscal().getNFE().setXML("");

        new NotaFiscalGerarXMLTask(context, dadosNota, callbackDialogMenu).execute();
    }

    /**
     * Builds an offline note and its XML in the background. On success it returns the XML itself;
     * on failure it returns the error text.
     */
    private static class GerarNotaOfflineTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private ProgressDialog spinnerDialog;
        private final NotaFiscalDatabase notaDB;
        private final DadosNotaHolder dadosNota;

        GerarNotaOfflineTask(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
            this.context = context;
            this.notaDB = new NotaFiscalDatabase(context);
            this.dadosNota = dadosNota;
            this.callbackDialogMenu = callbackDialogMenu;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Gerando nota fiscal");
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            BNNotaFiscal notaFiscal = notaDB.getAtendimentoNotaFiscalPendenteCompleta(dadosNota.getAtendimento());
            dadosNota.setNotaFiscal(notaFiscal);

            NotaFiscalGerador notaFiscalGerador = new NotaFiscalGerador(context, notaDB, dadosNota);
            // The generator error is checked only after a fresh generation. A reused pending note
            // goes straight to the XML check.
            if (notaFiscal == null) {
                notaFiscal = notaFiscalGerador.gerarNotaFiscalOffline(dadosNota);
                if (!notaFiscalGerador.getErro().isEmpty())
                    return notaFiscalGerador.getErro();
            }

            // The XML is generated only when missing, so a pending note that already has XML is
            // returned unchanged.
            if (notaFiscal.getNFE().getXML().isEmpty()) {
                notaFiscalGerador.gerarXML();
                String erro = notaFiscalGerador.getErro();
                if (!erro.isEmpty())
                    return erro;
            }

            dadosNota.setNotaFiscal(notaFiscal);

            return notaFiscal.getNFE().getXML();
        }

        @Override
        protected void onPostExecute(final String result) {
            // The outcome is decided by looking for "<NFe " in the returned text, so any text
            // without that marker is shown as an error.
            if (result.contains("<NFe ")) {
                spinnerDialog.dismiss();
                Toast.makeText(context, R.string.nota_offline_gerada_sucesso, Toast.LENGTH_SHORT).show();
                callbackDialogMenu.run();
            } else {
                handleError(result);
            }

            super.onPostExecute(result);
        }

        /**
         * The offline error dialog offers no retry; OK returns to the menu.
         */
        private void handleError(String mensagemErro) {
            spinnerDialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(mensagemErro);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                dialog.dismiss();
                callbackDialogMenu.run();
            });
            builder.show();
        }
    }

    /**
     * Looks up a note on the server by access key. alertDialog is the caller's import dialog,
     * which the multi-note flow reuses to ask for the remaining keys.
     */
    public static void verificarNota(Context context, String chaveAcesso, AlertDialog alertDialog, GenericAsyncCallback<String> callback) {
        VerificarNotaTask verificarNotaTask = new VerificarNotaTask(context, alertDialog, callback);

        verificarNotaTask.execute(chaveAcesso);
    }

    private static class VerificarNotaTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final GenericAsyncCallback<String> callback;
        private final AlertDialog alertDialog;
        private ProgressDialog spinnerDialog;
        private final DatabaseHelper db;
        /**
         * Set from the lookup response and used later in the vehicle and confirmation messages, so
         * those dialogs must come after onPostExecute has run.
         */
        private String localizacaoNome;

        private VerificarNotaTask(Context context, AlertDialog alertDialog, GenericAsyncCallback<String> callback) {
            this.db = DatabaseHelper.getInstance(context);
            this.context = context;
            this.callback = callback;
            this.alertDialog = alertDialog;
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
            // "OFFLINE" is a sentinel that onPostExecute checks; the request runs only when
            // Utils.isOnline(context, false) reports a connection.
            if (Utils.isOnline(context, false)) {
                return RemoteServer.instance.get(context, "buscar_nota_fiscal.php?CHAVE_ACESSO=" + strings[0] +
                        "&UNIDADE_ATIVA=" + Configuracoes.instance.getVendedor().getUNIDADE() + "&LOCALIZACAO=" + Configuracoes.instance.getVendedor().getLOCALIZACAO() +
                        "&VENDEDOR=" + Configuracoes.instance.getVendedor().getCODIGO());
            }

            return "OFFLINE";
        }

        @Override
        protected void onPostExecute(String result) {
            // Outcomes: "OFFLINE" gives a toast; an empty response calls onFailure(null); an ERRO
            // key calls onFailure with its text; anything else goes on to processing. When the
            // response has NEW_LOCATION, the user must first accept the vehicle change; answering
            // no only closes the dialog.
            spinnerDialog.dismiss();
            try {
                if (result.equals("OFFLINE")) {
                    Toast.makeText(context, context.getString(R.string.error_offline_request), Toast.LENGTH_LONG).show();
                } else if (!result.isEmpty()) {
                    JSONObject json = new JSONObject(result);

                    if (json.has("ERRO")) {
                        callback.onFailure(json.getString("ERRO"));
                    } else {
                        localizacaoNome = json.getString("LOCALIZACAO_NOME");

                        if (json.has("NEW_LOCATION")) {
                            new AlertDialog.Builder(context).setTitle("Troca de veículo")
                                    .setMessage("Você está trocando de veículo. Você deseja utilizar o veículo " + localizacaoNome + "?")
                                    .setPositiveButton(R.string.action_yes, (dialog, which) -> {
                                        dialog.dismiss();
                                        processarNotasDaLocalizacao(context, alertDialog, json, callback);
                                    })
                                    .setNegativeButton(R.string.action_no, ((dialog, which) -> dialog.dismiss()))
                                    .show();
                        } else {
                            processarNotasDaLocalizacao(context, alertDialog, json, callback);
                        }
                    }
                } else {
                    callback.onFailure(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that cannot be parsed gives a toast with server error "(21)" and the
                // raw text; the callback is not called.
                Toast.makeText(context, context.getString(R.string.error_remote_server, "(21)") + " (" + result + ")", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Parses the notes of the vehicle. With more than one note, the note found by the lookup
         * (matching CODIGO) is marked as imported, and the user must enter the remaining keys
         * starting at step 2. With one note or none, onSuccess gets the looked-up code and the
         * association is confirmed straight away. For example, three notes lead to "Importar nota
         * (2 de 3)", then "(3 de 3)", then the confirmation.
         */
        private void processarNotasDaLocalizacao(Context context, AlertDialog alertDialog, JSONObject responseJson, GenericAsyncCallback<String> callback) {
            try {
                final String codigoNota = responseJson.getString("CODIGO");
                final String localizacao = responseJson.getString("LOCALIZACAO");
                ArrayList<BNAtendimentoNotaFiscal> notas = new ArrayList<>();

                JSONArray notasFiscaisJsonArray = responseJson.getJSONArray("NOTAS_FISCAIS");
                for (int i = 0; i < notasFiscaisJsonArray.length(); i++) {
                    JSONObject notaOrcamento = notasFiscaisJsonArray.getJSONObject(i);
                    notas.add(db.getGson().fromJson(notaOrcamento.toString(), BNAtendimentoNotaFiscal.class));
                }

                if (notas.size() > 1) {
                    for (BNAtendimentoNotaFiscal nota : notas) {
                        if (nota.getCODIGO().equals(codigoNota)) {
                            nota.setIMPORTADA(true);
                            break;
                        }
                    }

                    verificarNotasDaLocalizacao(context, alertDialog, notas, 2);
                } else {
                    callback.onSuccess(codigoNota);
                    confirmarAssociacaoDaNotaAoVendedor(context, codigoNota, localizacao);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, " (Não foi possível obter as informações da nota)", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Asks the user to confirm that the vehicle's notes should be associated with the current
         * user. Only a yes answer loads the note and starts the sync.
         */
        private void confirmarAssociacaoDaNotaAoVendedor(Context context, String codigoNota, String localizacao) {
            new AlertDialog.Builder(context).setTitle("Confirmar associação")
                    .setMessage("Você tem certeza que deseja associar a(s) nota(s) do veículo " + localizacaoNome + " ao seu usuário?")
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> {
                        dialog.dismiss();
                        carregarNota(context, codigoNota, localizacao);
                    })
                    .setNegativeButton(R.string.action_no, (dialog, which) -> dialog.dismiss()).show();
        }

        /**
         * Reuses the caller's dialog, with its barcode field and notas_warning text, to collect
         * one access key per step. The positive button's listener is replaced after show(), so an
         * invalid key leaves the dialog open with a field error instead of closing it.
         */
        private void verificarNotasDaLocalizacao(Context context, AlertDialog alertDialog, ArrayList<BNAtendimentoNotaFiscal> notas, int nota) {
            final MaterialEditText mChaveAcesso = alertDialog.findViewById(R.id.barcode);
            final TextView mErrors = alertDialog.findViewById(R.id.notas_warning);

            String warningText = "Você deve importar as " + notas.size() + " notas do veículo " + localizacaoNome + " para completar a importação";
            String titulo =  "Importar nota (" + nota + " de " + notas.size() + ")";
            mErrors.setVisibility(View.VISIBLE);
            mErrors.setText(warningText);

            mChaveAcesso.setText("");
            alertDialog.setTitle(titulo);

            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                String chaveAcessoInformada = "";
                if (mChaveAcesso.getText() != null)
                    chaveAcessoInformada = mChaveAcesso.getText().toString();

                boolean chaveAcessoJaImportada = false;
                boolean chaveAcessoCorresponde = false;

                // A matching note is marked as imported during the scan, and the duplicate flag
                // records whether it had already been marked. The checks below then run in order:
                // empty input, duplicate key, unknown key.
                for (BNAtendimentoNotaFiscal notaItem : notas) {
                    if (notaItem.getCHAVE_ACESSO().equals(chaveAcessoInformada)) {
                        if (notaItem.isIMPORTADA()) {
                            chaveAcessoJaImportada = true;
                        }

                        notaItem.setIMPORTADA(true);
                        chaveAcessoCorresponde = true;
                    }
                }

                if (chaveAcessoInformada.isEmpty()) {
                    mChaveAcesso.setError("Você deve informar a chave de acesso da nota");
                } else if (chaveAcessoJaImportada) {
                    mChaveAcesso.setError("A nota informada já foi importada");
                } else if (!chaveAcessoCorresponde) {
                    mChaveAcesso.setError("A chave de acesso informada é inválida ou não pertence à este veículo");
                } else {
                    mChaveAcesso.setError(null);

                    // Step counting is valid because duplicates are rejected: with n notes and one
                    // pre-marked, n − 1 distinct valid keys bring nota up to n. The association
                    // then uses the first note's CODIGO and LOCALIZACAO.
                    if (nota < notas.size()) {
                        // The dialog is hidden rather than dismissed so the same instance can be
                        // shown again, with a new title and listener, in the next step.
                        alertDialog.hide();
                        verificarNotasDaLocalizacao(context, alertDialog, notas, nota + 1);
                    } else {
                        alertDialog.dismiss();
                        confirmarAssociacaoDaNotaAoVendedor(context, notas.get(0).getCODIGO(), notas.get(0).getLOCALIZACAO());
                    }
                }
            });
        }
    }

    private static void carregarNota(Context context, String codigoNota, String localizacao) {
        new CarregarNotaTask(context, codigoNota, localizacao).execute();
    }

    /**
     * Loads a note by CODIGO. On success it records the vehicle being imported, runs a full sync
     * with the connection dialog suppressed, and then updates stock from the note response.
     */
    private static class CarregarNotaTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final String codigoNota;
        private final String codigoLocalizacao;
        private ProgressDialog spinnerDialog;
        private final DatabaseHelper db;

        private CarregarNotaTask(Context context, String codigoNota, String codigoLocalizacao) {
            this.db = DatabaseHelper.getInstance(context);
            this.context = context;
            this.codigoNota = codigoNota;
            this.codigoLocalizacao = codigoLocalizacao;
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
            if (Utils.isOnline(context, false))
                return RemoteServer.instance.get(context, "buscar_nota_fiscal.php?CODIGO=" + codigoNota +
                        "&UNIDADE_ATIVA=" + Configuracoes.instance.getVendedor().getUNIDADE() +
                        "&VENDEDOR=" + Configuracoes.instance.getVendedor().getCODIGO());

            return "OFFLINE";
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();
            String mensagem = "";
            try {
                if (result.equals("OFFLINE")) {
                    mensagem = context.getString(R.string.error_offline_request);
                } else if (!result.isEmpty()) {
                    JSONObject json = new JSONObject(result);

                    if (json.has("ERRO")) {
                        mensagem = json.getString("ERRO");
                    } else {
                        // The connection dialog is suppressed only while this sync runs; the
                        // completion restores it first.
                        RemoteServer.instance.setExibirDialogConexao(false);
                        db.setLocalizacaoImportandoNota(codigoLocalizacao);

                        db.sincronizar(true, false, false, () -> {
                            RemoteServer.instance.setExibirDialogConexao(true);
                            String lastSyncTime = db.getDataInicioSincronizacao();
                            SoldanexDatabaseHelper dbGlobal = SoldanexDatabaseHelper.getInstance(context);
                            // After the sync completes, the global use lock is cleared with "N",
                            // and both the update date and the sync date are set to the time the
                            // sync started.
                            dbGlobal.setBloquearUsoSemSincronizacao("N");
                            dbGlobal.updateDataAtualizacao(lastSyncTime);
                            dbGlobal.updateDataSincronizacao(lastSyncTime);

                            if (Configuracoes.instance.getLicenca() != null)
                                Utils.ativarNotificacaoSincronizacao(context, lastSyncTime);

                            // Stock is updated only after the sync, using the same JSON the note
                            // lookup returned.
                            new AtualizarEstoqueNotaTask(context, json).execute();
                        });
                    }
                } else {
                    mensagem = "A nota não foi encontrada";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mensagem = context.getString(R.string.error_remote_server, "(22)") + " (" + result + ")";
            }

            // The success path leaves mensagem empty, so a dialog appears only for the offline,
            // ERRO, not-found and parse-error "(22)" cases.
            if (!mensagem.isEmpty()) {
                new AlertDialog.Builder(context).setMessage(mensagem).setPositiveButton(R.string.action_ok, (dialog, which) -> dialog.dismiss()).show();
            }
        }
    }

    /**
     * Applies the stock data from a note response on a background thread and shows whatever text
     * updateEstoqueCargaInicial returns.
     */
    private static class AtualizarEstoqueNotaTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final JSONObject estoqueJson;

        private AtualizarEstoqueNotaTask(Context context, JSONObject estoqueJson) {
            this.context = context;
            this.estoqueJson = estoqueJson;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Atualizando estoque");

            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return DatabaseHelper.getInstance(context).updateEstoqueCargaInicial(estoqueJson);
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();
            new AlertDialog.Builder(context).setMessage(result).setPositiveButton(R.string.action_ok, (dialog, which) -> dialog.dismiss()).show();
        }
    }

    /**
     * Sends the printable report of each note by e-mail. It is run as execute(email, tipoNota);
     * tipoNota "2" selects "danfce" and any other value selects "danfeRetrato". A null result
     * means every send succeeded, and an empty note list also gives null.
     */
    public static class EnviarDanfeEmailTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private final ArrayList<BNNotaFiscal> notasFiscais;
        private ProgressDialog spinnerDialog;
        private String tipoNota;
        private String email;

        public EnviarDanfeEmailTask(Context context, Runnable callbackDialogMenu, ArrayList<BNNotaFiscal> notasFiscais) {
            this.context = context;
            this.callbackDialogMenu = callbackDialogMenu;
            this.notasFiscais = notasFiscais;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Enviando DANFE");
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Both arguments are kept in fields so a retry can run a new task with exactly the
            // same inputs.
            email = strings[0];
            tipoNota = strings[1];
            String relatorio = tipoNota.equals("2") ? "danfce" : "danfeRetrato";

            Map<String, String> params = new HashMap<>();
            params.put("ENVIAR_EMAIL", "");
            params.put("EMAIL_PARA", email);
            params.put("EMAIL_COPIA", "");
            params.put("EMAIL_COPIA_OCULTA", "");
            params.put("sincronizar", "");

            // One parameter map is reused and only CODIGO changes for each note. The loop stops at
            // the first error, so the notes after it are not sent.
            for (BNNotaFiscal notaFiscal : notasFiscais) {
                params.put("CODIGO", notaFiscal.getCODIGO());
                String erro = LambdaUtils.enviarRelatorioPorEmail(relatorio, params, context);

                if (erro != null) {
                    return erro;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();

            if (result == null) {
                callbackDialogMenu.run();
            } else {
                handleError(result);
            }

            super.onPostExecute(result);
        }

        /**
         * Error dialog with retry or back; retry builds a new task with the same notes and
         * arguments.
         */
        private void handleError(final String mensagemErro) {
            spinnerDialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(mensagemErro);
            builder.setCancelable(false);

            builder.setPositiveButton("Ok", (dialog, which) -> {
                dialog.dismiss();

                String[] listItems = new String[]{"Tentar novamente", context.getString(R.string.voltar_menu_inicial)};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, listItems));
                builder1.setView(listView);
                builder1.setCancelable(false);

                final AlertDialog dialog1 = builder1.create();

                listView.setOnItemClickListener((parent, view, position, id) -> {
                    dialog1.cancel();

                    if (position == 0) {
                        new EnviarDanfeEmailTask(context, callbackDialogMenu, notasFiscais).execute(email, tipoNota);
                    } else if (position == 1) {
                        callbackDialogMenu.run();
                    }
                });

                dialog1.show();
            });

            builder.show();

        }
    }

    /**
     * Downloads the note's PDF for an atendimento, run as execute(atendimento). It saves the file
     * under the device's downloads directory as "<display code>_nota.pdf" and gives the callback a
     * content URI from the "com.soldanex.orders.provider" FileProvider.
     */
    public static class GerarPDFNotaFiscalTask extends AsyncTask<BNAtendimento, Void, String> {
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<Uri> callback;
        private BNAtendimento atendimento;

        public GerarPDFNotaFiscalTask(Context context, GenericCallback<Uri> callback) {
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
        protected String doInBackground(BNAtendimento... atendimentos) {
            atendimento = atendimentos[0];
            BNNotaFiscal nota = new NotaFiscalDatabase(context).getAtendimentoNotaFiscal(atendimento);
            Map<String, String> params = new HashMap<>();
            params.put("tipo", "relatorio");
            params.put("chave", Configuracoes.instance.getVendedor().getCHAVE());
            params.put("unidade", Configuracoes.instance.getVendedor().getUNIDADE());
            params.put("codigo", nota.getCODIGO());
            params.put("formato", "arquivo");

            // Notes of TIPO "2" use the "danfce" report, and every other type uses "danfeRetrato".
            String tipoRelatorio = nota.getTIPO().equals("2") ? "danfce" : "danfeRetrato";

            return LambdaUtils.gerarRelatorioPDF(tipoRelatorio, params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();

            if (StringUtils.isBlank(result)) {
                Toast.makeText(context, R.string.nao_possivel_estabelecer_conexao, Toast.LENGTH_LONG).show();
                return;
            }

            // Classifies the response. JSON with MENSAGEM shows that message, and JSON without it
            // falls through to decoding. Text that is not JSON and is shorter than 500 characters
            // is treated as a failure; longer text is treated as a Base64 PDF. For example, a
            // 300-character error page gives the failure toast, while a 40 000-character body is
            // decoded and written.
            try {
                JSONObject resultObject = new JSONObject(result);
                if (resultObject.has("MENSAGEM")) {
                    Toast.makeText(context, resultObject.getString("MENSAGEM"), Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (JSONException e) {
                if (result.length() < 500) {
                    Toast.makeText(context, "Não foi possível gerar o PDF da nota", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            try {
                byte[] imageAsBytes = Base64.decode(result, Base64.DEFAULT);
                File dir = new File(Utils.getDeviceDir(context, "downloads"));

                // The file is written only when the directory exists or could be created.
                if (dir.exists() || dir.mkdirs()) {
                    File file = new File(dir, atendimento.getCodigoAtendimentoExibicao() + "_nota.pdf");
                    FileOutputStream stream = new FileOutputStream(file);
                    stream.write(imageAsBytes);
                    stream.close();

                    callback.run(FileProvider.getUriForFile(context, "com.soldanex.orders.provider", file));
                } else {
                    Toast.makeText(context, R.string.falha_salvar_arquivo, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.falha_gerar_pdf_nota, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Cancels a note on the server with the operation "cancelar_processar_nota". It is run as
     * execute(codigoNota, motivo, email, cancelarAtendimento), and all four arguments are
     * required. After the server accepts, the note is marked "C" locally and the callback runs.
     */
    public static class CancelarNotaTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callback;
        private ProgressDialog spinnerDialog;
        private String codigoNota;
        private String motivo;
        private String email;
        private String cancelarAtendimento;

        public CancelarNotaTask(Context context, Runnable callback) {
            this.context = context;
            this.callback = callback;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Cancelando nota fiscal");
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            codigoNota = strings[0];
            motivo = strings[1];
            email = strings[2];
            cancelarAtendimento = strings[3];
            Map<String, String> params = new HashMap<>();
            params.put("tipo", "relatorio");
            params.put("chave", Configuracoes.instance.getVendedor().getCHAVE());
            params.put("usuario", Configuracoes.instance.getVendedor().getUSUARIO());
            params.put("unidade", Configuracoes.instance.getVendedor().getUNIDADE());
            params.put("operacao", "cancelar_processar_nota");
            params.put("codigo", codigoNota);
            params.put("cancelar_atendimento", cancelarAtendimento);

            // The e-mail and the reason are URL-encoded as UTF-8. Because both are inside one try,
            // an encoding exception would leave both out.
            try {
                params.put("email_para", URLEncoder.encode(email, "UTF-8"));
                params.put("motivo", URLEncoder.encode(motivo, "UTF-8"));
            } catch (UnsupportedEncodingException ignore) { }

            return LambdaUtils.invocarLambdaNotaFiscal(params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (StringUtils.isBlank(result)) {
                spinnerDialog.dismiss();
                Toast.makeText(context, R.string.nao_possivel_estabelecer_conexao, Toast.LENGTH_LONG).show();
                return;
            }

            try {
                JSONObject resultObject = new JSONObject(result);
                if (resultObject.has("MENSAGEM")) {
                    handleError(resultObject.getString("MENSAGEM"));
                    return;
                }
            } catch (JSONException e) {
                spinnerDialog.dismiss();
                Toast.makeText(context, "Não foi possível cancelar a nota: " + result, Toast.LENGTH_LONG).show();
                return;
            }

            // Reached only for a JSON response without MENSAGEM; only then is the local situation
            // changed.
            NotaFiscalDatabase db = new NotaFiscalDatabase(context);
            db.atualizarSituacaoNotaFiscal(codigoNota, "C");

            // The spinner is dismissed only when the activity is running and
            // Utils.podeEsconderDialog allows it.
            if (Utils.isActivityRunning(context) && Utils.podeEsconderDialog(context, spinnerDialog)) {
                spinnerDialog.dismiss();
            }

            callback.run();

            super.onPostExecute(result);
        }

        /**
         * Shows the server message, then a retry/back list. Retry re-runs the cancellation with
         * the four stored arguments. The back option only closes the list and does not run the
         * callback.
         */
        private void handleError(String mensagemErro) {
            spinnerDialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(mensagemErro);
            builder.setCancelable(false);

            builder.setPositiveButton("Ok", (dialog, id) -> {
                dialog.dismiss();

                String[] listItems = new String[]{"Tentar novamente", context.getString(R.string.voltar_menu_inicial)};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, listItems));
                builder1.setView(listView);
                builder1.setCancelable(false);

                AlertDialog alertDialog = builder1.create();

                listView.setOnItemClickListener((parent, view, position, id1) -> {
                    alertDialog.cancel();

                    if (position == 0) {
                        new CancelarNotaTask(context, callback).execute(codigoNota, motivo, email, cancelarAtendimento);
                    }
                });
                alertDialog.show();
            });
            builder.show();
        }
    }

    /**
     * Builds the note's XML if it has none, then either transmits the note or, for a note with a
     * contingency date, stops after reporting an offline note. The still-showing spinner is passed
     * to transmitirNotaGeradaNoApp for reuse.
     */
    public static class NotaFiscalGerarXMLTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callbackDialogMenu;
        private ProgressDialog spinnerDialog;
        private final DadosNotaHolder dadosNota;

        NotaFiscalGerarXMLTask(Context context, DadosNotaHolder dadosNota, Runnable callbackDialogMenu) {
            this.context = context;
            this.callbackDialogMenu = callbackDialogMenu;
            this.dadosNota = dadosNota;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage("Gerando XML da nota");
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // A note that already has XML is passed through unchanged, with the empty-string
            // success result.
            if (dadosNota.getNotaFiscal().getNFE().getXML().isEmpty()) {
                NotaFiscalDatabase notaFiscalDatabase = new NotaFiscalDatabase(context);
                NotaFiscalGerador notaFiscalGerador = new NotaFiscalGerador(context, notaFiscalDatabase, dadosNota);
                notaFiscalGerador.gerarXML();
                String erro = notaFiscalGerador.getErro();
                if (!erro.isEmpty())
                    return erro;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.isEmpty()) {
                // The retry starts again from GerarNotaNoAppTask, so the whole note is rebuilt,
                // not only the XML.
                handleErrorNotaGeracao(context, result, callbackDialogMenu, spinnerDialog, () -> new GerarNotaNoAppTask(context, dadosNota, callbackDialogMenu).execute());
                return;
            }

            // An empty CONTINGENCIA_DATA means a normal emission, which is transmitted at once;
            // otherwise the note stays local as an offline note and control returns to the menu.
            if (dadosNota.getNotaFiscal().getNFE().getCONTINGENCIA_DATA().isEmpty()) {
                transmitirNotaGeradaNoApp(context, spinnerDialog, dadosNota, callbackDialogMenu);
            } else {
                Toast.makeText(context, R.string.nota_offline_gerada_sucesso, Toast.LENGTH_SHORT).show();
                callbackDialogMenu.run();
            }

            super.onPostExecute(result);
        }
    }
}
