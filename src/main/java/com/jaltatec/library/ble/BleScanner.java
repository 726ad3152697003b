package com.jaltatec.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.ble.util.BleUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Ble scanner allow scan any ble device or scan ble device at specify mac address.<br/><br/>
 * There are two ways scan ble device:<br/>
 * first, the older one which use {@link BluetoothAdapter#startLeScan(android.bluetooth.BluetoothAdapter.LeScanCallback)} about android sdk 20 or lower.<br/>
 * second, the newer one which use {@link BluetoothAdapter#getBluetoothLeScanner()} about android sdk 21 or higher.<br/>
 * 
 * how to use this class:<br/>
 * <code>
 *      BleScanner scanner = BleScanner.getInstance(this); </br>
 *      scanner.startScanNew(); </br>
 * </code>
 * 
 */
public class BleScanner {
    private static final String TAG = "BleScanner";

    public interface ScannerCallback {
        void onDeviceFound ( ScanResultNew result );
    }

    public static class ScanResultNew {
        public String name;
        public String macAddress;
        public byte[] scanRecored;
        public int rssi;
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Addresses already reported in the current scan. The list is emptied each time a scan starts.
     */
    private List<String> scanedDevices = new ArrayList<>();
    private boolean mIsScanning;
    /** Broadcast action sent when a device is found */
    public static final String BROADCAST_DEVICE_FOUND = "com.jaltatec.libraray.deviceFound";
    public static final String EXTRA_DEVICE_NAME = "com.jaltatec.libraray.deviceName";
    public static final String EXTRA_DEVICE_ADDRESS = "com.jaltatec.libraray.deviceMac";
    public static final String EXTRA_DEVICE_RSSI = "com.jaltatec.libraray.rssi";
    public static final String EXTRA_SCAN_RECORD = "com.jaltatec.libraray.scanRecord";
    public static final String EXTRA_AUTO_CONNECT = "com.jaltatec.libraray.fromScanner";
    /**
     * When false, the legacy startLeScan path is used even on API 21 and later.
     */
    private static boolean USE_NEW_API = true;
    private String mMacAdress;

    private Context mContext;
    private ScanSettings.Builder scanSettingBuilder;
    private List<ScanFilter> scanFilterList;

    private static BleScanner mScanner;
    private boolean isDuplicateAllowed;

    private BleScanner() {}

    public static BleScanner getInstance ( Context context ) {
        return getInstance(context, false);
    }

    public static BleScanner getInstance ( Context context, boolean isDuplicateAllowed ) {
        // The first call creates the scanner and keeps its application Context for the adapter and
        // broadcasts. Contexts passed later are ignored.
        if (mScanner == null) {
            mScanner = new BleScanner();
            mScanner.initBluetoothAdapter(context.getApplicationContext());
        }

        // This is overwritten on every call, so the most recent caller's duplicate setting applies
        // to all users.
        mScanner.isDuplicateAllowed = isDuplicateAllowed;
        return mScanner;
    }

    private void initBluetoothAdapter(Context context){
        mContext = context;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * This is used by a foreground scan
     */
    private List<ScanFilter> buildScanFiltersFG() {
        scanFilterList = new ArrayList<>();

        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Enter the UUID you're scanning for
        builder.setServiceUuid(ParcelUuid.fromString("0000ffc0-0000-1000-8000-00805f9b34fb"));
        scanFilterList.add(builder.build());

        return scanFilterList;
    }

    private ScanSettings buildScanSettingsFG() {
        // Starts a new ScanSettings Builder to define a foreground scan.
        scanSettingBuilder = new ScanSettings.Builder();

        scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        // Sets radius within which advertisement must be found to be reported.
        // Default is MATCH_MODE_AGGRESSIVE, so this call is not necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        // Sets matching behavior once an advertisement that matches the
        // ScanFilter is found.
        // Default is CALLBACK_TYPE_ALL_MATCHES, so this call is not necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }

        // Match as many advertisements per filter as the hardware allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }

        return scanSettingBuilder.build();
    }

    /**
     * This is used by a background scan
     */
    private List<ScanFilter> buildScanFiltersBG(String deviceAddress) {
        scanFilterList = new ArrayList<>();

        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Only match the given device address
        builder.setDeviceAddress(deviceAddress);
        scanFilterList.add(builder.build());

        return scanFilterList;
    }

    private ScanSettings buildScanSettingsBG() {
        // Starts a new ScanSettings Builder to define a background scan.
        scanSettingBuilder = new ScanSettings.Builder();

        scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        // Sets radius within which advertisement must be found to be reported.
        // Default is MATCH_MODE_AGGRESSIVE, so this call is not necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        // Sets matching behavior once an advertisement that matches the
        // ScanFilter is found.
        // Default is CALLBACK_TYPE_ALL_MATCHES, so this call is not necessary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }

        return scanSettingBuilder.build();
    }

    public void startScanNew() {
        L.c();
        // Both start methods do nothing while the adapter is off or a scan is running. mIsScanning
        // is set only after a scan has actually been started.
        if(!mBluetoothAdapter.isEnabled()) {
            if (L.isDebug) L.w("bluetooth did not enabled");
            return;
        }

        if(mIsScanning) {
            if (L.isDebug) L.d("ble scanner is already running");
            return;
        }

        if (L.isDebug) L.i("start ble scan");

        scanedDevices.clear();

        // do startLeScan on other devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && USE_NEW_API) {
            // A null filter list means every advertising device is reported.
            mBluetoothAdapter.getBluetoothLeScanner().
                    startScan(null, buildScanSettingsFG(), highScanCallback);

        } else {
            mBluetoothAdapter.startLeScan(mLEScanCallback);
        }
        mIsScanning = true;
    }

    /**
     * Start a background scanner which can scan for a specific low power device
     */
    public void startScanNewDirect(String deviceAddress) {
        L.c();
        if(!mBluetoothAdapter.isEnabled()) {
            if (L.isDebug) L.w("bluetooth did not enabled");
            return;
        }

        if(mIsScanning) {
            if (L.isDebug) L.d("ble scanner is already running");
            return;
        }

        if (L.isDebug) L.i("start ble scan");

        scanedDevices.clear();

        // do startLeScan on other devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && USE_NEW_API) {
            // Only the new API applies the address filter. The legacy branch below reports every
            // device it sees.
            mBluetoothAdapter.getBluetoothLeScanner().
                    startScan(buildScanFiltersBG(deviceAddress), buildScanSettingsBG(), highScanCallback);

        } else {
            mBluetoothAdapter.startLeScan(mLEScanCallback);
        }
        mIsScanning = true;
    }

    public void stopScan() {
        L.c();
        // While the adapter is off, nothing is left to stop: turning it off ended the scan.
        if(!mBluetoothAdapter.isEnabled()) {
            mIsScanning = false;
            return;
        }

        if(mIsScanning) {
            if (L.isDebug) L.i("stop ble scan");

            // Stops through the same API the start methods chose, because each callback must be
            // stopped on the scanner it was started with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && USE_NEW_API) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(highScanCallback);

            } else {
                mBluetoothAdapter.stopLeScan(mLEScanCallback);
            }
            mIsScanning = false;
        }
    }

    private ScanCallback highScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();

            if (L.isDebug) L.d("mLEScanCallback..........device=%s",result.toString());
            // for display
            if(device != null) {
                // for device name, fist use device.getName(), if null, use BleUtil.decodeDeviceName(scanRecord)

                String name = device.getName();
                // The result may carry no scan record.
                byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                // When the device has no cached name, the name is decoded from the advertisement
                // bytes.
                if(name == null)
                    name = BleUtil.decodeDeviceName(scanRecord);

                // device.getAddress() == MAC address
                String address = device.getAddress();

                if (L.isDebug) L.d("found ble device, name=%s, address=%s, rssi=%d", name, address, result.getRssi());
                sendDeviceFoundBroadcast(name, address, scanRecord, result.getRssi());
            }
        }
    };

    /**
     * Callback for old way device scanning (Android sdk < 21)
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (L.isDebug) L.d("mLEScanCallback..........device=%s",device);
            // for display
            if(device != null) {
                // for device name, fist use device.getName(), if null, use BleUtil.decodeDeviceName(scanRecord)
                String name = device.getName();
                if(name == null)
                    name = BleUtil.decodeDeviceName(scanRecord);

                // device.getAddress() == MAC address
                String address = device.getAddress();
                if (L.isDebug) L.d("found ble device, name=%s, address=%s, rssi=%d", name, address, rssi);
                sendDeviceFoundBroadcast(name, address, scanRecord, rssi);

            }
        }
    };

    private void sendDeviceFoundBroadcast(String name, String address, byte[] scanRecord, int rssi) {
        // Locks the scanner instance so the check and the add cannot interleave when scan
        // callbacks overlap. Dedupe is by MAC address, so the first sighting in a scan wins.
        synchronized (this) {
            if (!isDuplicateAllowed) {
                if (scanedDevices.contains(address)) // prevent found same device twice
                    return;
                scanedDevices.add(address);
            }
        }
        if (L.isDebug) L.v("device=%s will return...", name);

        // Delivered only in-process through LocalBroadcastManager, with the name, address, raw
        // scan record and RSSI as extras.
        final Intent intent = new Intent(BROADCAST_DEVICE_FOUND);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_SCAN_RECORD, scanRecord);
        intent.putExtra(EXTRA_DEVICE_RSSI, rssi);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Starts a scan and then looks at bonded devices. Each step returns early on its own when the
     * adapter is off.
     */
    void scanOrConnect() {
        startScanNew();
        connectConnectedDevice();
    }

    private void connectConnectedDevice() {
        if (!mBluetoothAdapter.isEnabled())
            return;

        Set<BluetoothDevice> pairedDeviceList = getPairedDeviceList();

        // For the first bonded device that passes isOurDevice, the bond is removed and the loop
        // ends. Devices in any other bond state are skipped.
        for (BluetoothDevice device : pairedDeviceList) {
            int bondState = device.getBondState();
            if (L.isDebug) L.d("getPairedDeviceList: device name=%s, bond state=%d", device.getName(), bondState);
            switch (bondState) {
                case BluetoothDevice.BOND_BONDED: // bonded device
                    if (isOurDevice(device)) {
                        BleUtil.removeBond(device);
                        return;
                    }
                    if (L.isDebug) L.d("getPairedDeviceList: device name=%s is not our device", device.getName());
                    break;
            }
        }
    }

    /**
     * Returns true only if every cached service UUID is in the known set. An empty array also
     * returns true. Null, which means no UUIDs are cached, returns false.
     */
    private boolean isOurDevice(BluetoothDevice device) {
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (L.isDebug) L.d("getPairedDeviceList: uuid=%s", uuid);
                if (!isOurUuid(uuid.getUuid())) {
                    if (L.isDebug) L.d("isOurDevice: this is not our uuid=%s", uuid);
                    return false;
                }
            }
        } else {
            if (L.isDebug) L.d("isOurDevice: uuids is null, device not connected...");
            return false;
        }
        return true;
    }

    private boolean isOurUuid(UUID uuid) {
        // Linear search over a fixed list of ten StandardBleUUID service UUIDs.
        UUID[] ourServiceUuids = { 
                StandardBleUUID.GAS_SERVICE_UUID,
                StandardBleUUID.GA_SERVICE_UUID, 
                StandardBleUUID.IA_SERVICE_UUID,
                StandardBleUUID.LL_SERVICE_UUID,
                StandardBleUUID.TP_SERVICE_UUID,
                StandardBleUUID.DIS_SERVICE_UUID,
                StandardBleUUID.HRM_SERVICE_UUID,
                StandardBleUUID.BS_SERVICE_UUID,
                StandardBleUUID.RSC_SERVICE_UUID,
                StandardBleUUID.BP_SERVICE_UUID
        };
        for (int i = 0; i < ourServiceUuids.length; i++) {
            if (ourServiceUuids[i].equals(uuid))
                return true;
        }            
        return false;
    }

    private Set<BluetoothDevice> getPairedDeviceList() {
        L.c();
        return mBluetoothAdapter.getBondedDevices();
    }

}
