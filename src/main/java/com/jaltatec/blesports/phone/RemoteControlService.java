/*
 * Runs as the app's notification listener and forwards notifications from selected apps to the
 * connected BLE band. It also lets the band drive media playback. onNotificationPosted filters
 * each notification by band connection, do-not-disturb, an app map loaded from an XML resource,
 * the default SMS app and per-package switches, then builds the text with getMsg. For media,
 * registerRemoteController attaches a RemoteController whose callbacks are relayed to an optional
 * external listener, and handleMediaControl turns commands 1 to 3 into media key presses.
 * onStartCommand moves the service into the foreground and rebinds the listener; a static instance
 * field exposes the running service.
 */
package com.jaltatec.blesports.phone;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.LaunchActivity;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.device.Reminder;
import com.jaltatec.library.utils.ResourceUtil;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Map;

public class RemoteControlService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {

	/**
	 * Set in onCreate and cleared in destroy(), which onDestroy calls. getInstance throws until the
	 * service has been created.
	 */
	private static RemoteControlService instance;
	/**
	 * Null until registerRemoteController runs; sendMusicKeyEvent picks its dispatch path by
	 * whether this is set.
	 */
	public RemoteController remoteController;
	String TAG = "Yankee";
	/**
	 * Returned from onBind only for the custom bind action, giving in-process callers direct
	 * access to the service.
	 */
	private IBinder mBinder = new RCBinder();
	private AudioManager vAudioManager = null;

	/**
	 * Maps package names to the short type name sent to the band; it is loaded lazily by
	 * getAppMap.
	 */
	private Map<String, String> appMap;

	public class RCBinder extends Binder {
		public RemoteControlService getService() {
			return RemoteControlService.this;
		}
	}

	@Override
	public void onCreate() {
		L.c();
		// Publishes the running service for getInstance.
		instance = this;
	}


	public void destroy() {
		instance = null;
	}

	/**
	 * Throws instead of returning null, so callers fail loudly if they run before onCreate or
	 * after onDestroy.
	 */
	public static RemoteControlService getInstance() {
		if (instance == null) {
			throw new RuntimeException("Misuse, initilize first.");
		}
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Any other action goes to NotificationListenerService's own binding, which is how the
		// system delivers notifications here.
		if (intent.getAction().equals("com.selrotix.musicview.BIND_RC_CONTROL_SERVICE"))
			return mBinder;
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Log.e(TAG, "onNotificationPosted...");
		// This check only logs; it does not affect forwarding.
		if (sbn.getPackageName().contains("music")) {
			Log.e(TAG, "音乐软件正在播放...");
			Log.e(TAG, sbn.getPackageName());
		}

		if (L.isDebug) {
			L.d("Notification posted, source=" + sbn.getPackageName());
			Bundle data = sbn.getNotification().extras;

			L.w("title=%s",data.getCharSequence(Notification.EXTRA_TITLE));
			L.w("text=%s",data.getCharSequence(Notification.EXTRA_TEXT));
			L.w("ticker=%s",sbn.getNotification().tickerText);
		}

		// Both guards return before any lookup, so nothing reaches the band while it is
		// disconnected or muted.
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

		if (L.isDebug) {
			L.d("device connected...");
		}

		// Packages missing from the map get a second chance on API 19+. The default SMS app is
		// named "SMS" if the "com.android.SMS" switch is on, and the in-call UI is dropped. Any
		// other unmapped package keeps a null name and is ignored.
		String appSimpleName = getAppMap().get(sbn.getPackageName());
		if (appSimpleName == null && Build.VERSION.SDK_INT>=19) {
			String defaultSms = Telephony.Sms.getDefaultSmsPackage(this);
			if (L.isDebug) {
				L.d("defaultSmsApp=%s, notificationApp=%s", defaultSms, sbn.getPackageName());
			}
			if (sbn.getPackageName().equals(defaultSms)) {
				boolean isSmsRemindSwitchOn = Reminder.getIsOn("com.android.SMS");
				if (!isSmsRemindSwitchOn) {
					if (L.isDebug) {
						L.i("SMS remind switch is off, ignore it");
					}
					return;
				}

				appSimpleName = "SMS";
			}else if ("com.android.incallui".equals(sbn.getPackageName())) {
				return;
			}
		}

		if (appSimpleName != null) {
			// This switch is keyed by the real package, so a notification from the default SMS app
			// must pass both its own switch and "com.android.SMS".
			boolean isOn = Reminder.getIsOn(sbn.getPackageName());
			if (!isOn) {
				if(L.isDebug) L.i("%s remind switch is off, ignore it", sbn.getPackageName());
				return;
			}
			if (L.isDebug) {
				L.i("received interested message, vibrate device");
			}
			// A notification with no title, text or ticker gives null here and sends nothing.
			String msg = getMsg(sbn);
			if (msg != null) {
				BlePhoneOperation.getInstance().writeCmdOfReceivedMessage(appSimpleName,msg);
				if (L.isDebug) {
					L.i("msgType=%s, msg=%s", appSimpleName,msg);
				}
			}else {
				if (L.isDebug) {
					L.i("msg=null, ignore it...");
				}
			}
		}
	}

