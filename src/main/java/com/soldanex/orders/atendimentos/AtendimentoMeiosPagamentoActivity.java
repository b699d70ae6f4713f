/*
 * Lets the user add or edit one payment of an attendance: they choose a payment method, then a
 * payment condition, the amount, an optional boleto fee and discount, and due dates for
 * installments that have no fixed day count. onCreate takes the attendance, the payment being
 * edited and the list of payments from sticky EventBus events or from the saved bundle. onResume
 * starts MeiosPagamentoTask to fill the method spinner, and each method selection starts
 * CondicoesPagamentoTask to fill the condition spinner. Choosing a condition recalculates the
 * suggested amount through the pricing rules. Saving validates every field, fills the payment and
 * its receitas, and posts the payment and the attendance back as sticky events before finishing.
 */
package com.soldanex.orders.atendimentos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.ExpandableHeightListView;
import com.soldanex.orders.componentes.ListSingleLineAdapter;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.produtos.RegrasDePrecos;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.shared.BNCondicaoPagamentoParcela;
import com.soldanex.orders.shared.BNMeioPagamento;
import com.amazonaws.util.StringUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class AtendimentoMeiosPagamentoActivity extends BaseActivity {

    /**
     * Container of the method section; it is hidden whenever recebimentoFuturo is set, because
     * that mode works without a method.
     */
    private LinearLayout meiosPagamentoWrapper;
    /**
     * Attendance being paid. If it is null, onCreate finishes at once. onAlterarCondicaoPagamento
     * changes its PAGAMENTOS list for a moment and puts it back before returning.
     */
    private AtendimentoTmp atendimentoTmp;
    /**
     * Payment being edited, or null for a new one. The save action creates it when it is still
     * null and then fills it in place.
     */
    private BNAtendimentoPagamento pagamento;
    /**
     * Every payment already on the attendance. The save action uses it to reject a second payment
     * with the same method and condition, and onAlterarCondicaoPagamento uses it to decide whether
     * the amount is the remainder or the whole total.
     */
    private ArrayList<BNAtendimentoPagamento> pagamentos;

    private MaterialDivider condicaoPagamentoDivider;
    private Spinner condicaoPagamentoSpinner;
    private SpinnerSingleLineAdapter condicaoPagamentoAdapter;
    private MaterialDivider meioPagamentoDivider;
    private Spinner meioPagamentoSpinner;
    private SpinnerSingleLineAdapter meioPagamentoAdapter;
    private MaterialEditText valorPagamentoEditText;
    private MaterialEditText valorDescontoEditText;
    private LinearLayout taxaBoletoWrapper;
    private MaterialDivider taxaBoletoDivider;
    private Spinner taxaBoletoSpinner;
    private SpinnerSingleLineAdapter taxaBoletoAdapter;
    private LinearLayout painelParcelas;
    /**
     * Adapter over parcelasDataSet. The date picker fragment also receives it, so it can refresh
     * the rows after setting a due date.
     */
    public ListSingleLineAdapter<BNFinanceiroReceita> parcelasAdapter;
    private MaterialDivider parcelasDivider;
    /**
     * Installment currently open in the date picker. onSaveInstanceState writes it under
     * "parcela_edicao".
     */
    BNFinanceiroReceita parcelaEdicao = new BNFinanceiroReceita();

    /**
     * In every spinner, adapter position 0 is a "select" prompt, so a selected position p maps to
     * index p - 1 in these lists. Any code that reads a list from a spinner position has to
     * subtract one and check that p > 0 first.
     */
    private ArrayList<BNMeioPagamento> meiosPagamentoDataSet = new ArrayList<>();
    private ArrayList<BNCondicaoPagamento> condicoesPagamentoDataSet = new ArrayList<>();
    /**
     * Labels of the fee spinner, rebuilt by atualizarListaOpcoesCustoOperacional: index 0 means no
     * charge and index 1 means the calculated fee per installment.
     */
    private ArrayList<String> taxaBoletoDataset = new ArrayList<>();
    /**
     * Installments of the chosen condition whose DIAS is empty; the user must pick a due date for
     * each one. Installments with fixed days are not kept here, because the save action generates
     * them.
     */
    private ArrayList<BNFinanceiroReceita> parcelasDataSet = new ArrayList<>();

    /**
     * Extra payment data: the discount returned by DescontoBoletoDialog or by the integration,
     * plus TAXA_APLICADA. The save action stores it on the payment.
     */
    private BNPagamentoInformacoesAdicionais informacoesAdicionais;

    /**
     * Listens for the DATA_SYNCED broadcast. onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver connectivityChangeReceiver;

    /**
     * Set to true once a save passes validation. From then on, onPrepareOptionsMenu disables every
     * menu item and verificarAlteracoes no longer calls finish, so a second save or finish cannot
     * start.
     */
    private boolean disableMenu = false;
    /**
     * Filled by MeiosPagamentoTask from Utils.clientePossuiRestricao. When it is true and a client
     * is set, the save action accepts only conditions that isCondicaoPagamentoAVista reports as à
     * vista.
     */
    private boolean clienteRestrito = false;
    /**
     * True when a license exists and the person settings define a new-client rule with a
     * condition. Combined with a client whose SITUACAO_CADASTRO is "4", it narrows both the method
     * list and the condition list to what the client's commercial data allows.
     */
    private boolean temLimitacaoNovoCliente = false;

    /**
     * Bonificação and consignação amounts from the intent. Both are taken out of the product total
     * before the payment amount is calculated.
     */
    private BigDecimalEx valorBonificacao;
    private BigDecimalEx valorConsignacao;
    /**
     * Future-receipt mode. The method section is hidden, no method is required, and the amount is
     * fixed to the attendance total.
     */
    private boolean recebimentoFuturo = false;

    /**
     * Fee per installment, taken from the method's VALOR_TAXA or, when editing, from the stored
     * TAXA_APLICADA. It is shown as option 1 of the fee spinner.
     */
    private BigDecimalEx taxaBoletoCalculada = null;
    /**
     * Fee actually charged per installment. Null means no fee is involved. The save action
     * multiplies it by the number of condition installments to get VALOR_ENCARGOS.
     */
    private BigDecimalEx taxaBoletoCobrada = null;
    /**
     * Payment amount without charges. When editing, it is VALOR minus VALOR_ENCARGOS: for example,
     * 105.00 - 5.00 gives 100.00.
     */
    private BigDecimalEx valorBasePagamento = new BigDecimalEx();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimento_meios_pagamento;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_atendimento_meios_pagamento);
        // A null bundle means a first start, so the data comes from sticky events and intent
        // extras; otherwise it is restored from the keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            // removeStickyEvent both reads and clears each event, so no later screen receives it
            // again. The sticky ArrayList event is taken as the list of payments.
            atendimentoTmp = EventBus.getDefault().removeStickyEvent(AtendimentoTmp.class);
            pagamento = EventBus.getDefault().removeStickyEvent(BNAtendimentoPagamento.class);
            pagamentos = EventBus.getDefault().removeStickyEvent(ArrayList.class);
            clienteRestrito = false;
            // The extras arrive as strings. A missing extra falls back to a default-constructed
            // BigDecimalEx.
            valorBonificacao = (getIntent().getStringExtra("valor_bonificacao") != null) ? new BigDecimalEx(getIntent().getStringExtra("valor_bonificacao")) : new BigDecimalEx();
            valorConsignacao = (getIntent().getStringExtra("valor_consignacao") != null) ? new BigDecimalEx(getIntent().getStringExtra("valor_consignacao")) : new BigDecimalEx();
            recebimentoFuturo = getIntent().getBooleanExtra("recebimento_futuro", false);
        } else {
            atendimentoTmp = (AtendimentoTmp) savedInstanceState.getSerializable("atendimentoTmp");
            pagamento = (BNAtendimentoPagamento) savedInstanceState.getSerializable("pagamento");
            pagamentos = (ArrayList<BNAtendimentoPagamento>) savedInstanceState.getSerializable("pagamentos");
            parcelasDataSet = (ArrayList<BNFinanceiroReceita>) savedInstanceState.getSerializable("atendimentos_parcelas");
            clienteRestrito = savedInstanceState.getBoolean("clienteRestrito", false);
            // These strings are always written by onSaveInstanceState, so they are present when
            // the bundle is not null.
            valorBonificacao = new BigDecimalEx(savedInstanceState.getString("valor_bonificacao"));
            valorConsignacao = new BigDecimalEx(savedInstanceState.getString("valor_consignacao"));
            recebimentoFuturo = savedInstanceState.getBoolean("recebimento_futuro", false);
        }
        // Without an attendance there is nothing to pay, so the user sees a message and the screen
        // closes before any view is bound.
        if (atendimentoTmp == null) {
            Toast.makeText(this, "Não foi possível ler os dados de pagamento", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        meiosPagamentoWrapper = findViewById(R.id.meios_pagamento_wrapper);
        meiosPagamentoWrapper.setVisibility(recebimentoFuturo ? View.GONE : View.VISIBLE);
        if (Configuracoes.instance.getLicenca() != null && Configuracoes.instance.getConfiguracoesPessoa().hasRegraNovoCliente()
                && Configuracoes.instance.getConfiguracoesPessoa().getCONDICAO_PAGAMENTO() != null) {
            temLimitacaoNovoCliente = true;
        }
        condicaoPagamentoDivider = findViewById(R.id.condicao_pagamento_divider);
        condicaoPagamentoSpinner = findViewById(R.id.condicao_pagamento);
        condicaoPagamentoAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
        condicaoPagamentoSpinner.setAdapter(condicaoPagamentoAdapter);
        // This enabled state lasts only a moment: the spinner is disabled again below, and
        // CondicoesPagamentoTask enables it once conditions are loaded.
        condicaoPagamentoSpinner.setEnabled(podeAlterarCondicaoPagamentoPreDefinido());
        condicaoPagamentoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Outside future-receipt mode, a condition needs a method. With no method chosen,
                // the condition is reset to the prompt and locked; the selection this triggers
                // returns here again.
                if (!recebimentoFuturo && meioPagamentoSpinner.getSelectedItemPosition() == 0) {
                    condicaoPagamentoSpinner.setSelection(0);
                    condicaoPagamentoSpinner.setEnabled(false);
                    return;
                }
                // The prompt row is selected, so there is no condition to apply.
                if ((condicaoPagamentoSpinner.getSelectedItemPosition() - 1) < 0) {
                    return;
                }

                // In normal mode, the amount comes from the pricing rules recalculated with this
                // condition. In future-receipt mode it is always the attendance total, rounded and
                // shown with 2 decimals.
                if (!recebimentoFuturo) {
                    onAlterarCondicaoPagamento();
                } else {
                    atualizarValorPagamento(new BigDecimalEx(atendimentoTmp.getTOTAL()).arredondar().formatar(2));
                }

                // Rebuilds the installments that need a user date, one per condition installment
                // with an empty DIAS, keyed by the installment's CODIGO. For example, a condition
                // with installments "", "30" and "60" gives a single row.
                BNCondicaoPagamento condicaoPagamento = condicoesPagamentoDataSet.get(condicaoPagamentoSpinner.getSelectedItemPosition() - 1);
                parcelasDataSet.clear();
                for (BNCondicaoPagamentoParcela parcela : condicaoPagamento.getPARCELAS()) {
                    if (!parcela.getDIAS().isEmpty()) {
                        continue;
                    }

                    BNFinanceiroReceita financeiroReceita = new BNFinanceiroReceita();
                    financeiroReceita.setPARCELA(parcela.getCODIGO());
                    parcelasDataSet.add(financeiroReceita);
                }
                painelParcelas.setVisibility(!parcelasDataSet.isEmpty() ? View.VISIBLE : View.GONE);
                if (!parcelasDataSet.isEmpty()) {
                    // When editing the same payment with the same condition and the same number of
                    // open installments, the stored receitas replace the new rows. This keeps the
                    // due dates picked before, for example two stored receitas for two open
                    // installments.
                    for (BNAtendimentoPagamento atendimentoPagamento : atendimentoTmp.getPAGAMENTOS()) {
                        if (pagamento != null && atendimentoPagamento.getCODIGO().equals(pagamento.getCODIGO()) && atendimentoPagamento.getRECEITAS().size() == parcelasDataSet.size() && condicaoPagamento.getCODIGO().equals(atendimentoPagamento.getCONDICAO_PAGAMENTO())) {
                            parcelasDataSet.clear();
                            parcelasDataSet.addAll(atendimentoPagamento.getRECEITAS());
                            break;
                        }
                    }
                }
                parcelasAdapter.notifyDataSetChanged();
                // The amount can be typed only when a real condition is selected and the mode is
                // not future receipt.
                valorPagamentoEditText.setEnabled(position > 0 && !recebimentoFuturo);

                // Must run after the enabled state above is set, because atualizarCampoDesconto
                // shows the discount only while the amount field is enabled.
                atualizarCampoDesconto();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        condicaoPagamentoSpinner.setEnabled(false);
        condicaoPagamentoDivider.setEnabled(false);
        meioPagamentoDivider = findViewById(R.id.meio_pagamento_divider);
        meioPagamentoSpinner = findViewById(R.id.meio_pagamento);
        meioPagamentoAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
        meioPagamentoSpinner.setAdapter(meioPagamentoAdapter);
        meioPagamentoSpinner.setEnabled(podeAlterarMeioPagamentoPreDefinido());
        meioPagamentoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If the chosen method matches the edited payment's method, conditions reload with
                // the saved condition preselected. Otherwise the open-installment panel is hidden,
                // the condition is reset, and conditions reload with nothing preselected. With the
                // prompt row, a null method makes the task load the full condition list.
                if (pagamento != null && position > 0 && meiosPagamentoDataSet.get(position - 1).getCODIGO().equals(pagamento.getMEIO_PAGAMENTO())) {
                    String condicaoSelecionada = pagamento.getCONDICAO_PAGAMENTO();
                    new CondicoesPagamentoTask(condicaoSelecionada).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meiosPagamentoDataSet.get(position - 1));
                } else {
                    painelParcelas.setVisibility(View.GONE);
                    condicaoPagamentoSpinner.setSelection(0);
                    new CondicoesPagamentoTask("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position > 0 ? meiosPagamentoDataSet.get(position - 1) : null);
                }

                // Fee handling for a method of type "B". When both the method fee and the typed
                // amount are positive, the fee spinner is shown. A new payment takes the fee from
                // the method; an edited payment reuses its stored TAXA_APLICADA (0.0 when absent)
                // as both the calculated and the charged fee.
                BNMeioPagamento meio = position > 0 ? meiosPagamentoDataSet.get(position - 1) : null;
                taxaBoletoWrapper.setVisibility(View.GONE);
                // If the field has no text yet, the amount counts as "0.00", so the fee section
                // stays hidden.
                String valor = valorPagamentoEditText.getText() != null ? valorPagamentoEditText.getText().toString() : "0.00";
                if (meio != null && meio.getTIPO().equals("B")) {
                    if (meio.getVALOR_TAXA().maiorQue(0) && new BigDecimalEx(valor).maiorQue(0)) {
                        taxaBoletoWrapper.setVisibility(View.VISIBLE);
                        if (pagamento == null) {
                            atualizarTaxaBoletoCalculada(meio, valor);
                        } else {
                            Double taxa = pagamento.getINFORMACOES_ADICIONAIS() != null && pagamento.getINFORMACOES_ADICIONAIS().getTAXA_APLICADA() != null ? pagamento.getINFORMACOES_ADICIONAIS().getTAXA_APLICADA().doubleValue() : 0.0;
                            taxaBoletoCalculada = new BigDecimalEx(taxa);
                            taxaBoletoCobrada = taxaBoletoCalculada;
                            atualizarListaOpcoesCustoOperacional(meio);
                        }
                    } else {
                        // A "B" method without a positive fee or amount clears the fee already
                        // applied, but keeps any discount data.
                        if (informacoesAdicionais != null) {
                            informacoesAdicionais.setTAXA_APLICADA(null);
                            taxaBoletoCobrada = null;
                        }
                    }
                } else {
                    // Any other method drops the extra data and the fee completely.
                    informacoesAdicionais = null;
                    taxaBoletoCobrada = null;
                }

                atualizarCampoDesconto();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        valorPagamentoEditText = findViewById(R.id.valor_pagamento);
        // A new payment starts from the "restante" extra, rounded when positive and otherwise a
        // default BigDecimalEx. An edited payment starts from its value without charges, so the
        // fee is not counted twice when it is added again on save.
        if (pagamento == null) {
            BigDecimalEx valorRestante = new BigDecimalEx(String.valueOf(getIntent().getDoubleExtra("restante", 0)));
            valorRestante = valorRestante.maiorQue(0) ? valorRestante.arredondar() : new BigDecimalEx();
            valorBasePagamento = valorRestante;
            atualizarValorPagamento(valorRestante.formatar(2));
        } else {
            valorBasePagamento = new BigDecimalEx(pagamento.getVALOR()).subtract(pagamento.getVALOR_ENCARGOS()).arredondar();
            atualizarValorPagamento(valorBasePagamento.formatar(2));
        }
        // Only an edited payment starts with an editable amount, and only when the predefined
        // method may be changed; for a new payment the condition listener enables the field later.
        valorPagamentoEditText.setEnabled(pagamento != null && podeAlterarMeioPagamentoPreDefinido());
        // When the field loses focus, the typed value is rounded and written back, which also
        // refreshes the fee options for the current method.
        valorPagamentoEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                atualizarValorPagamento(new BigDecimalEx(valorPagamentoEditText.getText().toString()).arredondar().formatar(2));
            }
        });
        informacoesAdicionais = pagamento != null ? pagamento.getINFORMACOES_ADICIONAIS() : null;
        valorDescontoEditText = findViewById(R.id.valor_desconto);
        // The dialog edits the current discount data. Its callback stores the result and refreshes
        // the field with buscarDeFora false, so an integration discount does not replace the
        // user's choice.
        valorDescontoEditText.setOnClickListener(view -> {
            new DescontoBoletoDialog(AtendimentoMeiosPagamentoActivity.this).exibir(informacoesAdicionais, new GenericCallback<BNPagamentoInformacoesAdicionais>() {
                @Override
                public void run(BNPagamentoInformacoesAdicionais informacoesAdicionais) {
                    atualizarInformacoesAdicionais(informacoesAdicionais);
                    atualizarCampoDesconto(false);
                }
            });
        });
        atualizarCampoDesconto();
        taxaBoletoWrapper = findViewById(R.id.custo_operacional_wrapper);
        taxaBoletoWrapper.setVisibility(View.GONE);
        taxaBoletoDivider = findViewById(R.id.custo_operacional_divider);
        taxaBoletoSpinner = findViewById(R.id.custo_operacional);
        taxaBoletoAdapter = new SpinnerSingleLineAdapter(this, taxaBoletoDataset);
        taxaBoletoSpinner.setAdapter(taxaBoletoAdapter);
        taxaBoletoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Option 0 charges nothing and option 1 charges the calculated fee. The chosen fee
                // is then written into informacoesAdicionais as TAXA_APLICADA.
                if (position == 0) {
                    taxaBoletoCobrada = new BigDecimalEx();
                } else if (position == 1) {
                    taxaBoletoCobrada = taxaBoletoCalculada;
                }
                atualizarInformacoesAdicionais(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        parcelasDivider = findViewById(R.id.pagamento_parcelas_divider);
        painelParcelas = findViewById(R.id.painel_lista_parcelas);
        ExpandableHeightListView listaPagamentoParcelas = findViewById(R.id.lista_pagamento_parcelas);
        listaPagamentoParcelas.setExpanded(true);
        // Each row shows "N° parcela: date". The stored date is in yyyy-MM-dd and is shown day
        // first. A date that cannot be parsed is cleared, so the save check on empty due dates
        // asks for it again.
        parcelasAdapter = new ListSingleLineAdapter<BNFinanceiroReceita>(AtendimentoMeiosPagamentoActivity.this, parcelasDataSet) {
            @Override
            protected void setExibicao(ViewHolder holder, BNFinanceiroReceita item) {
                painelParcelas.setVisibility(View.VISIBLE);
                String exibicao;
                if (item.getDATA_VENCIMENTO().isEmpty()) {
                    exibicao = (holder.position + 1) + "° " + getString(R.string.parcela_nao_informada);
                } else {
                    try {
                        SimpleDateFormat sdfEntrada = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sdfSaida = new SimpleDateFormat("dd/MM/yyy");

                        exibicao = (holder.position + 1) + "° " + getString(R.string.parcela_lowercase) + ": " + sdfSaida.format(sdfEntrada.parse(item.getDATA_VENCIMENTO()));

                    } catch (ParseException e) {
                        item.setDATA_VENCIMENTO("");
                        exibicao = (holder.position + 1) + "° " + getString(R.string.parcela_nao_informada);
                        e.printStackTrace();
                    }
                }
                holder.description.setText(exibicao);
                holder.description.setTypeface(Typeface.DEFAULT);
            }
        };
        listaPagamentoParcelas.setAdapter(parcelasAdapter);
        // Tapping a row opens the date picker for that installment.
        listaPagamentoParcelas.setOnItemClickListener((parent, view, position, id) -> exibirDatePickerVencimento(position));
        if (connectivityChangeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");
            connectivityChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // After a sync with a license, the JSON array in the "return" extra updates
                    // the ids of every object this screen holds. Methods and conditions then
                    // reload without preselection. Malformed JSON is only logged.
                    if (Configuracoes.instance.getLicenca() != null && intent.getAction().equals("com.soldanex.orders.DATA_SYNCED")) {
                        try {
                            Utils.updateIds(pagamento, new JSONArray(intent.getStringExtra("return")));
                            Utils.updateIds(pagamentos, new JSONArray(intent.getStringExtra("return")));
                            Utils.updateIds(meiosPagamentoDataSet, new JSONArray(intent.getStringExtra("return")));
                            Utils.updateIds(condicoesPagamentoDataSet, new JSONArray(intent.getStringExtra("return")));
                            Utils.updateIds(atendimentoTmp, new JSONArray(intent.getStringExtra("return")));
                            new MeiosPagamentoTask("", "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            new CondicoesPagamentoTask("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meioPagamentoSpinner.getSelectedItemPosition() > 0 ? meiosPagamentoDataSet.get(meioPagamentoSpinner.getSelectedItemPosition() - 1) : null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // From API 33 (TIRAMISU), a receiver registered at runtime needs an export flag.
            // RECEIVER_NOT_EXPORTED accepts broadcasts from this app only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectivityChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectivityChangeReceiver, intentFilter);
            }
        }

        // In future-receipt mode the method section is hidden, so conditions load with no method,
        // which means the full list, and the edited payment's condition is preselected.
        if (recebimentoFuturo) {
            painelParcelas.setVisibility(View.GONE);
            condicaoPagamentoSpinner.setSelection(0);
            new CondicoesPagamentoTask(pagamento != null ? pagamento.getCONDICAO_PAGAMENTO() : "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows the amount, then refreshes the fee options for the selected method, except in
     * future-receipt mode, which never has a fee.
     */
    private void atualizarValorPagamento(String valorPagamento) {
        valorPagamentoEditText.setText(valorPagamento);
        if (recebimentoFuturo) {
            return;
        }
        BNMeioPagamento meio = meioPagamentoSpinner.getSelectedItemPosition() > 0 ? meiosPagamentoDataSet.get(meioPagamentoSpinner.getSelectedItemPosition() - 1) : null;
        atualizarTaxaBoletoCalculada(meio, valorPagamento);
    }

    /**
     * Only a method of type "B" with a positive VALOR_TAXA changes the calculated fee; for any
     * other method the previous fee values stay as they are.
     */
    private void atualizarTaxaBoletoCalculada(BNMeioPagamento meio, String valor) {
        if (meio != null && meio.getTIPO().equals("B") && meio.getVALOR_TAXA().maiorQue(0)) {
            taxaBoletoCalculada = meio.getVALOR_TAXA();
            atualizarListaOpcoesCustoOperacional(meio);
        }
    }

    /**
     * Rebuilds the two fee options. TIPO_TAXA "1" forces no charge and hides the section, "2"
     * forces the fee and shows it locked, and any other value lets the user choose. Each
     * setSelection fires the fee listener, which sets taxaBoletoCobrada and writes it into the
     * extra data.
     */
    private void atualizarListaOpcoesCustoOperacional(BNMeioPagamento meio) {
        taxaBoletoDataset.clear();
        taxaBoletoDataset.add(getString(R.string.sem_cobranca));
        taxaBoletoDataset.add(taxaBoletoCalculada.formatarMoeda() + " " + getString(R.string.por_parcela));
        taxaBoletoAdapter.notifyDataSetChanged();
        if ("1".equals(meio.getTIPO_TAXA())) {
            taxaBoletoSpinner.setSelection(0);
            taxaBoletoSpinner.setEnabled(false);
            taxaBoletoWrapper.setVisibility(View.GONE);
        } else if ("2".equals(meio.getTIPO_TAXA())) {
            taxaBoletoSpinner.setSelection(1);
            taxaBoletoSpinner.setEnabled(false);
            taxaBoletoWrapper.setVisibility(View.VISIBLE);
        } else {
            taxaBoletoWrapper.setVisibility(View.VISIBLE);
            taxaBoletoSpinner.setEnabled(true);
            taxaBoletoSpinner.setSelection(taxaBoletoCobrada != null && !taxaBoletoCobrada.igualA(0) ? 1 : 0);
        }
    }

    /**
     * A non-null argument replaces the stored extra data; a null argument keeps it. In both cases
     * a charged fee is then written as TAXA_APLICADA, and the extra data is created first if
     * needed. When no fee is charged, nothing is written.
     */
    private void atualizarInformacoesAdicionais(BNPagamentoInformacoesAdicionais informacoesAdicionais) {
        if (informacoesAdicionais != null) {
            this.informacoesAdicionais = informacoesAdicionais;
        }
        if (taxaBoletoCobrada != null) {
            if (this.informacoesAdicionais == null) {
                this.informacoesAdicionais = new BNPagamentoInformacoesAdicionais();
            }
            this.informacoesAdicionais.setTAXA_APLICADA(taxaBoletoCobrada.doubleValue());
        }
    }

    /**
     * If the client's commercial data predefines a method, changing it depends on
     * PermissionChecker.autorizacaoHabilitada(197); without a predefined method it can always be
     * changed.
     */
    private boolean podeAlterarMeioPagamentoPreDefinido() {
        if (atendimentoTmp.getDADOS_CLIENTE() != null && atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA() != null && !atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getMEIO_PAGAMENTO().isEmpty()) {
            return PermissionChecker.autorizacaoHabilitada(197);
        }
        return true;
    }

    /**
     * Same rule as for the method, but applied to a predefined payment condition.
     */
    private boolean podeAlterarCondicaoPagamentoPreDefinido() {
        if (atendimentoTmp.getDADOS_CLIENTE() != null && atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA() != null && !atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO().isEmpty()) {
            return PermissionChecker.autorizacaoHabilitada(197);
        }
        return true;
    }

    private void atualizarCampoDesconto() {
        atualizarCampoDesconto(true);
    }

    /**
     * The discount is shown only when AtendimentoUtils allows it for the selected method type and
     * the amount field is enabled. When buscarDeFora is true, a discount returned by the client's
     * integration is applied and the field is locked so the user cannot edit it.
     */
    private void atualizarCampoDesconto(boolean buscarDeFora) {
        String tipoMeioEscolhido = meioPagamentoSpinner.getSelectedItemPosition() > 0 ? meiosPagamentoDataSet.get(meioPagamentoSpinner.getSelectedItemPosition() - 1).getTIPO() : null;
        boolean possuiDesconto = AtendimentoUtils.permiteDescontoBoleto(tipoMeioEscolhido) && valorPagamentoEditText.isEnabled();

        valorDescontoEditText.setEnabled(true);
        if (buscarDeFora && possuiDesconto) {
            BNPagamentoInformacoesAdicionais descontoIntegracao = AtendimentoUtils.retornarDescontoBoleto(AtendimentoMeiosPagamentoActivity.this, atendimentoTmp.getDADOS_CLIENTE());
            if (descontoIntegracao != null) {
                atualizarInformacoesAdicionais(descontoIntegracao);
                valorDescontoEditText.setEnabled(false);
            }
        }
        valorDescontoEditText.setVisibility(possuiDesconto ? View.VISIBLE : View.GONE);
        valorDescontoEditText.setText(possuiDesconto ? DescontoBoletoDialog.getExibicao(informacoesAdicionais) : "");

    }

    /**
     * Adds a temporary payment with the chosen method and condition, so that
     * carregarRegrasPrecificacaoAtendimento prices the attendance as if it were saved. It then
     * recalculates the amount and removes the temporary payment. It expects both spinners to be
     * past the prompt; the condition listener ensures this before calling.
     */
    private void onAlterarCondicaoPagamento() {
        BNMeioPagamento meioPagamento = meiosPagamentoDataSet.get(meioPagamentoSpinner.getSelectedItemPosition() - 1);
        BNCondicaoPagamento condicaoPagamento = condicoesPagamentoDataSet.get(condicaoPagamentoSpinner.getSelectedItemPosition() - 1);
        BNAtendimentoPagamento tmpPagamento = new BNAtendimentoPagamento();
        tmpPagamento.setCONDICAO_PAGAMENTO(condicaoPagamento.getCODIGO());
        tmpPagamento.setMEIO_PAGAMENTO(meioPagamento.getCODIGO());
        String original_codigo_condicao_pagamento = "";
        String original_codigo_meio_pagamento = "";
        // If other payments exist (more than one, or a single one that is not the one being
        // edited), the amount is the remainder after the other active payments. Otherwise it is
        // the whole total.
        if (!pagamentos.isEmpty() && (pagamentos.size() != 1 || pagamentos.get(0) != pagamento)) {
            BigDecimalEx valorPagamentosAdicionados = new BigDecimalEx();
            ArrayList<BNAtendimentoPagamento> outrosPagamentos = AtendimentoUtils.getPagamentosAtivos(atendimentoTmp.getPAGAMENTOS());
            for (BNAtendimentoPagamento pagamentoExistente : outrosPagamentos) {
                if (pagamento == pagamentoExistente) {
                    continue;
                }
                valorPagamentosAdicionados = valorPagamentosAdicionados.add(pagamentoExistente.getVALOR());
            }
            atendimentoTmp.getPAGAMENTOS().add(tmpPagamento);
            // Attendances of type "7" skip the recalculation and keep the amount already shown.
            if (!atendimentoTmp.getTIPO_ATENDIMENTO_TIPO().equals("7")) {
                RegrasDePrecos.carregarRegrasPrecificacaoAtendimento(AtendimentoMeiosPagamentoActivity.this, atendimentoTmp);
                // Worked example: products 1000, bonificação 100 and consignação 0 give totalItens
                // 900. A 10% discount takes 90, leaving 810. No surcharge, IPI 20 and freight 30
                // give 860. Other payments of 300 then leave 560.
                BigDecimalEx totalItens = new BigDecimalEx(atendimentoTmp.getTOTAL_PRODUTOS()).subtract(valorBonificacao).subtract(valorConsignacao);
                BigDecimalEx desconto = new BigDecimalEx(atendimentoTmp.getTOTAL_DESCONTO_PERCENTUAL());
                // A percentage discount takes precedence over a value discount. A value discount
                // larger than totalItens is capped at totalItens, so the subtotal never goes below
                // zero at this step.
                if (desconto.maiorQue(0)) {
                    desconto = totalItens.multiply(desconto).divide(new BigDecimalEx(100));
                } else {
                    desconto = new BigDecimalEx(atendimentoTmp.getTOTAL_DESCONTO_VALOR());
                    if (desconto.maiorQue(totalItens)) {
                        desconto = totalItens;
                    }
                }
                BigDecimalEx subTotal = totalItens.subtract(desconto);
                BigDecimalEx acrescimo = new BigDecimalEx(atendimentoTmp.getTOTAL_ACRESCIMO_PERCENTUAL());
                if (acrescimo.maiorQue(0)) {
                    acrescimo = subTotal.multiply(new BigDecimalEx(atendimentoTmp.getTOTAL_ACRESCIMO_PERCENTUAL())).divide(new BigDecimalEx(100)).arredondar();
                } else {
                    acrescimo = new BigDecimalEx(atendimentoTmp.getTOTAL_ACRESCIMO_VALOR());
                }
                subTotal = subTotal.add(acrescimo).add(atendimentoTmp.getTOTAL_IPI()).add(atendimentoTmp.getTOTAL_ICMS_ST()).add(atendimentoTmp.getTOTAL_FCP_ST()).add(atendimentoTmp.getFRETE_VALOR()).subtract(valorPagamentosAdicionados);
                // If other payments already cover the total, the result would be negative, so the
                // suggested amount is clamped at zero.
                if (subTotal.menorQue(0)) {
                    subTotal = new BigDecimalEx(0);
                }
                valorBasePagamento = subTotal;
                atualizarValorPagamento(subTotal.arredondar().formatar(2));
            }
        } else {
            // With no payments, the temporary payment is simply added. When the single existing
            // payment is the one being edited, its method and condition codes are swapped in place
            // instead, and restored after the pricing run.
            if (pagamentos.isEmpty()) {
                atendimentoTmp.getPAGAMENTOS().add(tmpPagamento);
            } else {
                original_codigo_condicao_pagamento = atendimentoTmp.getPAGAMENTOS().get(0).getCONDICAO_PAGAMENTO();
                original_codigo_meio_pagamento = atendimentoTmp.getPAGAMENTOS().get(0).getMEIO_PAGAMENTO();
                atendimentoTmp.getPAGAMENTOS().get(0).setCONDICAO_PAGAMENTO(condicaoPagamento.getCODIGO());
                atendimentoTmp.getPAGAMENTOS().get(0).setMEIO_PAGAMENTO(meioPagamento.getCODIGO());
            }

            // Same calculation as above but without subtracting other payments, because this
            // payment covers the whole attendance.
            if (!atendimentoTmp.getTIPO_ATENDIMENTO_TIPO().equals("7")) {
                RegrasDePrecos.carregarRegrasPrecificacaoAtendimento(AtendimentoMeiosPagamentoActivity.this, atendimentoTmp);
                BigDecimalEx totalItens = new BigDecimalEx(atendimentoTmp.getTOTAL_PRODUTOS()).subtract(valorBonificacao).subtract(valorConsignacao);
                BigDecimalEx desconto = new BigDecimalEx(atendimentoTmp.getTOTAL_DESCONTO_PERCENTUAL());
                if (desconto.maiorQue(0)) {
                    desconto = totalItens.multiply(desconto).divide(100).arredondar();
                } else {
                    desconto = new BigDecimalEx(atendimentoTmp.getTOTAL_DESCONTO_VALOR());
                    if (desconto.maiorQue(totalItens)) {
                        desconto = totalItens;
                    }
                }
                BigDecimalEx subTotal = totalItens.subtract(desconto);
                BigDecimalEx acrescimo = new BigDecimalEx(atendimentoTmp.getTOTAL_ACRESCIMO_PERCENTUAL());
                if (acrescimo.maiorQue(0)) {
                    acrescimo = subTotal.multiply(acrescimo).divide(100).arredondar();
                } else {
                    acrescimo = new BigDecimalEx(atendimentoTmp.getTOTAL_ACRESCIMO_VALOR());
                }
                subTotal = subTotal.add(acrescimo).add(atendimentoTmp.getTOTAL_ICMS_ST()).add(atendimentoTmp.getTOTAL_FCP_ST()).add(atendimentoTmp.getTOTAL_IPI()).add(atendimentoTmp.getFRETE_VALOR());
                if (subTotal.menorQue(0)) {
                    subTotal = new BigDecimalEx(0);
                }
                valorBasePagamento = subTotal;
                atualizarValorPagamento(subTotal.arredondar().formatar(2));
            }

            // Puts back the codes of the first payment replaced above, so the attendance is left
            // as it was.
            if (!pagamentos.isEmpty()) {
                atendimentoTmp.getPAGAMENTOS().get(0).setCONDICAO_PAGAMENTO(original_codigo_condicao_pagamento);
                atendimentoTmp.getPAGAMENTOS().get(0).setMEIO_PAGAMENTO(original_codigo_meio_pagamento);
            }
        }
        // Removes the temporary payment added above. When it was never added, as in the swap case,
        // the list stays unchanged.
        atendimentoTmp.getPAGAMENTOS().remove(tmpPagamento);
    }

    /**
     * Loads the payment conditions for one method on a background thread, then fills the condition
     * spinner and preselects condicaoSelecionada when it is in the list.
     */
    private class CondicoesPagamentoTask extends AsyncTask<BNMeioPagamento, Void, Void> {
        private ProgressDialog spinnerDialog;
        private final String condicaoSelecionada;

        /**
         * Used by MeiosPagamentoTask to pass its own progress dialog along, so the dialog closes
         * only when this task finishes.
         */
        private CondicoesPagamentoTask(String condicaoSelecionada, ProgressDialog spinnerDialog) {
            this.spinnerDialog = spinnerDialog;
            this.condicaoSelecionada = condicaoSelecionada;
        }

        /**
         * This constructor creates and shows its own dialog as soon as it is built, on the calling
         * UI thread, before the task runs.
         */
        private CondicoesPagamentoTask(String condicaoSelecionada) {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(AtendimentoMeiosPagamentoActivity.this);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(getString(R.string.aguarde));
            spinnerDialog.show();

            this.condicaoSelecionada = condicaoSelecionada;
        }

        @Override
        protected Void doInBackground(BNMeioPagamento... meioPagamentos) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AtendimentoMeiosPagamentoActivity.this);
            // Three cases. A restricted new client (method other than "D", a license, a client
            // set, temLimitacaoNovoCliente, SITUACAO_CADASTRO "4" and a predefined condition) gets
            // only the client's condition. Any other given method gets its own conditions. No
            // method, whether no argument or a null one, gets the full list.
            if (meioPagamentos != null && meioPagamentos.length > 0 && meioPagamentos[0] != null) {
                if (!meioPagamentos[0].getTIPO().equals("D") &&
                        Configuracoes.instance.getLicenca() != null &&
                        !atendimentoTmp.getCLIENTE().isEmpty() && temLimitacaoNovoCliente &&
                        atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getSITUACAO_CADASTRO().equals("4") &&
                        !atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO().isEmpty()) {

                    BNCondicaoPagamento condicaoPagamento = databaseHelper.getCondicaoPagamento(atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO());
                    condicoesPagamentoDataSet.clear();
                    if (condicaoPagamento != null) {
                        condicoesPagamentoDataSet.add(condicaoPagamento);
                    }

                } else {
                    condicoesPagamentoDataSet = databaseHelper.getCondicoesPagamento(meioPagamentos[0].getCODIGO());
                }
            } else {
                condicoesPagamentoDataSet = databaseHelper.getListaCondicoesPagamento();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isFinishing()) {
                return;
            }
            // The prompt row comes first, so condition i goes to spinner position i + 1, which
            // matches the minus-one lookups elsewhere.
            condicaoPagamentoAdapter.clear();
            condicaoPagamentoAdapter.add(getString(R.string.selecione_condicao_pagamento));
            for (int i = 0; i < condicoesPagamentoDataSet.size(); i++) {
                BNCondicaoPagamento condicaoPagamento = condicoesPagamentoDataSet.get(i);
                condicaoPagamentoAdapter.add(condicaoPagamento.getNOME(AtendimentoMeiosPagamentoActivity.this));
                if (!condicaoSelecionada.isEmpty() && condicaoPagamento.getCODIGO().equals(condicaoSelecionada)) {
                    condicaoPagamentoSpinner.setSelection(i + 1);
                }
            }
            condicaoPagamentoAdapter.notifyDataSetChanged();
            // The spinner stays disabled when there is no condition, or when the predefined
            // condition may not be changed.
            condicaoPagamentoSpinner.setEnabled(!condicoesPagamentoDataSet.isEmpty() && podeAlterarCondicaoPagamentoPreDefinido());
            condicaoPagamentoDivider.setEnabled(!condicoesPagamentoDataSet.isEmpty() && podeAlterarCondicaoPagamentoPreDefinido());

            // With nothing to preselect and a single condition, that condition is selected
            // automatically, which runs the condition listener and recalculates the amount.
            if (condicaoSelecionada.isEmpty() && condicoesPagamentoDataSet.size() == 1) {
                condicaoPagamentoSpinner.setSelection(1);
            }
            if (spinnerDialog != null) {
                spinnerDialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Loads the allowed payment methods and works out whether the client is restricted, then fills
     * the method spinner. It may chain a CondicoesPagamentoTask.
     */
    private class MeiosPagamentoTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog spinnerDialog;
        private final String meioPagamento;
        private final String condicaoPagamento;

        /**
         * An empty method or condition argument is replaced by the one predefined in the client's
         * commercial data, if any, so those values are preselected.
         */
        private MeiosPagamentoTask(String meioPagamento, String condicaoPagamento) {
            this.meioPagamento = ((meioPagamento == null || meioPagamento.isEmpty()) && atendimentoTmp.getDADOS_CLIENTE() != null && atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA() != null && !atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getMEIO_PAGAMENTO().isEmpty()) ? atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getMEIO_PAGAMENTO() : meioPagamento;
            this.condicaoPagamento = ((condicaoPagamento == null || condicaoPagamento.isEmpty()) && atendimentoTmp.getDADOS_CLIENTE() != null && atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA() != null && !atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO().isEmpty()) ? atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO() : condicaoPagamento;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(AtendimentoMeiosPagamentoActivity.this);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AtendimentoMeiosPagamentoActivity.this);
            // clienteRestrito is updated only with a license and a client; otherwise it keeps its
            // current value.
            if (Configuracoes.instance.getLicenca() != null && !StringUtils.isBlank(atendimentoTmp.getCLIENTE())) {
                clienteRestrito = Utils.clientePossuiRestricao(AtendimentoMeiosPagamentoActivity.this, atendimentoTmp.getDADOS_CLIENTE());
            }
            // Restricted new client: the list holds the methods allowed by the client's condition,
            // or only the client's predefined method. Then every cash method from
            // getMeiosPagamentoDinheiro is added unless a method with the same code is already
            // listed.
            if (Configuracoes.instance.getLicenca() != null && !atendimentoTmp.getCLIENTE().isEmpty() && temLimitacaoNovoCliente && atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getSITUACAO_CADASTRO().equals("4") && !atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO().isEmpty()) {
                if (atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getMEIO_PAGAMENTO().isEmpty()) {
                    meiosPagamentoDataSet = databaseHelper.getMeiosPagamentoCondicao(atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getCONDICAO_PAGAMENTO(), atendimentoTmp.getTIPO_ATENDIMENTO());
                } else {
                    BNMeioPagamento meioPagamento = databaseHelper.getMeioPagamento(atendimentoTmp.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getMEIO_PAGAMENTO(), true, atendimentoTmp.getTIPO_ATENDIMENTO());
                    meiosPagamentoDataSet.clear();
                    if (meioPagamento != null) {
                        meiosPagamentoDataSet.add(meioPagamento);
                    }
                }
                for (BNMeioPagamento meioPagamento : databaseHelper.getMeiosPagamentoDinheiro()) {
                    boolean possuiMeioDinheiro = false;
                    for (BNMeioPagamento meioPagamentoAdicionado : meiosPagamentoDataSet) {
                        if (meioPagamento.getCODIGO().equals(meioPagamentoAdicionado.getCODIGO())) {
                            possuiMeioDinheiro = true;
                            break;
                        }
                    }
                    if (!possuiMeioDinheiro) {
                        meiosPagamentoDataSet.add(meioPagamento);
                    }
                }
            } else {
                // Otherwise every method for the attendance type is listed. The second flag is
                // true only when the configured country is Brazil.
                boolean apenasOnline = Configuracoes.instance.getPais().equals(Pais.BRASIL.getValue());
                meiosPagamentoDataSet = databaseHelper.getMeiosPagamento(true, apenasOnline, atendimentoTmp.getTIPO_ATENDIMENTO());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isFinishing()) {
                return;
            }
            meioPagamentoAdapter.clear();
            meioPagamentoAdapter.add(getString(R.string.selecione_meio_pagamento));
            boolean meioSelecionadoValido = false;

            // Method i goes to spinner position i + 1, and the one whose code matches the
            // requested method is selected.
            for (int i = 0; i < meiosPagamentoDataSet.size(); i++) {
                BNMeioPagamento meio = meiosPagamentoDataSet.get(i);
                meioPagamentoAdapter.add(meio.getNOME(AtendimentoMeiosPagamentoActivity.this));
                if (!meioPagamento.isEmpty() && meio.getCODIGO().equals(meioPagamento)) {
                    meioSelecionadoValido = true;
                    meioPagamentoSpinner.setSelection(i + 1);
                }
            }
            meioPagamentoAdapter.notifyDataSetChanged();

            // With no requested method, a single method is selected automatically and the dialog
            // closes. If the requested method was found, its selection fires the method listener,
            // which loads the conditions itself. If it was not found, conditions load with no
            // method, so the full list, with the requested condition preselected, and that task
            // closes the shared dialog.
            if (meioPagamento.isEmpty()) {
                if (meiosPagamentoDataSet.size() == 1) {
                    meioPagamentoSpinner.setSelection(1);
                }
                if (spinnerDialog != null) {
                    spinnerDialog.dismiss();
                }
            } else {
                if (!meioSelecionadoValido) {
                    new CondicoesPagamentoTask(condicaoPagamento, spinnerDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (spinnerDialog != null) {
                        spinnerDialog.dismiss();
                    }
                }
            }
            super.onPostExecute(aVoid);
        }
    }

    private void exibirDatePickerVencimento(int position) {
        // A position past the end of the list is ignored.
        if (parcelasDataSet.size() <= position) {
            return;
        }
        parcelaEdicao = parcelasDataSet.get(position);
        DatePickerParcelasFragment newFragment = new DatePickerParcelasFragment();
        // The fragment gets the list, the adapter and the installment being edited, so it can
        // write the chosen date and refresh the rows.
        newFragment.setParcelasDataSet(parcelasDataSet);
        newFragment.setParcelasAdapter(parcelasAdapter);
        newFragment.setParcelaEdicao(parcelaEdicao);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate. Setting it to null stops a second
        // unregister.
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match the ones read back in onCreate when the bundle is not null.
        outState.putSerializable("atendimentoTmp", atendimentoTmp);
        outState.putSerializable("pagamento", pagamento);
        outState.putSerializable("pagamentos", pagamentos);
        outState.putSerializable("clienteRestrito", clienteRestrito);
        outState.putSerializable("parcela_edicao", parcelaEdicao);
        outState.putSerializable("atendimentos_parcelas", parcelasDataSet);
        outState.putString("valor_bonificacao", valorBonificacao.toString());
        outState.putString("valor_consignacao", valorConsignacao.toString());
        outState.putBoolean("recebimento_futuro", recebimentoFuturo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.atendimento_meios_pagamento, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // After a valid save, every item is disabled so the save cannot run twice while the screen
        // finishes.
        if (disableMenu) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Errors from a previous attempt are cleared before each action.
        meioPagamentoDivider.setError(null);
        condicaoPagamentoDivider.setError(null);
        valorPagamentoEditText.setError(null);

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back: unsaved changes are confirmed first.
                verificarAlteracoes();
                return true;
            case R.id.pagamento_salvar_action: {
                // Validation collects errors in algumErro, but a missing condition, a duplicate
                // method and condition pair, or a missing method outside future-receipt mode
                // return at once.
                boolean algumErro = false;
                if (!recebimentoFuturo && meioPagamentoSpinner.getSelectedItemPosition() == 0) {
                    meioPagamentoDivider.setError(getString(R.string.selecione_meio_pagamento));
                    algumErro = true;
                } else {
                    meioPagamentoDivider.setError(null);
                }
                if (condicaoPagamentoSpinner.getSelectedItemPosition() <= 0) {
                    condicaoPagamentoDivider.setError(getString(R.string.selecione_condicao_pagamento));
                    return false;
                } else {
                    condicaoPagamentoDivider.setError(null);
                }
                BNMeioPagamento meioPagamento = null;
                BNCondicaoPagamento condicaoPagamento = condicoesPagamentoDataSet.get(condicaoPagamentoSpinner.getSelectedItemPosition() - 1);
                if (meioPagamentoSpinner.getSelectedItemPosition() > 0) {
                    meioPagamento = meiosPagamentoDataSet.get(meioPagamentoSpinner.getSelectedItemPosition() - 1);
                    // Verifica se meio e condicao ja foram adicionados
                    for (BNAtendimentoPagamento pagamento : pagamentos) {
                        // The loop variable hides the field with the same name, so this.pagamento
                        // is the payment being edited; it is excluded so editing a payment does
                        // not count as a duplicate of itself.
                        if (pagamento.getMEIO_PAGAMENTO().equals(meioPagamento.getCODIGO()) && pagamento.getCONDICAO_PAGAMENTO().equals(condicaoPagamento.getCODIGO()) && !pagamento.equals(this.pagamento)) {
                            meioPagamentoDivider.setError(getString(R.string.meio_condicao_adicionados));
                            condicaoPagamentoDivider.setError(getString(R.string.meio_condicao_adicionados));
                            return true;
                        }
                    }
                } else if (!recebimentoFuturo) {
                    return false;
                }
                BigDecimalEx valorPagamento;
                // Text that is not a number counts as zero, and so fails the zero check below.
                if (!Utils.isNumber(valorPagamentoEditText.getText().toString())) {
                    valorPagamento = new BigDecimalEx();
                } else {
                    valorPagamento = new BigDecimalEx(valorPagamentoEditText.getText().toString()).arredondar(2);
                }
                // A zero amount is accepted only for a consignação settlement attendance.
                if (valorPagamento.igualA(0) && !atendimentoTmp.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
                    valorPagamentoEditText.setError(getString(R.string.valor_maior_zero));
                    algumErro = true;
                }
                // DescontoBoletoDialog.validar reports an invalid discount by throwing, and the
                // exception message is shown on the discount field.
                try {
                    DescontoBoletoDialog.validar(informacoesAdicionais, valorPagamento.toString());
                    valorDescontoEditText.setError(null);
                } catch (Exception e) {
                    valorDescontoEditText.setError(e.getMessage());
                    algumErro = true;
                }
                // The condition's minimum amount is checked only when no earlier error was found.
                if (!atendimentoTmp.isATENDIMENTO_ACERTO_CONSIGNACAO() && !algumErro && valorPagamento.menorQue(condicaoPagamento.getVALOR_MINIMO())) {
                    valorPagamentoEditText.setError(getString(R.string.valor_minimo_condicao, new BigDecimalEx(condicaoPagamento.getVALOR_MINIMO()).formatarMoeda()));
                    algumErro = true;
                }
                if (!atendimentoTmp.getCLIENTE().isEmpty() && clienteRestrito && !DatabaseHelper.getInstance(AtendimentoMeiosPagamentoActivity.this).isCondicaoPagamentoAVista(condicaoPagamento.getCODIGO())) {
                    condicaoPagamentoDivider.setError(getString(R.string.restricao_a_vista));
                    algumErro = true;
                }
                if (!recebimentoFuturo) {
                    // The amount must be greater than the fee times the number of condition
                    // installments. For example, a fee of 2.50 with 3 installments gives 7.50, so
                    // an amount of 7.50 is rejected.
                    if (taxaBoletoCobrada != null && valorPagamento.menorOuIgualA(taxaBoletoCobrada.multiply(condicaoPagamento.getPARCELAS().size()).arredondar())) {
                        valorPagamentoEditText.setError(getString(R.string.valor_cobrado_inferior_taxa_invalido));
                        algumErro = true;
                    }
                }
                parcelasDivider.setError(null);
                // Every installment that needs a user date must have one before saving.
                for (BNFinanceiroReceita parcela : parcelasDataSet) {
                    if (parcela.getDATA_VENCIMENTO().isEmpty()) {
                        parcelasDivider.setError(getString(R.string.defina_vencimento_todas_parcelas));
                        algumErro = true;
                        break;
                    }
                }
                if (!algumErro) {
                    valorPagamentoEditText.setError(null);
                    condicaoPagamentoDivider.setError(null);
                    disableMenu = true;
                    invalidateOptionsMenu();
                    if (pagamento == null) {
                        pagamento = new BNAtendimentoPagamento();
                    } else {
                        // An edited payment whose STATUS is not "1" gets STATUS "2"; STATUS "1" is
                        // kept.
                        if (!pagamento.getSTATUS().equals("1")) {
                            pagamento.setSTATUS("2");
                        }
                    }
                    // The previous receitas are copied before the list is cleared, so the
                    // fixed-day installments generated below can reuse their CODIGO.
                    ArrayList<BNFinanceiroReceita> receitasAnteriores = new ArrayList<>(pagamento.getRECEITAS());
                    pagamento.getRECEITAS().clear();
                    pagamento.getRECEITAS().addAll(parcelasDataSet);
                    if (meioPagamento != null) {
                        pagamento.setMEIO_PAGAMENTO(meioPagamento.getCODIGO());
                        pagamento.setMEIO_PAGAMENTO_EXIBICAO(meioPagamento.getNOME(AtendimentoMeiosPagamentoActivity.this));
                        pagamento.setMEIO_PAGAMENTO_TIPO(meioPagamento.getTIPO());
                    }
                    pagamento.setCONDICAO_PAGAMENTO(condicaoPagamento.getCODIGO());
                    pagamento.setCONDICAO_PAGAMENTO_EXIBICAO(condicaoPagamento.getNOME(this));
                    pagamento.setCONDICAO_PAGAMENTO_DAUERADM(condicaoPagamento.getCODIGO_DAUERADM());
                    if (!recebimentoFuturo) {
                        // VALOR_ENCARGOS is the charged fee times the number of installments, for
                        // example 2.50 × 3 = 7.50. It is "0.00" without extra data or a fee. In
                        // future-receipt mode it is not touched.
                        pagamento.setVALOR_ENCARGOS(informacoesAdicionais != null && taxaBoletoCobrada != null ? taxaBoletoCobrada.multiply(condicaoPagamento.getPARCELAS().size()).arredondar().toString() : "0.00");
                    }
                    // The saved value is the typed amount plus the charges, for example 100.00 +
                    // 7.50 = 107.50. When editing, onCreate subtracts the charges again before
                    // showing the amount.
                    pagamento.setVALOR(new BigDecimalEx(valorPagamentoEditText.getText().toString()).add(pagamento.getVALOR_ENCARGOS()).arredondar(2).toString());
                    // parcelas de dias fixos da condição (30/60/90, à vista): vencimento a partir de hoje; os valores, pelo valor final do pagamento
                    for (int i = 0; i < condicaoPagamento.getPARCELAS().size(); i++) {
                        BNCondicaoPagamentoParcela parcela = condicaoPagamento.getPARCELAS().get(i);
                        if (parcela.getDIAS().isEmpty()) {
                            continue;
                        }
                        // Due date is today plus DIAS days. Locale.US keeps the yyyy-MM-dd digits
                        // the same whatever the device locale.
                        Calendar vencimento = Calendar.getInstance();
                        vencimento.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parcela.getDIAS()));
                        BNFinanceiroReceita receita = new BNFinanceiroReceita();
                        receita.setPARCELA(parcela.getNUMERO());
                        receita.setDATA_VENCIMENTO(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(vencimento.getTime()));
                        for (BNFinanceiroReceita anterior : receitasAnteriores)
                            if (anterior.getPARCELA().equals(receita.getPARCELA())) receita.setCODIGO(anterior.getCODIGO()); // a mesma parcela do pagamento editado
                        pagamento.getRECEITAS().add(receita);
                    }
                    // Called after every receita is in place; AtendimentoUtils then distributes
                    // the values of the fixed-day installments.
                    AtendimentoUtils.dividirParcelasDiasFixos(pagamento, condicaoPagamento);
                    pagamento.setINFORMACOES_ADICIONAIS(informacoesAdicionais);
                    // The calling screen reads the payment and the attendance back as sticky
                    // events.
                    EventBus.getDefault().postSticky(pagamento);
                    EventBus.getDefault().postSticky(atendimentoTmp);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                return true;
            }
            default:
                // Any other menu item reloads the pricing rules on the attendance before the
                // default handling.
                if (item.getItemId() != R.id.pagamento_salvar_action) {
                    RegrasDePrecos.carregarRegrasPrecificacaoAtendimento(AtendimentoMeiosPagamentoActivity.this, atendimentoTmp);
                }
                return super.onOptionsItemSelected(item);
        }
    }

    private void verificarAlteracoes() {
        BNMeioPagamento meio = null;
        BNCondicaoPagamento condicao = null;
        // A method and a condition are both needed before comparing them with the edited payment.
        boolean possuiMeioCondicaoSelecionados = meioPagamentoSpinner.getSelectedItemPosition() > 0 && condicaoPagamentoSpinner.getSelectedItemPosition() > 0;
        if (possuiMeioCondicaoSelecionados) {
            meio = meiosPagamentoDataSet.get(meioPagamentoSpinner.getSelectedItemPosition() - 1);
            condicao = condicoesPagamentoDataSet.get(condicaoPagamentoSpinner.getSelectedItemPosition() - 1);
        }
        // There are unsaved changes when a new payment already has a method, or when an edited
        // payment differs from the saved one in method, condition or amount.
        boolean novaFormaPagamento = (pagamento == null && meioPagamentoSpinner.getSelectedItemPosition() > 0) || (pagamento != null &&
                possuiMeioCondicaoSelecionados && (
                !meio.getCODIGO().equals(pagamento.getMEIO_PAGAMENTO()) || !condicao.getCODIGO().equals(pagamento.getCONDICAO_PAGAMENTO()) || !new BigDecimalEx(valorPagamentoEditText.getText().toString()).igualA(pagamento.getVALOR())));

        if (novaFormaPagamento) {
            // Asks before discarding changes. Yes finishes unless a save is already finishing; No
            // keeps the screen open.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_lose_data)
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> {
                        dialog.dismiss();
                        if (!disableMenu) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.action_no, null).show();
        } else {
            if (!disableMenu) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the method list reloads; an edited payment's method and
        // condition are preselected.
        if (pagamento != null) {
            new MeiosPagamentoTask(pagamento.getMEIO_PAGAMENTO(), pagamento.getCONDICAO_PAGAMENTO()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new MeiosPagamentoTask("", "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-changes check as the home button.
        verificarAlteracoes();
    }
}
