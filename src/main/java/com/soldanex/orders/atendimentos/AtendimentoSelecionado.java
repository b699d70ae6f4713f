/*
 * Builds the action lists offered for one attendance: a free-mode set, an offline set from local
 * data, or an online set computed only after the server's copy has been stored locally.
 * buscarOpcoesAtendimentoDaLista picks the path from the text given to the constructor. The online
 * path parses it and runs ProcessarDadosOnlineAtendimentoTask, which writes the attendance and its
 * related sections in one transaction on a pool thread and then, on the UI thread, builds the
 * options and passes them to the stored callback. The carregar methods fill the print, email and
 * share sub-lists, which the getters expose and the main list summarises.
 * buscarOpcoesNovoAtendimento returns a similar list directly.
 */
package com.soldanex.orders.atendimentos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNRotasExecucao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtendimentoSelecionado {

    private final Context context;
    private final BNAtendimento atendimento;
    /**
     * Main menu entries as resource strings, in the order they are appended; nothing here clears
     * this or the sub-lists, so a second listing call on the same instance appends to what the
     * first added.
     */
    private final ArrayList<String> opcoesAtendimento = new ArrayList<>();
    /**
     * Kept as a field because the online path delivers its result later, from the task's
     * onPostExecute, after the method that received the callback has returned.
     */
    private GenericCallback<ArrayList<String>> callback;
    /**
     * Share, email and print choices are kept apart so the main list can carry one entry per group
     * while the caller reads the details through the getters.
     */
    private final ArrayList<String> opcoesCompartilhamento = new ArrayList<>();
    private final ArrayList<String> opcoesEnvioPorEmail = new ArrayList<>();
    private final ArrayList<String> opcoesImpressao = new ArrayList<>();

    /**
     * Either the server's attendance JSON or a marker: "FREE" selects the free set, while an empty
     * string or exactly "ERRO", "CONEXAO_LENTA" or "OFFLINE" selects the offline set; any other
     * text is parsed as JSON.
     */
    private String jsonStringAtendimentoOnline = null;

    public AtendimentoSelecionado(Context context, BNAtendimento atendimento) {
        this.context = context;
        this.atendimento = atendimento;
    }

    /**
     * Form needed by buscarOpcoesAtendimentoDaLista, whose branch choice reads
     * jsonStringAtendimentoOnline; the two-argument form leaves it null and fits
     * buscarOpcoesNovoAtendimento, which never reads it.
     */
    public AtendimentoSelecionado(Context context, BNAtendimento atendimento, String jsonStringAtendimentoOnline) {
        this.context = context;
        this.atendimento = atendimento;
        this.jsonStringAtendimentoOnline = jsonStringAtendimentoOnline;
    }

    /**
     * Writes the server's copy of the attendance into the local database and runs on the task's
     * background thread. If any step throws, setTransactionSuccessful is skipped and
     * endTransaction in the finally block rolls back every step. For example, a JSONException from
     * a missing TOTAL in processarAtendimento leaves nothing half written.
     */
    private static void atualizarDadosAtendimento(Context context, JSONObject jsonAtendimentoOnline, BNAtendimento atendimento) throws JSONException {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        // a transação chama DatabaseHelper.getInstance: com a trava dele tomada antes, outra thread que chame getInstance espera o fim da transação em vez de travar as duas
        synchronized (DatabaseHelper.class) {
            db.getDatabase().beginTransaction();
            try {
                // Apart from processarAtendimento, which requires SITUACAO and TOTAL, each step
                // returns early when its key is absent, so a response carrying only ITENS changes
                // only the items.
                processarAtendimento(context, jsonAtendimentoOnline, atendimento);
                processarRegistrosInativos(context, jsonAtendimentoOnline);
                processarHistoricosAtendimento(context, jsonAtendimentoOnline);
                // Invoice failures are caught per note inside processarNotasFiscais, so one bad
                // note shows a toast but does not roll back the transaction.
                processarNotasFiscais(context, jsonAtendimentoOnline, atendimento.getCODIGO());
                processarItens(context, jsonAtendimentoOnline);

                processarPagamentos(context, jsonAtendimentoOnline);
                processarReceitas(context, jsonAtendimentoOnline);
                processarBoletos(context, jsonAtendimentoOnline);
                // Because the flag is set before the payment reload below, endTransaction still
                // commits the writes even if that reload throws.
                db.getDatabase().setTransactionSuccessful();
                // The in-memory payment list is emptied before db.getAtendimentoPagamentos
                // receives the attendance, so whatever that call loads starts from an empty list;
                // carregarOpcoesImpressao later checks this list for the promissory-note entry.
                atendimento.getPAGAMENTOS().clear();
                db.getAtendimentoPagamentos(atendimento);
            } finally {
                db.getDatabase().endTransaction();
            }
        }
    }

    /**
     * Rewrites the attendance row only when the online situation or total differs from the local
     * one, with the total compared through BigDecimalEx.igualA instead of as text. getString
     * throws JSONException when either key is missing, which aborts the whole transaction.
     */
    private static void processarAtendimento(Context context, JSONObject jsonAtendimentoOnline, BNAtendimento atendimento) throws JSONException {
        if (
                !atendimento.getSITUACAO().equals(jsonAtendimentoOnline.getString("SITUACAO")) ||
                        !new BigDecimalEx(atendimento.getTOTAL()).igualA(jsonAtendimentoOnline.getString("TOTAL")))
            DatabaseHelper.getInstance(context).atualizarAtendimentoJson(jsonAtendimentoOnline);
    }

    /**
     * Passes each object of the optional ITENS array to atualizarItemJson in array order; an
     * absent key returns early and an empty array does nothing.
     */
    private static void processarItens(Context context, JSONObject jsonAtendimentoOnline) throws JSONException {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        JSONArray arrayItens = jsonAtendimentoOnline.has("ITENS")
                ? jsonAtendimentoOnline.getJSONArray("ITENS")
                : null;

        if (arrayItens == null) return;

        for (int i = 0; i < arrayItens.length(); i++) {
            JSONObject jsonObject = arrayItens.getJSONObject(i);
            db.atualizarItemJson(jsonObject);
        }
    }

    /**
     * Same pattern as processarItens for PAGAMENTOS; it runs before the payment reload at the end
     * of atualizarDadosAtendimento.
     */
    private static void processarPagamentos(Context context, JSONObject jsonAtendimentoOnline) throws JSONException {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        JSONArray arrayPagamentos = jsonAtendimentoOnline.has("PAGAMENTOS")
                ? jsonAtendimentoOnline.getJSONArray("PAGAMENTOS")
                : null;

        if (arrayPagamentos == null) return;

        for (int i = 0; i < arrayPagamentos.length(); i++) {
            JSONObject jsonObject = arrayPagamentos.getJSONObject(i);
            db.atualizarPagamentoJson(jsonObject);
        }
    }

    /**
     * Unlike the item and payment steps, the whole DADOS_BOLETOS array goes to insereBoletoOnline
     * in a single call.
     */
    private static void processarBoletos(Context context, JSONObject jsonAtendimentoOnline) throws JSONException {
        JSONArray arrayBoletos = jsonAtendimentoOnline.has("DADOS_BOLETOS")
                ? jsonAtendimentoOnline.getJSONArray("DADOS_BOLETOS")
                : null;

        if (arrayBoletos == null) return;
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.insereBoletoOnline(arrayBoletos);
    }

    /**
     * Deserialises each DADOS_NOTAS entry into BNNotaFiscal with the helper's Gson and saves it
     * under codigoAtendimento.
     */
    private static void processarNotasFiscais(Context context, JSONObject jsonAtendimentoOnline, String codigoAtendimento) throws JSONException {
        JSONArray arrayNotas = jsonAtendimentoOnline.has("DADOS_NOTAS")
                ? jsonAtendimentoOnline.getJSONArray("DADOS_NOTAS")
                : null;

        // The length check covers the empty array, so no NotaFiscalDatabase is created when there
        // is nothing to import.
        if (arrayNotas == null || arrayNotas.length() <= 0)
            return;

        final NotaFiscalDatabase dbNota = new NotaFiscalDatabase(context);
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (int i = 0; i < arrayNotas.length(); i++) {
            // Any exception for one note, including a Gson parse error, is caught here and the
            // loop moves on to the next note. This code runs on the task's background thread, so
            // the toast is posted through runOnUiThread. With three failing notes the user sees
            // three toasts.
            try {
                BNNotaFiscal notaToImport = db.getGson().fromJson(arrayNotas.getJSONObject(i).toString(), BNNotaFiscal.class);
                dbNota.salvarNotaPedido(codigoAtendimento, notaToImport);
            } catch (Exception e) {
                ((Activity) context).runOnUiThread(() ->
                        Toast.makeText(context, "Não foi possível baixar os dados da nota fiscal", Toast.LENGTH_LONG).show());
            }
        }
    }

    /**
     * HISTORICOS is read with getString and parsed again, which accepts the value either as a JSON
     * array or as a string holding one. Each element is likewise turned into JSON text for Gson
     * before inserirAtendimentoHistoricoSincronizado stores it.
     */
    private static void processarHistoricosAtendimento(Context context, JSONObject jsonAtendimentoOnline) throws JSONException {
        if (!jsonAtendimentoOnline.has("HISTORICOS"))
            return;

        JSONArray historicos = new JSONArray(jsonAtendimentoOnline.getString("HISTORICOS"));
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (int ii = 0; ii < historicos.length(); ii++) {
            String jsonRegistroHistorico = historicos.getString(ii);
            BNAtendimentoHistorico registroHistorico = db.getGson().fromJson(jsonRegistroHistorico, BNAtendimentoHistorico.class);
            db.inserirAtendimentoHistoricoSincronizado(registroHistorico);
        }
    }

    /**
     * REGISTROS_INATIVOS is an object whose keys are table names; each key and its value, read as
     * a string, go to inativarRegistros. names() returns null for an empty object, hence the
     * second early return.
     */
    private static void processarRegistrosInativos(Context context, JSONObject jsonAtendimentoOnline) throws JSONException {
        if (!jsonAtendimentoOnline.has("REGISTROS_INATIVOS"))
            return;

        JSONObject jsonRegistrosInativos = jsonAtendimentoOnline.getJSONObject("REGISTROS_INATIVOS");
        JSONArray tabelas = jsonRegistrosInativos.names();
        if (tabelas == null)
            return;

        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (int ii = 0; ii < tabelas.length(); ii++) {
            String tabela = tabelas.getString(ii);
            db.inativarRegistros(tabela, jsonRegistrosInativos.getString(tabela));
        }
    }

    /**
     * Same pattern as processarItens for RECEITAS, with one atualizarReceitaJson call per object.
     */
    private static void processarReceitas(Context context, JSONObject jsonAtendimentoOnline) throws JSONException {
        JSONArray arrayReceitas = jsonAtendimentoOnline.has("RECEITAS")
                ? jsonAtendimentoOnline.getJSONArray("RECEITAS")
                : null;

        if (arrayReceitas == null) return;
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (int i = 0; i < arrayReceitas.length(); i++) {
            JSONObject jsonObject = arrayReceitas.getJSONObject(i);
            db.atualizarReceitaJson(jsonObject);
        }
    }

    /**
     * Summary and signature always comes first; duplication follows unless the type code is "7" or
     * the attendance is a consignment settlement. Situation "3" stops there and answers
     * synchronously. Otherwise "FREE" or a missing licence gives the free set, usable text gives
     * the online set, and the rest gives the offline set. On the online path the callback runs
     * later, or not at all when the server reports an error.
     */
    public void buscarOpcoesAtendimentoDaLista(GenericCallback<ArrayList<String>> callback) {
        this.callback = callback;
        opcoesAtendimento.add(context.getString(R.string.resumo_e_assinatura));
        if (!atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7") &&
                !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO())
            opcoesAtendimento.add(context.getString(R.string.duplicar_atendimento));

        if (atendimento.getSITUACAO().equals("3")) {
            callback.run(opcoesAtendimento);
            return;
        }

        if (jsonStringAtendimentoOnline.equals("FREE") || Configuracoes.instance.getLicenca() == null) {
            buscarOpcoesGratis();
        } else {
            // matches tests the whole string, so only exactly "ERRO" or "CONEXAO_LENTA" are
            // caught. A text such as "ERRO 500" goes to buscarOpcoesOnline, where the JSON parse
            // fails and handleRequestError receives the raw text.
            if (!jsonStringAtendimentoOnline.isEmpty() && !jsonStringAtendimentoOnline.matches("ERRO|CONEXAO_LENTA") && !jsonStringAtendimentoOnline.equals("OFFLINE"))
                buscarOpcoesOnline();
            else
                buscarOpcoesOffline();
        }
    }

    /**
     * Builds the options from local data only and calls the callback before returning.
     */
    private void buscarOpcoesOffline() {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        // The operation type is matched against both devolution codes joined with "|", so either
        // code adds the goods-replacement entry.
        if (Configuracoes.instance.getLicenca() != null && atendimento.getTIPO_OPERACAO().matches(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo() + "|" + TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo())) {
            opcoesAtendimento.add(context.getString(R.string.reposicao_mercadorias));
        }
        final NotaFiscalDatabase dbNota = new NotaFiscalDatabase(context);
        final BNNotaFiscal notaOffline = dbNota.getAtendimentoNotaFiscal(atendimento);
        // A local note in situation "E" or with origin "2" leads to cancelling: the cupom for
        // fiscal document type "3", the offline NF-e otherwise, and only if
        // AtendimentoUtils.podeCancelarNotaOffline allows it. Without such a note, emission is
        // offered instead.
        if (atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscalOffline(context)) {
            if (notaOffline != null && (notaOffline.getSITUACAO().equals("E") || notaOffline.getORIGEM_NOTA().equals("2"))) { // a note made offline is cancelled while pending
                if (AtendimentoUtils.podeCancelarNotaOffline(atendimento, notaOffline)) {
                    if (atendimento.getTIPO_DOCUMENTO_FISCAL().equals("3"))
                        opcoesAtendimento.add(context.getString(R.string.cancelar_cupom_fiscal));
                    else
                        opcoesAtendimento.add(context.getString(R.string.cancelar_nfe_offline));
                }
            } else if (!atendimento.getSITUACAO().equals("3") && !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO() && (notaOffline == null || !notaOffline.getORIGEM_NOTA().equals("2"))) {
                // The combined note-and-slip entry is appended before the plain emission entry, so
                // it appears above it.
                if (AtendimentoUtils.podeGerarBoleto(context, atendimento, notaOffline))
                    opcoesAtendimento.add(context.getString(R.string.emitir_nota_fiscal_e_boleto));
                opcoesAtendimento.add(context.getString(R.string.emitir_nota_fiscal));
            }
        }
        // Fills opcoesImpressao; the main list gets one print entry standing for all of them.
        carregarOpcoesImpressao(context, atendimento, notaOffline);
        if (!opcoesImpressao.isEmpty())
            opcoesAtendimento.add(context.getString(R.string.imprimir_opcoes));

        // True when the attendance already has generated slips; together with receipts this blocks
        // editing below.
        boolean existeEmBoleto = Configuracoes.instance.getLicenca() != null
                && atendimento.podeEmitirBoleto()
                && db.hasBoletosGeradosAtendimento(atendimento.getCODIGO());

        // Edit, finish and cancel are offered only for situation "1" with no local note and a type
        // code other than "7".
        if (atendimento.getSITUACAO().equals("1") && notaOffline == null &&
                !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7")) {
            boolean possuiRecebimentos = AtendimentoUtils.possuiRecebimentos(context, atendimento);
            // Editing also needs permission 2, no consignment settlement, a type code other than
            // "4", no generated slip, no receipts, and a code that Utils.isCodigoOffline accepts.
            if (PermissionChecker.edicaoHabilitada(2)
                    && !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()
                    && !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4") && !existeEmBoleto
                    && Utils.isCodigoOffline(atendimento.getCODIGO()) && !possuiRecebimentos)
                opcoesAtendimento.add(context.getString(R.string.editar));
            if (PermissionChecker.autorizacaoHabilitada(151))
                opcoesAtendimento.add(context.getString(R.string.finalizar_atendimento));
            // Receipts block cancelling just as they block editing, while finishing needs only
            // permission 151.
            if (PermissionChecker.autorizacaoHabilitada(138) && !possuiRecebimentos)
                opcoesAtendimento.add(context.getString(R.string.cancelar_atendimento));
        }
        callback.run(opcoesAtendimento);
    }

    /**
     * Parses the server JSON on the calling thread, then defers option building to
     * callbackAtualizarOpcoes, which runs only after ProcessarDadosOnlineAtendimentoTask has
     * committed the data. That runnable calls the stored callback on the UI thread.
     */
    private void buscarOpcoesOnline() {
        try {
            if (Configuracoes.instance.getLicenca() != null && atendimento.getTIPO_OPERACAO().matches(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo() + "|" + TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo())) {
                opcoesAtendimento.add(context.getString(R.string.reposicao_mercadorias));
            }
            JSONObject jsonAtendimentoOnline = new JSONObject(jsonStringAtendimentoOnline);
            // A STATUS other than "0" sends MENSAGEM to handleRequestError, and the callback is
            // never called. A response without STATUS counts as success.
            if (jsonAtendimentoOnline.has("STATUS") &&
                    !jsonAtendimentoOnline.getString("STATUS").equals("0")) {
                RemoteServer.handleRequestError(context, jsonAtendimentoOnline.getString("MENSAGEM"));
                return;
            }
            // Runs after the online data has been saved locally
            Runnable callbackAtualizarOpcoes = () -> {
                final DatabaseHelper db = DatabaseHelper.getInstance(context);
                // The note is read after the save, so a note that arrived in DADOS_NOTAS is
                // already visible here.
                final BNNotaFiscal notaFiscal = new NotaFiscalDatabase(context).getAtendimentoNotaFiscal(atendimento);
                boolean existeEmBoleto = Configuracoes.instance.getLicenca() != null
                        && atendimento.podeEmitirBoleto()
                        && db.hasBoletosGeradosAtendimento(atendimento.getCODIGO());
                // A note in situation "E" offers only cancelling, and only with permission 69. A
                // consignment settlement whose document type is not "3" gets no cancel entry.
                if (notaFiscal != null && notaFiscal.getSITUACAO().equals("E")) {
                    if (atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscal() && PermissionChecker.autorizacaoHabilitada(69)) {
                        if (atendimento.getTIPO_DOCUMENTO_FISCAL().equals("3"))
                            opcoesAtendimento.add(context.getString(R.string.cancelar_cupom_fiscal));
                        else if (!atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO())
                            opcoesAtendimento.add(context.getString(R.string.cancelar_nfe));
                    }
                } else if (atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscal()) {
                    // Without such a note, consignment settlements get their own emission entry;
                    // other attendances get emission unless the note has origin "2".
                    if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
                        opcoesAtendimento.add(context.getString(R.string.emitir_notas_acerto_consignacao));
                    } else if (notaFiscal == null || !notaFiscal.getORIGEM_NOTA().equals("2")) {
                        if (AtendimentoUtils.podeGerarBoleto(context, atendimento, notaFiscal))
                            opcoesAtendimento.add(context.getString(R.string.emitir_nota_fiscal_e_boleto));
                        opcoesAtendimento.add(context.getString(R.string.emitir_nota_fiscal));
                    }
                }
                carregarOpcoesCompartilhamento(context, atendimento, notaFiscal);
                carregarOpcoesEnvioEmail(context, atendimento, notaFiscal);
                carregarOpcoesImpressao(context, atendimento, notaFiscal);

                if (!opcoesImpressao.isEmpty())
                    opcoesAtendimento.add(context.getString(R.string.imprimir_opcoes));

                // One email choice becomes a direct entry and more become a submenu. For example,
                // attendance email plus DANFE email gives a size of 2 and the submenu entry.
                if (opcoesEnvioPorEmail.size() > 1)
                    opcoesAtendimento.add(context.getString(R.string.enviar_por_email_opcoes));
                else if (opcoesEnvioPorEmail.size() == 1)
                    opcoesAtendimento.add(context.getString(R.string.enviar_atendimento_email));

                // With zero or one share choice the direct PDF entry is added, so this path always
                // adds a share entry.
                if (!opcoesCompartilhamento.isEmpty() && opcoesCompartilhamento.size() > 1)
                    opcoesAtendimento.add(context.getString(R.string.compartilhar_opcoes));
                else
                    opcoesAtendimento.add(context.getString(R.string.compartilhar_atendimento_pdf));

                // Edit, finish and cancel appear only when no note exists. Editing here needs
                // situation "2" or "4", unlike the offline path's "1"; finishing is withheld for
                // situation "4"; cancelling needs permission 138, a type code other than "7" and
                // no receipts.
                if (notaFiscal == null) {
                    boolean possuiRecebimentos = AtendimentoUtils.possuiRecebimentos(context, atendimento);
                    if (PermissionChecker.edicaoHabilitada(2) && atendimento.getSITUACAO().matches("2|4") &&
                            !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4") &&
                            !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7") &&
                            !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO() &&
                            !existeEmBoleto && !possuiRecebimentos) {
                        opcoesAtendimento.add(context.getString(R.string.editar));
                    }

                    if (PermissionChecker.autorizacaoHabilitada(151) && !atendimento.getSITUACAO().equals("4"))
                        opcoesAtendimento.add(context.getString(R.string.finalizar_atendimento));

                    if (PermissionChecker.autorizacaoHabilitada(138) && !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7") && !possuiRecebimentos)
                        opcoesAtendimento.add(context.getString(R.string.cancelar_atendimento));
                }
                // Card charging needs a licence, a unit in Brazil, either situation "1" or "2"
                // with type "1" or "5", or type "7" in any situation, a total above zero, no
                // devolution, an observation different from the goods-replacement text, and active
                // card billing. The Pix rule below repeats these checks with isPagamentoPix in
                // place of the card check.
                if (Configuracoes.instance.getLicenca() != null &&
                        Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getPAIS().getCODIGO().equals(Pais.BRASIL.getValue()) && ((atendimento.getSITUACAO().matches("1|2") && atendimento.getTIPO_ATENDIMENTO_TIPO().matches("1|5")) || atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7")) &&
                        new BigDecimalEx(atendimento.getTOTAL()).maiorQue(0) && !atendimento.isOperacaoDevolucao() &&
                        !atendimento.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias)) && AtendimentoUtils.isCobrancaCartaoAtiva(context, atendimento))
                    opcoesAtendimento.add(context.getString(R.string.cobrar_usando_cartao_credito));

                if (Configuracoes.instance.getLicenca() != null &&
                        Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getPAIS().getCODIGO().equals(Pais.BRASIL.getValue()) && ((atendimento.getSITUACAO().matches("1|2") && atendimento.getTIPO_ATENDIMENTO_TIPO().matches("1|5")) || atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7")) &&
                        AtendimentoUtils.isPagamentoPix(atendimento) &&
                        new BigDecimalEx(atendimento.getTOTAL()).maiorQue(0) && !atendimento.isOperacaoDevolucao() &&
                        !atendimento.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias))) {
                    opcoesAtendimento.add(context.getString(R.string.gerar_pagamento_por_pix));
                }

                callback.run(opcoesAtendimento);

            };
            // THREAD_POOL_EXECUTOR lets the save run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new ProcessarDadosOnlineAtendimentoTask(context, atendimento, jsonAtendimentoOnline, callbackAtualizarOpcoes).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            // A response that is not valid JSON is passed verbatim to handleRequestError, and no
            // options are delivered.
            RemoteServer.handleRequestError(context, jsonStringAtendimentoOnline);
        }
    }

    /**
     * Every print choice requires a licence, a situation other than "3", a type other than "4" and
     * permission 60. The choices are appended in order: attendance, then promissory note, then
     * fiscal document, then slip.
     */
    public void carregarOpcoesImpressao(Context context, BNAtendimento atendimento, BNNotaFiscal notaFiscal) {
        if (Configuracoes.instance.getLicenca() != null &&
                !atendimento.getSITUACAO().equals("3") && !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4") &&
                Configuracoes.instance.getLicenca() != null && PermissionChecker.autorizacaoHabilitada(60)) {
            opcoesImpressao.add(context.getString(R.string.imprimir_atendimento));
            // The promissory note needs a unit in Brazil, type "5" or "1", an observation
            // different from the goods-replacement text, a client, no devolution and at least one
            // payment.
            if (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getPAIS().getCODIGO().equals(Pais.BRASIL.getValue()) &&
                    atendimento.getTIPO_ATENDIMENTO_TIPO().matches("5|1") && !atendimento.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias))
                    && !atendimento.getCLIENTE().isEmpty() && !atendimento.isOperacaoDevolucao() && !atendimento.getPAGAMENTOS().isEmpty())
                opcoesImpressao.add(context.getString(R.string.imprimir_nota_promissoria));
            // The fiscal print is chosen in order: document type "3" prints the cupom, else origin
            // "2" prints the offline DANFE, else the regular DANFE prints.
            if (notaFiscal != null && (notaFiscal.getSITUACAO().equals("E") || notaFiscal.getORIGEM_NOTA().equals("2"))
                    && atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscal()) {
                if (atendimento.getTIPO_DOCUMENTO_FISCAL().equals("3"))
                    opcoesImpressao.add(context.getString(R.string.imprimir_cupom_fiscal));
                else if (notaFiscal.getORIGEM_NOTA().equals("2"))
                    opcoesImpressao.add(context.getString(R.string.imprimir_danfe_offline));
                else
                    opcoesImpressao.add(context.getString(R.string.imprimir_danfe));
            }
            if (AtendimentoUtils.podeGerarBoleto(context, atendimento, notaFiscal))
                opcoesImpressao.add(context.getString(R.string.imprimir_boleto));
        }
    }

    /**
     * Appends email choices only when licensed and not in situation "3"; the callers turn the
     * count into one direct entry or a submenu.
     */
    public void carregarOpcoesEnvioEmail(Context context, BNAtendimento atendimento, BNNotaFiscal notaFiscal) {
        if (Configuracoes.instance.getLicenca() != null &&
                !atendimento.getSITUACAO().equals("3")) {

            if (!atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4"))
                opcoesEnvioPorEmail.add(context.getString(R.string.enviar_atendimento_email));
            if (notaFiscal != null && notaFiscal.getSITUACAO().equals("E") && atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscal())
                opcoesEnvioPorEmail.add(context.getString(R.string.danfe_email));
            if (AtendimentoUtils.podeGerarBoleto(context, atendimento, notaFiscal))
                opcoesEnvioPorEmail.add(context.getString(R.string.enviar_boleto_email));
        }
    }

    /**
     * When the situation is not "3" and the type not "4", the PDF share is always the first
     * element, so a list of size 1 means PDF only; note and slip shares also need a licence.
     */
    public void carregarOpcoesCompartilhamento(Context context, BNAtendimento atendimento, BNNotaFiscal notaFiscal) {
        if (!atendimento.getSITUACAO().equals("3") && !atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4")) {
            opcoesCompartilhamento.add(context.getString(R.string.compartilhar_atendimento_pdf));
            if (Configuracoes.instance.getLicenca() != null) {
                if (notaFiscal != null && notaFiscal.getSITUACAO().equals("E") && atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscal())
                    opcoesCompartilhamento.add(context.getString(R.string.compartilhar_nota_fiscal));
                if (PermissionChecker.emitirBoleto()) {
                    boolean existeFormaPagamentoParaGerarBoleto = false;
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    // Scans the active payments and stops at the first whose payment means has
                    // slips enabled; with no active payments the flag stays false.
                    for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
                        if (db.isBoletoEnable(pagamento.getMEIO_PAGAMENTO())) {
                            existeFormaPagamentoParaGerarBoleto = true;
                            break;
                        }
                    }
                    // Passes the note's situation, or an empty string when there is no note, to
                    // Utils.verificarNotaParaEmissaoBoleto.
                    if (existeFormaPagamentoParaGerarBoleto && atendimento.podeEmitirBoleto() && Utils.verificarNotaParaEmissaoBoleto(atendimento, notaFiscal != null ? notaFiscal.getSITUACAO() : ""))
                        opcoesCompartilhamento.add(context.getString(R.string.compartilhar_boleto));
                }
            }
        }
    }

    /**
     * Free-mode set, delivered synchronously. Situation "4" offers only reopening; other
     * situations offer edit, finish and cancel, plus close for situation "1". The PDF share also
     * goes into opcoesCompartilhamento so that getOpcoesCompartilhamento matches the menu.
     */
    private void buscarOpcoesGratis() {
        if (!atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4")) {
            opcoesAtendimento.add(context.getString(R.string.compartilhar_atendimento_pdf));
            opcoesCompartilhamento.add(context.getString(R.string.compartilhar_atendimento_pdf));
        }
        if (atendimento.getSITUACAO().equals("4")) {
            opcoesAtendimento.add(context.getString(R.string.reabrir_atendimento));
        } else {
            opcoesAtendimento.add(context.getString(R.string.editar));
            if (atendimento.getSITUACAO().equals("1")) {
                opcoesAtendimento.add(context.getString(R.string.fechar_atendimento));
            }
            opcoesAtendimento.add(context.getString(R.string.finalizar_atendimento));
            opcoesAtendimento.add(context.getString(R.string.cancelar_atendimento));
        }
        callback.run(opcoesAtendimento);
    }

    /**
     * The getters return the fields themselves, so callers see later additions and their own
     * changes alter this instance.
     */
    public ArrayList<String> getOpcoesCompartilhamento() {
        return opcoesCompartilhamento;
    }

    public ArrayList<String> getOpcoesEnvioPorEmail() {
        return opcoesEnvioPorEmail;
    }

    public ArrayList<String> getOpcoesImpressao() {
        return opcoesImpressao;
    }

    /**
     * Reads the note locally, builds the list and returns it instead of using a callback. Emission
     * is offered only when there is no note or the note is in situation "P". With an active route,
     * next client comes just before the new-attendance entry, which is always last.
     */
    public ArrayList<String> buscarOpcoesNovoAtendimento(BNRotasExecucao rotaAtual) {
        final NotaFiscalDatabase dbNota = new NotaFiscalDatabase(context);
        final BNNotaFiscal notaFiscal = dbNota.getAtendimentoNotaFiscal(atendimento);
        opcoesAtendimento.add(context.getString(R.string.resumo_e_assinatura));

        if (atendimento.getTIPO_OPERACAO().matches(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo() + "|" + TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo()))
            opcoesAtendimento.add(context.getString(R.string.reposicao_mercadorias));

        if (Configuracoes.instance.getLicenca() != null &&
                atendimento.podeEmitirNota() && PermissionChecker.possuiEmissaoNotaFiscal()
                && (notaFiscal == null || notaFiscal.getSITUACAO().equals("P"))) {
            if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
                opcoesAtendimento.add(context.getString(R.string.emitir_notas_acerto_consignacao));
            } else if (notaFiscal == null || !notaFiscal.getORIGEM_NOTA().equals("2")) {
                if (AtendimentoUtils.podeGerarBoleto(context, atendimento, notaFiscal))
                    opcoesAtendimento.add(context.getString(R.string.emitir_nota_fiscal_e_boleto));
                opcoesAtendimento.add(context.getString(R.string.emitir_nota_fiscal));
            }
        }
        carregarOpcoesImpressao(context, atendimento, notaFiscal);
        carregarOpcoesEnvioEmail(context, atendimento, notaFiscal);
        carregarOpcoesCompartilhamento(context, atendimento, notaFiscal);

        if (!opcoesImpressao.isEmpty())
            opcoesAtendimento.add(context.getString(R.string.imprimir_opcoes));

        if (opcoesEnvioPorEmail.size() > 1)
            opcoesAtendimento.add(context.getString(R.string.enviar_por_email_opcoes));
        else if (opcoesEnvioPorEmail.size() == 1)
            opcoesAtendimento.add(context.getString(R.string.enviar_atendimento_email));

        // Unlike the online path, an empty share list adds no share entry here.
        if (opcoesCompartilhamento.size() > 1)
            opcoesAtendimento.add(context.getString(R.string.compartilhar_opcoes));
        else if (opcoesCompartilhamento.size() == 1)
            opcoesAtendimento.add(context.getString(R.string.compartilhar_atendimento_pdf));

        if (Configuracoes.instance.getLicenca() != null &&
                Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getPAIS().getCODIGO().equals(Pais.BRASIL.getValue()) &&
                ((atendimento.getSITUACAO().matches("1|2") && atendimento.getTIPO_ATENDIMENTO_TIPO().matches("1|5")) || atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7")) &&
                new BigDecimalEx(atendimento.getTOTAL()).maiorQue(0) && !atendimento.isOperacaoDevolucao() &&
                !atendimento.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias)) &&
                AtendimentoUtils.isCobrancaCartaoAtiva(context, atendimento)) {
            opcoesAtendimento.add(context.getString(R.string.cobrar_usando_cartao_credito));
        }

        if (Configuracoes.instance.getLicenca() != null &&
                Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getPAIS().getCODIGO().equals(Pais.BRASIL.getValue()) &&
                ((atendimento.getSITUACAO().matches("1|2") && atendimento.getTIPO_ATENDIMENTO_TIPO().matches("1|5")) || atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7")) &&
                AtendimentoUtils.isPagamentoPix(atendimento) &&
                new BigDecimalEx(atendimento.getTOTAL()).maiorQue(0) && !atendimento.isOperacaoDevolucao() &&
                !atendimento.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias))) {
            opcoesAtendimento.add(context.getString(R.string.gerar_pagamento_por_pix));
        }

        if (Configuracoes.instance.getLicenca() != null && PermissionChecker.atendimentosRotas() && rotaAtual != null)
            opcoesAtendimento.add(context.getString(R.string.proximo_cliente_rota));

        opcoesAtendimento.add(context.getString(R.string.comecar_novo_atendimento));

        return opcoesAtendimento;

    }

    /**
     * Shows a non-cancelable spinner, runs atualizarDadosAtendimento on a pool thread, then on the
     * UI thread hides the spinner and either runs the callback or shows the error text. The result
     * string is null on success and the JSONException message otherwise.
     */
    private static class ProcessarDadosOnlineAtendimentoTask extends AsyncTask<Void, Void, String> {

        private final Context context;
        private final BNAtendimento atendimento;
        private final JSONObject jsonAtendimentoOnline;
        private final Runnable callback;
        private ProgressDialog spinnerDialog;

        private ProcessarDadosOnlineAtendimentoTask(Context context, BNAtendimento atendimento, JSONObject jsonAtendimentoOnline, Runnable callback) {
            this.context = context;
            this.atendimento = atendimento;
            this.jsonAtendimentoOnline = jsonAtendimentoOnline;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before doInBackground; setCancelable(false) keeps the user
            // from dismissing it while the transaction runs.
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
        protected String doInBackground(Void... voids) {
            try {
                atualizarDadosAtendimento(context, jsonAtendimentoOnline, atendimento);
            } catch (JSONException e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String mensagemErro) {
            // The dialog is dismissed only while the activity is running and
            // Utils.podeEsconderDialog agrees; the result handling below runs either way.
            if (Utils.isActivityRunning(context) && Utils.podeEsconderDialog(context, spinnerDialog))
                spinnerDialog.dismiss();
            // On error the options are never built and the stored callback is not called; the
            // toast shows the exception message.
            if (mensagemErro == null) {
                this.callback.run();
            } else {
                Toast.makeText(context, mensagemErro, Toast.LENGTH_LONG).show();
            }
        }
    }

}
