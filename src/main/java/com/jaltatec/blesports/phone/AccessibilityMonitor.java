/*
 * Accessibility service that forwards new notifications to the connected device. Each event must
 * pass two gates, a live BLE connection and a per-package Reminder check. Only notification-state
 * events are then sent, as a message type looked up from an XML package map plus the text taken
 * from the event.
 */
package com.jaltatec.blesports.phone;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.device.Reminder;
import com.jaltatec.library.utils.ResourceUtil;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.util.List;
import java.util.Map;

public class AccessibilityMonitor extends AccessibilityService {
	/**
	 * Maps package name to message type; read from R.xml.msg_app_filter on first use and kept for
	 * the service's lifetime.
	 */
	private Map<String,String> appMap;

	private Map<String, String> getAppMap() {
		if(appMap==null){
			synchronized (this) {
				if(appMap==null){
					appMap= ResourceUtil.getHashMapResource(this, R.xml.msg_app_filter);
				}
			}
		}
		return appMap;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
        if(L.isDebug) L.d("onAccessibilityEvent=================================================================================%s",event.getPackageName());
        if(!BleSportsApplication.getInstance().isBleConnected()) return;
        if(!Reminder.shouldRemind(event.getPackageName().toString())) return;

        if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED){
            String msgType = getAppMap().get(event.getPackageName().toString());
            // Packages missing from the map are still forwarded, with type N/A.
            if(msgType == null) msgType="N/A";
            String msg = "N/A";
            // Above API 18 the text comes from the Notification's EXTRA_TEXT. Otherwise it is the
            // first event text entry, or N/A if there is none.
            if (SystemUtil.getApiVersion() > 18) {
                msg = getNotificationText(event);
            } else {
				List<CharSequence> texts=event.getText();
				if(L.isDebug)L.d("ticket texts=%s",StringUtils.toString(texts));
				if(!texts.isEmpty()){
					msg = texts.get(0).toString();
				}
			}
			if(L.isDebug) L.i("msgType=%s, msg=%s", msgType, msg);
            BlePhoneOperation.getInstance().writeCmdOfReceivedMessage(msgType, msg);

        }

	}

	@SuppressLint("NewApi")
	private String getNotificationText(AccessibilityEvent event) {
		// Returns N/A when the event carries no Notification or its extras have no EXTRA_TEXT.
		if (event.getParcelableData() != null && event.getParcelableData() instanceof Notification) {
			Notification notification = (Notification) event.getParcelableData();
			Bundle extras = notification.extras;
			CharSequence msg = extras.getCharSequence(Notification.EXTRA_TEXT);
			if (L.isDebug) L.i("notificationText=%s", msg);
			if (msg != null) {
				return msg.toString();
			}

		}
		return "N/A";
	}

	@Override
	public void onInterrupt() {
		//do nothing
	}
}
