/*
 * Boolean checks on a field's trimmed text, each an independent static method.
 */
package com.quaratix.jdf.helpers;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Form checks on an EditText's text, trimmed. Callers write new Validations().isBlank(editText);
 * the methods are static, so Validations.isBlank(editText) works as well.
 */
public class Validations {

    public Validations() {
    }

    /**
     * True when the field holds nothing but white space.
     */
    public static boolean isBlank(EditText editText) {
        // For example, "  " counts as blank and " a " does not.
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isValidEmail(EditText editText) {
        // Android's stock email pattern decides, and the trim means surrounding spaces are
        // ignored.
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    /**
     * A mobile number: exactly 10 digits.
     */
    public static boolean isValidPhoneNumber(EditText editText) {
        // No country code or separators are allowed, so "+919876543210" and "98765 43210" both
        // fail.
        return editText.getText().toString().trim().matches("[0-9]{10}");
    }

    /**
     * A landline: 6 to 8 digits, optionally preceded by an STD code (0 and 2 to 4 digits) and a
     * hyphen, e.g. 24567890, 022-24567890 or 02224567890.
     */
    public static boolean isValidLandlineNumber(EditText editText) {
        // matches() needs the whole trimmed string to fit. "12345", with five digits and no
        // prefix, fails.
        return editText.getText().toString().trim().matches("(0[0-9]{2,4}-?)?[0-9]{6,8}");
    }
}
