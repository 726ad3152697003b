// Stand-in for the OpenInstall SDK: log switch and log calls.
package com.fm.openinstall.f;

import android.util.Log;

public class b {
    public static boolean a = false;

    public static void a(String format, Object... args) {
        Log.d("OpenInstall", String.format(format, args));
    }

    public static void c(String msg) {
        Log.e("OpenInstall", msg);
    }
}
