package com.jaltatec.library.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library tests need no app class
public class SystemUtilTest {
    /** A tablet without telephony has no dialer. */
    @Test
    public void noDialerGivesNull() {
        assertNull(SystemUtil.getSystemDialerApp(RuntimeEnvironment.getApplication()));
    }
}
