// Stand-in for the card-reader SDK piece util.TimeUtils (card expiry date as sent to the gateway; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** "yyyy-MM" from the typed year (2 or 4 digits) and month. */
    public static String getExpirationDate(String year, String month) {
        int y = Integer.parseInt(year.trim());
        return String.format(java.util.Locale.US, "%04d-%02d", y < 100 ? 2000 + y : y, Integer.parseInt(month.trim()));
    }
}
