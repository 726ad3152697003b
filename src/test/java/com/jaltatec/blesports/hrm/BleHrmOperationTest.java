/*
 * Robolectric test of the heart-rate and blood-pressure parsers. Raw notification bytes go into
 * BleHrmOperation, and each parsed reading comes back as a local broadcast. Each reading is
 * recorded as bpm/systolic/diastolic, with -1 for any extra that is not set.
 */
package com.jaltatec.blesports.hrm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the parsers need no app class
public class BleHrmOperationTest {
    /** Heart rate (0x2A37) and blood pressure (0x2A35) measurements as the standard lays them out. */
    @Test
    public void measurementsAreReadAtTheirFlaggedPlaces() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> readings = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                readings.add(intent.getIntExtra(BleHrmOperation.EXTRA_BPM, -1) + "/" + intent.getIntExtra(BleHrmOperation.EXTRA_SBP, -1)
                        + "/" + intent.getIntExtra(BleHrmOperation.EXTRA_DBP, -1));
            }
        }, new IntentFilter(BleHrmOperation.BROADCAST_BPM_CHANGED));
        // Built with null as its second argument; only the parse calls are exercised.
        BleHrmOperation hrm = new BleHrmOperation(app, null);

        // With flag bit 0 clear, the value is one byte right after the flag byte.
        hrm.onNotifyBpm(new byte[]{0x00, 72});
        // With bit 0 set, the value is little-endian 16-bit: 72, 0 reads 72.
        hrm.onNotifyBpm(new byte[]{0x01, 72, 0}); // 16-bit value
        // pulse after a timestamp (2020-06-15 08:30:00)
        hrm.onNotifyBp(new byte[]{0x06, 120, 0, 80, 0, 93, 0, (byte) 0xE4, 0x07, 6, 15, 8, 30, 0, 66, 0});
        // The flags 0x06 above set bits 1 and 2, timestamp and pulse: three 16-bit values, the
        // 7-byte timestamp, then the pulse at byte 14; with 0x04 there is no timestamp and the
        // pulse sits at byte 7.
        hrm.onNotifyBp(new byte[]{0x04, 118, 0, 79, 0, 92, 0, 70, 0}); // pulse, no timestamp
        hrm.onNotifyBp(new byte[]{0x00, 110, 0, 70, 0, 83, 0}); // no pulse
        // Local broadcasts are delivered on the main looper, so it is idled before the readings
        // are compared.
        shadowOf(getMainLooper()).idle();

        // Heart-rate readings carry no pressure extras, hence -1; the reading without a pulse
        // still reports bpm as 0.
        assertEquals(Arrays.asList("72/-1/-1", "72/-1/-1", "66/120/80", "70/118/79", "0/110/70"), readings);
    }
}
