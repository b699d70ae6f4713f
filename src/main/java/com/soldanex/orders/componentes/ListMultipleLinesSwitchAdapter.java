/*
 * Shows each ListSelectionModel as a row with a switch and a description, and keeps each model's
 * selection flag as the record of what is chosen. getView inflates a row or reuses a recycled one,
 * caching its views in a ViewHolder stored as the row's tag. It then rebinds the row and switch
 * listeners to the current position and copies the item's code, state and text into the views.
 * Toggles from either the row or the switch end up in the dataset list, which getSelected later
 * scans.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

public class ListMultipleLinesSwitchAdapter extends ArrayAdapter<ListSelectionModel> {
    private final Context context;
    /**
     * Same list handed to the ArrayAdapter superclass; getView reads and writes selection flags on
     * it by position, and getSelected scans it.
     */
    private final ArrayList<ListSelectionModel> dataset;

    static class ViewHolder {
        private Switch switchControl;
        private TextView descricao;
    }

    public ListMultipleLinesSwitchAdapter(Context context, ArrayList<ListSelectionModel> dataset) {
        super(context, R.layout.multiple_lines_switch_item, dataset);
        this.context = context;
        this.dataset = dataset;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        final ViewHolder mViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            mViewHolder = viewHolder;
            final View _convertView = inflater.inflate(R.layout.multiple_lines_switch_item, parent, false);
            viewHolder.switchControl = (Switch)_convertView.findViewById(R.id.switch_control);
            viewHolder.descricao = (TextView)_convertView.findViewById(R.id.descricao);
            _convertView.setTag(viewHolder);
            convertView = _convertView;
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            mViewHolder = viewHolder;
        }

        // Bound on every call so a recycled row toggles the item it currently shows
        convertView.setOnClickListener((View v) -> {
            // Flipping the switch fires the checked-change listener below, and that listener
            // writes the new state into the model.
            mViewHolder.switchControl.setChecked(!dataset.get(position).isSelecionado());
        });

        // Bound before the setChecked call below, so the state change made while binding writes
        // into the current item rather than the item the recycled row showed before.
        viewHolder.switchControl.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            dataset.get(position).setSelecionado(isChecked);
        });

        viewHolder.switchControl.setTag(dataset.get(position).getCodigo());
        // Pushes the model's state into the switch; when it differs from the recycled state, the
        // listener above stores the same value back into the model.
        viewHolder.switchControl.setChecked(dataset.get(position).isSelecionado());
        viewHolder.descricao.setText(dataset.get(position).getDescricao());

        return convertView;
    }

    /**
     * Returns a new list of the selected items in dataset order; it is empty when nothing is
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
