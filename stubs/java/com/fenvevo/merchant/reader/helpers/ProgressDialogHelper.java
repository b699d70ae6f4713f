// Stand-in for the card-reader SDK piece ProgressDialogHelper (the "processing" dialog shown during gateway calls; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public final class ProgressDialogHelper {
    private ProgressDialogHelper() {
    }

    public static Dialog getProcessingDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Processando…");
        dialog.setCancelable(false);
        return dialog;
    }
}
