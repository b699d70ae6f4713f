// Stand-in for the card-reader SDK piece OptionView (a row of the troubleshooting option list; the SDK's rest can't be had): inflates sumup_view_option.
package com.fenvevo.merchant.reader.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvevo.merchant.reader.R;

public class OptionView extends LinearLayout {
    public OptionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sumup_view_option, this, true);
    }
}
