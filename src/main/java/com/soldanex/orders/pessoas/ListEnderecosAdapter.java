/*
 * Abstract ArrayAdapter that shows each BNPessoaEndereco in a multiple-line row with an action
 * button, leaving row content and click handling to subclasses. getView inflates the row only when
 * no recycled view is given and caches its views in a ViewHolder stored as the view's tag. It then
 * calls setExibicao to fill the row and binds a button listener that hands the holder and current
 * item to onActionClick.
 */
package com.soldanex.orders.pessoas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.shared.BNPessoaEndereco;

import java.util.ArrayList;

/**
 * Adaptador para a lista de enderecos
 */
public abstract class ListEnderecosAdapter extends ArrayAdapter<BNPessoaEndereco> {

    public ListEnderecosAdapter(Context context, ArrayList<BNPessoaEndereco> enderecos) {
        super(context, R.layout.expandable_multiple_line_action_item, enderecos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Recycled rows take their ViewHolder from the tag, skipping inflation and view lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_multiple_line_action_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BNPessoaEndereco item = getItem(position);
        final ViewHolder mViewHolder = viewHolder;

        setExibicao(viewHolder, item);

        // The listener is replaced on every bind, so a recycled row's button always refers to the
        // position now shown.
        viewHolder.actionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is fetched again by position at click time, reflecting the adapter's
                // contents at that moment.
                onActionClick(mViewHolder, getItem(position));
            }
        });

        return convertView;
    }

    protected abstract void onActionClick(ViewHolder mViewHolder, BNPessoaEndereco item);

    protected abstract void setExibicao(ViewHolder viewHolder, BNPessoaEndereco item);

    /**
     * Objeto para guardar as views do item
     */
    public class ViewHolder {
        public final TextView descricao;
        public final ImageView actionsButton;

        /**
         * Looks up the description text and action button once per inflated row.
         */
        public ViewHolder(View view) {
            descricao = (TextView)view.findViewById(R.id.description1);
            actionsButton = (ImageView)view.findViewById(R.id.button_actions);
        }
    }
}
