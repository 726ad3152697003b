/*
 * Checks that formatUS keeps US symbols under a German default locale, where the same pattern
 * would give "36,5 1.234". The finally block restores the default locale.
 */
package com.jaltatec.library.utils.trinea;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void formatUsIgnoresDefaultLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("36.5 1,234", StringUtils.formatUS("%.1f %,d", 36.5, 1234));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
