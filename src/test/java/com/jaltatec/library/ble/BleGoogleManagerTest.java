/*
 * Robolectric tests of BleGoogleManager and BleScanner against a simulated watch. The first test
 * connects through WatchLink and checks the order of the GATT server's service chain. It then
 * queues a write, a read, a notify enable and another write back to back, and checks that the
 * watch saw them in that order. The second test starts scans and checks which advertisement
 * decoders match. It also checks that a scan after Bluetooth goes off and on reports again, and
 * that a result with no record still arrives.
 */
package com.jaltatec.library.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.ble.util.BleUtil;
import com.jaltatec.stub.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library tests need no app class
public class BleGoogleManagerTest {
    @Test
    public void gattServerChainThenOneOperationAtATimeInOrder() {
        Watch watch = new Watch("W199", "C0:FF:EE:00:00:01").deviceInfo("PD199", "5.1.0", "H1", "Maker", "SN1").advertise();
        // connect idles a second, so the chain from opening the GATT server to service discovery
        // is done before events is read.
        WatchLink link = WatchLink.connect(watch);
        assertEquals(Arrays.asList("serverOpened", "added " + StandardBleUUID.IA_SERVICE_UUID, "added " + StandardBleUUID.LL_SERVICE_UUID,
                "connected", "discovered"), link.events);

        byte[] page1 = new byte[20];
        // One non-zero byte makes the page recognisable when it is read back from the watch.
        page1[1] = (byte) 175;
        link.manager.writeCharacristic(new byte[]{1, 0, 0, 0}, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID);
        link.manager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_SOFTWARE_VERSION);
        link.manager.enableNotify(true, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_DATA_UUID);
        link.manager.writeCharacristic(page1, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
        // All four operations are queued before any time passes; the watch log then shows them in
        // call order.
        WatchLink.idle(1000);
        assertEquals(Arrays.asList("write FF15", "read 2A28", "ccc FF21 01", "write FF14"), watch.log());
        assertTrue(link.events.contains("read " + NordicBleUUID.DI_CHAR_SOFTWARE_VERSION + " 5.1.0"));
        // The bytes 1, 0, 0, 0 read back as 1, so the time is sent little-endian.
        assertEquals(1, watch.timeY2k());
        assertArrayEquals(page1, watch.page(1));

        // the watch writes the phone's Link Loss level: reported as (characteristic, service)
        watch.alertPhone(StandardBleUUID.LL_SERVICE_UUID, 2);
        assertEquals("write " + StandardBleUUID.ALERT_LEVEL_CHAR_UUID + " " + StandardBleUUID.LL_SERVICE_UUID,
                link.events.get(link.events.size() - 1));
    }

    @Test
    public void scanFindsTheWatchByItsAdvertisedServiceAndName() {
        final Intent[] found = new Intent[1];
        final int[] foundCount = new int[1];
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                found[0] = intent;
                foundCount[0]++;
            }
        }, new IntentFilter(BleScanner.BROADCAST_DEVICE_FOUND));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Watch("W199", "C0:FF:EE:00:00:02").advertise();
        BleScanner.getInstance(app).startScanNew();
        WatchLink.idle(100);

        // The last found broadcast carries the raw advertisement, which BleUtil decodes for the
        // name and the service list.
        byte[] record = found[0].getByteArrayExtra(BleScanner.EXTRA_SCAN_RECORD);
        assertEquals("W199", BleUtil.decodeDeviceName(record));
        assertTrue(BleUtil.decodeDeviceAdvData(record, NordicBleUUID.UDS_SERVICE_UUID));
        assertFalse(BleUtil.decodeDeviceAdvData(record, StandardBleUUID.HRM_SERVICE_UUID));
        // a 128-bit list, little-endian, as the DFU bootloader advertises it
        UUID dfu = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
        // Length 17 covers the type byte plus 16 UUID bytes; type 0x07 is the complete list of
        // 128-bit service UUIDs in the Bluetooth advertising format.
        byte[] dfuRecord = new byte[18];
        dfuRecord[0] = 17;
        dfuRecord[1] = 0x07;
        // The low 64 bits go first, then the high, which puts the whole UUID in little-endian byte
        // order.
        java.nio.ByteBuffer.wrap(dfuRecord, 2, 16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putLong(dfu.getLeastSignificantBits()).putLong(dfu.getMostSignificantBits());
        assertTrue(BleUtil.decodeDeviceAdvData(dfuRecord, dfu));
        assertFalse(BleUtil.decodeDeviceAdvData(dfuRecord, NordicBleUUID.UDS_SERVICE_UUID));

        // Bluetooth goes off during the scan and on again: a new scan reports the watch again
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BleScanner.getInstance(app).stopScan();
        shadowOf(adapter).setEnabled(true);
        BleScanner.getInstance(app).startScanNew();
        WatchLink.idle(100);
        // One report from the first scan and one from the scan after the restart.
        assertEquals(2, foundCount[0]);

        // a result without a scan record is still reported
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // The callback the scanner registered is fed a result with a null scan record at RSSI -70.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:09"), null, -70, 0));
        WatchLink.idle(100);
        // The address extra still arrives even though the record is missing.
        assertEquals("C0:FF:EE:00:00:09", found[0].getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS));
    }
}
