// Stand-in for the card-reader SDK piece validators.Validator (base of the field validators; the SDK's rest can't be had):
// shows an error on the field and turns its text red while invalid.
package com.fenvevo.merchant.reader.validators;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

public abstract class Validator {
    private final int mDefaultTextColor;

    public Validator(int defaultTextColor) {
        mDefaultTextColor = defaultTextColor;
    }

    public abstract boolean validate();

    public abstract boolean isValid();

    public void setErrorMessage(EditText field, boolean valid, String message) {
        field.setError(valid ? null : message);
        field.setTextColor(valid ? mDefaultTextColor : Color.RED);
    }

    public boolean isValidAsRequired(String value, boolean optional) {
        return optional || !TextUtils.isEmpty(value);
    }

    /** An empty value or a missing pattern passes; required-ness is checked apart. */
    public boolean isValidOnPattern(String value, Pattern pattern) {
        return TextUtils.isEmpty(value) || pattern == null || pattern.matcher(value).matches();
    }
}
