/*
 * Exercises the dashboard's spot-test screens for heart rate, SpO2, thermometer and ECG, using a
 * simulated watch, a local sync server and Robolectric. setUp resets cached statics, signs a user
 * up on the server, pairs an advertising watch and waits for its history download. It then keeps
 * the MainActivity that later steps return to. Each test queues readings on the watch and opens a
 * test screen from a dashboard card with openTest. It advances the main looper with seconds and
 * reads results from the screen and its list through text and rows. Tests that leave a test screen
 * point phone.current back at main by hand.
 */
package com.jaltatec.blesports;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatec.blesports.db.EcgTestEntity;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.db.ThermoTestEntity;
import com.jaltatec.blesports.hband.dashboard.DashBoardFragment;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgTestActivity;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgTestBiz;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestActivity;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.blesports.hband.dashboard.spo2.Spo2TestActivity;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoTestActivity;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoTestBiz;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;
import com.jaltatec.stub.watch.Watch;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpotTestJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private Watch watch;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets cached statics first, so nothing kept by an earlier test in the same process
        // leaks into this one.
        Phone.freshStatics();
        String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        // The account must exist on the server before Start.signIn; the password is sent hashed
        // with Md5.md5_32bit.
        HttpUtil.postJson(base + "/login/signup", "{\"user_id\":\"walker@example.com\",\"user_pwd\":\"" + Md5.md5_32bit("secret1")
                + "\",\"nick_name\":\"Walker\",\"unit\":0,\"height\":165,\"weight\":55,\"stride\":68,\"birthday\":\"19900101\",\"gender\":1}");
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        watch = new Watch("PD199N", "C0:11:22:33:44:55").deviceInfo("PD199N", "2.4.9", "1.0", "Maker", "C0:11:22:33:44:55")
                .battery(80).functionFlag(0b10001101).today(4321, 2700, 0b110001).advertise();
        phone.launch();
        Start.signIn(phone);
        Start.pairWatch(phone, watch);
        assertTrue(phone.waitUntil(() -> watch.log().contains("read FF13"), 20000)); // the history download is done
        // Captured once after pairing; openTest and the tests that go back all reach the dashboard
        // through it.
        main = (MainActivity) phone.current;
    }

    @After
    public void tearDown() {
        watch.stopAdvertising();
        server.stop();
    }

    /** Taps "Test" on a dashboard card and follows to the test screen. */
    private Activity openTest(int cardId, int buttonId) {
        // findFirst().get() throws if main holds no DashBoardFragment. The button is looked up
        // inside the given card's child fragment view, because several cards reuse the same button
        // id.
        DashBoardFragment dashboard = (DashBoardFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DashBoardFragment).findFirst().get();
        dashboard.getChildFragmentManager().findFragmentById(cardId).getView().findViewById(buttonId).performClick();
        return phone.follow();
    }

    /** Lets the watch's readings come, one a second. */
    private void seconds(int n) {
        // idleFor moves the main looper's clock forward n seconds and runs every delayed post due
        // in that span, so n seconds let up to n one-a-second readings arrive; phone.idle then
        // settles what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
        phone.idle();
    }

    private String text(int id) {
        return ((TextView) phone.current.findViewById(id)).getText().toString();
    }

    /** The values the test list's rows show, top first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> rows(int valueId) {
        // Each position is bound through the adapter into a fresh view holder instead of being
        // read from the RecyclerView's children. Rows scrolled out of view are therefore counted
        // too; this is why the raw adapter type and suppressed warnings are used.
        RecyclerView list = ((PullLoadMoreRecyclerView) phone.current.findViewById(R.id.list)).getRecyclerView();
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(valueId)).getText().toString());
        }
        return rows;
    }

    private String store() throws Exception {
        // store.json sits in the folder handed to SyncServer. It is read whole on each call and
        // throws while the file does not exist.
        return new String(Files.readAllBytes(new File(folder.getRoot(), "store.json").toPath()));
    }

    /** Job 30: HR readings give an average that is saved, shown, listed and synced; a test stopped midway saves nothing. */
    @Test
    public void heartRateTest() throws Exception {
        // Five readings, with six seconds leaving room for all of them. The expected 78 equals the
        // mean of the last two readings, (76 + 80) / 2.
        watch.hrReadings(70, 72, 74, 76, 80);
        assertTrue(openTest(R.id.fragment_hrm, R.id.tv_hrm_test) instanceof HrmTestActivity);
        phone.tap(R.id.btn_start);
        seconds(6);
        assertEquals("78", text(R.id.tv_bpm));
        assertEquals(Arrays.asList("78"), rows(R.id.tv_hrm_value));

        // A second run is stopped by back after two seconds. Six more seconds let any late reading
        // arrive, and the list still holding only 78 shows that nothing new was saved.
        phone.tap(R.id.btn_start);
        seconds(2);
        phone.tap(R.id.btn_back); // stops the test
        seconds(6);
        assertEquals(Arrays.asList("78"), rows(R.id.tv_hrm_value));

        phone.tap(R.id.btn_back);
        // Back finishes the test screen, so phone.current is pointed at main by hand before the
        // refresh.
        phone.current = main;
        DashboardJobsTest.pullToRefresh(main);
        // store() throws until the server has written its file, so any failure counts as not yet
        // and polling goes on for up to 10000.
        assertTrue(phone.waitUntil(() -> {
            try {
                return store().contains("\"bpm\":78");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /** Job 32: SpO2 readings give an average that is saved, shown and listed. */
    @Test
    public void spo2Test() {
        // The expected 98 follows the same last-two pattern: (98 + 99) / 2 = 98.5, shown without
        // its fraction.
        watch.spo2Readings(95, 96, 97, 98, 99);
        // The SpO2 card reuses the tv_hrm_test id for its Test button.
        assertTrue(openTest(R.id.fragment_spo2, R.id.tv_hrm_test) instanceof Spo2TestActivity);
        phone.tap(R.id.btn_start);
        seconds(6);
        assertEquals("98", text(R.id.tv_bpm));
        assertEquals(Arrays.asList("98"), rows(R.id.tv_spo2_value));
    }

    /** Job 33: thermometer readings ((250 + p) / 10 °C) give an average that is saved, shown and listed. */
    @Test
    public void thermometerTest() {
        // By the formula above, the last two readings, 117 and 119, are 36.7 and 36.9 °C, and
        // their mean is the expected 36.8.
        watch.thermoReadings(111, 113, 115, 117, 119);
        assertTrue(openTest(R.id.fragment_thermo, R.id.tv_hrm_test) instanceof ThermoTestActivity);
        phone.tap(R.id.btn_start);
        seconds(6);
        assertEquals("36.8", text(R.id.tv_bpm));
        // The row text only has to contain 36.8, so it may show more than the bare number.
        assertEquals(1, rows(R.id.tv_hrm_value).size());
        assertTrue(rows(R.id.tv_hrm_value).get(0).contains("36.8"));
    }

    /** Job 34: the ECG test streams the watch's frames; losing touch after contact alerts and stops the test; so does turning the phone. */
    @Test
    public void ecgTest() {
        // Sent in order: a touched frame, two sample frames, then an untouched one.
        byte[] touched = {0, 0, 0x06, 0, (byte) 0xC8}, untouched = {0, 0, 0x06, 0, 0}, samples = {0x12, 0x34, 0, 0x56, 0x01, 0x02};
        watch.ecgFrames(touched, samples, samples, untouched);
        assertTrue(openTest(R.id.fragment_ecg_history, R.id.tv_ecg_test) instanceof EcgTestActivity);
        phone.tap(R.id.btn_start);
        // While a test runs, the Start button reads Stop.
        assertEquals(phone.current.getString(R.string.hband_stop), text(R.id.btn_start));
        seconds(1);
        assertEquals(phone.current.getString(R.string.ecg_no_touch), ShadowToast.getTextOfLatestToast());
        assertEquals(phone.current.getString(R.string.start), text(R.id.btn_start));
        // The watch log must hold both the "ccc FFB1 01" and "ccc FFB1 00" entries, and exactly
        // two FFB2 writes for this one run.
        List<String> log = watch.log();
        assertTrue(log.toString(), log.contains("ccc FFB1 01") && log.contains("ccc FFB1 00"));
        assertEquals(2, Collections.frequency(log, "write FFB2"));

        // the phone turned midway: the screen goes down with its test and the watch is told to stop
        phone.tap(R.id.btn_start);
        // recreate destroys and rebuilds the activity as a rotation would. Two more FFB2 writes,
        // four in all, must follow.
        phone.current.recreate();
        phone.idle();
        assertEquals(4, Collections.frequency(watch.log(), "write FFB2"));
    }

    /** Rules of the test screens: each list shows the ten newest first and ten more at the end; no test without the watch. */
    @Test
    @Config(qualifiers = "w360dp-h780dp") // a phone tall enough to show the ECG screen's list under its chart
    public void testListsAndNoWatch() {
        // Twelve entries of each kind on twelve consecutive days at 08:00, with SpO2 an hour
        // later. The last one, i = 11, is the newest.
        for (int i = 0; i < 12; i++) {
            String time = String.format("202612%02d080000", i + 1), later = String.format("202612%02d090000", i + 1);
            HrmTestEntity hr = new HrmTestEntity(), spo2 = new HrmTestEntity();
            hr.setTime(time);
            hr.setBpm(60 + i);
            HrmTestBiz.getInstance().saveData(hr);
            spo2.setTime(later); // a test's time names it, whatever its kind
            spo2.setType(2);
            spo2.setSpo2(80 + i);
            HrmTestBiz.getInstance().saveData(spo2);
            ThermoTestEntity thermo = new ThermoTestEntity();
            thermo.setTime(time);
            thermo.setTemp(36 + i / 10.0);
            ThermoTestBiz.getInstance().saveThermoData(thermo);
            EcgTestEntity ecg = new EcgTestEntity();
            ecg.setTime(time);
            ecg.setHr(50 + i);
            EcgTestBiz.getInstance().saveEcgData(ecg);
        }
        // The newest rows come from i = 11: HR 60 + 11 = 71, SpO2 80 + 11 = 91, temperature 36 +
        // 11 / 10.0 = 37.1, ECG 50 + 11 = 61.
        assertEquals("71", pages(R.id.fragment_hrm, R.id.tv_hrm_test, R.id.tv_hrm_value));
        assertEquals("91", pages(R.id.fragment_spo2, R.id.tv_hrm_test, R.id.tv_spo2_value));
        assertTrue(pages(R.id.fragment_thermo, R.id.tv_hrm_test, R.id.tv_hrm_value).contains("37.1"));
        assertEquals("61", pages(R.id.fragment_ecg_history, R.id.tv_ecg_test, R.id.tv_hr_value));

        // The app must see the disconnect before the tap; starting a test then gives a toast
        // instead of a run.
        watch.stopAdvertising();
        phone.waitUntil(() -> !BleSportsApplication.getInstance().isBleConnected(), 5000);
        openTest(R.id.fragment_hrm, R.id.tv_hrm_test);
        phone.tap(R.id.btn_start);
        assertEquals(phone.current.getString(R.string.connect_pedometer_first), ShadowToast.getTextOfLatestToast());
    }

    /** Opens a card's test screen, checks its list pages 10 then 12 rows, goes back; gives the top row's value. */
    private String pages(int cardId, int buttonId, int valueId) {
        openTest(cardId, buttonId);
        // The first page holds ten rows. After scrolling far past the end and idling, the list
        // must hold all twelve, so the next page adds the last two.
        assertEquals(10, rows(valueId).size());
        String top = rows(valueId).get(0);
        ((PullLoadMoreRecyclerView) phone.current.findViewById(R.id.list)).getRecyclerView().scrollBy(0, 100000);
        phone.idle();
        assertEquals(12, rows(valueId).size());
        phone.tap(R.id.btn_back);
        phone.current = main;
        return top;
    }
}
