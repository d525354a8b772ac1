/*
 * Checks each Validations rule with one text it must accept and one it must refuse: blank, email,
 * mobile number and landline number.
 */
package com.quaratix.jdf.helpers;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidationsTest {

    /**
     * The rules take an EditText rather than a String, so each case builds a field on the
     * Robolectric application and sets its text on it.
     */
    private static EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void eachRuleAcceptsAndRefuses() {
        assertTrue(Validations.isBlank(field("   ")));
        assertFalse(Validations.isBlank(field(" a ")));

        // Spaces around a good address must not make it fail, while "doc1@" has nothing after the
        // @ and must be refused.
        assertTrue(Validations.isValidEmail(field(" doc1@jdf.test ")));
        assertFalse(Validations.isValidEmail(field("doc1@")));

        assertTrue(Validations.isValidPhoneNumber(field("9876543210")));
        assertFalse(Validations.isValidPhoneNumber(field("98765 4321")));

        assertTrue(Validations.isValidLandlineNumber(field("022-24567890")));
        assertFalse(Validations.isValidLandlineNumber(field("12345")));
    }
}
