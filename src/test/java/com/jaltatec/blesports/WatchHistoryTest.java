/*
 * Pairs a simulated watch through the Me tab and checks two flows. In the first, records of each
 * kind from the watch's history land on the dashboard's local day cards. In the second, a BP spot
 * test saves and shows its average. Each test sets the default time zone to Asia/Shanghai and
 * restores it afterwards, so the day boundaries the test computes match the ones the app uses.
 * pair signs up, signs in, picks the watch from the device dialog and waits for the download; card
 * and texts read values off the dashboard.
 */
package com.jaltatec.blesports;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.hband.dashboard.DashBoardFragment;
import com.jaltatec.blesports.hband.dashboard.bp.BpTestActivity;
import com.jaltatec.blesports.hband.dashboard.bp.BpTestingFragment;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgHistoryBiz;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11 (history download onto the day cards, job 24) and job 31 (BP spot test) with the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryTest {
    private static final ZoneId SHANGHAI = ZoneId.of("Asia/Shanghai");
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // The previous default is kept so tearDown can put it back for later tests.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(SHANGHAI));
        // the preferences SettingConfig caches (the feature flag the history parser reads): fresh, as in a new process
        Phone.freshStatics();
        String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void historyOfEachKindLandsOnItsLocalDayCards() throws Exception {
        LocalDate today = LocalDate.now(SHANGHAI);
        // d1 is the start of yesterday in Shanghai as epoch seconds, d2 the start of the day
        // before; records are placed at hour offsets h from them.
        int d1 = (int) today.minusDays(1).atStartOfDay(SHANGHAI).toEpochSecond(), d2 = d1 - 86400;
        int h = 3600;
        // A 16-byte little-endian record: a time stamp, the 52 read back below as HRV, then two
        // more bytes, with the rest left zero.
        byte[] ecg = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(Watch.stamp(d1 + 21 * h + 15 * 60)).putShort((short) 52).put((byte) 30).put((byte) 60).array();
        // Steps on d1 run from 08:00 for 9000 s (02:30:00) with 5000 steps, and on d2 from 18:00
        // to 19:00 with 3000. Sleep runs from 23:00 on d2 to 06:00 on d1.
        Watch watch = new Watch("PD199N", "C0:11:22:33:44:66").deviceInfo("PD199N", "5.0.1", "1.0", "Maker", "C0:11:22:33:44:66")
                .battery(80).functionFlag(0xDF).today(4321, 2700, 0b110001) // HR, sleep, SpO2, thermometer, BP, run, ECG
                .stepRecord(d1 + 8 * h, d1 + 8 * h + 9000, 5000, 0, 0, 0, 0, 0, 0, 0, 0, 3000, 2000)
                .stepRecord(d2 + 18 * h, d2 + 19 * h, 3000)
                .sleepRecord(d2 + 23 * h, d1 + 6 * h, 23 * 60, 6 * 60)
                .intervalRecord(d1 + 17 * h, new int[]{17, 0, 72, 128, 84, 97}, new int[]{17, 30, 76, 134, 88, 99})
                .dynamicRecord(d1 + 18 * h, new int[]{18, 0, 101}, new int[]{18, 1, 109}, new int[]{18, 2, 105})
                .dynamicRecord(d2 + 18 * h, new int[]{18, 0, 101}, new int[]{18, 1, 109})
                .thermoRecord(d1 + 20 * h, new int[]{20, 0, 115}, new int[]{20, 30, 117})
                .history(37, ecg)
                .advertise();
        DashBoardFragment dashboard = pair("history-wh@example.com", watch);
        // The order in which the watch received its history requests is pinned as a list.
        assertEquals(Arrays.asList(34, 33, 37, 42, 32), watch.requests());

        View main = dashboard.getView();
        // Today shows the watch's own values: 4321 steps and 2700 seconds, which is 00:45:00.
        assertEquals(Arrays.asList(today.toString(), "4321", "00:45:00"), texts(main, R.id.tv_title, R.id.tv_total_step, R.id.tv_time_value));
        phone.tap(R.id.iv_left_arrow);
        assertEquals(Arrays.asList(today.minusDays(1).toString(), "5000", "02:30:00"),
                texts(main, R.id.tv_title, R.id.tv_total_step, R.id.tv_time_value));
        assertEquals(Arrays.asList("7h 00m", "23:00 - 06:00"), texts(main, R.id.tv_sleep_time, R.id.tv_sleep_range));
        // Yesterday's HR, BP and SpO2 cards reflect the two interval readings. HR 72 and 76 give
        // max 76, min 72 and average 74. BP 128/84 and 134/88 average to 131/86, and SpO2 97 and
        // 99 average to 98. That day's dynamic readings 101, 109 and 105 are not what the HR card
        // shows.
        assertEquals(Arrays.asList("76", "72", "74"), texts(card(dashboard, R.id.fragment_hrm), R.id.tv_max_bpm, R.id.tv_min_bpm, R.id.tv_avg_bpm));
        assertEquals(Arrays.asList("134/88", "128/84", "131/86"), texts(main, R.id.tv_max_bp_value, R.id.tv_min_bp_value, R.id.tv_avg_bp_value));
        assertEquals(Arrays.asList("99", "97", "98"), texts(card(dashboard, R.id.fragment_spo2), R.id.tv_max_bpm, R.id.tv_min_bpm, R.id.tv_avg_bpm));
        // Thermometer values 115 and 117 read as 36.5 and 36.7 °C, with a mean of 36.6.
        assertEquals(Arrays.asList("36.7", "36.5", "36.6"), texts(card(dashboard, R.id.fragment_thermo), R.id.tv_max_bpm, R.id.tv_min_bpm, R.id.tv_avg_bpm));
        assertEquals(52, EcgHistoryBiz.getInstance().getLatestEcgData(31L).get(0).getHrv());
        phone.tap(R.id.iv_left_arrow); // a day with dynamic HR only: the HR card shows it
        assertEquals(Arrays.asList(today.minusDays(2).toString(), "3000", "01:00:00"), texts(main, R.id.tv_title, R.id.tv_total_step, R.id.tv_time_value));
        // The two dynamic readings, 101 and 109, give max 109, min 101 and average 105.
        assertEquals(Arrays.asList("109", "101", "105"), texts(card(dashboard, R.id.fragment_hrm), R.id.tv_max_bpm, R.id.tv_min_bpm, R.id.tv_avg_bpm));
        String dash = RuntimeEnvironment.getApplication().getString(R.string.libutils_dash);
        assertEquals(Arrays.asList(dash, dash), texts(main, R.id.tv_max_bp_value, R.id.tv_avg_bp_value)); // it has no BP
        // d2 is the earliest day with data, so one more step back only brings the earliest-day
        // toast.
        phone.tap(R.id.iv_left_arrow);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.popup_msg_is_earlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bpSpotTestOnAWatchWithSpo2FinishesAndSavesTheAverage() throws Exception {
        Watch watch = new Watch("PD199N", "C0:11:22:33:44:77").deviceInfo("PD199N", "5.0.1", "1.0", "Maker", "C0:11:22:33:44:77")
                .battery(80).functionFlag(0x17).today(100, 60, 1) // HR, sleep, SpO2, BP
                .bpReadings(new int[]{120, 80, 70}, new int[]{122, 82, 72}, new int[]{124, 84, 74}, new int[]{126, 86, 76}, new int[]{130, 90, 80})
                .spo2Readings(96, 97, 98)
                .advertise();
        pair("bp-wh@example.com", watch);
        phone.tap(R.id.tv_bp_test);
        Activity test = phone.follow();
        assertTrue(test instanceof BpTestActivity);
        phone.tap(R.id.btn_start);
        // The test is finished once the testing fragment has been removed; the wait lasts up to
        // 20000.
        assertTrue(phone.waitUntil(() -> test.getFragmentManager().findFragmentByTag(BpTestingFragment.TAG) == null, 20000));

        List<HrmTestEntity> saved = HrmTestBiz.getInstance().getLatest10BpData();
        assertEquals(1, saved.size());
        // Each expected value is the mean of the last two readings' matching values: (126 + 130) /
        // 2 = 128, (86 + 90) / 2 = 88, (76 + 80) / 2 = 78.
        assertEquals(Arrays.asList(78, 128, 88), Arrays.asList(saved.get(0).getBpm(), saved.get(0).getSbp(), saved.get(0).getDbp()));
        // SpO2 is only checked to lie within the queued readings' range, 96 to 98.
        assertTrue("spo2 " + saved.get(0).getSpo2(), saved.get(0).getSpo2() >= 96 && saved.get(0).getSpo2() <= 98);
        assertEquals(Arrays.asList("78", "128", "88"), texts(test.getWindow().getDecorView(), R.id.tv_hrm_value, R.id.tv_sbp_value, R.id.tv_dbp_value));
    }

    /** Signs up on the server, signs in, picks the watch on the "Me" tab; returns the dashboard after the download. */
    private DashBoardFragment pair(String user, Watch watch) throws Exception {
        // The nickname is the part of the user id before the @.
        HttpUtil.postJson(RuntimeEnvironment.getApplication().getString(R.string.sync_server_base) + "/login/signup",
                "{\"user_id\":\"" + user + "\",\"user_pwd\":\"" + Md5.md5_32bit("pw1234") + "\",\"nick_name\":\"" + user.split("@")[0]
                        + "\",\"unit\":0,\"height\":170,\"weight\":65,\"stride\":70,\"birthday\":\"19900101\",\"gender\":1}");
        phone.bindable(BleSportsService.class);
        phone.launch();
        assertTrue(Start.signIn(phone, user, "pw1234"));
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_device);
        // Waits for the device dialog, then for at least one entry in its list, and picks the
        // first.
        assertTrue(phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        assertTrue(phone.waitUntil(() -> list.getCount() > 0, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(phone.waitUntil(() -> watch.log().contains("read FF13"), 20000)); // read after the download
        // Goes back to Home so the dashboard is the fragment in view when it is returned.
        phone.tapText(phone.current.getString(R.string.home));
        return (DashBoardFragment) ((MainActivity) phone.current).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DashBoardFragment).findFirst().get();
    }

    private static View card(DashBoardFragment dashboard, int id) {
        // Cards are child fragments of the dashboard, and their value ids repeat. Searching only
        // the card's own view makes an id resolve within that card.
        return dashboard.getChildFragmentManager().findFragmentById(id).getView();
    }

    private static List<String> texts(View root, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) root.findViewById(ids[i])).getText().toString();
        return Arrays.asList(texts);
    }
}
