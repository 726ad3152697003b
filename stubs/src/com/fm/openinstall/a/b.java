// Stand-in for the OpenInstall SDK: wake-up state; without the service no wake-up is pending.
package com.fm.openinstall.a;

import android.content.Context;

public class b {
    private static b instance;

    public static synchronized b a(Context context) {
        if (instance == null) instance = new b();
        return instance;
    }

    public boolean a() {
        return false;
    }

    public com.fm.openinstall.b.a b() {
        return null;
    }

    public void c() {
    }
}
