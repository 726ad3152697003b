/*
 * Runs the connection to one BLE device whose address comes in the start intent, and routes what
 * the device sends to the code that decodes it. Reads and notifications are matched by
 * characteristic UUID. Pedometer and battery values go to pedoOperation, heart-rate and
 * blood-pressure values go to hrmOperation, and device-information strings are wrapped and handed
 * to the caller's data listener. Connection progress is reported through EMBleManager in this
 * order: CONNECTD on connect, then READY after services are discovered and the device is bonded (a
 * bond is requested first if needed). A disconnect or any error closes the GATT, stops the service
 * and reports DISCONNECTED.
 */
package com.jaltatec.library.ble.protocol;

import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.phone.BlePhoneOperation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.ble.BleService;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.ble.operation.BleOperation;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.UUID;

public class EMBleService extends BleService
{
    /**
     * Log tag only; the debug output here mostly goes through L instead.
     */
    private static final String TAG = "BleSportsService ";
    /**
     * This and the other BROADCAST_ actions are sent with LocalBroadcastManager, so only receivers
     * inside this app process get them.
     */
    public static final String BROADCAST_FIRMWARE_VERSION_READED = "com.jaltatec.blesports.BROADCAST_FIRMWARE_VERSION_READED";

    public static final String EXTRA_FIRMWARE_VERSION = "com.jaltatec.blesports.EXTRA_FIRMWARE_VERSION";

    public static final String BROADCAST_DFU_FOUND = "com.jaltatec.blesports.BROADCAST_DFU_FOUND";
    public static final String EXTRA_DFU_DEVICE = "com.jaltatec.blesports.EXTRA_DFU_DEVICE";

    public static final String BROADCAST_MAIN_PAGE_SHOULD_CHANGE = "BROADCAST_MAIN_PAGE_SHOULD_CHANGE";

    /**
     * Bound to the main looper in onCreate, so any Runnable posted to it runs on the UI thread.
     */
    private Handler mHandler;

    /**
     * Each operation is built in onCreate around the same bleManager and receives the raw
     * characteristic bytes that the callbacks below route to it.
     */
    private BlePedoOperation pedoOperation;
    private BleHrmOperation hrmOperation;
    private BlePhoneOperation phoneOperation;

    /**
     * Holds the listener that got the previous mass-data packet; it is compared only to log when
     * packets start going to a different listener.
     */
    private BleOperation.OnMassDataListener lastMassDataListener;

    @Override
    public void onCreate()
    {
        super.onCreate();

        L.c();

        mHandler = new Handler(getApplicationContext().getMainLooper());

        // Created after super.onCreate(), and all three share the bleManager field from
        // BleService.
        pedoOperation = new BlePedoOperation(this, bleManager);
        hrmOperation = new BleHrmOperation(this, bleManager);
        phoneOperation = new BlePhoneOperation(this, bleManager);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId)
    {
        if(L.isDebug)
            Log.i(TAG, "onStart()");

        super.onStart(intent, startId);
    }

    @Override
    protected BleGoogleManager initializeManager()
    {
        return new BleGoogleManager(this, false);
    }

    @Override
    public void onDestroy()
    {
        if (L.isDebug)
        {
            L.d("onDestroy");
        }

        super.onDestroy();
    }

    private void sendFirmwareVersionReadedBroadcast(String firmwareVersion)
    {
        Intent intent = new Intent(BROADCAST_FIRMWARE_VERSION_READED);
        intent.putExtra(EXTRA_FIRMWARE_VERSION, firmwareVersion);
        LocalBroadcastManager.getInstance(EMBleService.this).sendBroadcast(intent);
    }

    @Override
    public void onCharacteristicRead(UUID characteristicUuid, byte[] value, EMBleManager.IDataListener dataListener)
    {
        if (StandardBleUUID.BS_CHAR_BATTERY_LEVEL_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotifyBatteryLevel(value);
        }
        else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotifyTransparentData(value);
        }

