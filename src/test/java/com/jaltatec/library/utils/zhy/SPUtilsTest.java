/*
 * Checks that SPUtils writes and reads booleans, ints and floats in the preferences file named by
 * its static FILE_NAME, and gives the default for a missing key.
 */
package com.jaltatec.library.utils.zhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilsTest {

    @Test
    public void roundTripInNamedFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        // FILE_NAME is static, so setting it here also holds for later SPUtils calls in this JVM.
        SPUtils.FILE_NAME = "setting";
        SPUtils.put(ctx, "on", true);
        SPUtils.put(ctx, "count", 7);
        SPUtils.put(ctx, "temp", 37.3f);
        assertTrue(SPUtils.getBoolean(ctx, "on", false));
        assertEquals(7, SPUtils.getInt(ctx, "count", -1));
        assertEquals(37.3f, SPUtils.getFloat(ctx, "temp", 0f), 0f);
        assertEquals(-1, SPUtils.getInt(ctx, "missing", -1));
        // Reading the "setting" file directly shows the values land in the file that FILE_NAME
        // names.
        assertEquals(7, ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("count", 0));
    }
}
