// A stand-in for the watch's side of the air under Robolectric: a shadow of the phone's BluetoothGattServer that
// confirms each added service through the app's callback, as a phone's stack does, and lets the Watch write to it.
package com.jaltatec.stub.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGattServer;

@Implements(BluetoothGattServer.class)
public class WatchServerShadow extends ShadowBluetoothGattServer {
    @RealObject
    private BluetoothGattServer server;

    @Implementation
    protected boolean addService(final BluetoothGattService service) {
        super.addService(service);
        Watch.phoneServer(server, true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
            }
        });
        return true;
    }

    @Filter(order = Filter.Order.AFTER)
    protected void close() {
        super.close();
        Watch.phoneServer(server, false);
    }
}
