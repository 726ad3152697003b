/*
 * Checks Validate's empty, equality and e-mail checks, including null, a single space, and
 * addresses without a dotted domain or an @.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateTest {

    @Test
    public void checks() {
        assertTrue(Validate.isEmpty(null));
        assertTrue(Validate.isEmpty(""));
        assertFalse(Validate.isEmpty(" "));
        // A StringBuilder and a String with the same characters count as equal.
        assertTrue(Validate.isEqual(new StringBuilder("pw"), "pw"));
        assertFalse(Validate.isEqual("pw", null));
        assertTrue(Validate.isValidEmail("a.b+c@mail.example.com"));
        assertFalse(Validate.isValidEmail("a@b"));
        assertFalse(Validate.isValidEmail("ab.com"));
    }
}
