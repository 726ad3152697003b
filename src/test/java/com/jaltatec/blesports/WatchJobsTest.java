/*
 * End-to-end Robolectric tests of the app's watch jobs, run against a simulated watch and a local
 * sync server. setUp skips login, pairs the watch and waits for the history download. Each test
 * then checks one numbered job in one of three places: the screens, what the watch recorded (its
 * log, commands, pages and alert level), or the app's stored settings. The watch also sends events
 * of its own, such as battery changes, find-phone, call keys and media keys. Calls stands in for
 * TelecomManager so the call keys can be counted, and openDeviceSettings is the shared way into
 * the device settings screen.
 */
package com.jaltatec.blesports;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.about.ScannerFragment;

import com.jaltatec.blesports.hband.setting.device.SettingActivity;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;
import com.jaltatec.stub.watch.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private Watch watch;

    @Before
    public void setUp() throws Exception {
        Phone.freshStatics();
        String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        // The server listens on the port taken from the sync_server_base resource, so the app's
        // requests reach it; its files live in the temporary folder that JUnit removes after each
        // test.
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        // The watch advertises before the app launches, so the pairing below can find it; its
        // battery and function flag are the values later tests expect, such as Battery 80% and
        // 0b10011.
        watch = new Watch("PD199N", "C0:11:22:33:44:55").deviceInfo("PD199N", "2.4.9", "1.0", "Maker", "C0:11:22:33:44:55")
                .battery(80).functionFlag(0b10011).today(4321, 2700, 0b110001).advertise();
        phone.launch();
        ((android.widget.CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.ignore_login);
        phone.follow();
        Start.pairWatch(phone, watch);
        assertTrue(phone.waitUntil(() -> watch.log().contains("read FF13"), 20000)); // the history download is done
    }

    @After
    public void tearDown() {
        // tearDown runs even when a test fails, so the watch stops advertising and the port is
        // freed for the next test.
        watch.stopAdvertising();
        server.stop();
    }

    /**
     * Gathers every text shown under the current screen's decor view, so assertions can look for a
     * label without knowing its view id; passing the list as the message makes a failure show what
     * was on screen.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        Phone.collectTexts(phone.current.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Job 9: the scan list on "Me" shows the watch; picking it connects; its name and battery show. */
    @Test
    public void scanAndPick() {
        // The watch is already connected from setUp; the Me tab must list its name and battery
        // level.
        phone.tapText(phone.current.getString(R.string.my));
        assertTrue(watch.isConnected());
        assertTrue(texts().toString(), texts().contains("PD199N"));
        assertTrue(texts().toString(), texts().contains("Battery 80%"));
    }

    /** Job 10: time, platform command, heartbeat, device info stored. */
    @Test
    public void handshake() {
        // 946684800 is the number of seconds from 1970 to 2000, so this compares the watch's
        // clock, counted from 2000, with the phone's, allowing 60 s of drift.
        assertEquals(System.currentTimeMillis() / 1000.0 - 946684800L, watch.timeY2k(), 60);
        // Only the leading bytes of the first two commands are compared, so anything after them
        // does not matter; the first carries the phone's SDK level as one byte.
        assertArrayEquals(new byte[]{8, 1, 2, (byte) android.os.Build.VERSION.SDK_INT}, Arrays.copyOf(watch.commands().get(0), 4));
        assertArrayEquals(new byte[]{8, 1, (byte) 128}, Arrays.copyOf(watch.commands().get(1), 3));
        assertEquals("PD199N", SettingConfig.getModel());
        assertEquals("2.4.9", SettingConfig.getFirmwareVersion());
        assertEquals(SettingConfig.Firmware199.HRM, SettingConfig.getFirmware199()); // 2.4.9 is below 2.4.15
        assertEquals(0b10011, SettingConfig.getFuctionFlag());
    }

    /** Job 12: parameter pages 1-4 go to the watch from the phone's settings. */
    @Test
    public void parameterPages() {
        byte[] page1 = watch.page(1);
        assertEquals(SettingConfig.getUnit(), page1[0]);
        assertEquals((byte) SettingConfig.getHeight(), page1[1]);
        // Weight goes out in tenths as a little-endian 16-bit value in bytes 2 and 3; for example
        // 60 kg is 600, sent as 0x58 then 0x02.
        assertEquals(SettingConfig.getWeight() * 10, (page1[2] & 0xFF) | (page1[3] & 0xFF) << 8);
        assertEquals(9, watch.page(2)[5]); // reminder window from 9:00
        // Only bits 1 and 2 of the first byte are checked: page 3 has bit 2 set and bit 1 clear,
        // page 4 has both set.
        assertEquals(0b100, watch.page(3)[0] & 0b110);
        assertEquals(0b110, watch.page(4)[0] & 0b110);

        // pages 3 (alarms) and 4 (long-sit) coming back from the watch leave the page 2 settings
        ParameterVO page2 = SettingConfig.getParameterPage2();
        BlePedoOperation.getInstance().onNotify353PedoParameter(watch.page(3));
        BlePedoOperation.getInstance().onNotify353PedoParameter(watch.page(4));
        assertEquals(0, SettingConfig.getParameterPage2().getPage2Defference(page2));
    }

    /** Job 13: after the link drops, the app connects again when the watch is back. */
    @Test
    public void reconnectsAfterLinkDrop() {
        watch.stopAdvertising();
        // The watch advertises again only once the app has seen the link go down.
        assertTrue(phone.waitUntil(() -> !BleSportsApplication.getInstance().isBleConnected(), 5000));
        watch.advertise();
        // Moving the main looper on by 61 seconds lets any reconnect attempt scheduled within that
        // time run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(phone.waitUntil(() -> BleSportsApplication.getInstance().isBleBonded(), 5000));
        assertTrue(watch.isConnected());
    }

    /** Job 13: leaving the app (the main screen finishing) while the reconnect loop runs ends the loop. */
    @Test
    public void finishingTheMainScreenEndsTheReconnectLoop() {
        watch.stopAdvertising();
        assertTrue(phone.waitUntil(() -> !BleSportsApplication.getInstance().isBleConnected(), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the loop starts a second after the drop
        MainActivity main = (MainActivity) phone.current;
        // The handler and runnable are private fields of MainActivity, read by reflection so the
        // test can ask whether the runnable is still queued.
        Handler handler = ReflectionHelpers.getField(main, "mHandler");
        Runnable loop = ReflectionHelpers.getField(main, "startScanTimer");
        assertTrue(handler.hasCallbacks(loop));
        // finish comes before the lifecycle is driven to destroy, so this is the case where the
        // screen leaves for good.
        main.finish();
        phone.controller().pause().stop().destroy();
        assertFalse(handler.hasCallbacks(loop));
    }

    /**
     * Job 9: each row of the scan list shows the signal icon of its RSSI. When the main screen is destroyed without
     * finishing, the scan stops and the old screen no longer answers the app's broadcasts.
     */
    @Test
    public void scanListIconsAndADestroyedMainScreen() {
        // A second watch at another address advertises at RSSI -70 dBm, so the scan list has a row
        // whose signal strength is known.
        new Watch("PD199N", "C0:11:22:33:44:66").rssi(-70).advertise();
        ScannerFragment scanner = ScannerFragment.getInstance(NordicBleUUID.UDS_SERVICE_UUID);
        scanner.show(((MainActivity) phone.current).getSupportFragmentManager(), "scan_fragment");
        // Idling lets the dialog build its view before the list is looked up.
        phone.idle();
        ListView list = scanner.getDialog().findViewById(android.R.id.list);
        assertTrue(phone.waitUntil(() -> list.getCount() > 0, 5000));
        ImageView rssi = list.getChildAt(0).findViewById(R.id.rssi);
        // At -70 the first row must show the two-bar icon; the shadow drawable remembers which
        // resource it was made from.
        assertEquals(R.drawable.ic_rssi_2_bars, shadowOf(rssi.getDrawable()).getCreatedFromResId());

        // A one-element array, because the anonymous receiver cannot assign a local variable of
        // the test.
        final int[] syncFinished = new int[1];
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncFinished[0]++;
            }
        }, new IntentFilter(MainActivity.BROADCAST_CLOUD_SYNC_FINISH));
        // Destroying without finish is the other case from the reconnect test: the screen goes
        // away while the app stays.
        phone.controller().pause().stop().destroy();
        // No scan callback left on the shadow scanner means the destroyed screen's scan was
        // stopped.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        broadcasts.sendBroadcast(new Intent("com.jaltatec.blesports.BROADCAST_REQUEST_SYNC"));
        phone.idle();
        // The count staying 0 after the idle shows that no cloud-sync-finish broadcast followed
        // the sync request.
        assertEquals(0, syncFinished[0]);
    }

    /** Job 14: the watch finds the phone (alarm screen, stopped there), answers and rejects a call, sends media keys. */
    @Test
    @Config(shadows = Calls.class)
    public void watchEvents() {
        watch.findPhone(2);
        // follow is re-run inside the wait until the current screen is the TransparentActivity
        // that holds the alarm dialog.
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof TransparentActivity, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button's click lets the click run; the alarm screen must then
        // be finishing.
        phone.idle();
        assertTrue(phone.current.isFinishing());

        // Calls.made is static and shared across tests, so it is cleared before the call keys.
        Calls.made.clear();
        watch.answerCall();
        watch.rejectCall();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Music is marked active before the media keys are sent; with it active, key 1 is expected
        // to come out as pause.
        shadowOf(audio).setIsMusicActive(true);
        watch.mediaKey(1);
        watch.mediaKey(2);
        watch.mediaKey(3);
        // Each key is dispatched as a down and an up event, so three keys make six; the wait's
        // result is not asserted because the checks below fail anyway if events are missing.
        phone.waitUntil(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() >= 6, 5000);
        assertEquals(Arrays.asList("answer", "end"), Calls.made);
        List<Integer> keys = new ArrayList<>();
        // Only down events are kept, leaving one key code per media key in the order sent.
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) if (e.getAction() == KeyEvent.ACTION_DOWN) keys.add(e.getKeyCode());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys);
    }

    /** The phone's telephony, where the watch's call keys arrive. */
    @Implements(TelecomManager.class)
    public static class Calls {
        /**
         * Static, so every shadow instance adds to the same list; each call key adds one word in
         * the order the app makes the calls.
         */
        static final List<String> made = new ArrayList<>();

        @Implementation
        protected void acceptRingingCall() {
            made.add("answer");
        }

        @Implementation
        protected boolean endCall() {
            // Returning true reports to the caller that the call was ended.
            made.add("end");
            return true;
        }
    }

    /**
     * Me tab, the device item, then following to the new screen, which must be SettingActivity.
     */
    private void openDeviceSettings() {
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_device);
        phone.follow();
        assertTrue(phone.current instanceof SettingActivity);
    }

    /** Job 15: find device turns the watch's alert level on, and off again. */
    @Test
    public void findDevice() {
        openDeviceSettings();
        phone.tap(R.id.item_find_devivce);
        // The wait's result is not checked; the assertion after it reports the level if it never
        // reached 2.
        phone.waitUntil(() -> watch.alertLevel() == 2, 5000);
        assertEquals(2, watch.alertLevel());
        // Pressing the same item again turns the alert back off, to level 0.
        phone.tap(R.id.item_find_devivce);
        phone.waitUntil(() -> watch.alertLevel() == 0, 5000);
        assertEquals(0, watch.alertLevel());
    }

    /** Job 16: unbind forgets the watch, closes the link, and the app does not connect again. */
    @Test
    public void unbind() {
        openDeviceSettings();
        phone.tap(R.id.item_disconnect);
        assertTrue(phone.waitUntil(() -> !watch.isConnected(), 5000));
        assertFalse(SettingConfig.isBondDevice());
        // Over a minute of main-looper time, then a second of polling on a condition that never
        // holds, gives any reconnect attempt its chance; the watch must still be disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        phone.waitUntil(() -> false, 1000);
        assertFalse(watch.isConnected());
    }

    /** Job 17: a new battery level (or charging) shows on "Me"; the watch writing an alert level to the phone rings it, level 0 stops. */
    @Test
    public void batteryAndAlertFromWatch() {
        phone.tapText(phone.current.getString(R.string.my));
        watch.battery(35);
        assertTrue(phone.waitUntil(() -> texts().contains("Battery 35%"), 5000));
        // A battery value of 240 is past 100 and is expected to show the charging text instead of
        // a percentage.
        watch.battery(240);
        assertTrue(phone.waitUntil(() -> texts().contains(phone.current.getString(R.string.charging)), 5000));
        // Writing alert level 2 to the phone's Immediate Alert service must bring up the alarm
        // screen; level 0 then finishes it.
        assertTrue(watch.alertPhone(StandardBleUUID.IA_SERVICE_UUID, 2));
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof TransparentActivity, 5000));
        assertTrue(watch.alertPhone(StandardBleUUID.IA_SERVICE_UUID, 0));
        phone.idle();
        assertTrue(phone.current.isFinishing());
    }
}
