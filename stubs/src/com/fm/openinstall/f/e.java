// Stand-in for the OpenInstall SDK: wake-up host test; with no service there is no wake-up host.
package com.fm.openinstall.f;

public class e {
    public static boolean a(String host) {
        return false;
    }
}
