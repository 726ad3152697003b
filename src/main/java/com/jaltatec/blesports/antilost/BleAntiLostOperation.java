package com.jaltatec.blesports.antilost;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.utils.zhy.L;

import java.util.UUID;

/**
 * Find-me both ways over the standard Immediate Alert service: the band writes an alert level to
 * the phone's GATT server (or sends a find-phone event) to make the phone ring, and the phone
 * writes one to the band's Immediate Alert service to make it ring. With the anti-lost alarm on,
 * the link's RSSI is polled and a weak signal rings the phone.
 */
public class BleAntiLostOperation {
    private static final byte ALERT_NONE = 0;
    private static final byte ALERT_HIGH = 2;
    private static final int RSSI_INTERVAL = 2000;
    private static final int RSSI_TOO_FAR = -90;

    private static BleAntiLostOperation instance;

    private final Context mContext;
    private final BleGoogleManager bleManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Ringtone ringtone;

    public BleAntiLostOperation(Context context, BleGoogleManager bleManager) {
        mContext = context;
        this.bleManager = bleManager;
        instance = this;
    }

    public static BleAntiLostOperation getInstance() {
        if (instance == null) {
            throw new RuntimeException("Misuse, initilize first.");
        }
        return instance;
    }

    public void addImmediateAlertService() {
        addAlertLevelService(StandardBleUUID.IA_SERVICE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    public void addLinklossService() {
        addAlertLevelService(StandardBleUUID.LL_SERVICE_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private void addAlertLevelService(UUID serviceUuid, int properties, int permissions) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic alertLevel = new BluetoothGattCharacteristic(StandardBleUUID.ALERT_LEVEL_CHAR_UUID,
                properties, permissions);
        alertLevel.setValue(new byte[]{ALERT_NONE});
        service.addCharacteristic(alertLevel);
        if (!bleManager.addService(service)) {
            L.w("gatt server service not added: %s", serviceUuid);
        }
    }

    /**
     * Polls the RSSI while connected and the anti-lost alarm is on; onReadRssi gets each value.
     */
    public void startReadRssi() {
        handler.removeCallbacks(readRssi);
        handler.post(readRssi);
    }

    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            if (BleSportsApplication.getInstance().isBleConnected() && AntiLostConfig.isAntiLostAlarmOn()) {
                bleManager.readRemoteRssi();
                handler.postDelayed(this, RSSI_INTERVAL);
            }
        }
    };

    public void onReadRssi(int rssi) {
        if (rssi < RSSI_TOO_FAR && AntiLostConfig.isAntiLostAlarmOn()) {
            if (L.isDebug) L.i("band too far, rssi=%d", rssi);
            startAlarm();
        }
    }

    /**
     * Level 0 stops the phone's alarm, any other level starts it.
     */
    public void onImmediateAlert(byte level) {
        if (L.isDebug) L.i("immediate alert level=%d", level);
        if (level == ALERT_NONE) {
            stopRingtone();
            TransparentActivity activity = TransparentActivity.getInstance();
            if (activity != null) {
                activity.closeSelf();
            }
        } else {
            startAlarm();
        }
    }

    /**
     * Rings the phone and asks the user to stop the alarm.
     */
    private void startAlarm() {
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        if (!TransparentActivity.isShowing) {
            Intent intent = new Intent(mContext, TransparentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TransparentActivity.FLAG, TransparentActivity.FLAG_STOP_ALARM);
            mContext.startActivity(intent);
        }
    }

    /**
     * Stops the alarm on the phone and on the band.
     */
    public void silentPedometer() {
        stopRingtone();
        writeAlertLevel(ALERT_NONE);
    }

    private void stopRingtone() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * Makes the band ring (true) or stop ringing (false).
     */
    public void writeCmdOfFindDevice(boolean find) {
        writeAlertLevel(find ? ALERT_HIGH : ALERT_NONE);
    }

    private void writeAlertLevel(byte level) {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            bleManager.writeCharacristic(new byte[]{level}, StandardBleUUID.IA_SERVICE_UUID, StandardBleUUID.ALERT_LEVEL_CHAR_UUID);
        }
    }
}
