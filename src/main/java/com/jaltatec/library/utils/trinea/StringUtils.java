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
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceFirst("^0+", "") : "", q = i < y.length ? y[i].replaceFirst("^0+", "") : "";
            int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) {
                return c;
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
