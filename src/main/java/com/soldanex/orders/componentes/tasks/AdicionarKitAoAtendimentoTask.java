/*
 * Adds every component of a kit product to the current atendimento. In the background it loads the
 * kit's component rows from the local database, attaches each component's product data and scales
 * its quantity by the kit quantity. On the UI thread it then adds the components one after another
 * through AdicionarProdutoAoAtendimentoTask. Each of these runs is created without its own dialog
 * and is started from the previous run's callback, so only one run works on the item list at a
 * time. When the shared attempt counter reaches the component count, the spinner closes, a summary
 * toast is shown and the caller's callback runs.
 */
package com.soldanex.orders.componentes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoKit;

import java.util.ArrayList;

public class AdicionarKitAoAtendimentoTask extends AsyncTask<Void, Void, ArrayList<BNProdutoKit>> {

    private Context context;
    private BNAtendimento atendimento;
    private String operacaoFiscal;
    private BNProduto produto;
    private BigDecimalEx quantidade;
    private Runnable callback;
    private ProgressDialog spinnerDialog;
    /**
     * Number of child add runs that have reported back, whether they succeeded or not; it also
     * serves as the index of the next component to add.
     */
    private int processosExecutados = 0;
    /**
     * Child runs that returned a non-null item; compared with processosExecutados to choose the
     * summary message.
     */
    private int produtosAdicionados = 0;

    public AdicionarKitAoAtendimentoTask(Context context, BNAtendimento atendimentoAtual, String operacaoFiscal, BNProduto produto, BigDecimalEx quantidade, Runnable callback) {
        this.context = context;
        this.atendimento = atendimentoAtual;
        this.operacaoFiscal = operacaoFiscal;
        this.produto = produto;
        this.quantidade = quantidade;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

        if (spinnerDialog == null) {
            spinnerDialog = new ProgressDialog(context);
            spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            spinnerDialog.setCancelable(false);
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
        }

        if (!spinnerDialog.isShowing())
            spinnerDialog.show();

        super.onPreExecute();
    }

    @Override
    protected ArrayList<BNProdutoKit> doInBackground(Void... voids) {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        ArrayList<BNProdutoKit> produtosKit = databaseHelper.getProdutosKit(produto.getCODIGO());

        for (BNProdutoKit produtoKit : produtosKit) {
            produtoKit.setDADOS_PRODUTO(databaseHelper.getDadosProduto(produtoKit.getPRODUTO(), atendimento));
            // The stored quantity is per single kit, so it is multiplied by the kit quantity and
            // rounded: 2 per kit with 3 kits gives 6.
            produtoKit.setQUANTIDADE(produtoKit.getQUANTIDADE().multiply(quantidade).arredondar());
        }

        return produtosKit;
    }

    @Override
    protected void onPostExecute(ArrayList<BNProdutoKit> produtosKit) {

        // Once the activity is gone, no toast is shown and no child run is started.
        if (!Utils.isActivityRunning(context))
            return;

        // With no components there is nothing to chain, so the dialog is closed and the callback
        // runs here instead of inside callbackItem.
        if (produtosKit.isEmpty()) {
            Toast.makeText(context, R.string.nenhum_produto_kit_adicionado, Toast.LENGTH_LONG).show();
            if (spinnerDialog != null && spinnerDialog.isShowing()) spinnerDialog.dismiss();
            if (callback != null) callback.run();
            return;
        }

        // Define a ação após inserir um item na tabela de itens do atendimento
        GenericCallback callbackItem = new GenericCallback<BNAtendimentoItem>() {
            @Override
            public void run(BNAtendimentoItem atendimentoItem) {

                processosExecutados++;

                if (atendimentoItem != null)
                    produtosAdicionados++;

                // Example with 3 components where the second fails: the counts end at 3 attempts
                // and 2 added, so the "some added" text with 2 is shown. With 0 added the "none"
                // text is shown, and with 3 of 3 the "all" text.
                if (processosExecutados == produtosKit.size()) {

                    // Finaliza o dialog
                    if (spinnerDialog != null && spinnerDialog.isShowing()) spinnerDialog.dismiss();

                    // Mensagem de sucesso ou não
                    String textoMensagem = produtosAdicionados == 0 ? context.getString(R.string.nenhum_produto_kit_adicionado) :
                            (produtosAdicionados == processosExecutados ? context.getString(R.string.todos_produtos_kit_adicionados) :
                                    context.getString(R.string.alguns_produtos_kit_adicionados_x, produtosAdicionados));
                    Toast.makeText(context, textoMensagem, Toast.LENGTH_LONG).show();

                    // Executa o callback
                    if (callback != null)
                        callback.run();
                } else {

                    // After n callbacks, entry n is the first one not yet tried; passing this
                    // keeps the same callback and counters for the whole chain.
                    BNProdutoKit produtoKit = produtosKit.get(processosExecutados);
                    AdicionarProdutoAoAtendimentoTask adicionarProdutoAoAtendimentoTask = new AdicionarProdutoAoAtendimentoTask(
                            context, atendimento, operacaoFiscal, produtoKit.getDADOS_PRODUTO(), produtoKit.getQUANTIDADE(), false, this);
                    adicionarProdutoAoAtendimentoTask.execute();
                }
            }
        };

        // Starts the chain with the first component, since produtosAdicionados is still zero here.
        // If a child run ends while the activity is gone, its callback is not called and the chain
        // stops there.
        BNProdutoKit produtoKit = produtosKit.get(produtosAdicionados);
        AdicionarProdutoAoAtendimentoTask adicionarProdutoAoAtendimentoTask = new AdicionarProdutoAoAtendimentoTask(
                context, atendimento, operacaoFiscal, produtoKit.getDADOS_PRODUTO(), produtoKit.getQUANTIDADE(), false, callbackItem);
        adicionarProdutoAoAtendimentoTask.execute();

        super.onPostExecute(produtosKit);
    }

}
