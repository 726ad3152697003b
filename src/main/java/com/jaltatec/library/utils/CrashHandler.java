package com.jaltatec.library.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to a report under files/crash, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * The addresses the reports are meant for; each report starts with them.
     */
    private static String[] receivers = new String[0];
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public static void setReceivers(String... addresses) {
        receivers = addresses;
    }

    /**
     * Installs the handler on the first call; every activity calls this, so later calls only
     * keep the context.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        try {
            saveReport(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "crash report not saved", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveReport(Thread thread, Throwable ex) throws Exception {
        File dir = new File(SystemUtil.getFilePath(context, "crash"));
        dir.mkdirs();
        File file = new File(dir, "crash-" + DateUtil.getCurrentCompatDateTimeString() + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("To: " + TextUtils.join(", ", receivers));
            writer.println("Time: " + DateUtil.formatDateTimeString(DateUtil.getCurrentDate()));
            writer.println("App: " + context.getPackageName() + " " + SystemUtil.getAppVersion(context));
            writer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("Thread: " + thread.getName());
            ex.printStackTrace(writer);
        }
    }
}
