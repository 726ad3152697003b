/*
 * Reads device and app details (API level, screen and status-bar sizes, storage paths, version and
 * label) and manages wake locks, keyguard state and dialer lookup through Android system services.
 * The methods are static and independent. They share no state except the timeout constants, and
 * every wake lock is created with the same tag string.
 */
package com.jaltatec.library.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.PowerManager;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SystemUtil {

    private static final String TAG = "SystemUtil";
    /**
     * One minute; the screen-on timeout used by wakeupIfNeeded.
     */
    private static final int KEEP_WAKEUP_MILLIS = 60000;
    private static final int REENABLE_KEYGUARD_MILLIS  = 2*60000;



    public static int getApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取状态栏高度
     * @param activity 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity){
        // The top edge of the visible frame equals the status bar height only when the window's
        // visible area starts just below the status bar; a window without a status bar gives 0.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("TAG",statusBarHeight+"");
        return statusBarHeight;
    }

    /**
     * 获取设备屏幕宽度
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Width in pixels for the current configuration, so it changes with orientation.
        return dm.widthPixels;
    }

    public static File getStorageDir(String fileName) {
        // Builds a path under the external storage root; the file itself is not created.
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + fileName);
    }

    /**
     * 获取内部存储路径
     */
    public static String getFilePath(Context context, String dir) {
        String path = context.getFilesDir().getPath();
        // Only the path string is built; the directory is not created here.
        return path + File.separator + dir;
    }

    /**
     * 获取缓存路径
     */
    public static String getCachePath(Context context, String dir) {
        String path = context.getCacheDir().getPath();
        return path + File.separator + dir;
    }

    /**
     * 获取外部存储路径
     */
    public static String getExternalFilePath(Context context, String dir) {
        File externalDir = context.getExternalFilesDir(null);
        // Null while shared storage is unavailable.
        if (externalDir == null) {
            return null;
        }
        return externalDir.getPath() + File.separator + dir;
    }

    /**
     * 获取根目录
     */
    public static File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 获取应用版本
     */
    public static String getAppVersion(Context context) {
        // Stays "N/A" when the package lookup fails; a manifest without a versionName gives null
        // instead.
        String versionName = "N/A";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        String appName = "N/A";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        ApplicationInfo ai;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ai = packageInfo.applicationInfo;
            // loadLabel resolves the label in the current locale.
            appName = ai.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取应用英文名称
     */
    public static String getAppEnglishName(Context context) {
        String appEnglishName = null;
        Resources resources = context.getResources();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int labelRes;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is the resource id of the label, so it can be resolved again under another
            // locale.
            labelRes = packageInfo.applicationInfo.labelRes;
            Configuration conf = resources.getConfiguration();
            Locale saveLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Saves the current locales so the finally block can put them back.
                LocaleList localeList = conf.getLocales();
                // conf is the live Configuration of the app's resources, so it is changed only
                // long enough to build a US-locale context and is then restored.
                conf.setLocale(Locale.US);
                try {
                    appEnglishName = context.createConfigurationContext(conf).getResources().getString(labelRes);
                } finally {
                    conf.setLocales(localeList);
                }
            } else {
                // Below API 24 this branch switches the shared Resources to US, reads the label,
                // and switches back in finally even if getString throws.
                saveLocale = conf.locale;
                conf.locale = Locale.US;
                resources.updateConfiguration(conf, null);
                try {
                    appEnglishName = resources.getString(labelRes);
                } finally {
                    conf.locale = saveLocale;
                    resources.updateConfiguration(conf, null);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package lookup fails.
        return appEnglishName;
    }

    /**
     * 设备在灭屏情况下获取部分唤醒锁,保持CPU运行
     *
     * @param context 上下文
     */
    public static void wakeupPartialIfNeeded(Context context, long millis) {
        Log.d(TAG, "wakeupPartialIfNeeded");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acts only while the screen is off; the lock is not returned, so it is released only when
        // millis elapses.
        if (!powerManager.isScreenOn()) {
            Log.d(TAG, "didwakeupPartia");
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gde:wakeupTag");
            wakeLock.acquire(millis);
        }
    }

    /**
     * Unlike wakeupPartialIfNeeded, this always acquires the lock and returns it, so the caller
     * can release it before millis elapses.
     */
    public static PowerManager.WakeLock acquirePartialWakeLock(Context context, long millis){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gde:wakeupTag");
        wakeLock.acquire(millis);
        return wakeLock;
    }

    public static void wakeupDevice(Context context, long millis){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, instead of only
        // keeping it on; the lock times out after millis.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "gde:wakeupTag");
        wakeLock.acquire(millis);
    }

    /**
     * 根据需要唤醒设备,就是说设备在灭屏情况下的时候去点亮屏幕
     *
     * @param context 上下文
     */
    private static void wakeupIfNeeded(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Lights the screen for KEEP_WAKEUP_MILLIS only when it is off.
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "gde:wakeupTag");
            wakeLock.acquire(KEEP_WAKEUP_MILLIS);
        }
    }

    public static boolean isLocked(Context context) {
        // isKeyguardLocked exists from API 16, so older devices are reported as unlocked.
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * 取得默认手机应用
     */
    public static String getDefaultDialer(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // TelecomManager and getDefaultDialerPackage need API 23; the result is the package the
        // user chose as the default phone app.
        return telecomManager.getDefaultDialerPackage();
    }

    /**
     * 获取系统拨号盘app包名
     */
    public static String getSystemDialerApp(Context context) {
        // Takes the first activity resolved for ACTION_DIAL with the default category. When
        // several dialers exist, the resolver's order decides which one is returned; with none,
        // null is returned.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL).addCategory(Intent.CATEGORY_DEFAULT);
        List resInfoList = context.getPackageManager().queryIntentActivities(dialIntent, 0);
        if (resInfoList.isEmpty()) {
            return null;
        }
        ResolveInfo resolveInfo = (ResolveInfo) resInfoList.get(0);
        return resolveInfo.activityInfo.packageName;
    }

    public static List<String> getPackagesOfDialerApps(Context context) {

        List<String> packageList = new ArrayList<>();
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_DIAL);
        // No category is added here, unlike getSystemDialerApp, so every activity that handles
        // ACTION_DIAL is listed.
        List resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        Iterator iterator = resInfoList.iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // Added once per matching activity, so a package with several dial activities appears
            // several times; no matches give an empty list.
            packageList.add(packageName);
        }
        return packageList;
    }

}
