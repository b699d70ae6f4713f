/*
 * A RecyclerView adapter that shows one row per grade variant of a product. Each row has its grade
 * attribute labels, a price that includes IPI, ICMS ST and FCP ST, an optional before/after price
 * pair, and quantity controls. Every row reads and changes the item list of the activity's shared
 * atendimento, matching items by product and by the adapter's operacaoFiscal. The add, remove and
 * quantity-dialog paths each run their change inside the callback given to
 * ProdutoUtils.verificarPossibilidadeVenda. There they call ProdutosBaseActivity.selecionarProduto
 * and AtendimentoUtils.atualizarTotalItem, then redraw that row's price and quantity. setExibicao
 * rebuilds a row from scratch when it is bound.
 */
package com.soldanex.orders.produtos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.tributacao.TributacaoValores;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.notaFiscal.MovimentacaoCalcularValores;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;

import java.util.ArrayList;
import java.util.HashMap;

public class ProdutosGradeListAdapter extends RecyclerView.Adapter<ProdutosGradeListAdapter.ViewHolder> {

    public BNProduto produto;
    /**
     * Rows of the list, held by reference as passed in; its size is the item count and each
     * position binds one element.
     */
    private final ArrayList<BNProduto> mDataset;
    private Activity context;
    /**
     * Taken from the hosting ProdutosBaseActivity, so item additions and removals made here change
     * the same atendimento object the activity holds.
     */
    private BNAtendimento atendimento;
    /**
     * Defaults to "100.00" when there is no client or no client data; it is only forwarded to
     * ProdutosDialogAdapter.
     */
    String descontoMaximoCliente = "100.00";
    /**
     * Used to match rows to atendimento items through isProdutoDesteItem, stamped on newly created
     * items, and passed to every tax calculation.
     */
    String operacaoFiscal;
    /**
     * Only forwarded to ProdutosDialogAdapter when the quantity dialog opens.
     */
    private String saldoFlexVendedor;

