package com.jaltatec.library.ble;

import android.bluetooth.BluetoothProfile;

import com.jaltatec.library.ble.protocol.EMBleManager;

import java.util.UUID;

/**
 * What BleGoogleManager reports: the link to the device (GATT client) and the phone's own GATT
 * server. BleService implements it.
 */
public interface BleManagerCallbacks {
    void onServiceConnected(int profile, BluetoothProfile proxy);

    void onServiceDisconnected(int profile);

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onServicesDiscovered();

    /** The device lacks the vendor service FFC0. */
    void onDeviceNotSupported();

    void onBondingRequired();

    void onBonded();

    void onError(String message, int errorCode);

    void onCharacteristicRead(UUID characteristicUuid, byte[] value);

    void onCharacteristicRead(UUID characteristicUuid, byte[] value, EMBleManager.IDataListener dataListener);

    void onCharacteristicChanged(UUID characteristicUuid, byte[] value);

    /**
     * A write finished: one of ours on the device, or a write request with response on the
     * phone's GATT server (e.g. the device writing the Link Loss alert level).
     */
    void onCharacteristicWrite(UUID characteristicUuid, UUID serviceUuid);

    void onDescriptorWrite(UUID characteristicUuid);

    void onReadRemoteRssi(int rssi);

    /** GATT server: the phone's server is open, ready for its first service. */
    void onGattServerOpened();

    void onAddFirstService();

    void onServiceAdded(UUID serviceUuid);

    /** GATT server: the device wrote without response (e.g. Immediate Alert level). */
    void onCharacteristicWriteRequestNoResponse(UUID characteristicUuid, byte[] value);
}
