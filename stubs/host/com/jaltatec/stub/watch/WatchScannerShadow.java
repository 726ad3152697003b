// A stand-in for the watch's side of the air under Robolectric: a shadow of BluetoothLeScanner that shows each
// advertising Watch to a running scan, as a ScanResult carrying its advertising record.
package com.jaltatec.stub.watch;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class WatchScannerShadow extends ShadowBluetoothLeScanner {
    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        Watch.scanStarted(filters, callback);
    }

    @Implementation
    protected void stopScan(ScanCallback callback) {
        super.stopScan(callback);
        Watch.scanStopped(callback);
    }
}
