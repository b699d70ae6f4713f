/*
 * Builds a PermissionExplanationDialog from the caller's listener and three resource ids and shows
 * it at once. The text, image and button-label ids are passed through unchanged.
 */
package com.fenvevo.merchant.reader.helpers;

import android.app.Activity;

import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;
import com.fenvevo.merchant.reader.ui.views.PermissionExplanationDialog;

public class PermissionDialogHelper {
	public static void showPermissionExplanationDialog(Activity activity, PermissionExplanationDialogListener callback, int textResource, int imageResource, int gotItLabelResource) {
		PermissionExplanationDialog permissionExplanationDialog = new PermissionExplanationDialog(activity, callback, textResource, imageResource, gotItLabelResource);
		permissionExplanationDialog.show();
	}
}
