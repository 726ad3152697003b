// Stand-in for the Umeng push SDK: builds the notification of a push message; null leaves the SDK's own, which
// this stand-in does not have (such a message posts nothing).
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
