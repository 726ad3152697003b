// Stand-in for the OpenInstall SDK: the intent extra that asks for a wake-up, and the values that mean yes.
package com.fm.openinstall.f;

public class a {
    public static final String a = "openinstall_wakeup";
    public static final String b = "true";
    public static final String c = "1";
}
