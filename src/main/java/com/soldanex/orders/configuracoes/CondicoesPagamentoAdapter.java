/*
 * Shows each payment condition as a checkbox row with an actions icon, and keeps a list of the
 * conditions in use, supplied by the caller, in step with the checkboxes. Rows are matched to that
 * list by the name each condition returns from getNOME(context), not by object identity. This
 * matching is used both when drawing the check state and when removing on uncheck. Any checkbox
 * click sets a dirty flag that the caller reads and resets through isCondicoesEditadas and
 * setCondicoesEditadas. The actions icon hands its row's condition to the subclass through
 * editActions.
 */
package com.soldanex.orders.configuracoes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.shared.BNCondicaoPagamento;

import java.util.ArrayList;

public abstract class CondicoesPagamentoAdapter  extends ArrayAdapter<BNCondicaoPagamento>{
    /**
     * The constructor replaces this initial list with the caller's reference, so checkbox clicks
     * add to and remove from the caller's own list object.
     */
    ArrayList<BNCondicaoPagamento> condicoesUtilizadas = new ArrayList<BNCondicaoPagamento>();
    private Context context;
    /**
     * Set on every checkbox click, even when the net selection ends up unchanged; only
     * setCondicoesEditadas clears it.
     */
    private boolean condicoesEditadas = false;

    public CondicoesPagamentoAdapter(Context context, ArrayList<BNCondicaoPagamento> resource, ArrayList<BNCondicaoPagamento> condicoesUtilizadas) {
        super(context, R.layout.condicoes_checkbox_item, resource);
        this.context = context;
        this.condicoesUtilizadas = condicoesUtilizadas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // view lookup cache stored in tag

        final ViewHolder mViewHolder;

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.condicoes_checkbox_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The actions icon is hidden only when permission code 126 allows neither deactivation nor
        // editing.
        if (!PermissionChecker.desativacaoHabilitada(126) && !PermissionChecker.edicaoHabilitada(126)){
            mViewHolder.actionsButton.setVisibility(View.GONE);
        }
        mViewHolder.checkBoxItem.setText(getItem(position).getNOME(context));

        // The box is checked when any used condition has the same name as this row, stopping at
        // the first match.
        for (BNCondicaoPagamento condicao : condicoesUtilizadas){
            if (condicao.getNOME(context).equals(getItem(position).getNOME(context))) {
                mViewHolder.checkBoxItem.setChecked(true);
                break;
            } else {
                mViewHolder.checkBoxItem.setChecked(false);
            }
        }

        // Listeners are reattached on every bind so that a recycled row acts on its current
        // position rather than the one it was first drawn for.
        mViewHolder.actionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editActions(v, getItem(position));
            }
        });
        mViewHolder.checkBoxItem.setOnClickListener(new View.OnClickListener() {

                             public void onClick(View v) {
                                 condicoesEditadas = true;
                                 // By the time onClick runs the CheckBox has already toggled
                                 // itself, so isChecked reports the new state. Checked appends
                                 // this row's condition; unchecked removes the first used
                                 // condition with the same name. The loop breaks right after the
                                 // removal, so iteration does not go on over the modified list.
                                 if (mViewHolder.checkBoxItem.isChecked()){
                                     mViewHolder.checkBoxItem.setChecked(true);
                                     condicoesUtilizadas.add(getItem(position));
                                 } else {
                                     mViewHolder.checkBoxItem.setChecked(false);
                                     for (BNCondicaoPagamento condicao : condicoesUtilizadas){
                                         if (condicao.getNOME(context).equals(getItem(position).getNOME(context))) {
                                             condicoesUtilizadas.remove(condicao);
                                             break;
                                         }
                                     }
                                 }
                             }
                         }
        );
        // Return the completed view to render on screen
        return convertView;
    }

    public boolean isCondicoesEditadas() {
        return condicoesEditadas;
    }

    public void setCondicoesEditadas(boolean condicoesEditadas) {
        this.condicoesEditadas = condicoesEditadas;
    }

    /**
     * Called with the tapped view and the row's condition when the actions icon is clicked; the
     * subclass decides what it opens.
     */
    public abstract void editActions(View v, final BNCondicaoPagamento condicao);

    /**
     * Caches the two child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        private CheckBox checkBoxItem;
        private ImageView actionsButton;

        public ViewHolder(View checkboxListItem) {
            this.checkBoxItem = (CheckBox) checkboxListItem.findViewById(R.id.condicao_checkbox);
            this.actionsButton = (ImageView) checkboxListItem.findViewById(R.id.condicao_pagamento_actions);
        }
    }
}
