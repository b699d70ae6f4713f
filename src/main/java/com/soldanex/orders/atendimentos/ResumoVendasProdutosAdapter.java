/*
 * Lists the rows of a sales summary with rows built in code rather than inflated. Each row is a
 * horizontal LinearLayout: the name fills the free width, and the quantity sits at the right.
 * getView creates the two TextViews once per recycled row and keeps them in a ViewHolder tag.
 * Subclasses write the item's values into them in setExibicao.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** Lista em duas colunas do resumo de vendas: produto e quantidade em estoque. */
public abstract class ResumoVendasProdutosAdapter<T> extends ArrayAdapter<T> {

    public static class ViewHolder {
        public TextView nome;
        public TextView quantidade;
    }

    public ResumoVendasProdutosAdapter(Context context, ArrayList<T> dataset) {
        // Resource id 0 is passed because getView never inflates a layout.
        super(context, 0, dataset);
    }

    protected abstract void setExibicao(ViewHolder viewHolder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.nome = new TextView(getContext());
            viewHolder.quantidade = new TextView(getContext());
            convertView = criarLinha(viewHolder.nome, viewHolder.quantidade);
            // The tag carries the holder, so a recycled convertView is rebound without creating or
            // searching views.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setExibicao(viewHolder, getItem(position));
        return convertView;
    }

    /** Linha com a descrição ocupando o espaço livre e o valor alinhado à direita. */
    static LinearLayout criarLinha(TextView descricao, TextView valor) {
        LinearLayout linha = new LinearLayout(descricao.getContext());
        // 8dp converted to pixels; on a screen density of 2.0 the padding is 16px on every side.
        int padding = (int) (8 * descricao.getResources().getDisplayMetrics().density);
        linha.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 gives the description all the space left after the value's
        // wrapped width.
        linha.addView(descricao, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        valor.setGravity(Gravity.END);
        linha.addView(valor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linha;
    }
}