	/**
	 * Null or empty input returns false before the pattern runs; otherwise the whole string must
	 * match Patterns.PHONE.
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}
		return Patterns.PHONE.matcher(phoneNumber).matches();
	}

	private String getNotificationTitle(StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();
		Bundle notificationInfo = notification.extras;
		if (notificationInfo != null) {
			CharSequence title = notificationInfo.getCharSequence(Notification.EXTRA_TITLE);
			if (title != null){
				return title.toString();
			}

		}
		return null;
	}


	/**
	 * Title "Team" with text "Team: hi" clears the title and gives "Team: hi". Title "Team" with
	 * text "hello" gives "Team hello". Title alone gives "Team".
	 */
	private String getMsg(StatusBarNotification sbn) {
		StringBuilder sb = new StringBuilder();

		Notification notification = sbn.getNotification();
		Bundle notificationInfo = notification.extras;
		if (notificationInfo != null) {
			CharSequence title = notificationInfo.getCharSequence(Notification.EXTRA_TITLE);
			if (title != null){
				sb.append(title);
			}

			CharSequence text = notificationInfo.getCharSequence(Notification.EXTRA_TEXT);
			if (text != null) {
				// text already containing the title replaces it
				if (title != null && text.toString().contains(title)) {
					sb.setLength(0);
				}
				if (sb.length()>0) {
					sb.append(" ");
				}
				sb.append(text);
			}
		}

		// The ticker is used only when neither the title nor the text produced anything.
		if (sb.length() == 0) {
			CharSequence tickerText = sbn.getNotification().tickerText;
			if (tickerText != null) {
				sb.append(tickerText);
			}
		}
		return sb.length()>0?sb.toString():null;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Log.e(TAG, "onNotificationRemoved...");
		if (L.isDebug) {
			L.i("Notification removed, source=" + sbn.getPackageName());
		}
	}

	/**
	 * A failed registration, whether it returns false or throws NullPointerException, skips the
	 * artwork and sync configuration.
	 */
	public void registerRemoteController() {
		// A controller registered before is let go, so only one stays registered.
		if (remoteController != null) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterRemoteController(remoteController);
		}
		remoteController = new RemoteController(this, this);
		boolean registered = false;
		try {
			registered = ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
					.registerRemoteController(remoteController);
		} catch (NullPointerException ex) {
		}

