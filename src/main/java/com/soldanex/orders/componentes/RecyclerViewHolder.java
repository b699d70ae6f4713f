/*
 * Base view holder that keeps the record it currently shows and forwards taps and long presses on
 * the item view to an OnSelectListener. Its wrapper, the view with id R.id.wrapper, is where the
 * adapter places the loading indicator.
 */
package com.soldanex.orders.componentes;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.R;
import com.soldanex.orders.interfaces.OnSelectListener;

public class RecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final ViewGroup wrapper;
    private ViewGroup content;
    private T registro;
    private OnSelectListener<T> selecionarListener;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // The holder itself handles taps and long presses on the whole item.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // Looked up once, so every item layout must contain a ViewGroup with id wrapper.
        wrapper = (ViewGroup) itemView.findViewById(R.id.wrapper);
    }

    public T getRegistro() {
        return registro;
    }

    public void setRegistro(T registro) {
        this.registro = registro;
    }

    public ViewGroup getWrapper() {
        return wrapper;
    }

    public View getContent() {
        return content;
    }

    @Override
    public void onClick(View v) {
        if (selecionarListener != null) {
            selecionarListener.onSelecionar(registro);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (selecionarListener != null) {
            selecionarListener.onLongSelecionar(registro);
        }
        // Returning true consumes the long press, so no tap is delivered after it.
        return true;
    }

    public void setSelecionarListener(OnSelectListener<T> selecionarListener) {
        this.selecionarListener = selecionarListener;
    }
}
