/*
 * Generic RecyclerView adapter base that binds items from a shared list to RecyclerViewHolder
 * subclasses and drives page-by-page loading. While binding, it shows a single shared ProgressBar
 * in the last item while a page loads, and calls onPaginate when scrolling passes three quarters
 * of the list. A full data change resets the paging flags and calls an optional handler.
 * Subclasses supply onPaginate and setExibicao.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;

import java.util.ArrayList;

public abstract class RecyclerViewAdapter<T, U extends com.soldanex.orders.componentes.RecyclerViewHolder<T>> extends RecyclerView.Adapter<U> {

    protected final ArrayList<T> mDataset;
    private final ProgressBar progressBar;

    private U lastProgress;
    protected GenericCallback<Void> adapterDataChangeHandler;

    private boolean paginating = false;
    private boolean searchEnd = false;
    private OnSelectListener<T> selecionarListener;

    public RecyclerViewAdapter(Context context, ArrayList<T> dataset) {
        this.mDataset = dataset;

        // Only full notifyDataSetChanged calls reach onChanged; range notifications leave the
        // paging flags as they were.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setSearchEnd(false);
                paginating = false;

                if (adapterDataChangeHandler != null) {
                    adapterDataChangeHandler.run(null);
                }

                super.onChanged();
            }
        });

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
    }

    @Override
    public void onBindViewHolder(U holder, int position) {
        // The record is taken from the holder's current adapter position and handed to the holder,
        // along with the shared select listener, before the subclass adjusts the display.
        holder.setRegistro(mDataset.get(holder.getAdapterPosition()));
        holder.setSelecionarListener(selecionarListener);
        setExibicao(holder);

        // Show the loading indicator on the last item while a page is being fetched
        if (paginating && !isSearchEnd() && holder.getAdapterPosition() == getItemCount() - 1) {
            // A View can have only one parent, so the shared bar is removed from the holder that
            // last hosted it before it is added here.
            if (progressBar.getParent() != null) {
                ((LinearLayout) progressBar.getParent()).removeView(progressBar);
            }

            holder.getWrapper().addView(progressBar);
            holder.getContent().setVisibility(View.GONE);
            // Kept so setSearchEnd can show this holder's content again.
            lastProgress = holder;
        }

        // Request the next page once 75% of a full page set has been bound
        if (getItemCount() % 35 == 0) {

            // Only when the count is a multiple of 35; with 35 items, position 27 gives 27*100/35
            // = 77 and triggers, while position 26 gives 74 and does not. paginating blocks repeat
            // calls until the data changes.
            if (!paginating && (holder.getAdapterPosition() * 100 / getItemCount() >= 75)) {
                paginating = true;
                onPaginate();
            }
        }
    }

    public abstract void onPaginate();

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean isSearchEnd() {
        return searchEnd;
    }

    /**
     * Whatever the flag, the progress bar is taken down and the last hidden item is restored.
     */
    public void setSearchEnd(boolean searchEnd) {
        if (progressBar.getParent() != null) {
            ((LinearLayout) progressBar.getParent()).removeView(progressBar);
        }

        if (lastProgress != null)
            lastProgress.getContent().setVisibility(View.VISIBLE);

        this.searchEnd = searchEnd;
    }

    protected abstract void setExibicao(U holder);

    public void setSelecionarListener(OnSelectListener<T> selecionarListener) {
        this.selecionarListener = selecionarListener;
    }
}
