/*
 * Relays call-state changes and incoming SMS to the connected BLE band, and does nothing when the
 * band is disconnected or do-not-disturb is on. Call events become offhook or incoming-call
 * commands. Texts become received-SMS commands, with the sender shown by contact name where one is
 * found.
 */
package com.jaltatec.blesports.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.hband.setting.device.Reminder;
import com.jaltatec.library.utils.ContactUtil;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Date;

public class PhoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (L.isDebug) {
			L.i("phone action=" + intent.getAction());
		}

		if (!BleSportsApplication.getInstance().isBleConnected()) {
			if (L.isDebug) {
				L.d("device disconnected, ignore it...");
			}
			return;
		}

		if (Reminder.isDoNotDisturbOn()){
			if (L.isDebug) {
				L.d("do not disturb is on, ignore it...");
			}
			return;
		}

		// The state is read from TelephonyManager.getCallState() when the broadcast arrives, not
		// from the intent's extras; only the number comes from the intent.
		if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			TelephonyManager tm = null;

			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = tm.getCallState();
			if (L.isDebug)
				L.i("广播方式 电话状态改变 state=" + state);

			switch (state) {
				// IDLE and OFFHOOK send the same offhook command, so the band receives it both on
				// hang-up and on answer.
				case TelephonyManager.CALL_STATE_IDLE:
					if (L.isDebug)
						L.i("挂断");
					BlePhoneOperation.getInstance().writeCmdOfOffhook();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (L.isDebug)
						L.i("响铃:来电号码" + incomingNumber);
					// If a contact is found, the text is, for example, "Home: 5551234"; otherwise
					// it is just "5551234".
					String msgToDisplay = incomingNumber;
					String contactName = ContactUtil.getContactName(BleSportsApplication.getInstance(),incomingNumber);
					if (contactName != null) {
						msgToDisplay = contactName+": "+incomingNumber;
					}
					BlePhoneOperation.getInstance().writeCmdOfIncomingCall(msgToDisplay);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (L.isDebug)
						L.i("接听");
					BlePhoneOperation.getInstance().writeCmdOfOffhook();
					break;

			}
		}

		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus.length > 0) {
					// Only the first PDU in the array is decoded.
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
					String messageBody = sms.getMessageBody();
					String sender = sms.getOriginatingAddress();
					if(L.isDebug) L.i("发送人：" + sender + "  短信内容："+messageBody+"接受时间："+ DateUtil.formatDateTimeString(new Date(sms.getTimestampMillis())));

					String contactName = ContactUtil.getContactName(BleSportsApplication.getInstance(),sender);

					if (contactName == null) {
						contactName = sender;
					}

					// For sender 5551234 saved as "Home" and body "hi", the first argument is
					// "Home" and the body becomes "Home: hi".
					messageBody = contactName+": "+messageBody;
					BlePhoneOperation.getInstance().writeCmdOfReceivedSms(contactName,messageBody);
				}
			}
		}
	}
}
