package com.jaltatec.library.utils.trinea;

import java.util.List;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Formats with Locale.US, so numbers always use ASCII digits and a '.' decimal point.
     */
    public static String formatUS(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * The texts as "[a, b]"; null gives "null".
     */
    public static String toString(List<CharSequence> texts) {
        return String.valueOf(texts);
    }
}
