/*
 * Receives BLE scan results that the system delivers through a PendingIntent, and re-sends each
 * newly seen device as a local BleScanner.BROADCAST_DEVICE_FOUND broadcast. onCreate builds the
 * static callbackIntent, which targets this service with TEST_ACTION. On API 26+ it first puts the
 * service in the foreground. The static onOpen then starts a low-power scan that matches only one
 * address and hands it that intent. Each delivery arrives in onStartCommand, and
 * sendDeviceFoundBroadcast drops addresses already listed in the static scanedDevices. onOpen and
 * onClose use the callbackIntent stored by onCreate, so the service has to be created before a
 * scan is started or stopped, and onDestroy starts the service again.
 */
package com.jaltatec.blesports;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.ble.util.BleUtil;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TestService extends Service {

    /**
     * Action carried by callbackIntent; onStartCommand ignores any intent that has no action at
     * all.
     */
    private static String TEST_ACTION = "com.selrotix.receiver.BleService";
    private static Context mContext;
    /**
     * Addresses already broadcast during the current scan. It is static and shared by every
     * instance, and onOpen clears it so each new scan reports the target again.
     */
    private static List<String> scanedDevices = new ArrayList<>();
    private static ScanSettings.Builder scanSettingBuilder;
    private static List<ScanFilter> scanFilterList;
    private static PendingIntent callbackIntent;
    /**
     * Static flag that stops onOpen from starting a second scan and stops onClose from stopping a
     * scan that never started.
     */
    private static boolean mIsScanning;
    public static int numRSSI;
    int count = 0;
    /**
     * Private and never assigned in this class, so duplicate addresses are always filtered.
     */
    private boolean isDuplicateAllowed = false;

    public static String device_addr;
    private static MainActivity mainActivity;
    private NotificationManager notifManager;
    public TestService(){

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A foreground-service PendingIntent starts the service through startForegroundService,
        // which requires startForeground, so showNotification runs first on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            showNotification("TestService Working");
            // onClose passes this same static object to stopScan, so it matches the scan that
            // onOpen started.
            callbackIntent = PendingIntent.getForegroundService(this, 1, new Intent(TEST_ACTION).setPackage(this.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            callbackIntent = PendingIntent.getService(this, 1, new Intent(TEST_ACTION).setPackage(this.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    public void showNotification(String msg){

        // Tapping the notification opens LaunchActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, new Intent(this, LaunchActivity.class), 0);
        String text = getString(R.string.notification_recording_your_movement, SystemUtil.getAppName(this));
        if (notifManager == null) {
            notifManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.launch_small)
                .setTicker(text)
                .setContentTitle(SystemUtil.getAppName(this))
                .setContentText(text)
                .setContentIntent(contentIntent);
        // The id must equal the channel created below, or the notification has no channel on API
        // 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "notification1_id";
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating a channel with an existing id keeps that channel, so this can run on
            // every call.
            NotificationChannel channel = new NotificationChannel("notification1_id", "notification1_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        if (L.isDebug) {
            L.i("start service foreground.................");
        }
        // Moves the service to the foreground under notification id 1003, as a foreground-service
        // start requires.
        startForeground(1003, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and the restart from onDestroy carries no
        // action, so neither holds scan results.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // The -1 default means no error extra was present. Only then are the results read, and an
        // intent with an error code broadcasts nothing.
        int error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);

        if (error == -1) {
            List<ScanResult> results = (List<ScanResult>) intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (results != null) {
                for (ScanResult res : results) {
                    BluetoothDevice device = res.getDevice();

                    if (L.isDebug) {
                        L.d("mLEScanCallback..........device=%s", res.toString());
                    }
                    if (device == null) {
                        continue;
                    }
                    // getName can be null, for example for a device with no cached name, so the
                    // name is then decoded from the raw advertisement bytes, which may themselves
                    // be null.
                    String deviceName = device.getName();
                    // The result may carry no scan record.
                    byte[] scanRecord = res.getScanRecord() != null ? res.getScanRecord().getBytes() : null;
                    if (deviceName == null) {
                        deviceName = BleUtil.decodeDeviceName(scanRecord);
                    }
                    String address = device.getAddress();
                    if (L.isDebug){
                        L.d("found ble device, name=%s, address=%s, rssi=%d", deviceName, address, res.getRssi());
                    }
                    sendDeviceFoundBroadcast(deviceName, address, scanRecord, res.getRssi());
                }
            }
        }

        return START_STICKY;
    }

    private void sendDeviceFoundBroadcast(String deviceName, String address, byte[] scanRecord, int rssi){
        // The contains check and the add run together under this instance's lock, so two
        // deliveries cannot both pass the check for one address.
        synchronized (this) {
            // filter duplicate device
            if (!isDuplicateAllowed) {
                if (scanedDevices.contains(address)) {
                    return;
                }

                scanedDevices.add(address);
            }
        }

        if (L.isDebug){
            L.v("device=%s will return...", deviceName);
        }
        // ScannerFragment.onDeviceFound reads these four extras; a local broadcast reaches only
        // receivers in this process.
        Intent intent = new Intent(BleScanner.BROADCAST_DEVICE_FOUND);
        intent.putExtra(BleScanner.EXTRA_DEVICE_NAME, deviceName);
        intent.putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(BleScanner.EXTRA_SCAN_RECORD, scanRecord);
        intent.putExtra(BleScanner.EXTRA_DEVICE_RSSI, rssi);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    long lastScreenActionTime;
    /**
     * Records the time of each call in lastScreenActionTime.
     */
    private void awakeSystem(){
        long now=System.currentTimeMillis();
        long diff=(now-lastScreenActionTime)/1000;
        lastScreenActionTime=now;
    }

    /**
     * Both screen-on and screen-off events go to awakeSystem.
     */
    private BroadcastReceiver mScreenReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                awakeSystem();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                awakeSystem();
            }
        }
    };

    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return ;
            }
            String action = intent.getAction();
            switch (Objects.requireNonNull(action)) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a single filter on the given address, so the scan reports only that device; the list
     * is also kept in the static scanFilterList.
     */
    private static List<ScanFilter> buildScanFiltersBG(String deviceAddress) {
        scanFilterList = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();

        builder.setDeviceAddress(deviceAddress);
        scanFilterList.add(builder.build());
        return scanFilterList;
    }

    /**
     * Low-power scanning, with aggressive matching and a callback for every match. Both setters
     * exist only from API 23, so each is guarded.
     */
    private static ScanSettings buildScanSettingsBG() {
        scanSettingBuilder = new ScanSettings.Builder();
        scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }

        return scanSettingBuilder.build();
    }

    /**
     * The address and context are stored even when the method returns early because the adapter is
     * off or a scan is already running.
     */
    public static void onOpen(Context context, String deviceAddress) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        device_addr = deviceAddress;
        mContext = context;
        if (!adapter.isEnabled()){
            if (L.isDebug) {
                L.w("test bluetooth did not enabled");
            }
            return;
        }
        if (mIsScanning) {
            if (L.isDebug) {
                L.d("test ble scanner is already running");
            }
            return;
        }

        if (L.isDebug) {
            L.i("test start ble scan");
        }

        // Cleared before the scan starts, so the first result for the target is broadcast again.
        TestService.scanedDevices.clear();
        mIsScanning = true;
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        // Results come back through callbackIntent, which starts this service and reaches
        // onStartCommand, not through a callback object.
        bluetoothLeScanner.startScan(buildScanFiltersBG(deviceAddress), buildScanSettingsBG(), callbackIntent);
    }

    /**
     * With the adapter off, there is nothing to stop (turning it off ended the scan), so only
     * mIsScanning is cleared and a later onOpen can scan again.
     */
    public static void onClose(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (!adapter.isEnabled()){
            mIsScanning = false;
            return;
        }
        if (mIsScanning) {
            if (L.isDebug) {
                L.i("test stop ble scan");
            }
            mIsScanning = false;
            // The same callbackIntent identifies which PendingIntent scan to stop.
            adapter.getBluetoothLeScanner().stopScan(callbackIntent);
        }
    }

    /**
     * Starts the service again as it is destroyed. On API 26+ that is a foreground start, which
     * relies on onCreate calling showNotification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(TestService.this, TestService.class));
        } else {
            Intent intent = new Intent(TestService.this, TestService.class);
            startService(intent);
        }
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity mainActivity) {

        TestService.mainActivity = mainActivity;
    }
}
