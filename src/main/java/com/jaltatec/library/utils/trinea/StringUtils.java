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
     * Compares versions number by number, so "2.10" is above "2.9"; a missing number counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] numbersA = a.split("\\D+"), numbersB = b.split("\\D+");
        for (int i = 0; i < Math.max(numbersA.length, numbersB.length); i++) {
            String numberA = i < numbersA.length ? numbersA[i].replaceFirst("^0+", "") : "", numberB = i < numbersB.length ? numbersB[i].replaceFirst("^0+", "") : "";
            int diff = numberA.length() != numberB.length() ? numberA.length() - numberB.length() : numberA.compareTo(numberB);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * The texts as "[a, b]"; null gives "null".
     */
    public static String toString(List<CharSequence> texts) {
        return String.valueOf(texts);
    }
}
