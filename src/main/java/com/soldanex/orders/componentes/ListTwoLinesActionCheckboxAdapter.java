/*
 * Shows each ListTwoLinesActionModel as a row with a checkbox, two text lines and a panel of
 * action icons. The actions come from addAction. getView inflates a row or reuses a recycled one,
 * rebinds the row click that toggles selection, and hands the item to preencherViewHolder. On a
 * row's first bind, preencherViewHolder builds one ImageView per registered action and keeps the
 * icon map in the panel's tag. Later binds of that row only update each icon's visibility and
 * click target. Selection flags live on the dataset items and are gathered by getSelected.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListTwoLinesActionCheckboxAdapter<T> extends ArrayAdapter<ListTwoLinesActionModel<T>> {
    /**
     * Actions shared by every row, each with an icon, a click handler and an optional visibility
     * rule.
     */
    private List<ListActionModel<ListTwoLinesActionModel<T>>> actions = new ArrayList<>();
    private final Context context;
    private final ArrayList<ListTwoLinesActionModel<T>> dataset;
    /**
     * Icon side converted from 36dp to pixels; at a density of 2.0 this gives 72px.
     */
    private final int iconSize;
    /**
     * Gap to the right of each icon, converted from 8dp; at a density of 2.0 this gives 16px.
     */
    private final int iconMarginSize;

    static class ViewHolder {
        private CheckBox checkbox;
        private TextView descricao;
        private TextView descricao2;
        private LinearLayout painelAcoes;
    }

    public ListTwoLinesActionCheckboxAdapter(Context context, ArrayList<ListTwoLinesActionModel<T>> dataset) {
        super(context, R.layout.icon_item, dataset);
        this.context = context;
        this.dataset = dataset;
        this.iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
        this.iconMarginSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
    }

    /**
     * Should be called before any row is built, because a row's icons are created only on its
     * first bind, and actions added later never appear on rows that already exist.
     */
    public void addAction(ListActionModel<ListTwoLinesActionModel<T>> action) {
        actions.add(action);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.two_line_action_checkbox_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            viewHolder.descricao = (TextView)convertView.findViewById(R.id.descricao);
            viewHolder.descricao2 = (TextView)convertView.findViewById(R.id.descricao2);
            viewHolder.painelAcoes = (LinearLayout)convertView.findViewById(R.id.painel_acoes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bound on every call so a recycled row toggles the item it currently shows
        final ViewHolder mViewHolder = viewHolder;
        convertView.setOnClickListener((View v) -> {
            // Flips the flag on the model and then mirrors it to the checkbox.
            dataset.get(position).setSelecionado(!dataset.get(position).isSelecionado());
            mViewHolder.checkbox.setChecked(dataset.get(position).isSelecionado());
        });

        ListTwoLinesActionModel<T> dataModel = dataset.get(position);

        preencherViewHolder(viewHolder, dataModel);

        return convertView;
    }

    /**
     * Copies the item's code, state and texts into the row, then creates or refreshes the action
     * icons.
     */
    private void preencherViewHolder(ViewHolder viewHolder, ListTwoLinesActionModel<T> dataModel) {
        viewHolder.checkbox.setTag(dataModel.getCodigo());
        viewHolder.checkbox.setChecked(dataModel.isSelecionado());
        viewHolder.descricao.setText(dataModel.getDescricao());
        viewHolder.descricao2.setText(dataModel.getDescricao2());

        // A null panel tag marks a freshly inflated row that has no icons yet.
        if (viewHolder.painelAcoes.getTag() == null) {
            Map<ListActionModel<ListTwoLinesActionModel<T>>, ImageView> actionIcons = new HashMap<>();

            for (ListActionModel<ListTwoLinesActionModel<T>> listAction : actions) {
                // Fixed square size with a right margin, so the icons line up in the panel.
                ViewGroup.MarginLayoutParams actionParams = new ViewGroup.MarginLayoutParams(iconSize, iconSize);
                actionParams.rightMargin = iconMarginSize;
                ImageView actionButton = new ImageView(context);
                actionButton.setImageDrawable(listAction.getIcon());
                actionButton.setLayoutParams(actionParams);
                // Captures this bind's dataModel; on a recycled row this listener is replaced in
                // the branch below.
                actionButton.setOnClickListener((View v) -> {
                    listAction.getClickHandler().run(dataModel);
                });
                actionButton.setVisibility(isActionVisible(listAction, dataModel) ? View.VISIBLE : View.GONE);
                viewHolder.painelAcoes.addView(actionButton);
                actionIcons.put(listAction, actionButton);
            }

            // Storing the action-to-icon map on the panel lets later binds of this row reuse the
            // icons instead of adding more.
            viewHolder.painelAcoes.setTag(actionIcons);
        } else {
            // Recycled row: the icons already exist, only rebind them and their visibility to the current item
            Map<ListActionModel<ListTwoLinesActionModel<T>>, ImageView> actionIcons =
                    (Map<ListActionModel<ListTwoLinesActionModel<T>>, ImageView>) viewHolder.painelAcoes.getTag();

            for (Map.Entry<ListActionModel<ListTwoLinesActionModel<T>>, ImageView> actionIconEntry : actionIcons.entrySet()) {
                ListActionModel<ListTwoLinesActionModel<T>> action = actionIconEntry.getKey();
                ImageView icon = actionIconEntry.getValue();

                icon.setVisibility(isActionVisible(action, dataModel) ? View.VISIBLE : View.GONE);
                // The listener is replaced so that a tap runs the action on the item the row now
                // shows, not on the item it was first built for.
                icon.setOnClickListener((View v) -> {
                    action.getClickHandler().run(dataModel);
                });
            }
        }
    }

    /**
     * An action with no visibility handler is always shown; otherwise the handler decides for each
     * item.
     */
    private boolean isActionVisible(ListActionModel<ListTwoLinesActionModel<T>> action, ListTwoLinesActionModel<T> dataModel) {
        return action.getVisibleHandler() == null || action.getVisibleHandler().getExibicao(dataModel);
    }

    /**
     * Returns a new list of the selected items in dataset order; it is empty when none are
     * selected.
     */
    public ArrayList<ListTwoLinesActionModel<T>> getSelected() {
        ArrayList<ListTwoLinesActionModel<T>> selecionados = new ArrayList<>();

        for (ListTwoLinesActionModel<T> model : dataset) {
            if (model.isSelecionado()) {
                selecionados.add(model);
            }
        }

        return selecionados;
    }
}
