/*
 * Builds and runs the modal dialog that adds, updates or removes one product in an atendimento,
 * with discount and acrescimo sub-dialogs and a live net price. createDialog seeds the fields from
 * any existing item for the product and derives the discount ceiling from the client, pricing rule
 * and vendedor limits. It also wires the list, swipe and focus listeners. The sub-dialogs write
 * their confirmed figures into the shared string fields valorDesconto, percentualDesconto,
 * valorFlex, valorAcrescimo and percentualAcrescimo. recalcularDescontosAcrescimos and
 * totalizarPrecoLiquido turn those fields and the unit price field into the net price with taxes.
 * On confirm the values are validated, written into the BNAtendimentoItem and the static
 * produtosAlterados list, and reported through onDialogClose.
 */
package com.soldanex.orders.produtos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.tributacao.TributacaoValores;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.ExpandableHeightListView;
import com.soldanex.orders.componentes.ListSingleLineActionsAdapter;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.SwipeDismissListViewTouchListener;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.tasks.AdicionarKitAoAtendimentoTask;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.MovimentacaoCalcularValores;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract so the caller supplies onDialogClose. Views and discount state live in fields that
 * later listeners read and overwrite, so calling createDialog again on the same instance rebinds
 * them.
 */
public abstract class ProdutosDialogAdapter {

    private Context context;
    private BNAtendimento atendimento;
    private BNProduto product;
    /**
     * Client's maximum discount percentage as text. Null or empty means no client limit, and most
     * checks below test for that before using it.
     */
    private String descontoMaximoCliente;
    /**
     * Vendedor's flex balance, compared against summed CONTA_CORRENTE values in validarSaldoFlex
     * and in the discount OK handler.
     */
    private String saldoFlexVendedor;
    /**
     * Document type passed in. The value "1" enables conta corrente control and non-zero flex in
     * calcularValorFlex. It also takes part in matching items through isProdutoDesteItem.
     */
    private String operacaoFiscal;
    /**
     * Unit discount amount in money, not multiplied by quantity. It stays empty until the first
     * recalculation, which stores it as a two-decimal string, or "0" when no discount is listed.
     */
    private String valorDesconto = "";
    /**
     * Portion of the unit discount counted as flex, the amount above the percentage ceiling. On
     * confirm it is multiplied by the quantity into the item's CONTA_CORRENTE.
     */
    private String valorFlex = "0.00";
    /**
     * Effective discount ceiling in percent. It starts at 100.00 and is narrowed in createDialog
     * by client, pricing rule and vendedor limits before any recalculation reads it.
     */
    private String descontoMaximoPercentual = "100.00";
    /**
     * Discount percentage entered by the user. When above zero it takes precedence over
     * valorDesconto, and the amount is recomputed from the current unit price.
     */
    private String percentualDesconto = "";
    /**
     * Unit acrescimo amount, added to the discounted price in totalizarPrecoLiquido.
     */
    private String valorAcrescimo = "";
    /**
     * Acrescimo percentage, applied to the unit price minus valorDesconto. A discount change must
     * therefore be followed by atualizarAcrescimo or a full recalculation.
     */
    private String percentualAcrescimo = "";
    /**
     * Set when the pricing rule's TIPO_DESCONTO is '3'. Only then does the rule's percentage cap
     * descontoMaximoPercentual.
     */
    private boolean hasDescontoMaximo = false;
    /**
     * Percentage from the pricing rule computed in createDialog. It stays "0.00" when that rule is
     * not computed.
     */
    private String percentualDescontoMaximoRegra = "0.00";

    /**
     * Backing list of the discount list view, holding at most one amount. The adapter shows this
     * same list, so changes happen in place and are followed by notifyDataSetChanged.
     */
    private ArrayList<String> descontos;
    /**
     * Backing list of the acrescimo list view, also kept to at most one entry.
     */
    private ArrayList<String> acrescimos;
    private ListSingleLineActionsAdapter<String> descontosAdapter;
    private ListSingleLineActionsAdapter<String> acrescimosAdapter;
    private TextView addDiscountButton;
    private TextView addAcrescimoButton;
    private ExpandableHeightListView vListDescontos;
    private ExpandableHeightListView vListAcrescimos;
    private MaterialDivider mDescontoListDivider;
    private MaterialDivider mAcrescimoListDivider;

    private MaterialEditText observation;
    private MaterialEditText quantity;
    private MaterialEditText precoLiquido;
    private MaterialEditText precoProdutoAtendimento;
    private TextView vValorIPI;
    private TextView vValorICMS_ST;
    private TextView vValorFCP_ST;

    /**
     * Flex ceiling as a percentage of the unit price. It is replaced by the conta corrente pricing
     * rule's PERCENTUAL_DESCONTO when that rule carries a code.
     */
    private String contaCorrentePercentualMaximo = "100.00";
    /**
     * Fixed in the constructor. It gates the flex fields, flex calculation and the saldo checks.
     */
    private boolean hasControleContaCorrente = false;

    /**
     * Only stores the arguments; no view is touched until createDialog. tipoDocumento becomes
     * operacaoFiscal, and descontoMaximo becomes the client limit.
     */
    public ProdutosDialogAdapter(Context context,
                                 BNAtendimento atendimento,
                                 BNProduto produto,
                                 String descontoMaximo,
                                 String tipoDocumento,
                                 String saldoFlex) {

        this.operacaoFiscal = tipoDocumento;
        this.context = context;
        this.atendimento = atendimento;
        this.product = produto;
        this.descontoMaximoCliente = descontoMaximo;
        this.saldoFlexVendedor = saldoFlex;
        // Conta corrente control needs both the AtendimentoUtils setting and document type "1".
        // Otherwise the flex fields and saldo checks are skipped.
        this.hasControleContaCorrente = AtendimentoUtils.hasContaCorrente() &&
                "1".equals(this.operacaoFiscal);
    }

    /**
     * Receives the row values on confirm under the keys preco, quantidade, preco_desconto,
     * valor_item_precificacao, desconto, acrescimo and tem_tributacao. It receives null after a
     * kit is added and is not called when a zero quantity removes the item.
     */
    public abstract void onDialogClose(HashMap<String, String> product);

    /**
     * Sets up the views, seeds values from an existing item, derives the ceiling, then shows the
     * dialog. The order matters: the final recalcularDescontosAcrescimos reads the adapters, price
     * field and ceiling prepared above.
     */
    @SuppressLint("InflateParams")
    public void createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View productDialogLayout = View.inflate(context, R.layout.produtos_dialog, null);
        final LinearLayout painelDesconto = (LinearLayout) productDialogLayout.findViewById(R.id.produtos_dialog_painel_desconto);
        final LinearLayout painelPrincipal = (LinearLayout) productDialogLayout.findViewById(R.id.painel_campos_dialog);
        // Kits hide the field panel. Their confirm path reads only the quantity and hands off to
        // AdicionarKitAoAtendimentoTask.
        painelPrincipal.setVisibility(product.isKIT() ? View.GONE : View.VISIBLE);
        observation = (MaterialEditText) productDialogLayout.findViewById(R.id.observation);
        quantity = (MaterialEditText) productDialogLayout.findViewById(R.id.quantity);

        // The discount panel is hidden when a licence exists and the vendedor's DESCONTO_MAXIMO
        // equals zero. Without a licence it stays visible.
        painelDesconto.setVisibility(Configuracoes.instance.getLicenca() != null && new BigDecimalEx(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()).igualA(0)
                ? View.GONE : View.VISIBLE);

        // gerenciar o tipo de campo conforme o produto
        if (product.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
            // Units whose QUANTIDADE_FRACIONADA is "S" get a decimal keyboard; others get whole
            // numbers.
            quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        precoProdutoAtendimento = (MaterialEditText) productDialogLayout.findViewById(R.id.preco_produto_atendimento);
        // The editable unit price is hidden unless authorization 137 is enabled and the
        // atendimento has no REGRA_PRECO_GERAL. The field is still filled and read, so while
        // hidden it carries the catalog or altered price.
        if (!PermissionChecker.autorizacaoHabilitada(137) || !atendimento.getREGRA_PRECO_GERAL().isEmpty()) {
            precoProdutoAtendimento.setVisibility(View.GONE);
        }

        // pegar o valor unitário do produto
        LinearLayout vDescontoManualComponent = (LinearLayout) productDialogLayout.findViewById(R.id.product_manual_discount_panel);
        // The first PRECOS entry is the base price throughout this class, so the list must hold at
        // least one entry.
        BigDecimalEx precoProduto = new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA());

