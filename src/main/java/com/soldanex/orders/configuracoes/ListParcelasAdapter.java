/*
 * Adapts payment-condition installments (BNCondicaoPagamentoParcela) into single-line rows with a
 * description and an action button. getView only recycles rows and wires the button. A subclass
 * fills each row through setExibicao and handles the button through onActionClick, both receiving
 * the row's holder and item.
 */
package com.soldanex.orders.configuracoes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.shared.BNCondicaoPagamentoParcela;

import java.util.ArrayList;

public abstract class ListParcelasAdapter extends ArrayAdapter<BNCondicaoPagamentoParcela>
{
    public ListParcelasAdapter(Context context, ArrayList<BNCondicaoPagamentoParcela> values)
    {
        super (context, R.layout.expandable_single_line_action_item, values);
    }

    /**
     * Caches a row's description and action views. It is kept in the row tag for reuse.
     */
    public class ViewHolder
    {
        public final TextView descricao;
        public final ImageView actionsButton;

        public ViewHolder (View itemView)
        {
            this.descricao = (TextView) itemView.findViewById(R.id.description1);
            this.actionsButton = (ImageView) itemView.findViewById(R.id.button_actions);
        }
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        final ViewHolder myViewHolder;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_single_line_action_item, parent, false);

            myViewHolder = new ViewHolder(convertView);
            convertView.setTag(myViewHolder);
        }
        else
        {
            myViewHolder = (ViewHolder) convertView.getTag();
        }

        // The display is redone on every bind, because a recycled holder may still show another
        // item.
        setExibicao(myViewHolder, getItem(position));

        // A new listener on each bind ties the button to the item at the current position.
        myViewHolder.actionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                onActionClick(myViewHolder, getItem(position));
            }
        });

        return convertView;
    }

    protected abstract void onActionClick (ViewHolder viewHolder, BNCondicaoPagamentoParcela condicaoPagamentoParcela);

    protected abstract void setExibicao (ViewHolder viewHolder, BNCondicaoPagamentoParcela condicaoPagamentoParcela);
}
