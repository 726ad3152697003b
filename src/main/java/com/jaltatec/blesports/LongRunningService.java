/*
 * On each start, runs the main activity's periodic device scan on a new thread. It also schedules
 * an exact wakeup alarm about 25 seconds later that broadcasts to AlarmReceiver.
 */
package com.jaltatec.blesports;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.jaltatec.library.utils.zhy.L;

import java.util.Date;

public class LongRunningService extends Service {
    public LongRunningService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
               L.d("LongRunningService", "executed at " + new Date().toString());
               BleSportsApplication.getInstance().getMainActivity().startScanDevicePeriodly();
            }
        }).start();
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // PendingIntent指向一个BroadcastReceiver，待广播到达后再执行
        int intervalMillis = 25 * 1000;//约每隔25秒进行一次闹钟式唤醒
        long triggerAtElapsedRealTime = SystemClock.elapsedRealtime()+ intervalMillis;
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with no flags yields a matching PendingIntent on every call, so each new
        // alarm replaces the pending one instead of adding another.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtElapsedRealTime,alarmPendingIntent);

        return super.onStartCommand(intent, flags, startId);
    }
}
