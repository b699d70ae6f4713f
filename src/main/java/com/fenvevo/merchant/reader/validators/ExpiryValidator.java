/*
 * Validates a card expiry entered as separate month and year fields. Optional per-field validators
 * run first; then both texts are parsed as integers and checked against the current calendar
 * through ValidationUtils.isExpired. The shared error message goes on both fields only after both
 * per-field checks pass, so a field-level error is not overwritten by the date error.
 */
package com.fenvevo.merchant.reader.validators;

import android.widget.EditText;

import com.fenvevo.merchant.reader.util.ValidationUtils;

import java.util.Calendar;

public class ExpiryValidator extends Validator {

    private final String mErrorMessage;
    private final EditText mMonth;
    private final EditText mYear;

    /**
     * Null when the three-argument constructor is used, and each null validator counts as passing.
     */
    private FieldValidator mMonthValidator;
    private FieldValidator mYearValidator;

    public ExpiryValidator(EditText month, EditText year, String errorMessage) {
        super(month.getCurrentTextColor());
        mMonth = month;
        mYear = year;
        mErrorMessage = errorMessage;
    }

    public ExpiryValidator(Validator monthValidator, EditText month, Validator yearValidator, EditText year, String errorMessage) {
        this(month, year, errorMessage);
        // These are casts, so passing a Validator that is not a FieldValidator throws
        // ClassCastException.
        mMonthValidator = (FieldValidator) monthValidator;
        mYearValidator = (FieldValidator) yearValidator;
    }

    @Override
    public boolean validate() {
        boolean fieldsValid = false;
        boolean validExpiryDate;

        // Short-circuits: if the month fails, the year validator's validate is not called.
        if (validateMonth() && validateYear()) {
            fieldsValid = true;
        }

        validExpiryDate = isValidExpiryDate();

        if (fieldsValid) {
            setErrorMessage(mMonth, validExpiryDate, mErrorMessage);
            setErrorMessage(mYear, validExpiryDate, mErrorMessage);
        }

        return fieldsValid && validExpiryDate;
    }

    @Override
    public boolean isValid() {
        return isMonthValid() && isYearValid();
    }

    private boolean validateYear() {
        return mYearValidator == null || mYearValidator.validate();
    }

    private boolean isYearValid() {
        return mYearValidator == null || mYearValidator.isValid();
    }

    private boolean validateMonth() {
        return mMonthValidator == null || mMonthValidator.validate();
    }

    private boolean isMonthValid() {
        return mMonthValidator == null || mMonthValidator.isValid();
    }

    private boolean isValidExpiryDate() {
        String month = mMonth.getText().toString();
        String year = mYear.getText().toString();

        try {
            // Leading zeros parse fine, so "07" gives 7; an empty or non-numeric field throws and
            // falls through to false.
            int mnth = Integer.valueOf(month);
            int yr = Integer.valueOf(year);
            if (!ValidationUtils.isExpired(Calendar.getInstance(), mnth, yr)) {
                return true;
            }
        } catch (NumberFormatException ignored) {
            // non-numeric input counts as an invalid date
        }

        return false;
    }
}
