// Stand-in for the OpenInstall SDK: request hub; no network, so each request answers at once with no data.
package com.fm.openinstall.a;

import android.content.Context;
import android.net.Uri;

import com.fm.openinstall.WakeUpCallback;
import com.fm.openinstall.InstallCallback;
import com.fm.openinstall.UriReportCallback;
import com.fm.openinstall.RegisterCallback;

public class f {
    private static final f instance = new f();
    private String appKey;
    private Context context;

    public static f a() {
        return instance;
    }

    public void a(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context.getApplicationContext();
    }

    public void a(RegisterCallback callback) {
    }

    public void a(String uri, UriReportCallback callback) {
    }

    /**
     * The timeout is ignored, and the callback gets null at once instead of install data from the
     * OpenInstall service.
     */
    public void a(InstallCallback callback, long timeout) {
        callback.a(null);
    }

    public void a(Uri uri, com.fm.openinstall.b.a config, WakeUpCallback callback) {
        callback.a(null);
    }
}
