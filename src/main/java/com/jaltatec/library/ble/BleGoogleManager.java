/*
 * Drives one BLE peripheral link and an optional phone-hosted GATT server, turning Android's GATT
 * callbacks into BleManagerCallbacks events. connect records the device, registers the bond
 * receiver, and either links at once or opens the server first. connectWhenDeviceNotNull then
 * creates the BluetoothGatt, whose callback marks the link up and starts service discovery. Reads,
 * writes and CCC writes become Request objects in mQueue, gated by mBusy, and each completion
 * callback calls nextRequest to start the next one. closeBluetoothGatt tears down the client, the
 * queue and the receiver, and closes the server only when asked, so a later connect can reuse a
 * kept server.
 */
package com.jaltatec.library.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jaltatec.library.ble.google.GoogleCharacteristicAdapter;
import com.jaltatec.library.utils.zhy.L;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT client over android.bluetooth plus the phone-side GATT server. Android runs one GATT
 * operation at a time, so reads, writes and notify/indicate enables go through one queue: the
 * next starts when the callback of the previous one has come.
 */
public class BleGoogleManager {
    /**
     * These are the request types. Any type other than READ or WRITE is handled as a CCC
     * descriptor write in startRequest.
     */
    private static final int READ = 0, WRITE = 1, DESCRIPTOR = 2;

    private final Context mContext;
    /** When true, a device that is not bonded is asked to bond once its services are known. */
    private final boolean autoBond;
    /**
     * Must be set before connect, because connect, every GATT callback and the bond receiver call
     * it without a null check.
     */
    private BleManagerCallbacks mCallbacks;
    private BluetoothDevice mDevice;
    /**
     * mConnected is true only between a successful STATE_CONNECTED and a disconnect or close.
     * mBusy is true while one started request awaits its callback, and it is only changed while
     * holding the mQueue lock.
     */
    private boolean mAutoConnect, mConnected, mBusy, mBondReceiverRegistered;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattServer mGattServer;
    /**
     * Holds the requests not yet started, in FIFO order; the running request has already been
     * polled off.
     */
    private final LinkedList<Request> mQueue = new LinkedList<>();

    /**
     * One queued GATT operation. value holds the bytes to write for WRITE, the CCC value for
     * DESCRIPTOR, and null for READ.
     */
    private static class Request {
        final int type;
        final UUID service, characteristic;
        final byte[] value;

