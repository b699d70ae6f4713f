/*
 * Base adapter for single-line rows that show a description and an action button. Subclasses fill
 * the row through setExibicao and react to button taps through onActionClick. getView inflates a
 * row or reuses a recycled one with its cached ViewHolder, then calls setExibicao. It optionally
 * swaps in a custom icon and rebinds the button to the current position.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

public abstract class ListSingleLineActionsAdapter<T> extends ArrayAdapter<T> {
    /**
     * Drawable resource id for the action button; when it stays null, the icon from the layout is
     * left unchanged.
     */
    private Integer customIcon;

    public class ViewHolder {
        public final LinearLayout wrapper;
        public final TextView description;
        public final ImageView actionsButton;

        public ViewHolder(View row) {
            wrapper = (LinearLayout)row.findViewById(R.id.wrapper);
            description = (TextView)row.findViewById(R.id.description1);
            actionsButton = (ImageView)row.findViewById(R.id.button_actions);
        }
    }

    public ListSingleLineActionsAdapter(Context context, ArrayList<T> objects) {
        super(context, R.layout.expandable_single_line_action_item, objects);
    }

    public ListSingleLineActionsAdapter(Context context, ArrayList<T> objects, int customIcon) {
        this(context, objects);
        this.customIcon = customIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_single_line_action_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setExibicao(viewHolder, getItem(position));

        if (customIcon != null) {
            // Context.getDrawable exists only from API 21, so older devices load the drawable
            // through Resources.
            if (Build.VERSION.SDK_INT >= 21) {
                viewHolder.actionsButton.setImageDrawable(getContext().getDrawable(customIcon));
            } else {
                viewHolder.actionsButton.setImageDrawable(getContext().getResources().getDrawable(customIcon));
            }
        }

        // Rebound on every call, so a recycled row reports the position it currently shows.
        viewHolder.actionsButton.setOnClickListener((View v) -> {
            onActionClick(viewHolder, position);
        });

        return convertView;
    }

    /**
     * Called with the tapped row's holder and position; subclasses decide what the action does.
     */
    protected abstract void onActionClick(ViewHolder viewHolder, int position);

    /**
     * Called on every bind to write the item's data into the holder's views, including on recycled
     * rows.
     */
    protected abstract void setExibicao(ViewHolder viewHolder, T model);
}
