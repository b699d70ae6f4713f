/*
 * Base ArrayAdapter for two-column payment rows in the sales summary, where subclasses only decide
 * the text of each column through setExibicao. getView builds the row in code, which is why the
 * super constructor gets 0 as layout resource, and keeps a ViewHolder in the row's tag so recycled
 * rows skip construction.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Lista em duas colunas dos pagamentos do resumo de vendas: meio de pagamento e valor. */
public abstract class AtendimentoResumoPagamentosAdapter<T> extends ArrayAdapter<T> {

    public static class ViewHolder {
        public TextView meioPagamento;
        public TextView valor;
    }

    public AtendimentoResumoPagamentosAdapter(Context context, ArrayList<T> dataset) {
        super(context, 0, dataset);
    }

    protected abstract void setExibicao(ViewHolder viewHolder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.meioPagamento = new TextView(getContext());
            viewHolder.valor = new TextView(getContext());
            // The two TextViews are handed to ResumoVendasProdutosAdapter.criarLinha, which
            // returns the row view.
            convertView = ResumoVendasProdutosAdapter.criarLinha(viewHolder.meioPagamento, viewHolder.valor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setExibicao(viewHolder, getItem(position));
        return convertView;
    }
}
