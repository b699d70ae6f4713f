/*
 * Base list adapter for payment entries (BNAtendimentoPagamento), where subclasses decide what
 * each meios_pagamento_item row shows and what its action icon does. getView inflates a row or
 * reuses one and keeps its views in a ViewHolder stored as the row's tag. It then calls
 * setExibicao to fill the row and rewires the icon's click to onActionClick with the holder and
 * the item at that position.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

public abstract class ListMeiosPagamentoAdapter extends ArrayAdapter<BNAtendimentoPagamento> {

    /**
     * Runs on every getView call, reused rows included, so implementations must overwrite every
     * view a previous item may have set.
     */
    protected abstract void setExibicao(ViewHolder holder, BNAtendimentoPagamento item);

    protected abstract void onActionClick(ViewHolder holder, BNAtendimentoPagamento item);

    public ListMeiosPagamentoAdapter(Context context, ArrayList<BNAtendimentoPagamento> users) {
        super(context, R.layout.meios_pagamento_item, users);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is offered for reuse, so one is inflated and tagged with
        // a new holder. Otherwise the holder is read back from the tag, which assumes every row
        // reaching here was created by this branch.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.meios_pagamento_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BNAtendimentoPagamento item = getItem(position);

        setExibicao(viewHolder, item);

        // The listener is replaced on each bind and calls getItem(position) only when clicked, so
        // it receives whatever the adapter holds at that index at click time.
        final ViewHolder mViewHolder = viewHolder;
        ((ImageView) viewHolder.actionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(mViewHolder, getItem(position));
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public final TextView descricao;
        public final TextView valor;
        public final ImageView actionsButton;

        public ViewHolder(View view) {
            descricao = (TextView) view.findViewById(R.id.pagamento_descricao);
            valor = (TextView) view.findViewById(R.id.pagamento_item_valor);
            actionsButton = (ImageView) view.findViewById(R.id.button_actions);

        }
    }
}
