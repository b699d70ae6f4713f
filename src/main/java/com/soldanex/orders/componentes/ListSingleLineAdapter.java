/*
 * ArrayAdapter over the platform's one-text row layout. getView inflates a row only when there is
 * nothing to recycle, and stores a holder with the row's TextView in the view tag. It updates the
 * holder's position on every bind, then lets the subclass fill the text in setExibicao.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Lista de uma linha; a subclasse preenche cada linha em setExibicao. */
public abstract class ListSingleLineAdapter<T> extends ArrayAdapter<T> {

    public static class ViewHolder {
        public int position;
        public TextView description;
    }

    public ListSingleLineAdapter(Context context, ArrayList<T> dataset) {
        super(context, android.R.layout.simple_list_item_1, dataset);
    }

    protected abstract void setExibicao(ViewHolder holder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.description = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows move between positions, so the position is refreshed on every bind.
        viewHolder.position = position;
        setExibicao(viewHolder, getItem(position));

        return convertView;
    }
}
