// Stand-in for the card-reader SDK piece util.BitmapUtils (picks the image URL for the screen density; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import android.content.Context;

import java.util.Map;

public final class BitmapUtils {
    private static final String[] DENSITIES = {"mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

    private BitmapUtils() {
    }

    /** URL for the screen's density bucket, else the nearest larger one, else the largest present. */
    public static String getImageUrlForScreenConfiguration(Context context, Map<String, String> imageMultiRes) {
        float density = context.getResources().getDisplayMetrics().density;
        int wanted = density <= 1f ? 0 : density <= 1.5f ? 1 : density <= 2f ? 2 : density <= 3f ? 3 : 4;
        String found = null;
        for (int i = 0; i < DENSITIES.length; i++) {
            String url = imageMultiRes.get(DENSITIES[i]);
            if (url != null) {
                found = url;
                if (i >= wanted) {
                    break;
                }
            }
        }
        return found;
    }
}
