package com.jaltatec.library.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input.
 */
public class Validate {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Compares the characters, so two Editables with the same text are equal; two nulls are equal.
     */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    /**
     * name@domain.tld: the domain has at least one dot and a top level of two or more letters.
     */
    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
