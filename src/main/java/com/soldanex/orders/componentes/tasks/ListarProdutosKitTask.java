package com.soldanex.orders.componentes.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoKit;

import java.util.ArrayList;

/** Mostra os componentes de um kit (quantidade e nome de cada produto). */
public class ListarProdutosKitTask extends AsyncTask<BNProduto, Void, ArrayList<String>> {

    private final Context context;
    private String nomeKit = "";

    public ListarProdutosKitTask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<String> doInBackground(BNProduto... produtos) {
        nomeKit = produtos[0].getNOME();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        ArrayList<String> componentes = new ArrayList<>();
        for (BNProdutoKit produtoKit : databaseHelper.getProdutosKit(produtos[0].getCODIGO())) {
            BNProduto produto = databaseHelper.getDadosProduto(produtoKit.getPRODUTO());
            componentes.add(produtoKit.getQUANTIDADE().formatar() + " x " + (produto != null ? produto.getNOME() : produtoKit.getPRODUTO()));
        }
        return componentes;
    }

    @Override
    protected void onPostExecute(ArrayList<String> componentes) {
        if (!Utils.isActivityRunning(context))
            return;

        new AlertDialog.Builder(context)
                .setTitle(nomeKit)
                .setItems(componentes.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
