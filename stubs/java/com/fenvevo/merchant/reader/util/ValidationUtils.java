// Stand-in for the card-reader SDK piece util.ValidationUtils (card expiry check; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import java.util.Calendar;

public final class ValidationUtils {
    private ValidationUtils() {
    }

    /** A card is valid through the last day of its expiry month; year may be 2 or 4 digits; a month outside 1..12 counts as expired. */
    public static boolean isExpired(Calendar now, int month, int year) {
        if (month < 1 || month > 12) {
            return true;
        }
        int fullYear = year < 100 ? 2000 + year : year;
        int nowYear = now.get(Calendar.YEAR);
        return fullYear < nowYear || (fullYear == nowYear && month < now.get(Calendar.MONTH) + 1);
    }
}
