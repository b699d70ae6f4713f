/*
 * Shows each ListTwoLinesModel as a row with a checkbox and two text lines, and allows any number
 * of items to be selected. getView inflates a row or reuses a recycled one with its ViewHolder
 * tag. It rebinds the row click to the current position and copies the item's code, state and both
 * texts into the views. A row click flips the model's flag in the shared dataset, and getSelected
 * collects the items whose flag is set.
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

public class ListTwoLinesCheckboxAdapter extends ArrayAdapter<ListTwoLinesModel> {
    private final Context context;
    private final ArrayList<ListTwoLinesModel> dataset;

    static class ViewHolder {
        private CheckBox checkbox;
        private TextView descricao;
        private TextView descricao2;
    }

    public ListTwoLinesCheckboxAdapter(Context context, ArrayList<ListTwoLinesModel> dataset) {
        super(context, R.layout.icon_item, dataset);
        this.context = context;
        this.dataset = dataset;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Final copy of the holder, assigned in both branches, so the anonymous listener can
        // capture it.
        final ViewHolder mViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            mViewHolder = viewHolder;
            convertView = inflater.inflate(R.layout.two_line_checkbox_item, parent, false);

            viewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            viewHolder.descricao = (TextView)convertView.findViewById(R.id.descricao);
            viewHolder.descricao2 = (TextView)convertView.findViewById(R.id.descricao2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            mViewHolder = viewHolder;
        }

        // Bound on every call so a recycled row toggles the item it currently shows
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the model first and the checkbox is set from it, so the
                // view follows the data.
                dataset.get(position).setSelecionado(!dataset.get(position).isSelecionado());
                mViewHolder.checkbox.setChecked(dataset.get(position).isSelecionado());
            }
        });

        // The item's code travels as the checkbox tag.
        viewHolder.checkbox.setTag(dataset.get(position).getCodigo());
        viewHolder.checkbox.setChecked(dataset.get(position).isSelecionado());
        viewHolder.descricao.setText(dataset.get(position).getDescricao());
        viewHolder.descricao2.setText(dataset.get(position).getDescricao2());

        return convertView;
    }

    /**
     * Scans the dataset in order and returns a new list of the selected items, which is empty when
     * none are selected.
     */
    public ArrayList<ListTwoLinesModel> getSelected() {
        ArrayList<ListTwoLinesModel> selecionados = new ArrayList<>();

        for (ListTwoLinesModel model : dataset) {
            if (model.isSelecionado()) {
                selecionados.add(model);
            }
        }

        return selecionados;
    }
}
