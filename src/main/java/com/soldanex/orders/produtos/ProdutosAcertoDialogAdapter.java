/*
 * Shows a dialog for settling a consigned product within an attendance. It loads the settlement
 * attendance data and finds this product's settlement item under fiscal operation "3". It also
 * looks for the product's sale item in the current attendance under the given fiscal operation,
 * then prefills the consigned, counted and sold quantities. Editing the counted quantity
 * recomputes sold as consigned minus counted. On save, a positive sold quantity creates or updates
 * the sale item, reprices it and derives per-unit tax values; zero removes an existing sale item;
 * then onDialogClose lets the subclass react.
 */
package com.soldanex.orders.produtos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNProduto;
import com.rengwuxian.materialedittext.MaterialEditText;

public abstract class ProdutosAcertoDialogAdapter{
    private Context context;
    private BNAtendimento atendimento;
    private BNProduto produto;
    /**
     * Used both to find an existing sale item and as the fiscal operation of a sale item created
     * on save.
     */
    private String operacaoFiscal;

    public ProdutosAcertoDialogAdapter(Context context, BNAtendimento atendimento,
                                       BNProduto produto, String operacaoFiscal) {
        this.operacaoFiscal = operacaoFiscal;
        this.context = context;
        this.atendimento = atendimento;
        this.produto = produto;
    }

