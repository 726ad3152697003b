// Stand-in for the OpenInstall SDK: no network; init makes the helper with the app key from the manifest meta-data.
package com.fm.openinstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class OpenInstall {
    private static OpenInstallHelper helper;

    public static void init(Context context) {
        String appKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appKey = info.metaData.getString("com.openinstall.APP_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (com.fm.openinstall.f.b.a) com.fm.openinstall.f.b.c("no package info");
        }
        helper = new OpenInstallHelper(context.getApplicationContext(), appKey);
    }
}
