package com.jaltatec.library.utils.zhy;

import android.util.Log;

import java.util.Locale;

/**
 * Log helper. v/d/i/w and c() write only while isDebug is set; e always writes. The tag is the
 * simple name of the calling class.
 */
public class L {

    public static boolean isDebug = true;

    public static void setUp(boolean debug) {
        isDebug = debug;
    }

    /**
     * Logs the calling method as Class.method(File:line).
     */
    public static void c() {
        if (isDebug) {
            StackTraceElement caller = getCaller();
            Log.d(getTag(caller), caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")");
        }
    }

    public static void v(String fmt, Object... args) {
        if (isDebug) Log.v(getTag(getCaller()), format(fmt, args));
    }

    public static void d(String fmt, Object... args) {
        if (isDebug) Log.d(getTag(getCaller()), format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        if (isDebug) Log.i(getTag(getCaller()), format(fmt, args));
    }

    public static void w(String fmt, Object... args) {
        if (isDebug) Log.w(getTag(getCaller()), format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(getTag(getCaller()), format(fmt, args));
    }

    public static void e(Throwable t) {
        Log.e(getTag(getCaller()), String.valueOf(t.getMessage()), t);
    }

    /**
     * The pattern is used as is when no args are given, so a lone "%" prints unchanged.
     */
    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(Locale.US, fmt, args);
    }

    /**
     * The first frame after those of this class; the VM frames before them are skipped.
     */
    private static StackTraceElement getCaller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int i = 0;
        while (!trace[i].getClassName().equals(L.class.getName())) i++;
        while (trace[i].getClassName().equals(L.class.getName())) i++;
        return trace[i];
    }

    private static String getTag(StackTraceElement caller) {
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