    /**
     * Returns without showing anything when the settlement attendance or its item for this product
     * cannot be found, showing a toast instead.
     */
    public void createDialog(){
        BNAtendimento dadosAtendimentoAcerto =
                atendimento.getDadosAtendimentoAcerto(DatabaseHelper.getInstance(context));

        if(dadosAtendimentoAcerto == null){
            Toast.makeText(context, R.string.atendimento_acerto_nao_encontrado, Toast.LENGTH_LONG).show();
            return;
        }

        BNAtendimentoItem itemAcerto = null;

        // The first settlement item matching the product under operation "3" is used; later
        // matches are ignored.
        for(BNAtendimentoItem item : dadosAtendimentoAcerto.getITENS()){
            if(item.isProdutoDesteItem(produto, "3")){
                itemAcerto = item;
                break;
            }
        }

        // May remain null when the product has not been sold yet; that is not an error, since
        // saving a positive quantity creates the item.
        BNAtendimentoItem itemVenda = null;
        for(BNAtendimentoItem item : atendimento.getITENS()){
            if(item.isProdutoDesteItem(produto, operacaoFiscal)){
                itemVenda = item;
                break;
            }
        }

        if(itemAcerto == null){
            Toast.makeText(context, R.string.item_acerto_nao_encontrado, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.produtos_acerto_consignacao_dialog, null);

        final MaterialEditText quantidadeConsignada = (MaterialEditText) view.findViewById(R.id.quantidade_consignada);
        final MaterialEditText quantidadeContada = (MaterialEditText) view.findViewById(R.id.quantidade_contada);
        final MaterialEditText quantidadeVendida = (MaterialEditText) view.findViewById(R.id.quantidade_vendida);

        // If any field has no text the method returns silently and the dialog is never shown.
        if(quantidadeConsignada.getText() == null || quantidadeContada.getText() == null
                || quantidadeVendida.getText() == null){
            return;
        }

        // Decimal input is allowed only when the product's sale unit is flagged "S"; otherwise the
        // fields accept whole numbers only.
        if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
            int numero = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            quantidadeConsignada.setInputType(numero);
            quantidadeContada.setInputType(numero);
            quantidadeVendida.setInputType(numero);

        } else {
            quantidadeConsignada.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantidadeContada.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantidadeVendida.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        quantidadeConsignada.setText(Utils.getValorFracionadoProduto(produto,
                itemAcerto.getQUANTIDADE()));

        if(itemVenda != null){
            quantidadeVendida.setText(Utils.getValorFracionadoProduto(produto,
                    itemVenda.getQUANTIDADE()));

            // Counted starts as consigned minus already sold, e.g. consigned 10 and sold 4 gives
            // counted 6.
            quantidadeContada.setText(Utils.getValorFracionadoProduto(produto,
                    new BigDecimalEx(itemAcerto.getQUANTIDADE())
                            .subtract(itemVenda.getQUANTIDADE()).toString()));
        } else {
            // With no sale item yet, sold starts at zero and counted equals consigned.
            quantidadeVendida.setText(Utils.getValorFracionadoProduto(produto, "0"));
            quantidadeContada.setText(quantidadeConsignada.getText().toString());
        }

        quantidadeContada.addTextChangedListener(new TextWatcher() {
            // Suppresses the nested afterTextChanged fired by the clamping setText below; that
            // nested call only resets the flag to true, so the outer call finishes the sold
            // recalculation.
            private boolean atualizarQuantidadeContada = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BigDecimalEx contada;

                // Non-numeric input, such as an empty field, leaves sold unchanged.
                if (Utils.isNumber(s.toString()) && atualizarQuantidadeContada) {
                    contada = new BigDecimalEx(s.toString());

                    // Counted cannot exceed consigned: with consigned 10, typing 12 resets counted
                    // to 10 and sold becomes 0, while typing 7 gives sold 3.
                    if (contada.maiorOuIqualA(quantidadeConsignada.getText().toString())) {
                        atualizarQuantidadeContada = false;
                        quantidadeContada.setText(quantidadeConsignada.getText().toString());
                    }

                    quantidadeVendida.setText(new BigDecimalEx(quantidadeConsignada.getText().toString())
                            .subtract(quantidadeContada.getText().toString()).formatar());
                } else {
                    atualizarQuantidadeContada = true;
                }
            }
        });

        alertDialog.setTitle(R.string.acerto_do_item);
        // The builder's positive listener is empty; the real save handler is attached to the
        // button after show, so the dialog stays open when validation fails.
        alertDialog.setView(view)
                .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // getButton only returns the button once the dialog has been shown, so show must precede
        // the listener setup below.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        // Holds the sale item found when the dialog was built, possibly null.
        final ValueHolder<BNAtendimentoItem> itemHolder = new ValueHolder<>(itemVenda);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quantidadeVendida.setError(null);
                        BNAtendimentoItem item;

                        BigDecimalEx quantidade = new BigDecimalEx(quantidadeVendida.getText().toString());

                        item = itemHolder.getValue();

                        // A negative sold quantity shows an error on the field and leaves the
                        // dialog open with nothing changed.
                        if(quantidade.menorQue(0)){
                            quantidadeVendida.setError(context
                                    .getString(R.string.valor_informado_maior_zero));

                        }else {
                            if (quantidade.maiorQue(0)) {
                                // A missing sale item is created with status "1" and appended to
                                // the attendance items.
                                if(item == null){
                                    item = new BNAtendimentoItem();
                                    item.setSTATUS("1");
                                    item.setOPERACAO_FISCAL(operacaoFiscal);

                                    atendimento.getITENS().add(item);
                                }else if(!item.getSTATUS().equals("1")){
                                    item.setSTATUS("2");
                                }

                                // Applies the quantity and product to the item, then recalculates
                                // its totals, which the per-unit tax values below read.
                                ProdutosBaseActivity.selecionarProduto(context, atendimento, item,
                                        quantidade, produto);
                                AtendimentoUtils.atualizarTotalItem(context, atendimento, item);

                                // Per-unit IPI is the item's total IPI divided by its quantity,
                                // rounded to 2 places and stored on the first price entry, e.g.
                                // 15.00 over 4 units gives 3.75.
                                item.getDADOS_PRODUTO().getPRECOS().get(0).setVALOR_IPI(
                                        new BigDecimalEx(item.getVALOR_IPI()).divide(
                                                item.getQUANTIDADE()).arredondar(2).toString());

                                // Same per-unit derivation for ICMS ST, stored on the first price
                                // entry.
                                item.getDADOS_PRODUTO().getPRECOS().get(0).setVALOR_ICMS_ST(
                                        new BigDecimalEx(item.getVALOR_ICMS_ST()).divide(
                                                item.getQUANTIDADE()).arredondar(2).toString());

                                // Same per-unit derivation for FCP ST.
                                item.getDADOS_PRODUTO().getPRECOS().get(0).setVALOR_FCP_ST(
                                        new BigDecimalEx(item.getVALOR_FCP_ST()).divide(
                                                item.getQUANTIDADE()).arredondar(2).toString());

                            } else if (item != null) {
                                atendimento.getITENS().remove(item);
                            }

                            // Reached only for non-negative quantities, so the subclass callback
                            // runs after every successful save.
                            dialog.dismiss();
                            onDialogClose();
                        }
                    }
                });
    }

    /**
     * Called after the save button succeeds; cancelling dismisses the dialog without calling it.
     */
    public abstract void onDialogClose();
}
