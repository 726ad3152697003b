// A stand-in for the watch's side of the air under Robolectric: a shadow of BluetoothGatt that hands the app's
// GATT operations to the Watch and calls the app's BluetoothGattCallback on the main looper, one operation at a
// time, the way a phone's stack does (a second operation while one is pending is refused).
package com.jaltatec.stub.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class WatchGattShadow extends ShadowBluetoothGatt {
    private static final int GATT_ERROR = 133, SUCCESS = BluetoothGatt.GATT_SUCCESS;
    @RealObject
    private BluetoothGatt gatt;
    private final Handler air = new Handler(Looper.getMainLooper());
    private Watch watch;
    private boolean busy;
    private List<BluetoothGattService> discovered = new ArrayList<>();

    /** connectGatt: the watch answers once it advertises (at once, or within 30 s); otherwise the attempt fails. */
    void dial() {
        // The autoConnect flag plays no part here: every attempt gives up after 30 s. On Android,
        // an autoConnect attempt keeps waiting for the device.
        final long giveUp = SystemClock.uptimeMillis() + 30000;
        air.postDelayed(new Runnable() {
            public void run() {
                if (isClosed()) return;
                Watch w = Watch.find(gatt.getDevice().getAddress());
                if (w != null) {
                    watch = w;
                    w.connected(WatchGattShadow.this);
                    getGattCallback().onConnectionStateChange(gatt, SUCCESS, BluetoothProfile.STATE_CONNECTED);
                } else if (SystemClock.uptimeMillis() < giveUp) {
                    air.postDelayed(this, 50);
                } else {
                    getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }, 50);
    }

    /** The link dropped from the watch's side. */
    void lost(final int status) {
        drop();
        air.post(new Runnable() {
            public void run() {
                getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    /** A notification or indication from the watch. */
    void changed(UUID uuid, final byte[] value) {
        final BluetoothGattCharacteristic c = find(uuid);
        if (c == null) return;
        c.setValue(value);
        getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    private void drop() {
        if (watch != null) watch.disconnected();
        watch = null;
        busy = false;
    }

    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService s : discovered) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) return c;
        }
        return null;
    }

    private boolean begin(BluetoothGattCharacteristic c, int properties) {
        if (watch == null || busy || c == null || (c.getProperties() & properties) == 0) return false;
        busy = true;
        return true;
    }

    @Filter(order = Filter.Order.AFTER)
    protected void disconnect() {
        if (watch == null) return;
        drop();
        air.post(new Runnable() {
            public void run() {
                getGattCallback().onConnectionStateChange(gatt, SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    @Filter(order = Filter.Order.AFTER)
    protected void close() {
        super.close();
        drop();
        setGattCallback(new android.bluetooth.BluetoothGattCallback() {});
    }

    @Implementation
    protected boolean discoverServices() {
        if (watch == null) return false;
        air.post(new Runnable() {
            public void run() {
                if (watch == null) return;
                discovered = watch.services();
                getGattCallback().onServicesDiscovered(gatt, SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    protected List<BluetoothGattService> getServices() {
        return discovered;
    }

    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService s : discovered) if (s.getUuid().equals(uuid)) return s;
        return null;
    }

    @Implementation
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        // The characteristic and the enable flag are ignored; this only checks for a link. Android
        // registers or unregisters the app for that characteristic. Here changed() reaches the app
        // whether or not this was called.
        return watch != null;
    }

    @Implementation
    protected boolean readCharacteristic(final BluetoothGattCharacteristic c) {
        if (!begin(c, BluetoothGattCharacteristic.PROPERTY_READ)) return false;
        air.post(new Runnable() {
            public void run() {
                if (watch == null) return;
                byte[] value = watch.onRead(c.getUuid());
                c.setValue(value);
                busy = false;
                getGattCallback().onCharacteristicRead(gatt, c, value, SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        return writeCharacteristic(c, c.getValue(), c.getWriteType()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation(minSdk = 33)
    protected int writeCharacteristic(final BluetoothGattCharacteristic c, byte[] value, int writeType) {
        if (!begin(c, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))
            return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
        final byte[] sent = value.clone();
        air.post(new Runnable() {
            public void run() {
                if (watch == null) return;
                watch.onWrite(c.getUuid(), sent);
                busy = false;
                getGattCallback().onCharacteristicWrite(gatt, c, SUCCESS);
            }
        });
        return BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        return writeDescriptor(d, d.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation(minSdk = 33)
    protected int writeDescriptor(final BluetoothGattDescriptor d, byte[] value) {
        BluetoothGattCharacteristic c = d.getCharacteristic();
        // Unlike Android, this refuses the write unless the descriptor's characteristic can notify
        // or indicate.
        if (!begin(c, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE))
            return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
        final byte[] sent = value.clone();
        air.post(new Runnable() {
            public void run() {
                if (watch == null) return;
                watch.onDescriptorWrite(d.getCharacteristic().getUuid(), sent);
                busy = false;
                getGattCallback().onDescriptorWrite(gatt, d, SUCCESS);
            }
        });
        return BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    protected boolean readRemoteRssi() {
        if (watch == null) return false;
        final int rssi = watch.rssi();
        air.post(new Runnable() {
            public void run() {
                getGattCallback().onReadRemoteRssi(gatt, rssi, SUCCESS);
            }
        });
        return true;
    }
}