        else if(NordicBleUUID.DI_CHAR_SOFTWARE_VERSION.equals(characteristicUuid))
        {
            // new String(byte[]) decodes with the platform default charset, and any trailing zero
            // bytes stay in the string.
            String softwareVersion = new String(value);
            if(L.isDebug)
                L.d("software version=" + softwareVersion);

            DeviceInfoData.Software software = new DeviceInfoData.Software();
            software.revision = softwareVersion;
            dataListener.onDataChanged(software);
        }
        else if(NordicBleUUID.DI_CHAR_HARDWARE.equals(characteristicUuid))
        {
            String hardwareVersion = new String(value);
            if(L.isDebug)
                L.d("hardware version=" + hardwareVersion);

            DeviceInfoData.Hardware hardware = new DeviceInfoData.Hardware();
            hardware.revision = hardwareVersion;
            dataListener.onDataChanged(hardware);
        }
        else if(NordicBleUUID.DI_CHAR_MANUFACTURER.equals(characteristicUuid))
        {
            String manufacturer = new String(value);
            if(L.isDebug)
                L.d("manufacturer=" + manufacturer);

            DeviceInfoData.Manufacturer manufacturerData = new DeviceInfoData.Manufacturer();
            manufacturerData.name = manufacturer;
            dataListener.onDataChanged(manufacturerData);
        }
        else if(NordicBleUUID.DI_CHAR_MODEL.equals(characteristicUuid))
        {
            String model = new String(value);
            if(L.isDebug)
                L.d("model=" + model);

            DeviceInfoData.Model modelData = new DeviceInfoData.Model();
            modelData.name = model;
            dataListener.onDataChanged(modelData);
        }
        else if(NordicBleUUID.DI_CHAR_MAC.equals(characteristicUuid))
        {
            String mac = new String(value);
            if(L.isDebug)
                L.d("mac=" + mac);

            DeviceInfoData.Mac macAddress = new DeviceInfoData.Mac();
            macAddress.address = mac;
            dataListener.onDataChanged(macAddress);
        }
        else if(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotifyStepInHour(value);
        }

