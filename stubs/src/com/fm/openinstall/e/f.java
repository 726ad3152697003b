// Stand-in for the OpenInstall SDK: effect points summed locally in SharedPreferences.
package com.fm.openinstall.e;

import android.content.Context;
import android.content.SharedPreferences;

public class f {
    private final SharedPreferences prefs;

    private f(Context context) {
        prefs = context.getSharedPreferences("openinstall_points", Context.MODE_PRIVATE);
    }

    public static f a(Context context) {
        return new f(context);
    }

    public void a(String key, long point) {
        prefs.edit().putLong(key, prefs.getLong(key, 0) + point).apply();
    }
}
