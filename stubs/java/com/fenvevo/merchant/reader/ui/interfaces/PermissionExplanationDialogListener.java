// Stand-in for the card-reader SDK piece PermissionExplanationDialogListener (told when the permission explanation was acknowledged; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.ui.interfaces;

public interface PermissionExplanationDialogListener {
    void onPermissionExplanationAcknowledged();
}
