/*
 * Exercises the device and account settings screens against a simulated watch and the local sync
 * server. Each test changes a setting through the UI, then checks the bytes on the watch's
 * settings pages, what the screen shows and, after a pull-to-refresh, what the server stores.
 * Setup creates the account on the server and stores its login. It also puts the unit, target,
 * sync flags, heart-rate, temperature, sitting and alarm settings into a known state before any
 * screen reads them. Most tests launch connected, which waits for a cloud-sync broadcast counted
 * by a local receiver; one test draws a stored track on the map instead.
 */
package com.jaltatec.blesports;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.jaltatec.blesports.db.TrackEntity;
import com.jaltatec.blesports.gps.track.TrackBiz;
import com.jaltatec.blesports.hband.setting.device.Alarm;
import com.jaltatec.blesports.hband.setting.device.HrmConfig;
import com.jaltatec.blesports.hband.setting.device.LongSit;
import com.jaltatec.blesports.hband.setting.device.Reminder;
import com.jaltatec.blesports.hband.setting.device.SetAlarmActivity;
import com.jaltatec.blesports.hband.setting.device.SetReminderActivity;
import com.jaltatec.blesports.hband.setting.device.SettingActivity;
import com.jaltatec.blesports.hband.setting.device.WechatMovementActivity;
import com.jaltatec.blesports.hband.track.MovementListActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.watch.Watch;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs (JOBS.md 36-43) and picking a saved track (50). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read once from the app's resources when the class loads; every request URL starts with it.
     */
    private static final String BASE = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
    /**
     * A credentials object without its closing brace, so requests add fields or just "}".
     */
    private static final String USER = "{\"user_id\":\"ann@example.com\",\"user_pwd\":\"" + Md5.md5_32bit("pw1234") + "\"";
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private SyncServer server;
    private Phone phone;
    private Watch watch;
    /**
     * Counts cloud-sync-finished broadcasts; the receiver raises it and waits compare it against a
     * value taken earlier, so they need a new sync.
     */
    private int cloudSyncs;
    private final BroadcastReceiver cloudSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cloudSyncs++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(new URL(BASE).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        HttpUtil.postJson(BASE + "/login/signup", USER + ",\"nick_name\":\"Ann\",\"unit\":0,\"height\":165,\"weight\":55,\"stride\":68,"
                + "\"birthday\":\"19900101\",\"gender\":1}");
        LoginConfig.saveLoginConfig("ann@example.com", Md5.md5_32bit("pw1234"));
        SettingConfig.saveUnitNoSync(0);
        SettingConfig.saveTarget(SettingConfig.TARGET_TYPE_PACE, 10000);
        SettingConfig.saveTargetSyncNeeded(false);
        // No paired watch is stored by default; launchConnected stores one.
        SettingConfig.savePairedDeviceAddress(null);
        SettingConfig.saveUserInfoLastModified("");
        SettingConfig.saveTargetLastModified("");
        SettingConfig.saveUserInfoSyncNeeded(false);
        SettingConfig.saveHrmInterval(0);
        HrmConfig.setHrmAlarmOn(false);
        HrmConfig.setHrmAlarmValue(120);
        HrmConfig.setTemWarnOn(false);
        HrmConfig.setTempWarnValue(37.3f);
        LongSit.setOn(false);
        LongSit.setAmEndHour(12);
        Alarm alarm = new Alarm(1);
        alarm.setOn(false);
        alarm.setWeek(new ArrayList<>());
        // Built but not advertising, because launchConnected starts the advertising; this lets a
        // test swap in another watch first.
        watch = new Watch("PD199N", ADDRESS).deviceInfo("PD199N", "2.4.9", "1.0", "Maker", ADDRESS).battery(80).functionFlag(0b11011);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(cloudSynced);
        watch.stopAdvertising();
        server.stop();
    }

    private String text(int id) {
        return phone.current.getString(id);
    }

    /** The watch paired earlier is in range: the signed-in app connects to it on launch. Ends on the "Me" tab. */
    private void launchConnected() {
        // The paired name and address are stored before launch, so the app connects on its own
        // instead of going through pairing.
        SettingConfig.savePairedDeviceName(watch.name());
        SettingConfig.savePairedDeviceAddress(ADDRESS);
        watch.advertise();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(cloudSynced, new IntentFilter(MainActivity.BROADCAST_CLOUD_SYNC_FINISH));
        phone.launch();
        // connected, handshake and history download done, then the cloud sync that follows them
        assertTrue(phone.waitUntil(() -> cloudSyncs > 0, 30000));
        // After that sync the link must still be up.
        assertTrue(BleSportsApplication.getInstance().isBleConnected());
        phone.tapText(text(R.string.my));
    }

    /** The dashboard's pull-to-refresh (its own handler: the gesture never settles on the host): watch sync, then cloud sync. */
    private void pullToRefresh() {
        // The count is taken first, so the wait needs a sync after this refresh rather than the
        // one from launch.
        int before = cloudSyncs;
        PtrFrameLayout ptr = BleSportsApplication.getInstance().getMainActivity().findViewById(R.id.rotate_header_web_view_frame);
        ((PtrHandler) ReflectionHelpers.getField(ptr, "mPtrHandler")).onRefreshBegin(ptr);
        assertTrue(phone.waitUntil(() -> cloudSyncs > before, 20000));
    }

    /** Sets a picker of the dialog shown and taps its OK. */
    private void pick(int pickerId, int index) {
        // Uses the most recently shown dialog, so the caller must open it just before; the value
        // set is a position in the picker's list, so 11 gives 12000 on the target picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(pickerId)).setValue(index);
        dialog.findViewById(R.id.btn_ok).performClick();
        phone.idle();
    }

    private static int u32(byte[] b, int at) {
        // Reads 32 bits little-endian: 12000 is stored as E0 2E 00 00, and 0xE0 | 0x2E << 8 =
        // 12000. Each byte is masked so that a byte above 127 adds no sign bits.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    /** The server's one row of a single-row table (target, user_info), fetched as the app's sync does. */
    private JSONObject serverRow(String path, String key) {
        try {
            // An empty table gives an empty object, so a missing row reads as defaults instead of
            // an index error; checked exceptions are rethrown unchecked.
            JSONArray rows = JSON.parseObject(HttpUtil.postJson(BASE + path, USER + "}")).getJSONArray(key);
            return rows.isEmpty() ? new JSONObject() : rows.getJSONObject(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String shown(int id) {
        return ((TextView) phone.current.findViewById(id)).getText().toString();
    }

    /** "Me" tab, watch row: the device settings, then one of its rows (shown for this watch). */
    private void openDeviceSetting(int row) {
        phone.tap(R.id.item_device);
        assertTrue(phone.follow() instanceof SettingActivity);
        // The row must be visible for the connected model before it is tapped.
        assertEquals(View.VISIBLE, phone.current.findViewById(row).getVisibility());
        phone.tap(row);
        phone.follow();
    }

    // job 36
    @Test
    public void stepTargetIsShownWrittenToPage1AndSynced() throws Exception {
        launchConnected();
        phone.tap(R.id.item_target);
        pick(R.id.number_picker, 11); // 1000, 2000, ... -> 12000
        assertEquals("12000", shown(R.id.tv_target_value));
        // Page 1 holds the target at byte 7 as a little-endian 32-bit value.
        assertTrue(phone.waitUntil(() -> watch.page(1) != null && u32(watch.page(1), 7) == 12000, 5000));
        // The refresh pushes the change, and then the server's target row must hold the new step
        // count.
        pullToRefresh();
        assertEquals(12000, serverRow("/sync/target", "target").getIntValue("step"));
    }

    // job 37
    @Test
    public void imperialUnitsAreShownWrittenToPage1AndSynced() {
        launchConnected();
        // Tapping the unit row switches to imperial at once.
        phone.tap(R.id.item_unit);
        assertEquals(text(R.string.system_imperal), shown(R.id.tv_unit_value));
        // page 1 in imperial: 165 cm -> 64 in, 55 kg -> 121 lb (x10)
        assertTrue(phone.waitUntil(() -> watch.page(1) != null && watch.page(1)[0] == 1, 5000));
        assertEquals(64, watch.page(1)[1]);
        // The weight sits in bytes 2 and 3 as a little-endian 16-bit value.
        assertEquals(1210, (watch.page(1)[2] & 0xFF) | (watch.page(1)[3] & 0xFF) << 8);
        pullToRefresh();
        assertEquals(1, serverRow("/sync/userInfo", "user_info").getIntValue("unit"));
    }

    // job 38
    @Test
    public void weeklyRankingListsTheServersOrderNamesAndSteps() throws Exception {
        // Both users get pedometer rows dated today in the default zone, so the weekly ranking
        // includes both.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        HttpUtil.postJson(BASE + "/login/signup", "{\"user_id\":\"bob@example.com\",\"user_pwd\":\"x\",\"nick_name\":\"Bob\"}");
        HttpUtil.postJson(BASE + "/sync/pedometer", USER + ",\"pedometer\":[{\"date\":\"" + today + "\",\"step\":5000}]}");
        HttpUtil.postJson(BASE + "/sync/pedometer", "{\"user_id\":\"bob@example.com\",\"user_pwd\":\"x\","
                + "\"pedometer\":[{\"date\":\"" + today + "\",\"step\":8000}]}");
        phone.launch();
        phone.tapText(text(R.string.my));
        phone.tap(R.id.item_rank);
        ListView list = phone.follow().findViewById(R.id.lv_rank);
        assertTrue(phone.waitUntil(() -> list.getAdapter().getCount() == 2, 5000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) Phone.collectTexts(list.getAdapter().getView(i, null, list), rows);
        // Rows are ordered by steps, highest first, so 8000 comes before 5000; each row gives its
        // rank and name, then its steps.
        assertEquals(Arrays.asList("1: Bob", "8000", "2: Ann", "5000"), rows);
    }

    // job 39: bind refused while the server is away, then bound; the next visit shows it bound
    @Test
    public void weChatSportBinding() throws Exception {
        launchConnected();
        assertEquals(View.VISIBLE, phone.current.findViewById(R.id.item_wechat).getVisibility());
        phone.tap(R.id.item_wechat);
        phone.follow();
        // With the server stopped the first bind fails with a toast; restarting it on the same
        // port and folder lets the second bind succeed.
        server.stop();
        phone.tap(R.id.bind);
        assertTrue(phone.waitUntil(() -> text(R.string.wechat_bind_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        server = SyncServer.start(new URL(BASE).getPort(), folder.getRoot());
        phone.tap(R.id.bind);
        assertTrue(phone.waitUntil(() -> text(R.string.bonded).equals(shown(R.id.bind)), 5000));
        // Once bound the button shows the bonded text and is disabled, and a fresh start of the
        // screen must load the same state.
        assertFalse(phone.current.findViewById(R.id.bind).isEnabled());
        phone.start(new Intent(phone.current, WechatMovementActivity.class));
        assertTrue(phone.waitUntil(() -> text(R.string.bonded).equals(shown(R.id.bind)), 5000));
    }

    // job 40
    @Test
    public void alarmIsWrittenToPage3() {
        launchConnected();
        openDeviceSetting(R.id.item_alarm);
        ListView list = phone.current.findViewById(R.id.list);
        assertTrue(phone.waitUntil(() -> list.getChildCount() == 3, 5000));
        list.getChildAt(0).findViewById(R.id.item_alarm).performClick();
        phone.idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.week_list)).setItemChecked(0, true);
        ((NumberPickerView) ShadowDialog.getLatestDialog().findViewById(R.id.alarm_minute)).setValue(30);
        pick(R.id.alarm_hour, 7);
        // Then the alarm's checkbox is switched on; page 3 must show 0x81 in byte 1, with hour 7
        // and minute 30 after it.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        phone.idle();
        assertTrue(phone.waitUntil(() -> watch.page(3) != null && (watch.page(3)[1] & 0xFF) == 0x81, 5000));
        assertEquals(7, watch.page(3)[2]);
        assertEquals(30, watch.page(3)[3]);
        assertEquals("07:30 Mon ", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_value)).getText().toString());
    }

    // jobs 40 and 21: the screens turn with the alarm and reminder-time dialogs open; the return from
    // notification access reaches a rebuilt reminder screen
    @Test
    public void alarmAndReminderScreensTurnWithTheirDialogsOpen() {
        // Built outside the phone, with no watch connected.
        ActivityController<SetAlarmActivity> alarms = Robolectric.buildActivity(SetAlarmActivity.class).setup();
        ListView list = alarms.get().findViewById(R.id.list);
        assertTrue(phone.waitUntil(() -> list.getChildCount() == 3, 5000));
        list.getChildAt(0).findViewById(R.id.item_alarm).performClick();
        phone.idle();
        // Recreating the screen with the alarm dialog open must not bring back a fragment tagged
        // alarm.
        alarms.recreate();
        phone.idle();
        assertNull(alarms.get().getSupportFragmentManager().findFragmentByTag("alarm"));

        ActivityController<SetReminderActivity> reminders = Robolectric.buildActivity(SetReminderActivity.class).setup();
        ListView rows = reminders.get().findViewById(R.id.reminder_list);
        assertTrue(phone.waitUntil(() -> rows.getChildCount() > 3, 5000));
        CheckBox access = rows.getChildAt(0).findViewById(R.id.checkbox);
        // The box is pressed first so that the screen takes the click as the user's.
        access.setPressed(true);
        access.performClick(); // the notification access screen
        reminders.get().findViewById(R.id.item_time).performClick();
        phone.idle();
        reminders.recreate();
        phone.idle();
        assertNull(reminders.get().getSupportFragmentManager().findFragmentByTag("reminder time"));
        // onActivityResult is called by reflection on the rebuilt activity with the social request
        // code and RESULT_OK, as the return from the access screen would call it; the checked
        // package's reminder must then be on.
        ReflectionHelpers.callInstanceMethod(reminders.get(), "onActivityResult",
                ClassParameter.from(int.class, SetReminderActivity.REQ_SOCIAL), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null));
        assertTrue(Reminder.getIsOn("com.tencent.mm"));
    }

    // job 41
    @Test
    public void longSitIsWrittenToPage4() {
        launchConnected();
        openDeviceSetting(R.id.item_sit);
        phone.tap(R.id.item_am);
        // Start hour 8 gives 08:00, and the end stays at the 12 set in setUp.
        pick(R.id.start_hour, 8); // AM hours 0..12
        assertEquals("08:00-12:00", shown(R.id.tv_am));
        phone.tap(R.id.checkbox);
        // The checkbox must set the top bit of page 4's byte 1, with the start and end hours in
        // bytes 2 and 3.
        assertTrue(phone.waitUntil(() -> watch.page(4) != null && (watch.page(4)[1] & 0x80) != 0, 5000));
        assertEquals(8, watch.page(4)[2]);
        assertEquals(12, watch.page(4)[3]);
    }

    // job 42: heart-rate alarm -> page 4, measuring interval -> page 1, temperature warning -> page 3
    @Test
    public void healthMonitoringIsWrittenToPages1To4() {
        launchConnected();
        openDeviceSetting(R.id.item_hrm);
        phone.tap(R.id.checkbox_hrm);
        // The heart-rate checkbox must set bit 0 of page 4's byte 9, and byte 10 must hold the
        // threshold 120 from setUp, read as unsigned.
        assertTrue(phone.waitUntil(() -> watch.page(4) != null && (watch.page(4)[9] & 1) == 1, 5000));
        assertEquals(120, watch.page(4)[10] & 0xFF);
        phone.tap(R.id.item_time);
        pick(R.id.number_picker, 2); // closed, 10, 15 minutes
        assertEquals("15 " + text(R.string.minute), shown(R.id.interval));
        // The interval lands in byte 15 of page 1.
        assertTrue(phone.waitUntil(() -> watch.page(1) != null && watch.page(1)[15] == 15, 5000));
        phone.tap(R.id.checkbox_tem_warn);
        assertTrue(phone.waitUntil(() -> watch.page(3) != null && watch.page(3)[15] == 123, 5000)); // 37.3 C
    }

    // job 43: a shoe model without HR/BP hides their rows; the screen closes when the watch goes away
    @Test
    public void deviceSettingsHideRowsPerModelAndCloseWhenTheWatchGoesAway() {
        // The watch is replaced before launchConnected advertises it, so the app connects to this
        // model instead.
        watch = new Watch("F7922", ADDRESS).deviceInfo("F7922", "1.0.0", "1.0", "Maker", ADDRESS).functionFlag(0b10);
        launchConnected();
        phone.tap(R.id.item_device);
        Activity hub = phone.follow();
        // Each of these rows must be hidden for this model, while the sitting row stays visible.
        for (int row : new int[]{R.id.item_reminder, R.id.item_alarm, R.id.item_camera, R.id.item_hrm}) {
            assertEquals(View.GONE, hub.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, hub.findViewById(R.id.item_sit).getVisibility());
        // Once the watch stops advertising, the settings screen must finish by itself.
        watch.stopAdvertising();
        assertTrue(phone.waitUntil(hub::isFinishing, 5000));
    }

    // job 50
    @Test
    public void aSavedTrackPickedFromTheTitleIsDrawn() {
        // The track is saved straight to the store before launch; its three coordinate pairs, with
        // a trailing comma, must become three polyline points, and 2500 meters must show as 2.50.
        TrackEntity track = new TrackEntity();
        track.setStart("20990101080000");
        track.setName("Morning run");
        track.setMeter(2500);
        track.setCoordinate_array("31.000000 121.000000,31.001000 121.001000,31.002000 121.002000,");
        TrackBiz.getInstance().saveTrackData(track);
        phone.launch();
        phone.tapText(text(R.string.sports));
        Activity movement = phone.follow();
        // An enabled start button marks the sports screen as ready.
        assertTrue(phone.waitUntil(() -> movement.findViewById(R.id.btn_start).isEnabled(), 5000));
        phone.tap(R.id.title);
        Activity tracks = phone.follow();
        ListView list = tracks.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // Picking row 0 sets the list screen's result, which the test hands to the sports screen
        // itself; phone.current is then pointed back at that screen so shown reads its views.
        shadowOf(movement).receiveResult(new Intent(movement, MovementListActivity.class),
                shadowOf(tracks).getResultCode(), shadowOf(tracks).getResultIntent());
        phone.current = movement;
        assertEquals("Morning run", shown(R.id.title));
        assertEquals("2.50", shown(R.id.tv_km_value));
        List<OverlayOptions> overlays = ((MapView) movement.findViewById(R.id.map)).getMap().getOverlays();
        assertEquals(3, ((PolylineOptions) overlays.get(0)).getPoints().size());
    }
}
