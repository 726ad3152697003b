/*
 * Test implementation of the manager's callbacks, recording each report as a short string in
 * events. On the GATT server's signals it adds Immediate Alert, then Link Loss, then asks the
 * manager to connect, so one call to connect drives the whole chain. Notifications on the data
 * characteristic go on to the mass-data listener. The bonding and profile callbacks do nothing.
 */
package com.jaltatec.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.jaltatec.library.ble.operation.BleOperation;
import com.jaltatec.library.ble.protocol.EMBleManager;
import com.jaltatec.stub.watch.Watch;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Callbacks that record what the manager reports and, like BleService, add the anti-lost services and route FF21. */
public class WatchLink implements BleManagerCallbacks {
    public final List<String> events = new ArrayList<>();
    /**
     * Built with the test application; the constructor wires this object in as its callbacks
     * before any other call.
     */
    public final BleGoogleManager manager = new BleGoogleManager(RuntimeEnvironment.getApplication(), false);

    public WatchLink() {
        manager.setGattCallbacks(this);
    }

    /** Connects the way BleSportsService does: GATT server, Immediate Alert, Link Loss, then the link. */
    public static WatchLink connect(Watch watch) {
        WatchLink link = new WatchLink();
        link.manager.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.address), false, false);
        // Idling a second of main-looper time lets the server, service-add and connect callbacks
        // run before the link is returned.
        idle(1000);
        return link;
    }

    /**
     * Advances the main looper's clock, running everything posted up to that time.
     */
    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A primary service holding only the Alert Level characteristic, with write permission and the
     * properties the caller gives.
     */
    static BluetoothGattService alertService(UUID uuid, int properties) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(StandardBleUUID.ALERT_LEVEL_CHAR_UUID, properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    @Override public void onGattServerOpened() { events.add("serverOpened"); }
    @Override public void onAddFirstService() {
        // Immediate Alert comes first, written without response.
        manager.addService(alertService(StandardBleUUID.IA_SERVICE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
    }
    /**
     * The second service is added only after the first is confirmed, and the connection starts
     * only after the second, so events reads added IA, added LL, then connected.
     */
    @Override public void onServiceAdded(UUID serviceUuid) {
        events.add("added " + serviceUuid);
        if (StandardBleUUID.IA_SERVICE_UUID.equals(serviceUuid))
            manager.addService(alertService(StandardBleUUID.LL_SERVICE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        else
            manager.connectWhenDeviceNotNull();
    }
    @Override public void onDeviceConnected() { events.add("connected"); }
    @Override public void onServicesDiscovered() { events.add("discovered"); }
    @Override public void onDeviceDisconnected() { events.add("disconnected"); }
    @Override public void onError(String message, int errorCode) { events.add("error " + errorCode); }
    /**
     * The value is turned into text with the platform charset, so a string characteristic such as
     * a version shows as readable text.
     */
    @Override public void onCharacteristicRead(UUID uuid, byte[] value) { events.add("read " + uuid + " " + new String(value)); }
    @Override public void onCharacteristicWrite(UUID characteristicUuid, UUID serviceUuid) {
        events.add("write " + characteristicUuid + " " + serviceUuid);
    }
    /**
     * Only the first byte, the alert level, is recorded.
     */
    @Override public void onCharacteristicWriteRequestNoResponse(UUID uuid, byte[] value) { events.add("alert " + value[0]); }
    @Override public void onDescriptorWrite(UUID uuid) { events.add("ccc " + uuid); }
    /**
     * Only notifications from the data characteristic are passed on; any other changed value is
     * dropped.
     */
    @Override public void onCharacteristicChanged(UUID uuid, byte[] value) {
        if (NordicBleUUID.UDS_CHAR_DATA_UUID.equals(uuid))
            BleOperation.OnMassDataListener.getNotifyingMassDataListener().receivedOnePacket(value);
    }
    @Override public void onReadRemoteRssi(int rssi) { events.add("rssi " + rssi); }
    @Override public void onDeviceNotSupported() { events.add("notSupported"); }
    @Override public void onBondingRequired() { }
    @Override public void onBonded() { }
    @Override public void onServiceConnected(int profile, BluetoothProfile proxy) { }
    @Override public void onServiceDisconnected(int profile) { }
    @Override public void onCharacteristicRead(UUID uuid, byte[] value, EMBleManager.IDataListener listener) { }
}
