// Stand-in for the card-reader SDK piece util.StringUtils (string helpers; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import android.text.TextUtils;

public final class StringUtils {
    private StringUtils() {
    }

    public static String getAltString(String value, String alt) {
        return TextUtils.isEmpty(value) ? alt : value;
    }

    public static String removeWhiteSpaces(String value) {
        return value == null ? null : value.replaceAll("\\s", "");
    }
}
