// Stand-in for the OpenInstall SDK: boolean preferences.
package com.fm.openinstall.f;

import android.content.Context;

public class d {
    public static void a(Context context, String key, boolean value) {
        context.getSharedPreferences("openinstall", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean b(Context context, String key, boolean def) {
        return context.getSharedPreferences("openinstall", Context.MODE_PRIVATE).getBoolean(key, def);
    }
}