        else if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(characteristicUuid))
        {
            // A direct read of the parameter characteristic goes to onRead353PedoParameter, while
            // a notification on the same UUID goes to onNotify353PedoParameter.
            pedoOperation.onRead353PedoParameter(value);
        }
    }

    @Override
    public void onCharacteristicRead(UUID uuid, byte[] value)
    {
        if (L.isDebug)
            L.v("onCharacteristicRead uuid=" + uuid);
    }

    @Override
    public void onServiceAdded(UUID serviceUuid)
    {

    }

    @Override
    public void onCharacteristicWrite(UUID characteristicUuid, UUID serviceUuid)
    {

    }

    @Override
    public void onCharacteristicChanged(UUID characteristicUuid, byte[] value)
    {
        if (L.isDebug)
        {
            L.d("onCharacteristicChanged: uuid=" + characteristicUuid);
        }

        if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotify353PedoParameter(value);
        }

        else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotifyTransparentData(value);
        }

        else if (NordicBleUUID.UDS_CHAR_DATA_UUID.equals(characteristicUuid))
        {
            // Bulk-transfer packets carry no owner, so each one goes to whichever listener
            // BleOperation reports as currently notifying; with none registered, the packet is
            // dropped.
            BleOperation.OnMassDataListener massDataListener = BleOperation.OnMassDataListener.getNotifyingMassDataListener();
            if(massDataListener == null)
                return;

            if(!massDataListener.equals(lastMassDataListener))
            {
                if (L.isDebug)
                    L.d("massDataListener changed, current=%s, last=%s", massDataListener, lastMassDataListener);
            }
            // Updated on every packet, so a change is logged only once, at the first packet for
            // the new listener.
            lastMassDataListener = massDataListener;
            massDataListener.receivedOnePacket(value);
        }

        else if (NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotifyStepInHour(value);
        }

        else if (StandardBleUUID.HRM_CHAR_MEASURE_UUID.equals(characteristicUuid))
        {
            hrmOperation.onNotifyBpm(value);
        }

        else if (StandardBleUUID.BP_CHAR_MEASURE_UUID.equals(characteristicUuid))
        {
            hrmOperation.onNotifyBp(value);
        }

        else if (StandardBleUUID.BS_CHAR_BATTERY_LEVEL_UUID.equals(characteristicUuid))
        {
            pedoOperation.onNotifyBatteryLevel(value);
        }

    }

    @Override
    public void onCharacteristicWriteRequestNoResponse(UUID uuid, byte[] value)
    {


    }

    @Override
    public void onAddFirstService()
    {

    }

    @Override
    public void onGattServerOpened()
    {

    }

    /**
     * Reached both when services are discovered on an already bonded device and from onBonded once
     * a new bond completes.
     */
    private void doBonded()
    {
        EMBleManager.getInstance(this).notifyConnectionStateChanged(EMBleManager.ConnectionState.READY);
    }

    @Override
    public void onDeviceConnected()
    {
        if (L.isDebug)
        {
            L.i("on device connected");
        }

        EMBleManager.getInstance(this).notifyConnectionStateChanged(EMBleManager.ConnectionState.CONNECTD);
    }

    @Override
    public void onDeviceDisconnected()
    {
        if (L.isDebug)
        {
            L.i("on device disconnected");
        }

        // The GATT is closed and the service stopped before DISCONNECTED is broadcast, so
        // listeners that react by reconnecting start from a closed connection.
        bleManager.closeBluetoothGatt(false);

        stopSelf();

        EMBleManager.getInstance(this).notifyConnectionStateChanged(EMBleManager.ConnectionState.DISCONNECTED);
    }

    @Override
    public void onServicesDiscovered()
    {
        if (L.isDebug)
        {
            L.i("on services discovered, android version=%d", SystemUtil.getApiVersion());
        }

        // An unbonded device gets createBond() here, and READY is deferred until onBonded fires.
        if(bleManager.isBonded())
        {
            doBonded();
        }
        else
        {
            if (L.isDebug)
                L.d("create bond...");

            bleManager.createBond();
        }
    }

    long lastPairedMillis;

    @Override
    public void onDeviceNotSupported()
    {

    }

    @Override
    public void onBondingRequired()
    {
        if (L.isDebug)
        {
            L.d("onBonding。。。。。。。。。。");
        }
    }

    @Override
    public void onBonded()
    {
        if (L.isDebug)
        {
            L.i("onBonded..............");
        }

        doBonded();
    }

    @Override
    public void onError(String errorMessage, int errorCode)
    {
        if (L.isDebug)
        {
            L.e("error:" + errorMessage + ", errorCode=" + errorCode);
        }

        onDeviceDisconnected();
    }

    @Override
    public void onReadRemoteRssi(int rssi)
    {

    }

    @Override
    public void onDescriptorWrite(UUID characteristicUuid)
    {
        if(L.isDebug)
            L.d("onDescriptorWrite succeed");
    }

    private void sendDfuFoundBroadcast(BluetoothDevice device)
    {
        Intent intent = new Intent(BROADCAST_DFU_FOUND);
        // BluetoothDevice is Parcelable, so the whole device object is carried in the intent, not
        // just its address.
        intent.putExtra(EXTRA_DFU_DEVICE, device);
        LocalBroadcastManager.getInstance(EMBleService.this).sendBroadcast(intent);
    }

    private void sendMainPageShouldChangeBroadcast()
    {
        Intent intent = new Intent(BROADCAST_MAIN_PAGE_SHOULD_CHANGE);
        LocalBroadcastManager.getInstance(EMBleService.this).sendBroadcast(intent);
    }

    @Override
    protected BleService getServiceInstance()
    {
        return this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null && intent.hasExtra(BleScanner.EXTRA_DEVICE_ADDRESS))
        {
            final String deviceAddress = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);

            // Defaults to false when the extra is absent; it is passed as the third argument to
            // connect.
            boolean startConnect = intent.getBooleanExtra(BleScanner.EXTRA_AUTO_CONNECT, false);

            if (L.isDebug)
                L.i("Service started");

            final BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            final BluetoothAdapter adapter = manager.getAdapter();
            // getRemoteDevice throws IllegalArgumentException if the string is not a valid
            // Bluetooth address.
            final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);

            bleManager.connect(device, false, startConnect);
        }
        else
        {
            throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
        }

        return START_REDELIVER_INTENT;
    }
}
