/*
 * Checks the two field validators directly on bare EditTexts. FieldValidator applies a
 * Validation's full pattern, its Luhn type and a pattern checked while typing. ExpiryValidator
 * joins a month and a year FieldValidator and adds a not-expired check. The cases show isValid
 * passing where validate fails on Luhn or expiry, and validate putting the message on the field.
 */
package com.fenvevo.merchant.reader.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvevo.merchant.reader.serverdriven.model.Validation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CardValidatorsTest {

    private EditText field(String text) {
        // Each field gets the Robolectric application as context, so no activity is needed.
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void cardNumberNeedsPatternAndLuhnAndOnlyDigitsWhileTyping() {
        // The typing pattern allows digits and spaces; the full pattern wants 13 to 19 digits, and
        // LUHN adds the checksum.
        Validation rule = new Validation(false, "\\d{13,19}", "Número inválido", "[\\d ]*", "Só números", Validation.Type.LUHN);
        EditText number = field("");
        FieldValidator validator = new FieldValidator(number, rule);

        // Grouped with spaces, the number still passes, so spaces are ignored before the full
        // pattern and the Luhn check.
        number.setText("4111 1111 1111 1111");
        assertTrue(validator.validate());
        assertNull(number.getError());

        number.setText("4111 1111 1111 1112"); // fails the Luhn check only
        assertTrue(validator.isValid());
        assertFalse(validator.validate());
        assertEquals("Número inválido", number.getError().toString());

        // Setting the text alone shows "Só números": the typing pattern runs on each change,
        // without a call to validate.
        number.setText("4111 11a");
        assertEquals("Só números", number.getError().toString());
        assertFalse(validator.validate());

        number.setText("");
        assertFalse(validator.validate());
        // With the first argument true an empty field passes validate, while the number rule
        // above, with false, fails on empty.
        assertTrue(new FieldValidator(field(""), new Validation(true, "\\d{3,4}", "CVV inválido", null, null, null)).validate());
    }

    @Test
    public void expiryDateMustBeAValidMonthNotInThePast() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        EditText month = field("12");
        // Next year in two digits, e.g. 2025 gives "26", with month 12: not expired.
        EditText yearField = field(String.valueOf((year + 1) % 100));
        Validation monthRule = new Validation(false, "0[1-9]|1[0-2]", "Mês inválido", null, null, null);
        Validation yearRule = new Validation(false, "\\d{2}", "Ano inválido", null, null, null);
        ExpiryValidator validator = new ExpiryValidator(new FieldValidator(month, monthRule), month,
                new FieldValidator(yearField, yearRule), yearField, "Cartão expirado");
        assertTrue(validator.validate());

        // Last year still matches both patterns, so isValid stays true, but validate fails and
        // puts the expiry message on the month field.
        yearField.setText(String.valueOf((year - 1) % 100));
        assertTrue(validator.isValid());
        assertFalse(validator.validate());
        assertEquals("Cartão expirado", month.getError().toString());

        yearField.setText(String.valueOf(year % 100));
        // MONTH is zero-based, hence the +1, padded to two digits; the current month of the
        // current year still counts as valid.
        month.setText(String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1)); // valid through this month
        assertTrue(validator.validate());

        month.setText("13");
        // "13" fails the month pattern, so the error is that pattern's message rather than the
        // expiry one.
        assertFalse(validator.validate());
        assertEquals("Mês inválido", month.getError().toString());
    }
}
