/*
 * Shows dialogs saying that no recent geolocation was received, and checks at run time whether the
 * Google Play location classes are on the classpath. The plain dialog goes through
 * Utils.showMessage. The affiliate version builds its own AlertDialog with cancel and retry
 * callbacks.
 */
package com.fenvevo.merchant.reader.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.util.Utils;

public class LocationHelper {

	public static void showLocationDialog(Context context) {
		Utils.showMessage(context, context.getString(R.string.sumup_err_no_recent_geo_location_received), context.getString(R.string.sumup_geolocation_unavailable_title));
	}

	/**
	 * setCancelable(false) stops the back key and outside taps from closing the dialog, so one of
	 * the two buttons always ends it. Either runnable may be null, and then its button only closes
	 * the dialog.
	 */
	public static void showLocationDialogForAffiliate(Context context, final Runnable cancelRunnable, final Runnable retryRunnable) {
		new AlertDialog.Builder(context)
				.setTitle(Utils.getString(R.string.sumup_geolocation_unavailable_title))
				.setMessage(Utils.getString(R.string.sumup_err_no_recent_geo_location_received))
				.setNegativeButton(R.string.sumup_btn_cancel, (dialog, which) -> {
					if (cancelRunnable != null) {
						cancelRunnable.run();
					}
				})
				.setPositiveButton(R.string.sumup_button_retry, (dialog, which) -> {
					dialog.dismiss();
					if (retryRunnable != null) {
						retryRunnable.run();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Check if the Google location services API (FusedLocationProviderClient) is present in dependencies.
	 */
	public static boolean hasGoogleLocationServicesAPI() {
		// Loading the class by name is the whole test. If it loads, the method returns true. If
		// ClassNotFoundException is thrown, it prints the trace and returns false.
		try {
			@SuppressLint("RestrictedApi")
			final Class<?> requiredClass = Class.forName("com.google.android.gms.location.FusedLocationProviderClient");
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
