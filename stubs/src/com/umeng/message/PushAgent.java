// Stand-in for the Umeng push SDK: no network; a locally made device token and aliases kept in SharedPreferences.
// deliver() is the push service's side: a message sent to an alias the app added posts the notification of the
// app's message handler, and a tap on it opens the message's activity with the message's extras.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private static int lastNotificationId;
    private final Context context;
    private final SharedPreferences prefs;
    private String resourcePackageName;
    private int notificationPlaySound;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        // one agent per application (a host may start a new application in the same process)
        if (instance == null || instance.context != context.getApplicationContext()) {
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

    /** The push service delivering a message to an alias of a type; an app that has not added that alias gets nothing. */
    public static void deliver(String alias, String type, UMessage message) {
        final PushAgent agent = instance;
        if (agent != null && alias.equals(agent.prefs.getString("alias_" + type, null))) {
            new Handler(Looper.getMainLooper()).post(() -> agent.show(message));
        }
    }

    private void show(UMessage message) {
        Notification notification = messageHandler.getNotification(context, message);
        if (notification == null) {
            return;
        }
        int id = ++lastNotificationId;
        if (message.activity != null) {
            Intent intent = new Intent().setClassName(context, message.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (Map.Entry<String, String> e : message.extra.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            notification.contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