        descontos = new ArrayList<>();
        acrescimos = new ArrayList<>();

        // atualizar o item no atendimento quando ele existir
        boolean atualizarItem = false;
        // Searches the atendimento's items for this product and stops at the first match. A match
        // switches the dialog to update mode and seeds quantity and observation. For manual items
        // it also seeds the unit discount, percent, flex and acrescimo.
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.isProdutoDesteItem(product, operacaoFiscal)) {

                atualizarItem = true;
                quantity.setText(item.getQUANTIDADE());
                observation.setText(item.getOBSERVACAO());

                if (item.is_DESCONTO_MANUAL()) {
                    // DESCONTO_VALOR and ACRESCIMO_VALOR are stored multiplied by quantity on
                    // confirm. The Utils helpers supply the unit amounts these fields hold.
                    if (new BigDecimalEx(item.getDESCONTO_VALOR()).maiorQue(0)) {
                        valorDesconto = Utils.getDescontoUnitarioItem(item).toString();
                        descontos.add(valorDesconto);
                        percentualDesconto = item.getDESCONTO_PERCENTUAL();
                        valorFlex = Utils.getFlexUnitarioItem(item).toString();
                    }
                    if (new BigDecimalEx(item.getACRESCIMO_VALOR()).maiorQue(0)) {
                        valorAcrescimo = Utils.getAcrescimoUnitarioItem(item).toString();
                        acrescimos.add(valorAcrescimo);
                        percentualAcrescimo = item.getACRESCIMO_PERCENTUAL();
                    }
                }
                break;
            }
        }

        mDescontoListDivider = (MaterialDivider) productDialogLayout.findViewById(R.id.discount_list_divider);
        addDiscountButton = (TextView) productDialogLayout.findViewById(R.id.add_discount_button);
        addDiscountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDiscountDialog();
            }
        });
        // The add button shows while no discount exists; once one does, the list row takes its
        // place, since one discount is allowed.
        addDiscountButton.setVisibility(descontos.isEmpty() ? View.VISIBLE : View.GONE);

        // Each row's action icon opens the edit or remove menu. Each row shows the amount
        // formatted as money on a fixed background colour.
        descontosAdapter = new ListSingleLineActionsAdapter<String>(context, descontos) {

            @Override
            protected void onActionClick(ViewHolder holder, final int position) {
                showDiscountActionsDialog(position);
            }

            @Override
            protected void setExibicao(ViewHolder holder, String valor) {
                BigDecimalEx valorFormatado = new BigDecimalEx(valor);
                holder.description.setText(ProdutosDialogAdapter.this.context.getString(R.string.desconto_de, valorFormatado.formatarMoeda()));
                holder.wrapper.setBackgroundColor(Color.parseColor("#E5E5E5"));
            }
        };

        vListDescontos = (ExpandableHeightListView) productDialogLayout.findViewById(R.id.list_descontos);
        vListDescontos.setAdapter(descontosAdapter);
        // Tapping a row reopens the discount dialog with the current values. A long press opens
        // the edit or remove menu.
        vListDescontos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDiscountDialog();
            }
        });
        vListDescontos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDiscountActionsDialog(position);
                return true;
            }
        });
        // canDismiss accepts any row. A swipe goes through removeDiscount so the amount,
        // percentage, flex and acrescimo are reset together.
        SwipeDismissListViewTouchListener discountTouchListener = new SwipeDismissListViewTouchListener(vListDescontos, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {
                return true;
            }

            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // Positions arrive sorted from highest to lowest, so after the loop position holds
                // the lowest. With a single-row list that is 0.
                int position = 0;
                for (int sortedPosition : reverseSortedPositions) {
                    position = sortedPosition;
                }
                removeDiscount(position);
            }
        });
        vListDescontos.setOnTouchListener(discountTouchListener);
        vListDescontos.setOnScrollListener(discountTouchListener.makeScrollListener());

        // The acrescimo list mirrors the discount list: one row at most, with the same tap,
        // long-press and swipe actions. These route to the acrescimo dialogs and removeAcrescimo.
        mAcrescimoListDivider = (MaterialDivider) productDialogLayout.findViewById(R.id.acrescimo_list_divider);
        addAcrescimoButton = (TextView) productDialogLayout.findViewById(R.id.add_acrescimo_button);
        addAcrescimoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcrescimoDialog();
            }
        });
        addAcrescimoButton.setVisibility(acrescimos.isEmpty() ? View.VISIBLE : View.GONE);

        acrescimosAdapter = new ListSingleLineActionsAdapter<String>(context, acrescimos) {

            @Override
            protected void onActionClick(ViewHolder holder, final int position) {
                showAcrescimoActionsDialog(position);
            }

            @Override
            protected void setExibicao(ViewHolder holder, String valor) {
                BigDecimalEx valorFormatado = new BigDecimalEx(valor);
                holder.description.setText(ProdutosDialogAdapter.this.context.getString(R.string.acrescimo_de, valorFormatado.formatarMoeda()));
                holder.wrapper.setBackgroundColor(Color.parseColor("#E5E5E5"));
            }
        };

        vListAcrescimos = (ExpandableHeightListView) productDialogLayout.findViewById(R.id.list_acrescimos);
        vListAcrescimos.setAdapter(acrescimosAdapter);
        vListAcrescimos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAcrescimoDialog();
            }
        });
        vListAcrescimos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAcrescimoActionsDialog(position);
                return true;
            }
        });
        SwipeDismissListViewTouchListener acrescimoTouchListener = new SwipeDismissListViewTouchListener(vListAcrescimos, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {
                return true;
            }

            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                int position = 0;
                for (int sortedPosition : reverseSortedPositions) {
                    position = sortedPosition;
                }
                removeAcrescimo(position);
            }
        });
        vListAcrescimos.setOnTouchListener(acrescimoTouchListener);
        vListAcrescimos.setOnScrollListener(acrescimoTouchListener.makeScrollListener());

        precoLiquido = (MaterialEditText) productDialogLayout.findViewById(R.id.preco_liquido_produto);
        vValorIPI = (TextView) productDialogLayout.findViewById(R.id.valor_ipi);
        vValorICMS_ST = (TextView) productDialogLayout.findViewById(R.id.valor_icms_st);
        vValorFCP_ST = (TextView) productDialogLayout.findViewById(R.id.valor_fcp_st);

        // Tax rows start from the first price's stored tax values; a row is hidden when its value
        // is not above zero, and all three are hidden without a licence. totalizarPrecoLiquido
        // later toggles the inner text views, but a hidden container keeps them out of view.
        if (Configuracoes.instance.getLicenca() != null) {
            BigDecimalEx ipi = new BigDecimalEx(product.getPRECOS().get(0).getVALOR_IPI());
            BigDecimalEx icms_st = new BigDecimalEx(product.getPRECOS().get(0).getVALOR_ICMS_ST());
            BigDecimalEx fcp_st = new BigDecimalEx(product.getPRECOS().get(0).getVALOR_FCP_ST());

            if (ipi.maiorQue(0)) {
                vValorIPI.setText(ipi.formatarMoeda());
            } else {
                productDialogLayout.findViewById(R.id.layout_valor_ipi).setVisibility(View.GONE);
            }

            if (icms_st.maiorQue(0)) {
                vValorICMS_ST.setText(icms_st.formatarMoeda());
            } else {
                productDialogLayout.findViewById(R.id.layout_valor_icms_st).setVisibility(View.GONE);
            }

            if (fcp_st.maiorQue(0)) {
                vValorFCP_ST.setText(fcp_st.formatarMoeda());
            } else {
                productDialogLayout.findViewById(R.id.layout_valor_fcp_st).setVisibility(View.GONE);
            }

        } else {
            productDialogLayout.findViewById(R.id.layout_valor_ipi).setVisibility(View.GONE);
            productDialogLayout.findViewById(R.id.layout_valor_icms_st).setVisibility(View.GONE);
            productDialogLayout.findViewById(R.id.layout_valor_fcp_st).setVisibility(View.GONE);
        }

        final ValueHolder<Boolean> valorDescontoAlterado = new ValueHolder<>(false);
        // Nothing is recomputed while typing or when focus leaves with the text unchanged. After
        // an edit, an empty or non-numeric price is restored from the first catalog price. Then
        // discount, acrescimo, flex and the net price are rebuilt from the new unit price.
        precoProdutoAtendimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            String oldValue = "";

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                valorDescontoAlterado.setValue(false);
                if (hasFocus) {
                    oldValue = precoProdutoAtendimento.getText().toString();
                } else if (!precoProdutoAtendimento.getText().toString().equals(oldValue)) {
                    if (precoProdutoAtendimento.getText().toString().isEmpty() ||
                            !Utils.isNumber(precoProdutoAtendimento.getText().toString())) {
                        precoProdutoAtendimento.setText(product.getPRECOS().get(0).getPRECO_VENDA());
                    }
                    recalcularDescontosAcrescimos();
                }
            }
        });
        // The catalog price goes in first; a matching produtosAlterados entry below overrides it.
        precoProdutoAtendimento.setText(precoProduto.toString());

        int posicaoPrecoProdutoAtendimento = -1;
        // produtosAlterados is a static list on AtendimentoCadastroActivity, matched by product
        // code plus grade code. The index is kept so confirm can update or remove that same entry.
        for (BNProdutoPreco produtoPreco : AtendimentoCadastroActivity.produtosAlterados) {
            if (produtoPreco.getPRODUTO().equals(product.getCODIGO()) && produtoPreco.getGRADE().equals(product.getINFORMACOES_GRADE().getCODIGO())) {
                precoProdutoAtendimento.setText(produtoPreco.getPRECO_VENDA());
                // The net price shows the altered price until recalcularDescontosAcrescimos runs
                // below and replaces it.
                precoLiquido.setText(new BigDecimalEx(produtoPreco.getPRECO_VENDA()).formatar(2));
                posicaoPrecoProdutoAtendimento = AtendimentoCadastroActivity.produtosAlterados.indexOf(produtoPreco);
                break;
            }
        }

        // Under conta corrente control, a pricing rule is computed for the current quantity with
        // the extra true argument. When that rule has a code, it supplies the flex percentage
        // ceiling.
        if (hasControleContaCorrente) {
            BNRegraPrecificacao regra = RegrasDePrecos.calcularRegraPrecificacao(context,
                    product,
                    new BigDecimalEx(quantity.getText().toString()),
                    Configuracoes.instance.getVendedor().getUNIDADE(),
                    atendimento.getDADOS_CLIENTE(),
                    AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()),
                    true
            );

            if (!regra.getCODIGO_REGRA().isEmpty()) {
                contaCorrentePercentualMaximo = regra.getPERCENTUAL_DESCONTO();
            }
        }

        // iniciar os valores manuais
        vDescontoManualComponent.setVisibility(View.GONE);

        // The manual discount area starts hidden. The values are recorded when
        // isREPONDO_MERCADORIAS is false and the standard pricing rule has not applied a discount.
        // The rule's type and percentage are then stored, the area is shown if the operation type
        // permits it, and a recalculation is scheduled. Otherwise the seeded values are left
        // alone.
        final boolean recalcularDescontoAcrescimo;
        BNRegraPrecificacao regraPrecificacao;
        // regraPrecificacao is assigned inside the condition, so it is computed and read only when
        // the first test passes.
        if (!atendimento.isREPONDO_MERCADORIAS() && !(regraPrecificacao = RegrasDePrecos.calcularRegraPrecificacao(context, product, new BigDecimalEx(quantity.getText().toString()),
                Configuracoes.instance.getVendedor().getUNIDADE(), atendimento.getDADOS_CLIENTE(), AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()))).isDESCONTO_APLICADO()) {

            hasDescontoMaximo = regraPrecificacao.getTIPO_DESCONTO() == '3';
            percentualDescontoMaximoRegra = regraPrecificacao.getPERCENTUAL_DESCONTO();
            if (AtendimentoUtils.permiteDescontoAcrescimoTipoOperacao(atendimento.getTIPO_OPERACAO())) {
                vDescontoManualComponent.setVisibility(View.VISIBLE);
            }
            recalcularDescontoAcrescimo = true;
        } else {
            recalcularDescontoAcrescimo = false;
        }

        // Ceiling, step one: the client's percentage replaces 100.00 under three conditions. The
        // atendimento must have a client and a non-empty client limit, and authorization 43 must
        // be disabled.
        if (!atendimento.getCLIENTE().isEmpty() && descontoMaximoCliente != null && !descontoMaximoCliente.isEmpty() && !PermissionChecker.autorizacaoHabilitada(43)) {
            descontoMaximoPercentual = descontoMaximoCliente;
        }

        // Step two applies to a type '3' rule with a positive percentage when authorization 43 is
        // disabled. It lowers a higher ceiling to the rule's percentage.
        if (hasDescontoMaximo &&
                new BigDecimalEx(percentualDescontoMaximoRegra).maiorQue(0) &&
                !PermissionChecker.autorizacaoHabilitada(43) &&
                new BigDecimalEx(descontoMaximoPercentual).maiorQue(percentualDescontoMaximoRegra)) {
            descontoMaximoPercentual = new BigDecimalEx(percentualDescontoMaximoRegra).toString();
        }

        // Step three: the vendedor's DESCONTO_MAXIMO caps the ceiling, and with authorization 43
        // it also lifts a lower ceiling up to it. Example: client 15, rule 10 and vendedor 12,
        // with no authorization, give 15, then 10, which stays. With authorization 43, steps one
        // and two are skipped and 100 is cut to 12.
        if (new BigDecimalEx(descontoMaximoPercentual).maiorQue(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()) ||
                (PermissionChecker.autorizacaoHabilitada(43) &&
                        new BigDecimalEx(descontoMaximoPercentual).menorQue(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()))
                ) {
            descontoMaximoPercentual = new BigDecimalEx(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()).toString();
        }

        // Runs after the ceiling is final, because calcularValorFlex, reached from here, measures
        // flex against descontoMaximoPercentual.
        if (recalcularDescontoAcrescimo) {
            recalcularDescontosAcrescimos();
        }

        builder.setTitle(atualizarItem ? R.string.action_update_product : R.string.action_add_product);
        // The empty positive listener only makes the builder create the button. The real handler
        // is attached after show, so a failed validation keeps the dialog open.
        builder.setView(productDialogLayout).setPositiveButton(atualizarItem ? R.string.action_update : R.string.action_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // show() must come before getButton, which returns null until the dialog has been built on
        // screen.
        alertDialog.show();

        // Interceptar o evento de click do dialog
        final int finalPosicaoPrecoProdutoAtendimento = posicaoPrecoProdutoAtendimento;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BigDecimalEx quantidadeItem;
                // An empty quantity counts as 1.
                if (quantity.getText().toString().isEmpty()) {
                    quantidadeItem = new BigDecimalEx(1);
                } else {
                    quantidadeItem = new BigDecimalEx(quantity.getText().toString());
                }

                // Kits skip all price and discount validation; the task adds the kit, then the
                // callback reports null and closes the dialog.
                if (product.isKIT()) {
                    new AdicionarKitAoAtendimentoTask(context, atendimento, operacaoFiscal, product, quantidadeItem, new Runnable() {
                        @Override
                        public void run() {
                            onDialogClose(null);
                            alertDialog.dismiss();
                        }
                    }).execute();
                } else {
                    // Recomputes before reading so a price typed without leaving its field still
                    // flows into valorDesconto, valorAcrescimo and the net price.
                    valorDescontoAlterado.setValue(false);
                    recalcularDescontosAcrescimos();
                    final BigDecimalEx valorDescontoItem = new BigDecimalEx(valorDesconto);
                    final BigDecimalEx valorAcrescimoItem = new BigDecimalEx(valorAcrescimo);
                    // The entered unit price is rounded to 3 decimals when the unit configuration
                    // has PRODUTO_VALOR_UNITARIO_3_DECIMAIS set to "S", otherwise to 2.
                    final BigDecimalEx novoPrecoDefinido = new BigDecimalEx(precoProdutoAtendimento.getText().toString()).arredondar(Configuracoes.instance.getConfiguracoesUnidade() != null &&
                            Configuracoes.instance.getConfiguracoesUnidade().getPRODUTO_VALOR_UNITARIO_3_DECIMAIS().equals("S") ? 3 : 2);
                    final String validacaoNovoPreco;
                    // Validation compares against the PRECO_ORIGINAL stored with an earlier
                    // change, when one exists. Repeated edits are therefore measured from that
                    // original, not from the last edited price.
                    if (finalPosicaoPrecoProdutoAtendimento >= 0) {
                        validacaoNovoPreco = validarNovoPreco(new BigDecimalEx(AtendimentoCadastroActivity.produtosAlterados.get(finalPosicaoPrecoProdutoAtendimento).getPRECO_ORIGINAL()), novoPrecoDefinido);
                    } else {
                        validacaoNovoPreco = validarNovoPreco(new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA()), novoPrecoDefinido);
                    }
                    // verificarPossibilidadeVenda decides whether the callback runs; the remaining
                    // checks and the save happen inside it.
                    ProdutoUtils.verificarPossibilidadeVenda(context, atendimento, product, operacaoFiscal, quantidadeItem, new Runnable() {
                        @Override
                        public void run() {

                            // Checks run in order, and the first failure marks its field and
                            // stops. The order is: price validation, a listed acrescimo of zero, a
                            // listed discount of zero, a net price not above zero, then the client
                            // limit.
                            if (!validacaoNovoPreco.isEmpty()) {
                                precoProdutoAtendimento.setError(validacaoNovoPreco);
                            } else if (!acrescimos.isEmpty() && !valorAcrescimoItem.maiorQue(0)) {
                                mAcrescimoListDivider.setError(context.getString(R.string.acrescimo_maior_zero));
                            } else if (!descontos.isEmpty() && !valorDescontoItem.maiorQue(0)) {
                                mDescontoListDivider.setError(context.getString(R.string.desconto_maior_zero));
                            } else if (new BigDecimalEx(precoLiquido.getText().toString()).menorOuIgualA(0)) {
                                precoLiquido.setError(context.getString(R.string.valor_item_maior_zero));
                            } else if (!(descontoMaximoCliente != null && !descontoMaximoCliente.isEmpty() &&
                                    novoPrecoDefinido.calcularPercentual(valorDescontoItem.subtract(valorFlex)).arredondar().maiorQue(descontoMaximoCliente) &&
                                    !PermissionChecker.autorizacaoHabilitada(43) &&
                                    !new BigDecimalEx(valorFlex).maiorQue(0))) {

                                // Same measure against the derived ceiling. Any flex above zero
                                // skips this check and leaves the amount to the saldo check.
                                if (novoPrecoDefinido.calcularPercentual(valorDescontoItem.subtract(valorFlex)).arredondar().maiorQue(descontoMaximoPercentual) &&
                                        !new BigDecimalEx(valorFlex).maiorQue(0)) {
                                    mDescontoListDivider.setError(context.getString(R.string.desconto_maximo_excedido_em,
                                            new BigDecimalEx(descontoMaximoPercentual).formatar(2) + "%"));
                                    return;
                                }

                                // Fails when this quantity times valorFlex, added to the flex of
                                // the other counted items, exceeds the vendedor's saldo.
                                if (!validarSaldoFlex(quantidadeItem)) {
                                    mDescontoListDivider.setError(context.getString(R.string.saldo_flex_insuficiente));
                                    return;
                                }

                                // Clears errors left by earlier failed attempts once all checks
                                // pass.
                                quantity.setError(null);
                                precoLiquido.setError(null);
                                mDescontoListDivider.setError(null);
                                mAcrescimoListDivider.setError(null);
                                precoProdutoAtendimento.setError(null);

                                // Keeps produtosAlterados in step. An entry whose price returns to
                                // its original is removed, otherwise its price is updated. A
                                // product without an entry gets one only when the new price
                                // differs from the catalog price, and that catalog price is
                                // recorded as original.
                                if (finalPosicaoPrecoProdutoAtendimento >= 0) {
                                    if (novoPrecoDefinido.igualA(AtendimentoCadastroActivity.produtosAlterados.get(finalPosicaoPrecoProdutoAtendimento).getPRECO_ORIGINAL()))
                                        AtendimentoCadastroActivity.produtosAlterados.remove(finalPosicaoPrecoProdutoAtendimento);
                                    else
                                        AtendimentoCadastroActivity.produtosAlterados.get(finalPosicaoPrecoProdutoAtendimento).setPRECO_VENDA(novoPrecoDefinido.toString());
                                } else if (!novoPrecoDefinido.igualA(product.getPRECOS().get(0).getPRECO_VENDA())) {
                                    BNProdutoPreco alteradoProdutoPreco = new BNProdutoPreco();
                                    alteradoProdutoPreco.setPRODUTO(product.getCODIGO());
                                    alteradoProdutoPreco.setGRADE(product.getINFORMACOES_GRADE().getCODIGO());
                                    alteradoProdutoPreco.setPRECO_VENDA(novoPrecoDefinido.toString());
                                    alteradoProdutoPreco.setPRECO_ORIGINAL(product.getPRECOS().get(0).getPRECO_VENDA());
                                    AtendimentoCadastroActivity.produtosAlterados.add(alteradoProdutoPreco);
                                }

                                // Overwrites the product's own first price. Later reads of this
                                // product object, including a new dialog for it, start from the
                                // edited price.
                                product.getPRECOS().get(0).setPRECO_VENDA(novoPrecoDefinido.toString());

                                // preco_desconto and valor_item_precificacao start empty and are
                                // filled only when a positive quantity saves the item.
                                HashMap<String, String> data = new HashMap<>();
                                data.put("preco", novoPrecoDefinido.toString());
                                data.put("quantidade", quantidadeItem.toString());
                                data.put("preco_desconto", "");
                                data.put("valor_item_precificacao", "");

                                // atualizar o item no atendimento quando ele existir
                                BNAtendimentoItem item = null;
                                // Looks the item up again at confirm time; null means the product
                                // is new to the atendimento.
                                for (BNAtendimentoItem itemAtivo : atendimento.getITENS()) {
                                    if (itemAtivo.isProdutoDesteItem(product, operacaoFiscal)) {
                                        item = itemAtivo;
                                        break;
                                    }
                                }

                                // A positive quantity creates or updates the item. Zero or a
                                // negative value removes an existing item and closes the dialog
                                // without calling onDialogClose.
                                if (quantidadeItem.maiorQue(0)) {
                                    // criar um novo item
                                    if (item == null) {
                                        // New items get STATUS "1" and this dialog's document
                                        // type. An existing item whose STATUS is not "1" is set to
                                        // "2".
                                        item = new BNAtendimentoItem();
                                        item.setSTATUS("1");
                                        item.setOPERACAO_FISCAL(operacaoFiscal);
                                        atendimento.getITENS().add(item);
                                    } else {
                                        if (!item.getSTATUS().equals("1")) {
                                            item.setSTATUS("2");
                                        }
                                    }

                                    //aqui é salvo o percentual informado em tela.
                                    item.setDESCONTO_PERCENTUAL(percentualDesconto);

                                    // Example: unit discount 1.25 with quantity 4 stores 5.00,
                                    // rounded to 2 decimals.
                                    if (new BigDecimalEx(percentualDesconto).maiorQue(0)) {
                                        //se o item foi alterado por percentual o calculo é feito do valor unitário multiplicado pela quantidade informada.
                                        item.setDESCONTO_VALOR(valorDescontoItem.multiply(quantidadeItem).arredondar(2).toString());
                                    } else {
                                        //caso seja informado pelo valor o calcúlo é feito em cima da quantidade atual do item.
                                        item.setDESCONTO_VALOR(valorDescontoItem.multiply(item.getQUANTIDADE()).arredondar(2).toString());
                                    }

                                    item.setACRESCIMO_PERCENTUAL(percentualAcrescimo);

                                    if (new BigDecimalEx(percentualAcrescimo).maiorQue(0)) {
                                        item.setACRESCIMO_VALOR(valorAcrescimoItem.multiply(quantidadeItem).arredondar(2).toString());
                                    } else {
                                        item.setACRESCIMO_VALOR(valorAcrescimoItem.multiply(item.getQUANTIDADE()).arredondar(2).toString());
                                    }

                                    // The item is marked manual when either unit amount is
                                    // positive. createDialog reads this flag to decide whether to
                                    // reload the discount and acrescimo.
                                    item.set_DESCONTO_MANUAL(valorDescontoItem.maiorQue(0) || valorAcrescimoItem.maiorQue(0));
                                    // CONTA_CORRENTE holds the total flex: unit flex times
                                    // quantity, rounded to 2 decimals. For example, 0.75 times 6
                                    // gives 4.50. validarSaldoFlex sums these across items.
                                    if (new BigDecimalEx(valorFlex).maiorQue(0)) {
                                        item.setCONTA_CORRENTE(new BigDecimalEx(valorFlex).multiply(quantidadeItem).arredondar(2).toString());
                                    } else {
                                        item.setCONTA_CORRENTE("0.00");
                                    }

                                    // Stores the ceiling in force on the item. selecionarProduto
                                    // and then atualizarTotalItem apply the product and totals
                                    // before the observation is copied.
                                    item.setDESCONTO_MAXIMO(descontoMaximoPercentual);
                                    ProdutosBaseActivity.selecionarProduto(context, atendimento, item, quantidadeItem, product);
                                    AtendimentoUtils.atualizarTotalItem(context, atendimento, item);
                                    item.setOBSERVACAO(observation.getText().toString());

                                    // The row shows the pricing display value when Utils returns
                                    // one, otherwise the new unit price. tem_tributacao is "S"
                                    // when the item has a positive ICMS ST, IPI or FCP ST value.
                                    final String valorExibicaoPrecificacao = Utils.getValorExibicaoPrecificacao(item, false);
                                    data.put("preco_desconto", (!valorExibicaoPrecificacao.isEmpty()
                                            ? new BigDecimalEx(valorExibicaoPrecificacao) : novoPrecoDefinido).toString());
                                    data.put("valor_item_precificacao", valorExibicaoPrecificacao);
                                    data.put("desconto", item.getDESCONTO_VALOR());
                                    data.put("acrescimo", item.getACRESCIMO_VALOR());
                                    data.put("tem_tributacao", new BigDecimalEx(item.getVALOR_ICMS_ST()).maiorQue(0) ||
                                            new BigDecimalEx(item.getVALOR_IPI()).maiorQue(0) ||
                                            new BigDecimalEx(item.getVALOR_FCP_ST()).maiorQue(0) ? "S" : "N");
                                    onDialogClose(data);
                                } else if (item != null) {
                                    atendimento.getITENS().remove(item);
                                }

                                alertDialog.dismiss();
                            } else {
                                // Reached only when the negated client test above fails.
                                mDescontoListDivider.setError(context.getString(R.string.cliente_desconto_acima_de,
                                        new BigDecimalEx(descontoMaximoCliente).formatar(2) + "%"));
                            }
                        }
                    });
                }
            }
        });

        // Selects the quantity text so typing replaces it.
        quantity.selectAll();
    }

    /**
     * Returns true without conta corrente control. Otherwise it sums CONTA_CORRENTE over the other
     * items that are neither isBonificacao nor isConsignacao and adds this quantity times
     * valorFlex. A total of zero, or one not above saldoFlexVendedor, passes. Example: others
     * 30.00 plus quantity 3 at flex 5.00 gives 45.00, refused against a saldo of 40.00.
     */
    private boolean validarSaldoFlex(BigDecimalEx quantidadeAtual) {

        if (!hasControleContaCorrente) {
            return true;
        }

        //somar o flex dos demais itens, exceto bonificação e consignação
        BigDecimalEx flexSaldoAtual = new BigDecimalEx(0);

        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.isProdutoDesteItem(product, operacaoFiscal)) {
                continue;
            }
            if (item.isBonificacao() || item.isConsignacao()) {
                continue;
            }
            flexSaldoAtual = flexSaldoAtual.add(item.getCONTA_CORRENTE());
        }

        flexSaldoAtual = flexSaldoAtual.add(quantidadeAtual.multiply(valorFlex));
        boolean saldoSuficiente = flexSaldoAtual.igualA(0) || flexSaldoAtual.menorOuIgualA(saldoFlexVendedor);

        return saldoSuficiente;
    }

    /**
     * Flex is the part of a unit discount above the ceiling: the price times the
     * descontoMaximoPercentual percent, kept at 5 decimals, is subtracted from descontoTotal and
     * rounded to 2. Only document type "1" yields flex, and negative results become zero. Example:
     * price 100.00, ceiling 10 and discount 15.00 give 5.00. With a field the result is shown
     * there; with null it goes to valorFlex.
     */
    private void calcularValorFlex(String descontoTotal, MaterialEditText vFlex) {

        BigDecimalEx limitePercentual = new BigDecimalEx(precoProdutoAtendimento.getText().toString()).valorPercentual(descontoMaximoPercentual, 5);
        BigDecimalEx flex;
        if (!operacaoFiscal.equals("1")) {
            flex = new BigDecimalEx();
        } else {
            flex = new BigDecimalEx(descontoTotal).subtract(limitePercentual).arredondar(2);
        }

        //desconto total não excedeu o máximo permitido
        if (flex.menorQue(0)) {
            flex = new BigDecimalEx(0);
        }

        if (vFlex != null) {
            vFlex.setText(flex.toString());
            vFlex.setVisibility(View.VISIBLE);
        } else {
            valorFlex = flex.toString();
        }
    }

    /**
     * Rebuilds the unit amounts from the current price field. A positive discount percentage is
     * reapplied; otherwise the fixed amount is capped at the price. The acrescimo percentage then
     * applies to the discounted price. Example: price 80.00 at 10 percent gives 8.00, and an
     * acrescimo of 5 percent on 72.00 gives 3.60. An empty list resets its amount to "0", and the
     * method ends by refreshing both lists and the net price.
     */
    private void recalcularDescontosAcrescimos() {

        final BigDecimalEx precoUnitario = new BigDecimalEx(precoProdutoAtendimento.getText().toString());

        if (!descontos.isEmpty()) {
            final BigDecimalEx percentual = new BigDecimalEx(percentualDesconto);
            BigDecimalEx desconto = new BigDecimalEx(valorDesconto);

            if (percentual.maiorQue(0)) {
                desconto = precoUnitario.valorPercentual(percentual);
            } else if (desconto.maiorQue(precoUnitario)) {
                desconto = precoUnitario;
            }

            valorDesconto = desconto.arredondar(2).toString();
            // Overwrites index 0, the single entry the list can hold.
            descontos.set(0, valorDesconto);

            // Flex follows the new amount only under conta corrente control; otherwise valorFlex
            // keeps its last value.
            if (hasControleContaCorrente) {
                calcularValorFlex(valorDesconto, null);
            }

        } else {
            valorDesconto = "0";
        }

        if (!acrescimos.isEmpty()) {
            final BigDecimalEx precoDesconto = precoUnitario.subtract(valorDesconto);
            final BigDecimalEx percentual = new BigDecimalEx(percentualAcrescimo);
            BigDecimalEx acrescimo = new BigDecimalEx(valorAcrescimo);

            if (percentual.maiorQue(0)) {
                acrescimo = precoDesconto.valorPercentual(percentual);
            }

            valorAcrescimo = acrescimo.arredondar(2).toString();
            acrescimos.set(0, valorAcrescimo);

        } else {
            valorAcrescimo = "0";
        }

        descontosAdapter.notifyDataSetChanged();
        acrescimosAdapter.notifyDataSetChanged();
        totalizarPrecoLiquido();
    }

    /**
     * Returns an error text, or an empty string when the price is accepted. A price at or below
     * zero fails. A price below the reference becomes a rounded reduction percentage, checked
     * first against the vendedor's DESCONTO_MAXIMO and then against the client limit. Example:
     * reference 100.00 and new 85.00 give 15 percent, refused with a vendedor limit of 10. Prices
     * at or above the reference pass.
     */
    private String validarNovoPreco(BigDecimalEx precoOriginalBanco, BigDecimalEx precoLiquidoDefinido) {
        if (precoLiquidoDefinido.menorOuIgualA(0)) {
            return context.getString(R.string.valor_informado_maior_zero);
        } else if (precoLiquidoDefinido.subtract(precoOriginalBanco).menorQue(0)) {
            BigDecimalEx valorDesconto = precoOriginalBanco.subtract(precoLiquidoDefinido);
            if (precoOriginalBanco.calcularPercentual(valorDesconto).arredondar().maiorQue(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString())) {
                return context.getString(R.string.valor_inferior_desconto_maximo, new BigDecimalEx(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString()).formatar(2) + "%");
            } else if (descontoMaximoCliente != null && !descontoMaximoCliente.isEmpty() && precoOriginalBanco.calcularPercentual(valorDesconto).arredondar().maiorQue(descontoMaximoCliente)) {
                return context.getString(R.string.valor_inferior_desconto_maximo_cliente, new BigDecimalEx(descontoMaximoCliente).formatar(2) + "%");
            }
        }
        return "";
    }

    /**
     * Opens the discount editor over the main dialog. The price field is first restored from the
     * catalog when it is empty, non-numeric or not above zero, because the percentages below are
     * computed from it. Values are seeded from the fields and copied back only when OK passes
     * validation; Cancel leaves the fields untouched.
     */
    private void showDiscountDialog() {

        if (precoProdutoAtendimento.getText().toString().isEmpty() ||
                !Utils.isNumber(precoProdutoAtendimento.getText().toString())) {
            precoProdutoAtendimento.setText(product.getPRECOS().get(0).getPRECO_VENDA());
        }

        if (new BigDecimalEx(precoProdutoAtendimento.getText().toString()).menorOuIgualA(0)) {
            precoProdutoAtendimento.setText(product.getPRECOS().get(0).getPRECO_VENDA());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View discountDialogLayout = View.inflate(context, R.layout.atendimento_pagamento_desconto_dialog, null);

        final MaterialEditText vDescontoValor = (MaterialEditText) discountDialogLayout.findViewById(R.id.desconto_valor);
        final MaterialEditText vDescontoPercentual = (MaterialEditText) discountDialogLayout.findViewById(R.id.desconto_percentual);
        final MaterialEditText vDescontoFlex = (MaterialEditText) discountDialogLayout.findViewById(R.id.desconto_flex);

        // The flex field is made visible here only when conta corrente control is on and a flex
        // already exists. The calcular methods fill it from the ceiling only while it is shown.
        if (hasControleContaCorrente && new BigDecimalEx(valorFlex).maiorQue(0)) {
            vDescontoFlex.setText(valorFlex);
            vDescontoFlex.setVisibility(View.VISIBLE);
        } else {
            vDescontoFlex.setText(new BigDecimalEx(0).formatar());
        }

        vDescontoValor.setText(valorDesconto);
        vDescontoPercentual.setText(percentualDesconto);
        vDescontoPercentual.clearFocus();
        vDescontoValor.clearFocus();
        final ValueHolder<Boolean> valorDescontoAlterado = new ValueHolder<>(false);

        // The percent field records its text on focus and, when focus leaves after a change,
        // recomputes the amount and flex.
        vDescontoPercentual.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            String oldValue = "";

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                valorDescontoAlterado.setValue(false);
                if (hasFocus) {
                    oldValue = vDescontoPercentual.getText().toString();
                } else if (!vDescontoPercentual.getText().toString().equals(oldValue)) {
                    calcularDescontoPercentual(vDescontoPercentual, vDescontoValor, vDescontoFlex);
                }
            }
        });

        // Focusing the amount field arms valorDescontoAlterado, so typing there zeroes the
        // percentage through the watcher below. Leaving the field disarms the flag and recomputes
        // when the text changed.
        vDescontoValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            String oldValue = "";

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    valorDescontoAlterado.setValue(true);
                    oldValue = vDescontoValor.getText().toString();
                } else {
                    valorDescontoAlterado.setValue(false);

                    if (!vDescontoValor.getText().toString().equals(oldValue)) {
                        calcularDescontoValor(vDescontoPercentual, vDescontoValor, vDescontoFlex);
                    }
                }
            }
        });

        // Zeroing the percentage matters because the OK handler and recalcularDescontosAcrescimos
        // prefer a positive percentage over the typed amount.
        vDescontoValor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (valorDescontoAlterado.getValue()) {
                    vDescontoPercentual.setText("0.00");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        builder.setTitle(R.string.informe_desconto);
        builder.setView(discountDialogLayout).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Requests the keyboard for the percent field once the dialog is on screen.
                keyboard.showSoftInput(vDescontoPercentual, 1);
            }
        });

        alertDialog.show();
        // Attached after show so a validation error keeps the dialog open.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msgError = "";
                boolean valueError = false;
                vDescontoValor.setError(null);
                vDescontoFlex.setError(null);
                valorDescontoAlterado.setValue(false);

                // Recomputes from whichever side drives the value, chosen by a positive
                // percentage, so amount, percentage and flex agree before the checks.
                if (new BigDecimalEx(vDescontoPercentual.getText().toString()).maiorQue(0)) {
                    calcularDescontoPercentual(vDescontoPercentual, vDescontoValor, vDescontoFlex);
                } else {
                    calcularDescontoValor(vDescontoPercentual, vDescontoValor, vDescontoFlex);
                }

                // percentualAplicado is the discount net of flex over the unit price, to 2
                // decimals. Example: price 40.00, amount 6.00 and flex 2.00 give 10.00 percent.
                BigDecimalEx precoTratado = new BigDecimalEx(precoProdutoAtendimento.getText().toString());
                BigDecimalEx flexAtual = new BigDecimalEx(vDescontoFlex.getText().toString()).arredondar();
                BigDecimalEx valorFinal = new BigDecimalEx(vDescontoValor.getText().toString()).subtract(flexAtual);
                BigDecimalEx percentualAplicado = precoTratado.calcularPercentual(valorFinal).arredondar(2);

                // With no flex, exceeding the ceiling shows the client message when the ceiling
                // equals the client limit, otherwise the general one. Both mark the amount field.
                if (percentualAplicado.maiorQue(descontoMaximoPercentual) && new BigDecimalEx(descontoMaximoPercentual).igualA(descontoMaximoCliente) && !flexAtual.maiorQue(0)) {
                    valueError = true;
                    msgError = context.getString(R.string.desconto_maximo_excedido_cliente,
                            new BigDecimalEx(descontoMaximoPercentual).formatar(2) + "%");

                } else if (percentualAplicado.maiorQue(descontoMaximoPercentual) && !flexAtual.maiorQue(0)) {
                    valueError = true;
                    msgError = context.getString(R.string.desconto_maximo_excedido_em,
                            new BigDecimalEx(descontoMaximoPercentual).formatar(2) + "%");

                    //percentual máximo sempre pode ser 99%
                } else if (precoTratado.calcularPercentual(vDescontoValor.getText().toString()).maiorQue(99)) {
                    // This test uses the gross amount including flex, so even a discount made up
                    // mostly of flex cannot pass 99 percent of the price.
                    valueError = true;
                    msgError = context.getString(R.string.desconto_maximo_excedido_em, "99,00%");

                } else if (hasControleContaCorrente && flexAtual.maiorQue(0)) {

                    //somar o flex dos demais itens de venda
                    BigDecimalEx flexSaldoAtual = new BigDecimalEx(0);

                    // Sums CONTA_CORRENTE over every other item with isVenda. It then adds this
                    // entry's flex times the quantity field, or times 1 when that field is empty.
                    // Errors from this block go to the flex field.
                    for (BNAtendimentoItem item : atendimento.getITENS()) {
                        if (item.isProdutoDesteItem(product, operacaoFiscal)) {
                            continue;
                        }
                        if (item.isVenda()) {
                            flexSaldoAtual = flexSaldoAtual.add(item.getCONTA_CORRENTE());
                        }
                    }

                    BigDecimalEx quantidadeAtual = new BigDecimalEx(1);
                    flexSaldoAtual = flexSaldoAtual.add((!quantity.getText().toString().isEmpty() ? new BigDecimalEx(quantity.getText().toString()) : quantidadeAtual).multiply(flexAtual));

                    if (flexSaldoAtual.maiorQue(0)) {

                        // A total above saldoFlexVendedor is refused. Otherwise the flex less
                        // 0.009 must not exceed contaCorrentePercentualMaximo percent of the
                        // price.
                        if (flexSaldoAtual.maiorQue(saldoFlexVendedor)) {
                            msgError = context.getString(R.string.saldo_flex_insuficiente);

                        } else if (precoTratado.maiorQue(0) && precoTratado.calcularPercentual(new BigDecimalEx(flexAtual).subtract("0.009")).maiorQue(contaCorrentePercentualMaximo)) {
                            msgError = context.getString(R.string.percentual_flex_excedido_em, new BigDecimalEx(contaCorrentePercentualMaximo).formatar() + "%");
                        }
                    }
                }

                // On error the flex is recomputed into its field so the portion above the ceiling
                // is visible. valueError sends ceiling errors to the amount field and saldo errors
                // to the flex field.
                if (!msgError.isEmpty()) {
                    if (hasControleContaCorrente) {
                        calcularValorFlex(vDescontoValor.getText().toString(), vDescontoFlex);
                    }
                    if (valueError) {
                        vDescontoValor.setError(msgError);
                    } else {
                        vDescontoFlex.setError(msgError);
                    }
                } else {
                    //somente preenche as variáveis se nenhum erro foi detectado
                    valorDesconto = vDescontoValor.getText().toString();

                    if (hasControleContaCorrente) {
                        valorFlex = vDescontoFlex.getText().toString();
                    }

                    percentualDesconto = vDescontoPercentual.getText().toString();

                    // manter somente 1 desconto por item
                    descontos.clear();
                    // A zero amount leaves the list empty, which shows the add button again and
                    // hides the list.
                    if (new BigDecimalEx(valorDesconto).maiorQue(0)) {
                        descontos.add(valorDesconto);
                    }
                    descontosAdapter.notifyDataSetChanged();

                    // The acrescimo percentage applies to the discounted price, so it is refreshed
                    // before the net price.
                    atualizarAcrescimo();
                    totalizarPrecoLiquido();

                    addDiscountButton.setVisibility(descontos.isEmpty() ? View.VISIBLE : View.GONE);
                    vListDescontos.setVisibility(descontos.isEmpty() ? View.GONE : View.VISIBLE);
                    alertDialog.dismiss();
                }
            }
        });
    }



    /**
     * Two-item menu for a discount row: index 0 edits through showDiscountDialog, and index 1
     * removes the row at position.
     */
    private void showDiscountActionsDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] labels = new String[]{
                context.getString(R.string.editar),
                context.getString(R.string.remover)
        };

        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0: // Alterar o desconto
                        showDiscountDialog();
                        break;
                    case 1: // remover o desconto
                        removeDiscount(position);
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Clears the discount together with its unit amount, percentage and flex. It then refreshes
     * the acrescimo, whose percentage now applies to the full price, and the net price.
     */
    private void removeDiscount(int position) {
        // position must be a valid index whenever the list is not empty.
        if (!descontos.isEmpty() && (descontos.get(position) != null)) {
            descontos.remove(position);
        }

        descontosAdapter.notifyDataSetChanged();

        valorDesconto = "0.00";
        percentualDesconto = "0.00";
        valorFlex = "0.00";
        vListDescontos.setVisibility(View.GONE);
        addDiscountButton.setVisibility(View.VISIBLE);
        atualizarAcrescimo();
        totalizarPrecoLiquido();
    }

    /**
     * Follows the discount editor's flow without flex or limit checks. The percent field drives
     * the amount from the price minus valorDesconto, and typing an amount zeroes the percentage.
     * OK copies both back and keeps at most one list row.
     */
    private void showAcrescimoDialog() {

        if (precoProdutoAtendimento.getText().toString().isEmpty() ||
                !Utils.isNumber(precoProdutoAtendimento.getText().toString())) {
            precoProdutoAtendimento.setText(product.getPRECOS().get(0).getPRECO_VENDA());
        }

        if (new BigDecimalEx(precoProdutoAtendimento.getText().toString()).menorOuIgualA(0)) {
            precoProdutoAtendimento.setText(product.getPRECOS().get(0).getPRECO_VENDA());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View acrescimoDialogLayout = View.inflate(context, R.layout.atendimento_pagamento_acrescimo_dialog, null);

        final MaterialEditText vAcrescimoValor = (MaterialEditText) acrescimoDialogLayout.findViewById(R.id.acrescimo_valor);
        final MaterialEditText vAcrescimoPercentual = (MaterialEditText) acrescimoDialogLayout.findViewById(R.id.acrescimo_percentual);

        vAcrescimoValor.setText(valorAcrescimo);
        vAcrescimoPercentual.setText(percentualAcrescimo);
        vAcrescimoPercentual.clearFocus();
        vAcrescimoValor.clearFocus();
        final ValueHolder<Boolean> valorAcrescimoAlterado = new ValueHolder<>(false);

        vAcrescimoPercentual.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            String oldValue = "";

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                valorAcrescimoAlterado.setValue(false);
                if (hasFocus) {
                    oldValue = vAcrescimoPercentual.getText().toString();
                } else if (!vAcrescimoPercentual.getText().toString().equals(oldValue)) {
                    calcularAcrescimoPercentual(vAcrescimoPercentual, vAcrescimoValor);
                }
            }
        });

        vAcrescimoValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            String oldValue = "";

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    valorAcrescimoAlterado.setValue(true);
                    oldValue = vAcrescimoValor.getText().toString();
                } else {
                    valorAcrescimoAlterado.setValue(false);

                    if (!vAcrescimoValor.getText().toString().equals(oldValue)) {
                        calcularAcrescimoValor(vAcrescimoPercentual, vAcrescimoValor);
                    }
                }
            }
        });

        vAcrescimoValor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (valorAcrescimoAlterado.getValue()) {
                    vAcrescimoPercentual.setText("0.00");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        builder.setTitle(R.string.informe_acrescimo);
        builder.setView(acrescimoDialogLayout).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(vAcrescimoPercentual, 1);
            }
        });

        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                valorAcrescimoAlterado.setValue(false);

                // A positive percentage recomputes the amount; otherwise the typed amount is only
                // normalized.
                if (new BigDecimalEx(vAcrescimoPercentual.getText().toString()).maiorQue(0)) {
                    calcularAcrescimoPercentual(vAcrescimoPercentual, vAcrescimoValor);
                } else {
                    calcularAcrescimoValor(vAcrescimoPercentual, vAcrescimoValor);
                }

                valorAcrescimo = vAcrescimoValor.getText().toString();
                percentualAcrescimo = vAcrescimoPercentual.getText().toString();

                // manter somente 1 acréscimo por item
                acrescimos.clear();
                // An amount of zero leaves the list empty and brings back the add button.
                if (new BigDecimalEx(valorAcrescimo).maiorQue(0)) {
                    acrescimos.add(valorAcrescimo);
                }
                acrescimosAdapter.notifyDataSetChanged();

                totalizarPrecoLiquido();
                addAcrescimoButton.setVisibility(acrescimos.isEmpty() ? View.VISIBLE : View.GONE);
                vListAcrescimos.setVisibility(acrescimos.isEmpty() ? View.GONE : View.VISIBLE);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Same two-item menu for an acrescimo row: edit or remove.
     */
    private void showAcrescimoActionsDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] labels = new String[]{
                context.getString(R.string.editar),
                context.getString(R.string.remover)
        };

        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0: // Alterar o acréscimo
                        showAcrescimoDialog();
                        break;
                    case 1: // remover o acréscimo
                        removeAcrescimo(position);
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Clears the acrescimo amount and percentage and recomputes the net price; the discount is
     * unaffected.
     */
    private void removeAcrescimo(int position) {
        if (!acrescimos.isEmpty() && (acrescimos.get(position) != null)) {
            acrescimos.remove(position);
        }

        acrescimosAdapter.notifyDataSetChanged();

        valorAcrescimo = "0.00";
        percentualAcrescimo = "0.00";
        vListAcrescimos.setVisibility(View.GONE);
        addAcrescimoButton.setVisibility(View.VISIBLE);
        totalizarPrecoLiquido();
    }

    /**
     * Normalizes the percent field, converts it to an amount at 5 decimals and shows the amount
     * rounded to 2. Percentages above 100 are cut to 100; zero or less leaves the amount field
     * unchanged. Example: price 200.00 at 12 percent gives 24.00. With a ceiling of 10 and a
     * visible flex field, flex is 24.00 minus 20.00, which is 4.00.
     */
    private void calcularDescontoPercentual(MaterialEditText vDescontoPercentual, MaterialEditText vDescontoValor, MaterialEditText vFlex) {

        String percentual = vDescontoPercentual.getText().toString();

        // tratar o valor informado caso o usuário remova a formatação
        if (percentual.isEmpty()) {
            vDescontoPercentual.setText(new BigDecimalEx().formatar());
        } else if (!vDescontoPercentual.getText().toString().equals(new BigDecimalEx(percentual).formatar())) {
            if (Utils.isNumber(vDescontoPercentual.getText().toString())) {
                vDescontoPercentual.setText(new BigDecimalEx(percentual).formatar());
            } else {
                vDescontoPercentual.setText(new BigDecimalEx().toString());
            }
        }

        // atualizar o valor decimal do desconto, limitando o percentual a 100%
        BigDecimalEx preco = new BigDecimalEx(precoProdutoAtendimento.getText().toString());
        BigDecimalEx desconto = new BigDecimalEx(vDescontoPercentual.getText().toString());
        if (desconto.maiorQue(0)) {
            if (desconto.maiorQue(100)) {
                desconto = new BigDecimalEx(100);
                vDescontoPercentual.setText(desconto.toString());
            }
            BigDecimalEx valorDesconto = preco.valorPercentual(desconto, 5);

            // o campo flex só é relevante quando é possível aplicar o desconto normal acima do máximo permitido e a diferença representa o flex
            if (desconto.maiorQue(descontoMaximoPercentual) && hasControleContaCorrente && vFlex.isShown()) {
                BigDecimalEx descontoFlex = valorDesconto.subtract(preco.valorPercentual(descontoMaximoPercentual, 5)).arredondar(2);
                vFlex.setText((descontoFlex.menorQue(0) ? new BigDecimalEx(0) : descontoFlex).formatar(2));
            } else {
                vFlex.setText(new BigDecimalEx(0).formatar(2));
            }
            vDescontoValor.setText(valorDesconto.formatar(2));
        }
    }

    /**
     * Entering an amount clears the percentage, normalizes the amount to 2 decimals and caps it at
     * the unit price. Flex is derived only under conta corrente control with a visible flex field.
     * When the rounded percentage exceeds the ceiling, flex is the amount minus the ceiling's
     * value. Example: price 50.00, amount 8.00 and ceiling 10 give 16 percent and flex 3.00.
     */
    private void calcularDescontoValor(MaterialEditText vDescontoPercentual, MaterialEditText vDescontoValor, MaterialEditText vFlex) {

        vDescontoPercentual.setText(new BigDecimalEx().formatar());
        String value = vDescontoValor.getText().toString();

        // tratar o valor informado caso o usuário remova a formatação
        if (value.isEmpty()) {
            vDescontoValor.setText(new BigDecimalEx().formatar());
        } else if (!vDescontoValor.getText().toString().equals(new BigDecimalEx(value).formatar())) {
            if (Utils.isNumber(vDescontoValor.getText().toString())) {
                vDescontoValor.setText(new BigDecimalEx(value).formatar(2));
            } else {
                vDescontoValor.setText(new BigDecimalEx().toString());
            }
        }

        // limitar o valor do desconto ao preço do produto
        BigDecimalEx preco = new BigDecimalEx(precoProdutoAtendimento.getText().toString());
        BigDecimalEx desconto = new BigDecimalEx(vDescontoValor.getText().toString());
        if (desconto.maiorQue(preco)) {
            vDescontoValor.setText(preco.formatar(2));
            desconto = preco;
        }

        vFlex.setText(new BigDecimalEx(0).formatar());

        // o campo flex só é relevante quando o percentual o desconto é maior que o permitido e a diferença representa o flex
        if (hasControleContaCorrente && desconto.maiorQue(0) && vFlex.isShown()) {
            BigDecimalEx percentualDesconto = preco.calcularPercentual(desconto).arredondar();
            if (percentualDesconto.maiorQue(descontoMaximoPercentual)) {
                BigDecimalEx descontoFlex = desconto.subtract(preco.valorPercentual(descontoMaximoPercentual, 5)).arredondar(2);
                vFlex.setText((descontoFlex.menorQue(0) ? new BigDecimalEx(0) : descontoFlex).formatar(2));
            } else {
                vFlex.setText(new BigDecimalEx(0).toString());
            }
        } else {
            vFlex.setText(new BigDecimalEx(0).toString());
        }
    }

    /**
     * Normalizes the percent field and, when it is positive, fills the amount from the unit price
     * minus the stored valorDesconto. Example: price 60.00 with discount 10.00 at 4 percent gives
     * 2.00. The discount used is the confirmed one, not one still open in the discount dialog.
     */
    private void calcularAcrescimoPercentual(MaterialEditText vAcrescimoPercentual, MaterialEditText vAcrescimoValor) {

        String percentual = vAcrescimoPercentual.getText().toString();

        // tratar o valor informado caso o usuário remova a formatação
        if (percentual.isEmpty()) {
            vAcrescimoPercentual.setText(new BigDecimalEx().formatar());
        } else if (!vAcrescimoPercentual.getText().toString().equals(new BigDecimalEx(percentual).formatar())) {
            if (Utils.isNumber(vAcrescimoPercentual.getText().toString())) {
                vAcrescimoPercentual.setText(new BigDecimalEx(percentual).formatar());
            } else {
                vAcrescimoPercentual.setText(new BigDecimalEx().toString());
            }
        }

        // atualizar o valor decimal do acrescimo
        BigDecimalEx preco = new BigDecimalEx(precoProdutoAtendimento.getText().toString());
        BigDecimalEx acrescimo = new BigDecimalEx(vAcrescimoPercentual.getText().toString());
        if (acrescimo.maiorQue(0)) {
            BigDecimalEx valorAcrescimo = preco.subtract(valorDesconto).valorPercentual(acrescimo);
            vAcrescimoValor.setText(valorAcrescimo.formatar(2));
        }
    }

    /**
     * Clears the percentage and only normalizes the amount; unlike the discount, no upper cap is
     * applied here.
     */
    private void calcularAcrescimoValor(MaterialEditText vAcrescimoPercentual, MaterialEditText vAcrescimoValor) {

        vAcrescimoPercentual.setText(new BigDecimalEx().formatar());
        String value = vAcrescimoValor.getText().toString();

        // tratar o valor informado caso o usuário remova a formatação
        if (value.isEmpty()) {
            vAcrescimoValor.setText(new BigDecimalEx().formatar());
        } else if (!vAcrescimoValor.getText().toString().equals(new BigDecimalEx(value).formatar())) {
            if (Utils.isNumber(vAcrescimoValor.getText().toString())) {
                vAcrescimoValor.setText(new BigDecimalEx(value).formatar(2));
            } else {
                vAcrescimoValor.setText(new BigDecimalEx().toString());
            }
        }
    }

    /**
     * Reapplies a positive acrescimo percentage to the price minus the current valorDesconto and
     * replaces the single list row. A fixed amount with a zero percentage is left untouched.
     */
    private void atualizarAcrescimo() {

        // atualizar o valor em valor do percentual do acrescimo quando existir
        BigDecimalEx preco = new BigDecimalEx(precoProdutoAtendimento.getText().toString());

        // atualizar o valor decimal do acrescimo
        BigDecimalEx acrescimo = new BigDecimalEx(percentualAcrescimo);
        if (acrescimo.maiorQue(0)) {
            BigDecimalEx valorAcrescimo = preco.subtract(valorDesconto).valorPercentual(acrescimo);
            this.valorAcrescimo = valorAcrescimo.toString();
            acrescimos.clear();
            acrescimos.add(valorAcrescimo.toString());
            acrescimosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Net unit price is price minus discount plus acrescimo. IPI, ICMS ST and FCP ST are added
     * when MovimentacaoCalcularValores returns each above zero. Example: 100.00 minus 10.00 with
     * IPI 4.50 gives 94.50. The discount and acrescimo feed the tax calculation, so the tax rows
     * are recomputed each time this runs.
     */
    private void totalizarPrecoLiquido() {

        BigDecimalEx preco = new BigDecimalEx(precoProdutoAtendimento.getText().toString());
        BigDecimalEx liquido = preco.subtract(valorDesconto).add(valorAcrescimo);

        // calcular os impostos com base nos valores recebidos
        final MovimentacaoCalcularValores notaFiscalCalcular = new MovimentacaoCalcularValores(context, atendimento);
        MovimentacaoValores movimentacaoValoresEntrada = new MovimentacaoValores(preco);
        movimentacaoValoresEntrada.setDESCONTO(new BigDecimalEx(valorDesconto));
        movimentacaoValoresEntrada.setACRESCIMO(new BigDecimalEx(valorAcrescimo));
        // The first price's PRECO_CUSTO is passed as direct cost to the tax calculation.
        final BigDecimalEx custo = new BigDecimalEx(product.getPRECOS().get(0).getPRECO_CUSTO());
        movimentacaoValoresEntrada.setCUSTO_DIRETO(custo);
        movimentacaoValoresEntrada.setOPERACAO_FISCAL(operacaoFiscal);

        TributacaoValores tributacaoValores = notaFiscalCalcular.calcularImpostosProduto(product, movimentacaoValoresEntrada);
        if (tributacaoValores.getIPI().getVALOR().maiorQue(0)) {
            liquido = liquido.add(tributacaoValores.getIPI().getVALOR());
            // Each positive tax is added and shown; a non-positive one hides its text view, though
            // createDialog may already have hidden the container.
            vValorIPI.setText(tributacaoValores.getIPI().getVALOR().formatarMoeda());
            vValorIPI.setVisibility(View.VISIBLE);
        } else {
            vValorIPI.setVisibility(View.GONE);
        }

        if (tributacaoValores.getICMS().getST_VALOR().maiorQue(0)) {
            liquido = liquido.add(tributacaoValores.getICMS().getST_VALOR());
            vValorICMS_ST.setText(tributacaoValores.getICMS().getST_VALOR().formatarMoeda());
            vValorICMS_ST.setVisibility(View.VISIBLE);
        } else {
            vValorICMS_ST.setVisibility(View.GONE);
        }

        if (tributacaoValores.getICMS().getFCP_ST_VALOR().maiorQue(0)) {
            liquido = liquido.add(tributacaoValores.getICMS().getFCP_ST_VALOR());
            vValorFCP_ST.setText(tributacaoValores.getICMS().getFCP_ST_VALOR().formatarMoeda());
            vValorFCP_ST.setVisibility(View.VISIBLE);
        } else {
            vValorFCP_ST.setVisibility(View.GONE);
        }

        precoLiquido.setText(liquido.formatar(2));
    }
}
