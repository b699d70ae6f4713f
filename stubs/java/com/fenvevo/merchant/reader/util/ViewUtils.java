// Stand-in for the card-reader SDK piece util.ViewUtils (sets a label of a screen; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.widget.TextView;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setLabel(Activity activity, int id, CharSequence value) {
        TextView view = activity.findViewById(id);
        if (view != null) {
            view.setText(value);
        }
    }
}
