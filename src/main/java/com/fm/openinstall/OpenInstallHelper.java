/*
 * Forwards an app key, launch URIs, intents and listeners to the shared instance that f.a()
 * returns, wrapping each listener in a callback object bound to this helper. The constructor
 * stores the Context and registers the app key, and the intent checks, wake-up decoding,
 * effect-point saving and FM_first methods read that stored context. Wake-up decoding has two
 * routes, one from an intent's data URI and one from the value b.a(context).b() returns, and both
 * go through the private a(Uri, a, AppWakeUpListener). A boolean under the key FM_first is read by
 * b() with a default of true and written as false by c().
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fm.openinstall.a.b;
import com.fm.openinstall.a.f;
import com.fm.openinstall.b.a;
import com.fm.openinstall.d.d;
import com.fm.openinstall.f.e;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.listener.GetUpdateApkListener;
import com.fm.openinstall.model.AppData;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenInstall Helper类
 */
public class OpenInstallHelper {

    private Context context;

    /**
     * 初始化
     * @param context Context
     * @param appKey 应用Key
     */
    public OpenInstallHelper(Context context, String appKey) {
        this.context = context;
        // The key and context are handed to f.a() during construction, so this happens before any
        // other method of the helper can be called.
        f.a().a(appKey, context);
    }

    public void a() {
        f.a().a(new RegisterCallback(this));
    }

    public void a(Uri uri) {
        // A null uri is passed on as a null string rather than rejected.
        String uriString = null;
        if (uri != null) {
            uriString = uri.toString();
        }
        f.a().a(uriString, new UriReportCallback(this));
    }

    /**
     * @param listener 回调接口
     */
    public void a(AppInstallListener listener, long timeout) {
        // The timeout is passed through unchanged, and the listener is wrapped together with this
        // helper.
        f.a().a(new InstallCallback(this, listener), timeout);
    }

    /**
     * 解析唤醒Intent
     * @param intent Intent
     */
    public void a(Intent intent, AppWakeUpListener listener) {
        // The intent must not be null, because getData() is called on it directly; a null data URI
        // is passed along as null.
        Uri uri = intent.getData();
        if (com.fm.openinstall.f.b.a) com.fm.openinstall.f.b.a("decodeWakeUp");
        a(uri, null, listener);
    }

    /**
     * 解析唤醒(针对应用宝通道处理)
     */
    public void a(AppWakeUpListener listener) {
        if (com.fm.openinstall.f.b.a) com.fm.openinstall.f.b.a("decodeWakeUpYYB");
        // Passes no uri, only the value returned by b.a(context).b().
        a(null, b.a(context).b(), listener);
    }

    /**
     * 内部继续解析
     */
    private void a(Uri uri, a config, AppWakeUpListener listener) {
        // b.a(context).c() runs before every wake-up request, on both the intent route and the
        // config route, and the uri is also kept in the WakeUpCallback.
        b.a(context).c();
        f.a().a(uri, config, new WakeUpCallback(this, listener, uri));
    }

    /**
     * @param listener 回调接口
     */
    public void a(GetUpdateApkListener listener) {
        // A null listener is logged when f.b.a is set and then ignored, so d is never created or
        // started.
        if (listener == null) {
            if (com.fm.openinstall.f.b.a) com.fm.openinstall.f.b.c("GetUpdateApkListener 为空");
            return;
        }
        String applicationFile = context.getApplicationInfo().sourceDir;
        // For a package named com.example.app the target is <filesDir>/com.example.app.apk, while
        // the source is the installed APK path from sourceDir.
        String targetApkFile = context.getFilesDir() + File.separator + context.getPackageName() + ".apk";
        new d(applicationFile, targetApkFile, listener).start();
    }

    /**
     * 保存效果点
     * @param key 键值
     * @param point 保存参数
     */
    public void a(String key, long point) {
        if (com.fm.openinstall.f.b.a) com.fm.openinstall.f.b.a("save effectPoint : (%s, %d)", key, point);
        com.fm.openinstall.e.f.a(context).a(key, point);
    }

    /**
     * 检测是否是唤醒
     * @param intent Intent
     */
    public boolean a(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        // Returns true only when the intent has a data URI whose host e.a accepts; a null intent
        // or a null URI gives false.
        return uri != null && e.a(uri.getHost());
    }

    /**
     * 检查安装之后是否第一次启动
     * @return 是否是第一次
     */
    public boolean b() {
        // Passes true as the default for FM_first; c() is the method that writes false to the same
        // key.
        return com.fm.openinstall.f.d.b(context, "FM_first", true);
    }

    /**
     * 检查是否需要唤醒
     * @param intent Intent
     */
    public boolean b(Intent intent) {
        if (intent == null) {
            return false;
        }

        // Extras are checked before action and category, so a matching f.a.a value returns true
        // even for a launcher intent.
        Bundle data = intent.getExtras();
        if (data != null) {
            // 检查是否有openinstall_intent标记
            if (data.getBoolean("openinstall_intent", false)) {
                return false;
            }
            // The value matches when it equals f.a.b or f.a.c, ignoring case; a missing value goes
            // on to the launcher check.
            String m = data.getString(com.fm.openinstall.f.a.a);
            if (m != null && (com.fm.openinstall.f.a.b.equalsIgnoreCase(m) || com.fm.openinstall.f.a.c.equalsIgnoreCase(m))) {
                return true;
            }
        }
        // 从桌面启动的Intent不处理
        String action = intent.getAction();
        Set<String> categorySet = intent.getCategories();
        // A launcher intent (MAIN plus LAUNCHER) returns false; anything else falls through to
        // b.a(context).a().
        if (action != null && categorySet != null && action.equals(Intent.ACTION_MAIN)) {
            if (categorySet.contains(Intent.CATEGORY_LAUNCHER)) {
                return false;
            }
        }
        return b.a(context).a();
    }

    /**
     * 解析参数为AppData
     * @param data JSON数据
     * @return AppData
     */
    private AppData a(String data) throws JSONException {
        // Null or empty input gives null rather than an empty AppData, and malformed JSON throws
        // JSONException to the caller.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        AppData appData = new AppData();
        JSONObject json = new JSONObject(data);
        if (json.has("c")) {
            appData.setChannel(json.optString("c"));
        }
        // A "d" key that holds JSON null is skipped, which leaves data unset.
        if (json.has("d") && !json.isNull("d")) {
            appData.setData(json.optString("d"));
        }
        return appData;
    }

    /**
     * 标记App已不是第一次启动
     */
    public void c() {
        // Stores false under the same FM_first key that b() reads with a default of true.
        com.fm.openinstall.f.d.a(context, "FM_first", false);
    }

}
