package com.soldanex.orders.componentes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

/**
 * The closed spinner shows its row from spinner_item_dispplay, while dropdown rows use
 * spinner_item_list. Both layouts must hold a TextView with id spinner_description, or setText
 * fails.
 */
public class SpinnerSingleLineAdapter extends ArrayAdapter<String> {
    /**
     * The list becomes the adapter's backing data, so later edits to it appear after
     * notifyDataSetChanged. Both row methods are overridden, so the layout passed to super never
     * renders a row.
     */
    public SpinnerSingleLineAdapter(Context context, ArrayList<String> users) {
        super(context, R.layout.spinner_item_dispplay, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.spinner_item_dispplay, parent, false);
            // View lookup cache
            viewHolder.description = (TextView) convertView.findViewById(R.id.spinner_description);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object

        viewHolder.description.setText(getItem(position));

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.spinner_item_list, parent, false);
            // View lookup cache
            viewHolder.description = (TextView) convertView.findViewById(R.id.spinner_description);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object

        viewHolder.description.setText(getItem(position));

        // Return the completed view to render on screen
        return convertView;
    }

    // View lookup cache
    static class ViewHolder {
        /**
         * Stored as the row's tag. A recycled view without this tag would fail the cast or leave
         * description null.
         */
        private TextView description;
    }
}
