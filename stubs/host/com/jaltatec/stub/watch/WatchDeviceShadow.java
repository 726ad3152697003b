// A stand-in for the watch's side of the air under Robolectric: a shadow of BluetoothDevice whose connectGatt
// reaches the Watch advertising at that address, and whose name is the one the watch advertises.
package com.jaltatec.stub.watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class WatchDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return dial(super.connectGatt(context, autoConnect, callback));
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        return dial(super.connectGatt(context, autoConnect, callback, transport));
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport, int phy) {
        return dial(super.connectGatt(context, autoConnect, callback, transport, phy));
    }

    private static BluetoothGatt dial(BluetoothGatt gatt) {
        ((WatchGattShadow) Shadow.extract(gatt)).dial();
        return gatt;
    }

    @Implementation
    protected String getName() {
        Watch watch = Watch.find(device.getAddress());
        return watch != null ? watch.name() : super.getName();
    }
}