    /**
     * The context must be a ProdutosBaseActivity, because its atendimento is read through a cast,
     * which throws ClassCastException for any other Activity.
     */
    public ProdutosGradeListAdapter(Activity context, ArrayList<BNProduto> mDataset, String operacaoFiscal, String saldoFlexVendedor) {
        this.operacaoFiscal = operacaoFiscal;
        this.saldoFlexVendedor = saldoFlexVendedor;
        this.mDataset = mDataset;
        this.context = context;
        this.atendimento = ((ProdutosBaseActivity) context).atendimento;

        // The client lookup only runs when an atendimento exists and has a non-empty client code.
        if (atendimento != null && !atendimento.getCLIENTE().isEmpty()) {

            // Client data is loaded from the database only while DADOS_CLIENTE is null, and it is
            // stored on the atendimento, so a later adapter over the same atendimento finds it
            // already set.
            if (this.atendimento.getDADOS_CLIENTE() == null) {
                BNPessoa cliente = DatabaseHelper.getInstance(this.context).getPessoa(atendimento.getCLIENTE());
                this.atendimento.setDADOS_CLIENTE(DatabaseHelper.getInstance(this.context).getEnderecosPessoa(cliente));
            }

            // Checked again because the value stored by the lookup above is not checked before it
            // is stored.
            if (this.atendimento.getDADOS_CLIENTE() != null) {
                this.descontoMaximoCliente = this.atendimento.getDADOS_CLIENTE().getCOMERCIAL_VENDA().getDESCONTO_MAXIMO();
            }
        }
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView add;
        public final ImageView remove;
        public final TextView quantidade;
        public final LinearLayout quantity_wrapper;
        public final TextView acertoConsignacao;
        public final TextView atributo1;
        public final TextView atributo2;
        public final TextView atributo3;
        public final TextView opcao1;
        public final TextView opcao2;
        public final TextView opcao3;
        public final TextView preco;
        public final TextView preco_desconto;
        /**
         * The product bound to this row. The listeners read it at click time, so after a recycled
         * holder is rebound they act on the new product; the price paths also replace it with the
         * result of calcularPrecosEImpostosExibicao.
         */
        public BNProduto product;
        private final LinearLayout wrapper_atributo2;
        private final LinearLayout wrapper_atributo3;

        public ViewHolder(View v) {
            super(v);

            atributo1 = (TextView) itemView.findViewById(R.id.atributo_1);
            opcao1 = (TextView) itemView.findViewById(R.id.atributo_opcao_1);
            atributo2 = (TextView) itemView.findViewById(R.id.atributo_2);
            opcao2 = (TextView) itemView.findViewById(R.id.atributo_opcao_2);
            atributo3 = (TextView) itemView.findViewById(R.id.atributo_3);
            opcao3 = (TextView) itemView.findViewById(R.id.atributo_opcao_3);
            preco = (TextView) itemView.findViewById(R.id.preco);
            preco_desconto = (TextView) itemView.findViewById(R.id.preco_desconto);
            quantidade = (TextView) itemView.findViewById(R.id.quantity_display);
            add = (ImageView) itemView.findViewById(R.id.add);
            remove = (ImageView) itemView.findViewById(R.id.remove);

            // Alpha 150 out of 255 draws both icons partly transparent.
            this.add.setImageAlpha(150);
            this.remove.setImageAlpha(150);

            this.quantidade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sale check uses a nominal 0.01 here, not the current quantity, because
                    // the real quantity is only chosen inside the dialog.
                    ProdutoUtils.verificarPossibilidadeVenda(context, atendimento, product, operacaoFiscal, new BigDecimalEx("0.01"), new Runnable() {
                        @Override
                        public void run() {

                            showDialogQuantity(ProdutosGradeListAdapter.ViewHolder.this, product);

                        }
                    });
                }
            });

            this.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One unit is added on top of the existing quantity; addProduct does the
                    // summing.
                    addProduct(ViewHolder.this, product, new BigDecimalEx(1));

                }
            });

            this.add.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the same quantity dialog as tapping the number; returning
                    // true consumes the event so the plain click that adds one does not also fire.
                    ProdutoUtils.verificarPossibilidadeVenda(context, atendimento, product, operacaoFiscal, new BigDecimalEx("0.01"), new Runnable() {
                        @Override
                        public void run() {
                            showDialogQuantity(ProdutosGradeListAdapter.ViewHolder.this, product);
                        }
                    });
                    return true;
                }
            });

            this.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeProduct(ViewHolder.this, product, new BigDecimalEx(1));
                }
            });

            this.remove.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passing -1 fails the maiorQue(-1) test in removeProduct, which sends this
                    // path to the confirmation dialog that removes the whole item instead of one
                    // unit.
                    removeProduct(ViewHolder.this, product, new BigDecimalEx(-1));
                    return true;
                }
            });

            quantity_wrapper = (LinearLayout) itemView.findViewById(R.id.quantity_wrapper);
            acertoConsignacao = (TextView) itemView.findViewById(R.id.botao_acerto_consignacao);

            wrapper_atributo2 = (LinearLayout) itemView.findViewById(R.id.wrapper_atributo2);
            wrapper_atributo3 = (LinearLayout) itemView.findViewById(R.id.wrapper_atributo3);

            this.acertoConsignacao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is only made visible by setExibicao for consignment-settlement
                    // operations on graded products.
                    showDialogAcertoConsignacao(product);
                }
            });
        }

        /**
         * Opens the settlement dialog for the given product. When it closes, notifyDataSetChanged
         * rebinds every row, so each quantity is summed again from the atendimento items.
         */
        public void showDialogAcertoConsignacao(BNProduto produtoAcerto) {

            new ProdutosAcertoDialogAdapter(ProdutosGradeListAdapter.this.context, ProdutosGradeListAdapter.this.atendimento, produtoAcerto, ProdutosGradeListAdapter.this.operacaoFiscal) {
                @Override
                public void onDialogClose() {
                    ProdutosGradeListAdapter.this.notifyDataSetChanged();
                }
            }.createDialog();
        }

        /**
         * Accepts either a String or a BigDecimalEx; any other type fails the cast with
         * ClassCastException.
         */
        public void setQuantidade(Object quantidadeRecebida) {

            BigDecimalEx quantidadeBNBigDecimalEx;

            if (quantidadeRecebida instanceof String) {
                quantidadeBNBigDecimalEx = new BigDecimalEx((String) quantidadeRecebida);
            } else {
                quantidadeBNBigDecimalEx = (BigDecimalEx) quantidadeRecebida;
            }

            // A quantity with a fractional part is shown with the default decimals, and a whole
            // one with none. For example, 2.5 leaves 0.5 after the integer part is taken off and
            // shows as decimals, while 3 leaves 0 and shows as "3". Zero or less shows an empty
            // field.
            if (quantidadeBNBigDecimalEx.subtract(quantidadeBNBigDecimalEx.intValue()).maiorQue(0)) {
                this.quantidade.setText(quantidadeBNBigDecimalEx.maiorQue(0) ? new BigDecimalEx(quantidadeBNBigDecimalEx).formatar() : "");
            } else {
                this.quantidade.setText(quantidadeBNBigDecimalEx.maiorQue(0) ? new BigDecimalEx(quantidadeBNBigDecimalEx).formatar(0) : "");
            }
        }
    }

    /**
     * The amount passed in is added to the quantity of the first matching item, and that total is
     * what gets checked and applied. For example, an item holding 3 with quant 1 becomes 4. With
     * no matching item the total is just quant, and a new item is created.
     */
    protected void addProduct(final ProdutosGradeListAdapter.ViewHolder holder, final BNProduto product, BigDecimalEx quant) {

        // ValueHolder lets the anonymous Runnable below see the item found here and store a newly
        // created one, since captured locals must be effectively final.
        final ValueHolder<BNAtendimentoItem> item = new ValueHolder<>(null);

        for (BNAtendimentoItem atendimentoItem : atendimento.getITENS()) {

            if (atendimentoItem.isProdutoDesteItem(product, operacaoFiscal)) {
                item.setValue(atendimentoItem);
                break;
            }
        }
        if (item.getValue() != null) {
            quant = new BigDecimalEx(quant).add(item.getValue().getQUANTIDADE());
        }
        final ValueHolder<BigDecimalEx> quantity = new ValueHolder<>(quant);

        ProdutoUtils.verificarPossibilidadeVenda(context, atendimento, product, operacaoFiscal, quantity.getValue(), new Runnable() {
            @Override
            public void run() {
                // A new item starts with STATUS "1" and is appended to the atendimento. An
                // existing item whose STATUS is not "1" is set to "2"; "1" is left unchanged.
                if (item.getValue() == null) {
                    item.setValue(new BNAtendimentoItem());
                    item.getValue().setSTATUS("1");
                    item.getValue().setOPERACAO_FISCAL(operacaoFiscal);
                    atendimento.getITENS().add(item.getValue());
                } else {
                    if (!item.getValue().getSTATUS().equals("1")) {
                        item.getValue().setSTATUS("2");
                    }
                }

                // If this product and grade appear in
                // AtendimentoCadastroActivity.produtosAlterados, that entry's sale price is copied
                // into the first price before selecionarProduto runs, so the item is priced from
                // it. Only the first match is used.
                for (BNProdutoPreco preco : AtendimentoCadastroActivity.produtosAlterados) {
                    if (preco.getPRODUTO().equals(product.getCODIGO()) && preco.getGRADE().equals(product.getINFORMACOES_GRADE().getCODIGO())) {

                        product.getPRECOS().get(0).setPRECO_VENDA(preco.getPRECO_VENDA());
                        break;
                    }
                }

                // selecionarProduto receives the new total quantity, not the increment, and
                // atualizarTotalItem runs after it on the same item.
                ProdutosBaseActivity.selecionarProduto(context, atendimento, item.getValue(), quantity.getValue(), product);

                AtendimentoUtils.atualizarTotalItem(context, atendimento, item.getValue());

                // A non-empty text means the item has a pricing value of its own, and the row then
                // shows a "from/to" pair; empty means only the plain price is shown.
                String precoDescontoText = Utils.getValorExibicaoPrecificacao(item.getValue(), false);

                // Despite its name, this is the undiscounted sale price of the first price entry;
                // it is the base for the "from" price and for the recalculation.
                BigDecimalEx precoDesconto = new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA());
                BigDecimalEx precoFinal = !precoDescontoText.isEmpty() ? new BigDecimalEx(precoDescontoText) : new BigDecimalEx(precoDesconto);

                holder.product = ProdutosBaseActivity.calcularPrecosEImpostosExibicao(context, atendimento, holder.product, precoDesconto);

                if (!precoDescontoText.isEmpty()) {

                    MovimentacaoCalcularValores calculador = new MovimentacaoCalcularValores(context, atendimento);
                    TributacaoValores valoresImpostos = calculador.calcularImpostosProduto(product, operacaoFiscal, precoDesconto);

                    // "From" is the base price plus the IPI, ICMS ST and FCP ST the calculator
                    // works out on that base; for example 10.00 + 1.00 + 0.50 + 0.10 shows 11.60.
                    // "To" is the pricing value plus the tax amounts already stored on the first
                    // price entry.
                    String PrecoAntigo = context.getString(R.string.preco_de, precoDesconto.add(valoresImpostos.getIPI().getVALOR()).add(valoresImpostos.getICMS().getST_VALOR()).add(valoresImpostos.getICMS().getFCP_ST_VALOR()).formatarMoeda());
                    String PrecoNovo = context.getString(R.string.preco_por, precoFinal.add(product.getPRECOS().get(0).getVALOR_IPI()).add(product.getPRECOS().get(0).getVALOR_ICMS_ST()).add(product.getPRECOS().get(0).getVALOR_FCP_ST()).formatarMoeda());

                    // PRECO ANTIGO
                    holder.preco.setText(PrecoAntigo);

                    // PRECO DESCONTO
                    holder.preco_desconto.setText(PrecoNovo);
                    holder.preco_desconto.setVisibility(View.VISIBLE);
                } else {

                    // Without a pricing value the row shows the base price plus the stored ICMS
                    // ST, FCP ST and IPI amounts, and the second price line is hidden.
                    precoDesconto = precoDesconto.add(product.getPRECOS().get(0).getVALOR_ICMS_ST());
                    precoDesconto = precoDesconto.add(product.getPRECOS().get(0).getVALOR_FCP_ST());
                    precoDesconto = precoDesconto.add(product.getPRECOS().get(0).getVALOR_IPI());

                    holder.preco.setText(precoDesconto.formatarMoeda());
                    holder.preco_desconto.setVisibility(View.GONE);
                }

                holder.setQuantidade(item.getValue().getQUANTIDADE());

                // The remove button follows the new total: shown above zero, hidden otherwise.
                if (quantity.getValue().maiorQue(0)) {
                    holder.remove.setVisibility(View.VISIBLE);
                    holder.quantidade.setVisibility(View.VISIBLE);
                } else {
                    holder.remove.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Nothing happens when the product has no matching item, because the check and every change
     * sit inside the null test below. Only the first matching item is used.
     */
    protected void removeProduct(final ProdutosGradeListAdapter.ViewHolder holder, final BNProduto product, BigDecimalEx quant) {

        final ValueHolder<BNAtendimentoItem> item = new ValueHolder<>(null);

        for (BNAtendimentoItem atendimentoItem : atendimento.getITENS()) {
            if (atendimentoItem.isProdutoDesteItem(product, operacaoFiscal)) {
                item.setValue(atendimentoItem);
                break;
            }
        }

        final ValueHolder<BigDecimalEx> quantity = new ValueHolder<>(quant);

        if (item.getValue() != null) {
            ProdutoUtils.verificarPossibilidadeVenda(context, atendimento, product, operacaoFiscal, new Runnable() {
                @Override
                public void run() {
                    // Quantities above -1 subtract one step, and the result is clamped at zero.
                    // For example, an item of 0.5 minus 1 gives -0.5, which becomes 0, and the
                    // item is then removed below. -1 or less goes to the confirmation dialog
                    // instead.
                    if (quantity.getValue().maiorQue(-1)) {
                        BigDecimalEx q = new BigDecimalEx(item.getValue().getQUANTIDADE()).subtract(quantity.getValue());
                        q = q.menorQue(0) ? new BigDecimalEx() : q;

                        quantity.setValue(q);
                        if (!item.getValue().getSTATUS().equals("1")) item.getValue().setSTATUS("2");

                        // selecionarProduto and atualizarTotalItem run with the reduced quantity,
                        // even when it is zero, before the item is taken out of the list.
                        ProdutosBaseActivity.selecionarProduto(context, atendimento, item.getValue(), quantity.getValue(), product);

                        AtendimentoUtils.atualizarTotalItem(context, atendimento, item.getValue());

                        String precoText = Utils.getValorExibicaoPrecificacao(item.getValue(), false);

                        BigDecimalEx precoDesconto = new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA());
                        BigDecimalEx precoFinal = !precoText.isEmpty() ? new BigDecimalEx(precoText) : new BigDecimalEx(precoDesconto);

                        holder.product = ProdutosBaseActivity.calcularPrecosEImpostosExibicao(context, atendimento, holder.product, precoDesconto);

                        // Same from/to price display as in addProduct, rebuilt after the
                        // reduction.
                        if (!precoText.isEmpty()) {

                            MovimentacaoCalcularValores calculador = new MovimentacaoCalcularValores(context, atendimento);
                            TributacaoValores valoresImpostos = calculador.calcularImpostosProduto(product, operacaoFiscal, precoDesconto);

                            String PrecoAntigo = context.getString(R.string.preco_de, precoDesconto.add(valoresImpostos.getIPI().getVALOR()).add(valoresImpostos.getICMS().getST_VALOR()).add(valoresImpostos.getICMS().getFCP_ST_VALOR()).formatarMoeda());
                            String PrecoNovo = context.getString(R.string.preco_por, precoFinal.add(product.getPRECOS().get(0).getVALOR_IPI()).add(product.getPRECOS().get(0).getVALOR_ICMS_ST()).add(product.getPRECOS().get(0).getVALOR_FCP_ST()).formatarMoeda());

                            // PRECO ANTIGO
                            holder.preco.setText(PrecoAntigo);

                            // PRECO DESCONTO
                            holder.preco_desconto.setText(PrecoNovo);
                            holder.preco_desconto.setVisibility(View.VISIBLE);
                        } else {

                            precoDesconto = precoDesconto.add(product.getPRECOS().get(0).getVALOR_ICMS_ST());
                            precoDesconto = precoDesconto.add(product.getPRECOS().get(0).getVALOR_FCP_ST());
                            precoDesconto = precoDesconto.add(product.getPRECOS().get(0).getVALOR_IPI());

                            holder.preco.setText(precoDesconto.formatarMoeda());
                            holder.preco_desconto.setVisibility(View.GONE);
                        }

                        holder.setQuantidade(quantity.getValue());

                        // At zero the item is removed from the atendimento. If its discount was
                        // set by hand, the first price entry's DESCONTO and ACRESCIMO are reset to
                        // "0.00", prices are recalculated from the sale price, and the plain taxed
                        // price is shown.
                        if (quantity.getValue().igualA(0)) {
                            atendimento.getITENS().remove(item.getValue());

                            if (item.getValue().is_DESCONTO_MANUAL()) {
                                product.getPRECOS().get(0).setDESCONTO("0.00");
                                product.getPRECOS().get(0).setACRESCIMO("0.00");

                                holder.product = ProdutosBaseActivity.calcularPrecosEImpostosExibicao(context, atendimento, holder.product, new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA()));

                                precoDesconto = new BigDecimalEx(holder.product.getPRECOS().get(0).getPRECO_VENDA());

                                precoDesconto = precoDesconto.add(holder.product.getPRECOS().get(0).getVALOR_ICMS_ST());
                                precoDesconto = precoDesconto.add(holder.product.getPRECOS().get(0).getVALOR_FCP_ST());
                                precoDesconto = precoDesconto.add(holder.product.getPRECOS().get(0).getVALOR_IPI());

                                holder.preco.setText(precoDesconto.formatarMoeda());
                                holder.preco_desconto.setVisibility(View.GONE);
                            }

                            // An emptied row hides both the remove button and the quantity.
                            holder.remove.setVisibility(View.GONE);
                            holder.quantidade.setVisibility(View.GONE);
                        } else {
                            holder.remove.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // AlertDialog

                        new AlertDialog.Builder(context)
                                .setMessage(R.string.remover_produto_atendimento)
                                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                    // When the user confirms, the item is removed from the
                                    // atendimento and the quantity text is cleared. For a manually
                                    // discounted item, the displayed price is rewritten as sale
                                    // price plus stored taxes and the discount line is hidden.
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (item.getValue().is_DESCONTO_MANUAL()) {

                                            holder.preco.setText(new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA())
                                                    .add(product.getPRECOS().get(0).getVALOR_ICMS_ST())
                                                    .add(product.getPRECOS().get(0).getVALOR_FCP_ST())
                                                    .add(product.getPRECOS().get(0).getVALOR_IPI())
                                                    .formatarMoeda());

                                            holder.preco_desconto.setText("");
                                            holder.preco_desconto.setVisibility(View.GONE);

                                        }
                                        atendimento.getITENS().remove(item.getValue());

                                        holder.quantidade.setText("");

                                        holder.remove.setVisibility(View.GONE);
                                    }
                                })
                                .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ProdutosGradeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.produtos_grade_lista_item, parent, false);

        ProdutosGradeListAdapter.ViewHolder vh = new ProdutosGradeListAdapter.ViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ProdutosGradeListAdapter.ViewHolder holder, int position) {
        // Reads the row through holder.getAdapterPosition(); the position argument is not used.
        setExibicao(holder, mDataset.get(holder.getAdapterPosition()));
    }

    protected void setExibicao(final ProdutosGradeListAdapter.ViewHolder holder, BNProduto product) {

        // Set before anything else so that every listener on this holder acts on the newly bound
        // product.
        holder.product = product;

        // Hidden by default; it is shown again below only for consignment-settlement operations on
        // graded products.
        holder.acertoConsignacao.setVisibility(View.GONE);

        holder.atributo1.setText(product.getINFORMACOES_GRADE().getGRADE1_EXIBICAO());
        holder.atributo2.setText(product.getINFORMACOES_GRADE().getGRADE2_EXIBICAO());
        holder.atributo3.setText(product.getINFORMACOES_GRADE().getGRADE3_EXIBICAO());

        // The leading space separates each option value from its attribute label in the row.
        String opcao1Text = " " + product.getINFORMACOES_GRADE().getATRIBUTO1_EXIBICAO();
        String opcao2Text = " " + product.getINFORMACOES_GRADE().getATRIBUTO2_EXIBICAO();
        String opcao3Text = " " + product.getINFORMACOES_GRADE().getATRIBUTO3_EXIBICAO();

        holder.opcao1.setText(opcao1Text);
        holder.opcao2.setText(opcao2Text);
        holder.opcao3.setText(opcao3Text);

        // The second and third attribute rows collapse when their option text is empty; the first
        // is always shown.
        holder.wrapper_atributo2.setVisibility(product.getINFORMACOES_GRADE().getATRIBUTO2_EXIBICAO().equals("") ? View.GONE : View.VISIBLE);
        holder.wrapper_atributo3.setVisibility(product.getINFORMACOES_GRADE().getATRIBUTO3_EXIBICAO().equals("") ? View.GONE : View.VISIBLE);

        // PRECO GRADE

        if (!product.getPRECOS().isEmpty()) {

            // The displayed price is the first price entry's sale price plus its stored ICMS ST,
            // FCP ST and IPI amounts. A product with no price entries shows the unavailable text
            // instead.
            BigDecimalEx precoTemp = new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA());

            precoTemp = precoTemp.add(product.getPRECOS().get(0).getVALOR_ICMS_ST());
            precoTemp = precoTemp.add(product.getPRECOS().get(0).getVALOR_FCP_ST());
            precoTemp = precoTemp.add(product.getPRECOS().get(0).getVALOR_IPI());

            holder.preco.setText(precoTemp.formatarMoeda());
        } else {
            holder.preco.setText(R.string.price_unavailable);
        }

        // QUANTIDADE
        holder.setQuantidade("");

        // Unlike add and remove, which use only the first match, this sums the quantities of every
        // item matching the product and operacaoFiscal.
        BigDecimalEx quantidade = new BigDecimalEx(0);

        for (BNAtendimentoItem item : this.atendimento.getITENS()) {

            if (item.isProdutoDesteItem(product, operacaoFiscal)) {
                quantidade = quantidade.add(item.getQUANTIDADE());
            }
        }

        // Products without a grade, or with grade "0", never show a discount line, and the
        // quantity and settlement controls are not changed here.
        if (product.getGRADE().isEmpty() || "0".equals(product.getGRADE())) {

            holder.preco_desconto.setVisibility(View.GONE);

        } else {

            // In a consignment-settlement operation the quantity controls are replaced by the
            // settlement button.
            if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.ACERTO_CONSIGNACAO.getTipo())) {

                holder.quantity_wrapper.setVisibility(View.GONE);

                holder.acertoConsignacao.setVisibility(View.VISIBLE);
            } else {
                holder.quantity_wrapper.setVisibility(View.VISIBLE);
            }

            // PRECO DESCONTO

            BigDecimalEx precoTemp = product.getPRECOS().isEmpty() ? new BigDecimalEx(0) : new BigDecimalEx(product.getPRECOS().get(0).getPRECO_VENDA());

            // The from/to pair appears only when the first price entry has a positive DESCONTO or
            // ACRESCIMO.
            if (!product.getPRECOS().isEmpty() && (new BigDecimalEx(product.getPRECOS().get(0).getDESCONTO()).maiorQue(0) || new BigDecimalEx(product.getPRECOS().get(0).getACRESCIMO()).maiorQue(0))) {

                MovimentacaoCalcularValores calculador = new MovimentacaoCalcularValores(context, atendimento);
                TributacaoValores valoresImpostos = calculador.calcularImpostosProduto(product, operacaoFiscal, precoTemp);

                String PrecoAntigo = context.getString(R.string.preco_de, precoTemp.add(valoresImpostos.getIPI().getVALOR()).add(valoresImpostos.getICMS().getST_VALOR()).add(valoresImpostos.getICMS().getFCP_ST_VALOR()).formatarMoeda());

                BigDecimalEx precoFinal = precoTemp;

                // "To" is the base price plus surcharge, minus discount, plus the stored taxes.
                // For example, 20.00 + 0 - 2.00 + 1.00 IPI + 0.50 ST + 0 FCP gives 19.50. "From"
                // uses the taxes the calculator works out on the undiscounted 20.00.
                precoFinal = precoFinal.add(product.getPRECOS().get(0).getACRESCIMO());
                precoFinal = precoFinal.subtract(product.getPRECOS().get(0).getDESCONTO());
                precoFinal = precoFinal.add(product.getPRECOS().get(0).getVALOR_IPI());
                precoFinal = precoFinal.add(product.getPRECOS().get(0).getVALOR_ICMS_ST());
                precoFinal = precoFinal.add(product.getPRECOS().get(0).getVALOR_FCP_ST());

                String PrecoNovo = context.getString(R.string.preco_por, precoFinal.formatarMoeda());

                // PRECO ANTIGO
                holder.preco.setText(PrecoAntigo);

                // PRECO DESCONTO
                holder.preco_desconto.setText(PrecoNovo);
                holder.preco_desconto.setVisibility(View.VISIBLE);
            } else {
                holder.preco_desconto.setVisibility(View.GONE);
            }
        }

        // The summed quantity overrides the earlier empty value, and the remove button is shown
        // only when it is above zero.
        holder.setQuantidade(quantidade);

        if (quantidade.maiorQue(0)) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.quantidade.setVisibility(View.VISIBLE);
        } else {
            holder.remove.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private void showDialogQuantity(final ProdutosGradeListAdapter.ViewHolder holder, final BNProduto product) {

        // No quantity dialog opens for a consignment-settlement atendimento; the settlement button
        // handles those rows.
        if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
            return;
        }

        // The dialog gets the client's maximum discount and the seller's flex balance, and reports
        // its outcome as a string map through onDialogClose.
        new ProdutosDialogAdapter(context, atendimento, product, descontoMaximoCliente, operacaoFiscal, saldoFlexVendedor) {
            @Override
            public void onDialogClose(HashMap<String, String> result) {
                // The map carries "preco" (base price), "preco_desconto" (final price),
                // "quantidade" and "valor_item_precificacao"; the first three are parsed as
                // BigDecimalEx.
                BigDecimalEx precoDesconto = new BigDecimalEx(result.get("preco"));
                BigDecimalEx precoFinal = new BigDecimalEx(result.get("preco_desconto"));
                BigDecimalEx quantidadeBigDecimalEx = new BigDecimalEx(result.get("quantidade"));

                String valorVindoBanco = result.get("valor_item_precificacao");

                // This untaxed price stays on screen only when the quantity is not above zero;
                // both branches below overwrite it.
                holder.preco.setText(precoDesconto.formatarMoeda());

                if (quantidadeBigDecimalEx.maiorQue(0)) {

                    holder.product = ProdutosBaseActivity.calcularPrecosEImpostosExibicao(ProdutosGradeListAdapter.this.context, ProdutosGradeListAdapter.this.atendimento, holder.product, precoDesconto);

                    // A non-empty valor_item_precificacao selects the from/to display, built the
                    // same way as in addProduct but from the dialog's prices.
                    if (!valorVindoBanco.isEmpty()) {

                        MovimentacaoCalcularValores calculador = new MovimentacaoCalcularValores(ProdutosGradeListAdapter.this.context, ProdutosGradeListAdapter.this.atendimento);
                        TributacaoValores valoresImpostos = calculador.calcularImpostosProduto(product, ProdutosGradeListAdapter.this.operacaoFiscal, precoDesconto);

                        String PrecoAntigo = ProdutosGradeListAdapter.this.context.getString(R.string.preco_de, precoDesconto.add(valoresImpostos.getIPI().getVALOR()).add(valoresImpostos.getICMS().getST_VALOR()).add(valoresImpostos.getICMS().getFCP_ST_VALOR()).formatarMoeda());
                        String PrecoNovo = ProdutosGradeListAdapter.this.context.getString(R.string.preco_por, precoFinal.add(product.getPRECOS().get(0).getVALOR_IPI()).add(product.getPRECOS().get(0).getVALOR_FCP_ST()).add(product.getPRECOS().get(0).getVALOR_ICMS_ST()).formatarMoeda());

                        // PRECO ANTIGO
                        holder.preco.setText(PrecoAntigo);

                        // PRECO DESCONTO
                        holder.preco_desconto.setText(PrecoNovo);
                        holder.preco_desconto.setVisibility(View.VISIBLE);
                    } else {

                        // Without a pricing value, the base price gets the taxes stored on
                        // holder.product, which calcularPrecosEImpostosExibicao has just
                        // refreshed.
                        precoDesconto = precoDesconto.add(holder.product.getPRECOS().get(0).getVALOR_IPI());
                        precoDesconto = precoDesconto.add(holder.product.getPRECOS().get(0).getVALOR_ICMS_ST());
                        precoDesconto = precoDesconto.add(holder.product.getPRECOS().get(0).getVALOR_FCP_ST());

                        holder.preco.setText(precoDesconto.formatarMoeda());
                        holder.preco_desconto.setText("");
                        holder.preco_desconto.setVisibility(View.GONE);
                    }

                    // The raw quantity string from the dialog goes straight into setQuantidade,
                    // which parses it again.
                    holder.setQuantidade(result.get("quantidade"));

                    holder.remove.setVisibility(View.VISIBLE);
                    holder.quantidade.setVisibility(View.VISIBLE);
                } else {

                    // A result of zero or less clears the quantity and hides the remove button;
                    // holder.product is not recalculated in this case.
                    holder.setQuantidade("");

                    holder.remove.setVisibility(View.GONE);
                }
            }
        }.createDialog();
    }
}
