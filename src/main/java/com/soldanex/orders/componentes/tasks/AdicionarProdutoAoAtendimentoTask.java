package com.soldanex.orders.componentes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.produtos.ProdutoUtils;
import com.soldanex.orders.produtos.ProdutosBaseActivity;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;

/**
 * Validates the sale on the UI thread in onPreExecute. Then, in the background, it finds or
 * creates the atendimento item for the product, applies any changed price and recalculates the
 * item. The callback receives the item, or null when nothing was done.
 */
public class AdicionarProdutoAoAtendimentoTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private BNAtendimento atendimento;
    private String operacaoFiscal;
    private BNProduto produto;
    private BigDecimalEx quantidade;
    private GenericCallback<BNAtendimentoItem> callback;
    private BNAtendimentoItem itemAtendimento = null;
    private ProgressDialog spinnerDialog;
    private boolean podeExecutarTask = false;
    private boolean exibirDialog;

    /**
     * Package-private so that AdicionarKitAoAtendimentoTask can suppress the dialog. The public
     * constructor always shows it.
     */
    AdicionarProdutoAoAtendimentoTask(Context context, BNAtendimento atendimento, String operacaoFiscal, BNProduto produto, BigDecimalEx quantidade, boolean exibirDialog, GenericCallback<BNAtendimentoItem> callback) {
        this.context = context;
        this.atendimento = atendimento;
        this.operacaoFiscal = operacaoFiscal;
        this.produto = produto;
        this.quantidade = quantidade;
        this.exibirDialog = exibirDialog;
        this.callback = callback;
    }

    public AdicionarProdutoAoAtendimentoTask(Context context, BNAtendimento atendimento, String operacaoFiscal, BNProduto produto, BigDecimalEx quantidade, GenericCallback<BNAtendimentoItem> callback) {
        this(context, atendimento, operacaoFiscal, produto, quantidade, true, callback);
    }

    @Override
    protected void onPreExecute() {

        if (exibirDialog && spinnerDialog == null) {
            spinnerDialog = new ProgressDialog(context);
            spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            spinnerDialog.setCancelable(false);
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
        }

        if (exibirDialog && Utils.podeMostrarDialog(context, spinnerDialog))
            spinnerDialog.show();

        // This must run before doInBackground. podeExecutarTask becomes true only through the
        // approval callback passed in here.
        verificarPossibilidadeVenda();

        super.onPreExecute();
    }

    /**
     * Verifica se o produto em questão pode ser vendido ou adicionado ao atendimento
     */
    private void verificarPossibilidadeVenda() {

        // Define que o item é igual a null
        BNAtendimentoItem item = null;

        // Recupera o item do produto caso ele exista
        for (BNAtendimentoItem itemIndex : atendimento.getITENS()) {
            // Items are matched by product and fiscal operation, so the same product under another
            // operation gets its own item. When a match is found, quantidade becomes the new
            // total. For example, 3 already in the item + 2 added = 5. That total is both what is
            // validated and what selecionarProduto later sets on the item.
            if (itemIndex.isProdutoDesteItem(produto, operacaoFiscal)) {
                item = itemIndex;
                break;
            }
        }

        // Se existe um item para o produto a ser adicionado então a quantidade será a soma da
        // quantidade existente mais a que está sendo adicionada para assim poder validar a
        // quantidade disponível; caso não exista item o valor terá que estar disponível
        if (item != null)
            quantidade = quantidade.add(item.getQUANTIDADE());

        // Verifica se o produto pode ser vendido na quantidade estipulada
        ProdutoUtils.verificarPossibilidadeVenda(context, atendimento, produto, operacaoFiscal, quantidade,
                () -> podeExecutarTask = true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Without approval, no item is touched and the callback receives null.
        if (!podeExecutarTask)
            return false;

        // Recupera o item do produto para o atendimento informado
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.isProdutoDesteItem(produto, operacaoFiscal)) {
                itemAtendimento = item;
                break;
            }
        }

        // Se o item não existe, então deve ser criado inicialmente
        if (itemAtendimento == null) {
            // A new item starts with status "1" and is appended to the atendimento's list.
            itemAtendimento = new BNAtendimentoItem();
            itemAtendimento.setSTATUS("1");
            itemAtendimento.setOPERACAO_FISCAL(operacaoFiscal);
            atendimento.getITENS().add(itemAtendimento);
        } else if (!itemAtendimento.getSTATUS().equals("1"))
            itemAtendimento.setSTATUS("2");

        // Atualiza o valor de venda do produto com o valor selecionado caso tenha!
        for (BNProdutoPreco preco : AtendimentoCadastroActivity.produtosAlterados) {
            // Only the first matching changed price is used. It is written into the first price
            // entry of the product object itself.
            if (preco.getPRODUTO().equals(produto.getCODIGO())) {
                produto.getPRECOS().get(0).setPRECO_VENDA(preco.getPRECO_VENDA());
                break;
            }
        }

        // Atualiza o item do produto recuperando os dados da quantidade e do preço do item
        ProdutosBaseActivity.selecionarProduto(context, atendimento, itemAtendimento, quantidade, produto);

        // Atualiza o total do item no atendimento
        AtendimentoUtils.atualizarTotalItem(context, atendimento, itemAtendimento);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {

        // If the screen is gone, the callback is never run. Inside a kit chain this stops the
        // remaining components.
        if (!Utils.isActivityRunning(context))
            return;

        if (exibirDialog && spinnerDialog != null && spinnerDialog.isShowing())
            spinnerDialog.dismiss();

        // The callback receives null on failure and the item on success.
        if (!sucesso && callback != null)
            callback.run(null);
        else if (sucesso && callback != null)
            callback.run(itemAtendimento);

        super.onPostExecute(sucesso);
    }

}
