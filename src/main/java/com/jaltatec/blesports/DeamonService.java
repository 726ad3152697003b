/*
 * Keeps the app process in the foreground by posting an ongoing notification that opens
 * LaunchActivity. Each start command posts the notification again, and onDestroy removes it.
 */
package com.jaltatec.blesports;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

public class DeamonService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		goForeground();
		// If the system kills the service, it is restarted with the last intent, which posts the
		// notification again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.stopForeground(true);

		if (L.isDebug) {
			L.i("stop service foreground..................");
		}
	}

	private void goForeground() {
		PendingIntent launchIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, LaunchActivity.class), 0);

		String ticker = getString(R.string.notification_recording_your_movement, SystemUtil.getAppName(this));
		String title = SystemUtil.getAppName(this);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.launch_small).setTicker(ticker)
				.setContentTitle(title).setContentText(ticker).setContentIntent(launchIntent)
				.build();

		// On Android 8.0 and later a notification needs an existing channel, so the channel is
		// created before startForeground; creating it again with the same id does not add a
		// duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "notification1_id";
			builder.setChannelId(channelId);

			String appName = getString(R.string.app_notification);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);

		}

		// Uses notification id 1; startForeground needs an id other than 0.
		startForeground(1, builder.build());

		if (L.isDebug) {
			L.i("start service foreground.................");

		}
	}
}
