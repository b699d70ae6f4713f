/*
 * Checks one EditText against a server-driven Validation rule: required or optional, a regex
 * pattern and, for the LUHN type, a Luhn checksum on the text with whitespace removed. When the
 * rule has a while-typing regex, a text watcher re-checks every edit and stores the result in
 * mValidWhenTyping. That flag then gates both validate and isValid.
 */
package com.fenvevo.merchant.reader.validators;

import android.text.Editable;
import android.widget.EditText;

import com.fenvevo.merchant.reader.serverdriven.model.Validation;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

public class FieldValidator extends Validator {

    private final EditText mField;
    private final Validation mValidation;
    /**
     * Stays true unless the typing watcher is attached and the last edit failed its pattern.
     */
    private boolean mValidWhenTyping = true;

    public FieldValidator(EditText field, Validation validation) {
        super(field.getCurrentTextColor());
        mField = field;
        mValidation = validation;
        addValidationWhileTyping();
    }


    @Override
    public boolean validate() {

        String value = mField.getText().toString();
        value = prepareForValidation(value);

        boolean valid = false;
        // When the typing check has failed, no error is set here, which leaves the watcher's
        // typing error on screen, and the result is false.
        if (mValidWhenTyping) {

            valid = isValidAsRequired(value, mValidation.isOptional()) && isValidOnPattern(value, mValidation.getRegexPattern());

            // The checksum runs only after the required and pattern checks pass.
            if (valid && requiresLuhnValidation()) {
                valid = Utils.LuhnCheck.isValid(value);
            }

            setErrorMessage(mField, valid, mValidation.getErrorMessage());
        }

        return mValidWhenTyping && valid;
    }

    @Override
    public boolean isValid() {
        String value = mField.getText().toString();
        value = prepareForValidation(value);

        return mValidWhenTyping && isValidAsRequired(value, mValidation.isOptional()) && isValidOnPattern(value, mValidation.getRegexPattern());

    }

    private void addValidationWhileTyping() {
        if (mValidation.getRegexDuringTyping() != null) {
            mField.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    value = prepareForValidation(value);
                    mValidWhenTyping = isValidOnPattern(value, mValidation.getRegexWhileTypingPattern());
                    setErrorMessage(mField, mValidWhenTyping, mValidation.getErrorDuringTyping());
                }
            });
        }
    }

    /**
     * For LUHN rules "4111 1111" becomes "41111111" before any check; other types are left
     * untouched.
     */
    private String prepareForValidation(String value) {
        if (requiresLuhnValidation()) {
            value = StringUtils.removeWhiteSpaces(value);
        }
        return value;
    }

    private boolean requiresLuhnValidation() {
        return Validation.Type.LUHN.equals(mValidation.getType());
    }
}
