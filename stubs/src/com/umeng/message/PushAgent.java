// Stand-in for the Umeng push SDK: no network; a locally made device token and aliases kept in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final SharedPreferences prefs;
    private String resourcePackageName;
    private int notificationPlaySound;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** Without a push server there is no launch to report. */
    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceToken));
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        prefs.edit().putString("alias_" + type, alias).apply();
        callback.onMessage(true, "alias " + alias + " added");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        if (alias.equals(prefs.getString("alias_" + type, null))) {
            prefs.edit().remove("alias_" + type).apply();
        }
        callback.onMessage(true, "alias " + alias + " removed");
    }
}
