/*
 * Shows each ListSelectionModel as a single-line row with a checkbox and a description, and lets
 * the user pick any number of items. getView inflates a row or reuses a recycled one, keeping its
 * views in a ViewHolder tag. It rebinds the row click to the current position and copies the
 * item's code, state and text into the views. A row click flips the model's flag in the shared
 * dataset, and getSelected reads those flags back.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

public class ListSingleLinesCheckboxAdapter extends ArrayAdapter<ListSelectionModel> {
    private final Context context;
    private final ArrayList<ListSelectionModel> dataset;

    static class ViewHolder {
        private CheckBox checkbox;
        private TextView descricao;
    }

    public ListSingleLinesCheckboxAdapter(Context context, ArrayList<ListSelectionModel> dataset) {
        super(context, R.layout.icon_item, dataset);
        this.context = context;
        this.dataset = dataset;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Final copy of the holder so the anonymous click listener can capture it.
        final ViewHolder mViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            mViewHolder = viewHolder;
            convertView = inflater.inflate(R.layout.single_line_checkbox_item, parent, false);

            viewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            viewHolder.descricao = (TextView)convertView.findViewById(R.id.descricao);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            mViewHolder = viewHolder;
        }

        // Bound on every call so a recycled row toggles the item it currently shows
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is updated first, and the checkbox is then set from it, so the view
                // always mirrors the stored flag.
                dataset.get(position).setSelecionado(!dataset.get(position).isSelecionado());
                mViewHolder.checkbox.setChecked(dataset.get(position).isSelecionado());
            }
        });

        // The checkbox carries the item's code as its tag.
        viewHolder.checkbox.setTag(dataset.get(position).getCodigo());
        viewHolder.checkbox.setChecked(dataset.get(position).isSelecionado());
        viewHolder.descricao.setText(dataset.get(position).getDescricao());

        return convertView;
    }

    /**
     * Collects the selected models in dataset order into a new list, which is empty if none are
     * selected.
     */
    public ArrayList<ListSelectionModel> getSelected() {
        ArrayList<ListSelectionModel> selecionados = new ArrayList<>();

        for (ListSelectionModel model : dataset) {
            if (model.isSelecionado()) {
                selecionados.add(model);
            }
        }

        return selecionados;
    }
}