		if (registered) {
			try {
				// Requests 100x100 artwork bitmaps and position-drift checks; these calls run only
				// after a successful registration.
				remoteController.setArtworkConfiguration(100, 100);
				remoteController.setSynchronizationMode(RemoteController.POSITION_SYNCHRONIZATION_CHECK);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives every RemoteController callback while set; with null, the five overrides below drop
	 * the updates.
	 */
	private RemoteController.OnClientUpdateListener mExternalClientUpdateListener;

	public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
		mExternalClientUpdateListener = listener;

	}


	@Override
	public void onClientChange(boolean clearing) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientChange(clearing);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientPlaybackStateUpdate(state);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
		}
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
		}
	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientMetadataUpdate(metadataEditor);
		}
	}


	/**
	 * With a controller, a down and an up event go through it, and the method returns true only if
	 * both were handled. Without one, the keys go to AudioManager and the result is always false.
	 */
	public boolean sendMusicKeyEvent(int keyCode) {
		if (remoteController != null) {
			final KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			final boolean handledDown = remoteController.sendMediaKeyEvent(keyDown);

			final KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			final boolean handledUp = remoteController.sendMediaKeyEvent(keyUp);

			return handledDown && handledUp;
		}

		// The same uptime is used for down time and event time, and changeAction keeps those
		// times, so both events share one timestamp.
		long eventtime = SystemClock.uptimeMillis();

		KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, keyCode, 0);
		dispatchMediaKeyToAudioService(downEvent);

		KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
		dispatchMediaKeyToAudioService(upEvent);
		return false;
	}

	/**
	 * Any failure from dispatchMediaKeyEvent is printed and swallowed.
	 */
	private void dispatchMediaKeyToAudioService(KeyEvent event) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			try {
				am.dispatchMediaKeyEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * 1 toggles between pause and play depending on AudioManager.isMusicActive(), 2 skips to the
	 * next track and 3 goes to the previous one; other values do nothing.
	 */
	public void handleMediaControl(int what) {
		if (what == 1) {
			vAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (vAudioManager.isMusicActive()) {
				sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
			} else {
				sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
			}
		} else if (what == 2) {
			sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
		} else if (what == 3) {
			sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		}
	}

	/**
	 * Double-checked locking on this, so the XML map is parsed only once and later calls return
	 * the same map.
	 */
	private Map<String, String> getAppMap(){
		if (appMap == null) {
			synchronized (this) {
				if (appMap == null) {
					appMap = ResourceUtil.getHashMapResource(this, R.xml.msg_app_filter);
				}
			}
		}

		return appMap;
	}

	@TargetApi(20)
	@Override
	public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
		// The base implementation forwards to the one-argument onNotificationPosted, so dropping
		// this super call would stop all forwarding to the band.
		super.onNotificationPosted(sbn, rankingMap);

		L.c();
	}

	@TargetApi(20)
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
		// Likewise, the base call routes to the one-argument onNotificationRemoved.
		super.onNotificationRemoved(sbn, rankingMap);

		L.c();

	}

	@Override
	public void onListenerConnected() {
		super.onListenerConnected();

		L.c();
	}

	@Override
	public void onListenerDisconnected() {
		super.onListenerDisconnected();
		L.c();

	}

	@Override
	public void onListenerHintsChanged(int hints) {
		super.onListenerHintsChanged(hints);

		L.c();
	}

	/**
	 * Tapping the foreground notification opens LaunchActivity. On API 26+ the low-importance
	 * channel is created before posting, because a notification needs its channel to exist;
	 * creating the same id again is harmless.
	 */
	private void goForground() {
		Intent notificationIntent = new Intent(this, LaunchActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		String ticker = getString(R.string.notification_recording_your_movement, SystemUtil.getAppName(this));
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.launch_small)
				.setTicker(ticker)
				.setContentTitle(SystemUtil.getAppName(this))
				.setContentText(ticker)
				.setContentIntent(pendingIntent);
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "notification1_id";
			builder.setChannelId(channelId);
			NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_notification), NotificationManager.IMPORTANCE_LOW);
			notifyManager.createNotificationChannel(channel);
		}
		// Id 1 identifies this foreground notification, and stopForeground in onDestroy removes
		// it.
		startForeground(1,builder.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

		if (L.isDebug) {
			L.d("Notification service onStartCommandCalled");
		}
		super.onStartCommand(intent,flags,startId);

		goForground();
		NotificationUtil.rebindNotificationListener(this,getClass());

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static instance first, so getInstance throws from here on.
		destroy();
		if (remoteController != null) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterRemoteController(remoteController);
		}

		// Passing true also removes the foreground notification.
		stopForeground(true);
		if (L.isDebug) {
			L.i("stop service foreground..................");
		}
	}
}
