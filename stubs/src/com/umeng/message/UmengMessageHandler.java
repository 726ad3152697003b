// Stand-in for the Umeng push SDK: builds the notification of a push message; null leaves the SDK's own.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
