/*
 * Shows each ListTwoLinesModel as a row with a radio button and two text lines, and allows only
 * one selected item. A row click clears every model's flag, sets the flag on the clicked item, and
 * invalidates the adapter so all visible rows redraw. getView sets each radio button from its
 * model's flag. getSelected returns the first flagged item.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

public class ListTwoLinesRadiobuttonAdapter extends ArrayAdapter<ListTwoLinesModel> {
    private final Context context;
    private final ArrayList<ListTwoLinesModel> dataset;

    static class ViewHolder {
        private RadioButton radiobutton;
        private TextView descricao;
        private TextView descricao2;
    }

    public ListTwoLinesRadiobuttonAdapter(Context context, ArrayList<ListTwoLinesModel> dataset) {
        super(context, R.layout.icon_item, dataset);
        this.context = context;
        this.dataset = dataset;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.two_line_radiobutton_item, parent, false);

            viewHolder.radiobutton = (RadioButton)convertView.findViewById(R.id.radiobutton);
            viewHolder.descricao = (TextView)convertView.findViewById(R.id.descricao);
            viewHolder.descricao2 = (TextView)convertView.findViewById(R.id.descricao2);
            convertView.setTag(viewHolder);
        } else {
            // Reused row: the holder cached at inflation gives direct access to the views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Single selection: clearing all items before selecting the clicked one
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ListTwoLinesModel model : dataset) {
                    model.setSelecionado(false);
                }

                dataset.get(position).setSelecionado(true);
                // Invalidating makes the list rebuild its rows, so the radio button on the
                // previously chosen row is unchecked as well as the clicked one checked.
                notifyDataSetInvalidated();
            }
        });

        viewHolder.radiobutton.setTag(dataset.get(position).getCodigo());
        // The radio state comes only from the model, since the buttons in different rows are not
        // grouped together.
        viewHolder.radiobutton.setChecked(dataset.get(position).isSelecionado());
        viewHolder.descricao.setText(dataset.get(position).getDescricao());
        viewHolder.descricao2.setText(dataset.get(position).getDescricao2());

        return convertView;
    }

    /**
     * Returns the first selected item in dataset order, or null when none is selected, for example
     * before any click if no model arrived already selected.
     */
    public ListTwoLinesModel getSelected() {
        for (ListTwoLinesModel model : dataset) {
            if (model.isSelecionado()) {
                return model;
            }
        }

        return null;
    }
}
