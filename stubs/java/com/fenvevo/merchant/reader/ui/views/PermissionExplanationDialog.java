// Stand-in for the card-reader SDK piece PermissionExplanationDialog (explains why a permission is asked; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

public class PermissionExplanationDialog extends Dialog {
    public PermissionExplanationDialog(Activity activity, final PermissionExplanationDialogListener listener,
            int textRes, int imageRes, int gotItLabelRes) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(activity);
        image.setImageResource(imageRes);
        TextView text = new TextView(activity);
        text.setText(textRes);
        Button gotIt = new Button(activity);
        gotIt.setText(gotItLabelRes);
        gotIt.setOnClickListener(v -> {
            dismiss();
            listener.onPermissionExplanationAcknowledged();
        });
        layout.addView(image);
        layout.addView(text);
        layout.addView(gotIt);
        setContentView(layout);
    }
}
