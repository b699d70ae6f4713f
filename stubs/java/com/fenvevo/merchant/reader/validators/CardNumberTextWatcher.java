// Stand-in for the card-reader SDK piece CardNumberTextWatcher (groups the typed card number by 4 and updates the card-brand icon; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.validators;

import android.text.Editable;
import android.widget.EditText;

import com.fenvevo.merchant.reader.ui.CardIconUpdater;
import com.fenvevo.merchant.reader.util.Utils;

public class CardNumberTextWatcher extends Utils.AfterTextChangedOnlyTextWatcher {
    private final CardIconUpdater mIconUpdater;
    private boolean mFormatting;

    public CardNumberTextWatcher(EditText field, CardIconUpdater iconUpdater) {
        mIconUpdater = iconUpdater;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        String grouped = digits.replaceAll("(\\d{4})(?=\\d)", "$1 ");
        if (!grouped.equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), grouped);
            mFormatting = false;
        }
        mIconUpdater.updateDrawableForInput(digits);
    }
}
