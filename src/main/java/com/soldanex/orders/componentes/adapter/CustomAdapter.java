/*
 * Shows records in RecyclerView rows that have up to three text lines, an optional checkbox and an
 * optional action icon, all driven by an Options object. On each bind, the holder handler turns
 * the record into a Holder, and that Holder decides the texts, the visibility, the enabled state
 * and the initial check. In multi mode the adapter keeps a set of checked positions, which is
 * rebuilt from the Holders and updated by checkbox toggles. getSelected maps those positions back
 * to records.
 */
package com.soldanex.orders.componentes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.RecyclerViewAdapter;
import com.soldanex.orders.componentes.RecyclerViewHolder;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomAdapter<T> extends RecyclerViewAdapter<T, CustomAdapter.ViewHolder<T>> {
    protected final Context context;
    protected final ArrayList<T> dataset;
    protected final Options<T> options;
    /**
     * Holds positions, which are indexes into dataset, not the records themselves; the set stays
     * empty unless Options is in multi mode.
     */
    protected final Set<Integer> selectedList;

    public CustomAdapter(Context context, ArrayList<T> dataset, Options<T> options) {
        super(context, dataset);
        this.context = context;
        this.dataset = dataset;
        this.options = options;
        this.selectedList = new HashSet<>();

        // Replaces the inherited handler so that running it rebuilds the checked positions from
        // the current dataset.
        adapterDataChangeHandler = new GenericCallback<Void>() {
            @Override
            public void run(Void object) {
                refreshSelectedList();
            }
        };

        // Runs once here so that records already marked as selected are counted before any row is
        // bound.
        refreshSelectedList();
    }

    /**
     * Rebuilds the set from scratch, asking the holder handler about every record in multi mode.
     * Example: Holders with (selected, enabled) of (true, true), (true, false) and (false, true)
     * yield {0}.
     */
    private void refreshSelectedList() {
        selectedList.clear();
        if (!options.isMulti())
            return;

        for (int i = 0; i < dataset.size(); i++) {
            Holder exibicao = options.getHolderHandler().getExibicao(dataset.get(i));
            if (exibicao.selected && exibicao.enabled)
                selectedList.add(i);
        }
    }

    public ArrayList<T> getDataset() {
        return dataset;
    }

    @Override
    protected void setExibicao(final ViewHolder<T> holder) {
        // The handler is called on every bind, so holderHandler must be set in either mode.
        Holder exibicao = options.holderHandler.getExibicao(holder.getRegistro());

        if (options.isMulti()) {
            // The listener is attached before setChecked below, so a change caused by setChecked
            // is recorded under this row's current position, and any listener left by a recycled
            // row is replaced first.
            holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    selectedList.add(holder.getAdapterPosition());
                else
                    selectedList.remove(holder.getAdapterPosition());
            });
            holder.checkbox.setEnabled(exibicao.enabled);
            holder.checkbox.setChecked(exibicao.selected);
            holder.checkbox.setVisibility(View.VISIBLE);
        } else
            holder.checkbox.setVisibility(View.GONE);

        // item1 always stays visible and shows an empty text for null; item2 and item3 are hidden
        // only when null, so an empty string still takes up space.
        holder.item1.setText(exibicao.item1 != null ? exibicao.item1 : "");

        holder.item2.setVisibility(exibicao.item2 != null ? View.VISIBLE : View.GONE);
        holder.item2.setText(exibicao.item2 != null ? exibicao.item2 : "");

        holder.item3.setVisibility(exibicao.item3 != null ? View.VISIBLE : View.GONE);
        holder.item3.setText(exibicao.item3 != null ? exibicao.item3 : "");

        holder.buttonsActions.setVisibility(options.getActionHandler() != null ? View.VISIBLE : View.GONE);
        if (options.getActionHandler() != null)
            holder.buttonsActions.setOnClickListener(v -> options.getActionHandler().run(holder.getRegistro()));

        // Only taps reach the select handler and long presses do nothing; with no handler the
        // listener is cleared to null.
        holder.setSelecionarListener(options.getSelectHandler() != null ? new OnSelectListener<T>() {
            @Override
            public void onSelecionar(T object) {
                options.getSelectHandler().run(object);
            }

            @Override
            public void onLongSelecionar(T object) {
            }
        } : null);
    }

    /**
     * The list follows HashSet iteration order, which is not guaranteed, and each stored position
     * must still be a valid index into dataset.
     */
    public List<T> getSelected() {
        List<T> list = new ArrayList<>();
        for (Integer position : selectedList) {
            list.add(dataset.get(position));
        }
        return list;
    }

    @Override
    public void onPaginate() {
        if (options.getPaginateHandler() != null)
            options.getPaginateHandler().run(null);
    }


    @Override
    public ViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_adapter_item, parent, false);
        return new ViewHolder<T>(view);
    }

    public static class Holder {
        public String item1;
        public String item2;
        public String item3;

        public boolean enabled = true;
        public boolean selected = false;
    }

    public static class ViewHolder<U> extends RecyclerViewHolder<U> {
        /**
         * Field initializers run after super(view) returns, so itemView is already set when these
         * lookups run.
         */
        private CheckBox checkbox = itemView.findViewById(R.id.checkbox);

        private TextView item1 = itemView.findViewById(R.id.item1);
        private TextView item2 = itemView.findViewById(R.id.item2);
        private TextView item3 = itemView.findViewById(R.id.item3);

        private ImageView buttonsActions = itemView.findViewById(R.id.button_actions);

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Each handler defaults to null, which switches that feature off; multi-selection defaults to
     * false.
     */
    public static class Options<T> {
        private boolean isMulti = false;
        private ExibicaoHandler<T, Holder> holderHandler;
        private GenericCallback<T> selectHandler;
        private GenericCallback<T> actionHandler;
        private GenericCallback<Void> paginateHandler;

        public boolean isMulti() {
            return isMulti;
        }

        public void setMulti(boolean multi) {
            isMulti = multi;
        }

        public ExibicaoHandler<T, Holder> getHolderHandler() {
            return holderHandler;
        }

        public void setHolderHandler(ExibicaoHandler<T, Holder> holderHandler) {
            this.holderHandler = holderHandler;
        }

        public GenericCallback<T> getSelectHandler() {
            return selectHandler;
        }

        public void setSelectHandler(GenericCallback<T> selectHandler) {
            this.selectHandler = selectHandler;
        }

        public GenericCallback<T> getActionHandler() {
            return actionHandler;
        }

        public void setActionHandler(GenericCallback<T> actionHandler) {
            this.actionHandler = actionHandler;
        }

        public GenericCallback<Void> getPaginateHandler() {
            return paginateHandler;
        }

        public void setPaginateHandler(GenericCallback<Void> paginateHandler) {
            this.paginateHandler = paginateHandler;
        }
    }

}
