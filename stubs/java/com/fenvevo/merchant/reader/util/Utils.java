// Stand-in for the card-reader SDK piece util.Utils (SDK helpers: messages, strings, Luhn check, text watcher; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextWatcher;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

public final class Utils {
    private Utils() {
    }

    public static void showMessage(Context context, String message, String title) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static String getString(int resId) {
        return ReaderModuleCoreState.Instance().getContext().getString(resId);
    }

    public static int asInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public abstract static class AfterTextChangedOnlyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public static final class LuhnCheck {
        private LuhnCheck() {
        }

        public static boolean isValid(String number) {
            if (number == null || !number.matches("\\d+")) {
                return false;
            }
            int sum = 0;
            for (int i = number.length() - 1, n = 0; i >= 0; i--, n++) {
                int digit = number.charAt(i) - '0';
                if (n % 2 == 1) {
                    digit *= 2;
                    if (digit > 9) {
                        digit -= 9;
                    }
                }
                sum += digit;
            }
            return sum % 10 == 0;
        }
    }
}