        Request(int type, UUID service, UUID characteristic, byte[] value) {
            this.type = type;
            this.service = service;
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    public BleGoogleManager(Context context, boolean autoBond) {
        mContext = context;
        this.autoBond = autoBond;
    }

    public void setGattCallbacks(BleManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * With startConnect the link is made at once. Otherwise the phone's GATT server is opened
     * first and the caller adds its services from onAddFirstService/onServiceAdded, then calls
     * connectWhenDeviceNotNull. A server that is already open is not opened again.
     */
    public void connect(BluetoothDevice device, boolean autoConnect, boolean startConnect) {
        L.c();
        mDevice = device;
        mAutoConnect = autoConnect;
        // Registered on every connect path, including the one that only opens the server; the flag
        // inside keeps repeated connects from registering twice.
        registerBondReceiver();
        // A server kept open by closeBluetoothGatt(false) counts as ready, so a reconnect goes
        // straight to the link without asking for services again.
        if (startConnect || mGattServer != null) {
            connectWhenDeviceNotNull();
            return;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mGattServer = manager.openGattServer(mContext, mServerCallback);
        // If the server cannot be opened, the link is made anyway, and neither onGattServerOpened
        // nor onAddFirstService is reported.
        if (mGattServer == null) {
            if (L.isDebug) L.w("gatt server not opened, connect without it");
            connectWhenDeviceNotNull();
            return;
        }
        mCallbacks.onGattServerOpened();
        mCallbacks.onAddFirstService();
    }

    public void connectWhenDeviceNotNull() {
        if (mDevice == null) {
            if (L.isDebug) L.w("no device to connect");
            return;
        }
        // A previous BluetoothGatt is closed before a new one replaces it. Requests of the old
        // link are discarded, which also clears mBusy so the new link's first request can start.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        clearQueue();
        if (L.isDebug) L.i("connect gatt, device=%s, autoConnect=%s", mDevice.getAddress(), mAutoConnect);
        // From Android M onward the LE transport is requested explicitly; older versions use the
        // overload without a transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = mDevice.connectGatt(mContext, mAutoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = mDevice.connectGatt(mContext, mAutoConnect, mGattCallback);
        }
    }

    /** The link goes down; onDeviceDisconnected follows. */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Unlike disconnect, this closes the client at once and reports nothing itself. Passing
     * closeGattServer false keeps the phone's server and its services for the next connect.
     */
    public void closeBluetoothGatt(boolean closeGattServer) {
        L.c();
        // Cleared before the queue, so anything enqueued afterwards is dropped by nextRequest
        // instead of started.
        mConnected = false;
        clearQueue();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        unregisterBondReceiver();
        if (closeGattServer && mGattServer != null) {
            mGattServer.close();
            mGattServer = null;
        }
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothDevice getConnectedDevice() {
        // Null until the STATE_CONNECTED callback and again after a disconnect or close, even
        // while mDevice is still set.
        return mConnected && mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
    }

    public boolean isBonded() {
        return mDevice != null && mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean createBond() {
        return mDevice != null && mDevice.createBond();
    }

    /**
     * Issued directly, outside the request queue; the result reaches onReadRemoteRssi only on
     * success.
     */
    public boolean readRemoteRssi() {
        return mBluetoothGatt != null && mBluetoothGatt.readRemoteRssi();
    }

    /** GATT server: adds a service; onServiceAdded follows. */
    public boolean addService(BluetoothGattService service) {
        return mGattServer != null && mGattServer.addService(service);
    }

    public int getProperties(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
        return characteristic == null ? 0 : characteristic.getProperties();
    }

    public void readCharacristic(UUID serviceUuid, UUID characteristicUuid) {
        enqueue(new Request(READ, serviceUuid, characteristicUuid, null));
    }

    public void writeCharacristic(byte[] value, UUID serviceUuid, UUID characteristicUuid) {
        enqueue(new Request(WRITE, serviceUuid, characteristicUuid, value));
    }

    public void enableNotify(boolean enable, UUID serviceUuid, UUID characteristicUuid) {
        // The CCC value is chosen here. startRequest later sets local notification from its first
        // byte and writes the whole value to the descriptor.
        enqueue(new Request(DESCRIPTOR, serviceUuid, characteristicUuid,
                enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
    }

    /**
     * Enabling writes the indication value, whose first byte is 2, so local notification is turned
     * on. Disabling writes the same all-zero value as enableNotify(false).
     */
    public void enableIndicate(boolean enable, UUID serviceUuid, UUID characteristicUuid) {
        enqueue(new Request(DESCRIPTOR, serviceUuid, characteristicUuid,
                enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void enqueue(Request request) {
        synchronized (mQueue) {
            mQueue.add(request);
            // A request added while another is running only waits; it starts from the running
            // one's completion callback through nextRequest.
            if (!mBusy) {
                nextRequest();
            }
        }
    }

    private void clearQueue() {
        synchronized (mQueue) {
            mQueue.clear();
            mBusy = false;
        }
    }

    /** Starts the next request that can start; one that cannot (no link, no such characteristic) is dropped. */
    private void nextRequest() {
        synchronized (mQueue) {
            // Cleared first because completion callbacks call this too, and by then the finished
            // request no longer holds the queue.
            mBusy = false;
            while (!mQueue.isEmpty()) {
                Request request = mQueue.poll();
                // Requests made before STATE_CONNECTED, or before discovery has found their
                // characteristic, are polled and dropped rather than held.
                if (mConnected && startRequest(request)) {
                    mBusy = true;
                    return;
                }
                if (L.isDebug) L.w("gatt request dropped: type=%d, characteristic=%s", request.type, request.characteristic);
            }
        }
    }

    private boolean startRequest(Request request) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(request.service, request.characteristic);
        if (characteristic == null) {
            return false;
        }
        switch (request.type) {
            case READ:
                return mBluetoothGatt.readCharacteristic(characteristic);
            case WRITE:
                // The value is set on the characteristic object just before its own write, so each
                // queued write carries its own bytes.
                characteristic.setValue(request.value);
                return mBluetoothGatt.writeCharacteristic(characteristic);
            default:
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(StandardBleUUID.CCC_DESCRIPTOR_UUID);
                // Local notification is switched on for any non-zero first byte (1 for notify, 2
                // for indicate) and off for 0, before the descriptor write tells the device.
                if (descriptor == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, request.value[0] != 0)) {
                    return false;
                }
                descriptor.setValue(request.value);
                return mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (L.isDebug) L.i("onConnectionStateChange: status=%d, newState=%d", status, newState);
            // Only a successful STATE_CONNECTED marks the link up; discovery follows, and its
            // result arrives in onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                mCallbacks.onDeviceConnected();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                clearQueue();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mCallbacks.onDeviceDisconnected();
                } else {
                    mCallbacks.onError("link failed or lost", status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("service discovery failed", status);
            } else if (gatt.getService(NordicBleUUID.UDS_SERVICE_UUID) == null) {
                mCallbacks.onDeviceNotSupported();
            } else {
                // Bonding is requested before onServicesDiscovered is reported; its progress comes
                // through mBondReceiver.
                if (autoBond && !isBonded()) {
                    createBond();
                }
                mCallbacks.onServicesDiscovered();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleCharacteristic read = new GoogleCharacteristicAdapter(characteristic);
                mCallbacks.onCharacteristicRead(read.getUuid(), read.getValue());
            } else if (L.isDebug) {
                L.w("read failed: uuid=%s, status=%d", characteristic.getUuid(), status);
            }
            // The queue advances whether the read succeeded or failed; a failed read is only
            // logged.
            nextRequest();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onCharacteristicWrite(characteristic.getUuid(), characteristic.getService().getUuid());
            } else if (L.isDebug) {
                L.w("write failed: uuid=%s, status=%d", characteristic.getUuid(), status);
            }
            // Failed writes also advance the queue; onCharacteristicWrite is reported only on
            // success.
            nextRequest();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and indications take no queue slot, so this callback never calls
            // nextRequest.
            BleCharacteristic changed = new GoogleCharacteristicAdapter(characteristic);
            mCallbacks.onCharacteristicChanged(changed.getUuid(), changed.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onDescriptorWrite(descriptor.getCharacteristic().getUuid());
            } else if (L.isDebug) {
                L.w("descriptor write failed: uuid=%s, status=%d", descriptor.getCharacteristic().getUuid(), status);
            }
            nextRequest();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onReadRemoteRssi(rssi);
            }
        }
    };

    private final BluetoothGattServerCallback mServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onServiceAdded(service.getUuid());
            } else {
                mCallbacks.onError("gatt server service not added: " + service.getUuid(), status);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            // A characteristic with no value answers with zero bytes, and the reply starts at the
            // requested offset clipped to the length. For example, a 5-byte value read at offset 2
            // returns bytes 2..4, and read at offset 7 returns nothing.
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue();
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
                    Arrays.copyOfRange(value, Math.min(offset, value.length), value.length));
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Stored on the server characteristic, so later read requests return these bytes.
            characteristic.setValue(value);
            // A write with response is acknowledged by echoing the value and is reported like a
            // client write. A write without response is reported along with its bytes.
            if (responseNeeded) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                mCallbacks.onCharacteristicWrite(characteristic.getUuid(), characteristic.getService().getUuid());
            } else {
                mCallbacks.onCharacteristicWriteRequestNoResponse(characteristic.getUuid(), value);
            }
        }
    };

    private void registerBondReceiver() {
        if (!mBondReceiverRegistered) {
            mContext.registerReceiver(mBondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            mBondReceiverRegistered = true;
        }
    }

    /**
     * The flag lets a second close, or a close without a connect, skip unregisterReceiver, which
     * throws for a receiver that is not registered.
     */
    private void unregisterBondReceiver() {
        if (mBondReceiverRegistered) {
            mContext.unregisterReceiver(mBondReceiver);
            mBondReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bond changes of other devices, and broadcasts arriving while no device is set, are
            // ignored; devices are matched by address.
            if (device == null || mDevice == null || !device.getAddress().equals(mDevice.getAddress())) {
                return;
            }
            // Any other state, including BOND_NONE and the ERROR default, reports nothing.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            if (state == BluetoothDevice.BOND_BONDING) {
                mCallbacks.onBondingRequired();
            } else if (state == BluetoothDevice.BOND_BONDED) {
                mCallbacks.onBonded();
            }
        }
    };
}
