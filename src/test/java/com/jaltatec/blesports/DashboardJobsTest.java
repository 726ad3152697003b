/*
 * Drives the dashboard against a stub watch and a local sync server. Each test starts from fresh
 * statics, signs up and signs in an account, and pairs a watch that reports today's steps and one
 * stored step record from two days earlier. It then waits for the history download before it picks
 * out the dashboard fragment. The tests check the day cards, moving between days, the status line,
 * the battery icon, pull-to-refresh, and showing a friend's day from the friends popup.
 * Friendships are made through direct server calls, and the server's store file is read to see
 * what reached it.
 */
package com.jaltatec.blesports;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jaltatec.blesports.db.ThermoHistoryEntity;
import com.jaltatec.blesports.hband.dashboard.DashBoardFragment;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoHistoryBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;
import com.jaltatec.stub.watch.Watch;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * Every account here shares PASSWORD; USER is the account the app signs into.
     */
    private static final String USER = "walker@example.com", PASSWORD = "secret1";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private String base;
    private SyncServer server;
    private Phone phone;
    private Watch watch;
    private DashBoardFragment dashboard;

    @Before
    public void setUp() throws Exception {
        Phone.freshStatics();
        base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        signUp(USER, "Walker");
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        // now is in seconds; the step record starts two days (172800 s) before it and lasts one
        // hour, and that is the day the left arrow later reaches.
        int now = (int) (System.currentTimeMillis() / 1000);
        watch = new Watch("PD199N", "C0:11:22:33:44:55").deviceInfo("PD199N", "2.4.9", "1.0", "Maker", "C0:11:22:33:44:55")
                .battery(80).functionFlag(0b10001101).today(4321, 2700, 0b110001)
                .stepRecord(now - 2 * 86400, now - 2 * 86400 + 3600, 1200, 300, 400, 500).advertise();
        phone.launch();
        Start.signIn(phone);
        Start.pairWatch(phone, watch);
        assertTrue(phone.waitUntil(() -> watch.log().contains("read FF13"), 20000)); // the history download is done
        // The dashboard is taken from the main activity's fragments only after the download is
        // done; get() throws if none of them is a DashBoardFragment.
        dashboard = (DashBoardFragment) ((MainActivity) phone.current).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DashBoardFragment).findFirst().get();
    }

    @After
    public void tearDown() {
        watch.stopAdvertising();
        server.stop();
    }

    /**
     * Creates an account with the MD5 of PASSWORD and a fixed profile, and returns the server's
     * raw reply.
     */
    private String signUp(String user, String nick) throws Exception {
        return HttpUtil.postJson(base + "/login/signup", "{\"user_id\":\"" + user + "\",\"user_pwd\":\"" + Md5.md5_32bit(PASSWORD)
                + "\",\"nick_name\":\"" + nick + "\",\"unit\":0,\"height\":165,\"weight\":55,\"stride\":68,\"birthday\":\"19900101\",\"gender\":1}");
    }

    /**
     * json is placed after a comma, so it must be a non-empty list of fields.
     */
    private String post(String path, String user, String json) throws Exception {
        return HttpUtil.postJson(base + path, "{\"user_id\":\"" + user + "\",\"user_pwd\":\"" + Md5.md5_32bit(PASSWORD) + "\"," + json + "}");
    }

    /** A new account that is the signed-in user's friend. */
    private void befriend(String friend, String nick) throws Exception {
        // USER sends the request and the new account agrees to it, so the two are friends on the
        // server before the app asks.
        signUp(friend, nick);
        post("/friend/addFriend", USER, "\"friend_id\":\"" + friend + "\"");
        post("/friend/agreeFriend", friend, "\"friend_id\":\"" + USER + "\"");
    }

    /**
     * Builds a new list on each call, so a wait that calls it sees the screen as it is at that
     * moment.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        Phone.collectTexts(phone.current.getWindow().getDecorView(), texts);
        return texts;
    }

    private String title() {
        return ((TextView) phone.current.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Tells whether a dashboard card is visible; the card fragment must exist in the dashboard's
     * child manager, or this throws.
     */
    private boolean shown(int cardId) {
        return !dashboard.getChildFragmentManager().findFragmentById(cardId).isHidden();
    }

    /** Job 24: the day cards show today's steps from the watch, and the cards the watch's functions have, with the day's temperatures. */
    @Test
    public void dayCards() {
        assertTrue(texts().toString(), texts().contains("4321"));
        assertTrue(texts().contains("Target 10000"));
        assertTrue(shown(R.id.fragment_hrm) && shown(R.id.fragment_spo2) && shown(R.id.fragment_thermo) && shown(R.id.fragment_ecg_history));
        assertFalse(shown(R.id.fragment_bp));

        // a stored temperature entry without its reading is left out of the card, as of its numbers
        ThermoHistoryEntity thermo = new ThermoHistoryEntity();
        thermo.setDate(DateUtil.formatCompatDateString(new Date()));
        thermo.setTemp_array("8:30:36.5,9:00");
        ThermoHistoryBiz.getInstance().saveEntity(thermo);
        // Going back a day and forward again reloads today's cards, which picks up the entry saved
        // above.
        phone.tap(R.id.iv_left_arrow);
        phone.tap(R.id.iv_right_arrow);
        assertTrue(texts().toString(), texts().contains("36.5"));
    }

    /** Job 25: the arrows go to the previous and next days with data; at either end a message says so. */
    @Test
    public void dayNavigation() {
        String today = title();
        phone.tap(R.id.iv_left_arrow);
        // Only today and the day two days back have steps, so the left arrow skips the empty day
        // between them.
        assertEquals(DateUtil.formatDateString(new Date(System.currentTimeMillis() - 2 * 86400000L)), title());
        phone.tap(R.id.iv_left_arrow);
        // No earlier day has data, so the day does not change and a toast says so.
        assertEquals(phone.current.getString(R.string.popup_msg_is_earlist), ShadowToast.getTextOfLatestToast());
        phone.tap(R.id.iv_right_arrow);
        // Right from two days back goes straight to today.
        assertEquals(today, title());
        phone.tap(R.id.iv_right_arrow);
        assertEquals(phone.current.getString(R.string.popup_msg_is_latest), ShadowToast.getTextOfLatestToast());
    }

    /** The dashboard's pull-to-refresh, as its own handler takes it. */
    static void pullToRefresh(android.app.Activity main) throws Exception {
        // Reads the frame's private handler by reflection and calls it directly instead of
        // imitating a drag; the handler must first agree that a refresh may start.
        PtrFrameLayout frame = main.findViewById(R.id.rotate_header_web_view_frame);
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        PtrHandler ptr = (PtrHandler) handler.get(frame);
        assertTrue(ptr.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView()));
        ptr.onRefreshBegin(frame);
    }

    /**
     * Reads the stub server's store file in the test folder; a missing or unreadable file gives an
     * empty string, so a wait on its content just keeps polling.
     */
    private String store() {
        try {
            return new String(Files.readAllBytes(new File(folder.getRoot(), "store.json").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Job 26: status line, battery icon, pull-to-refresh syncing watch and cloud, "Sync failed" without the server. */
    @Test
    public void statusBatteryAndRefresh() throws Exception {
        View status = phone.current.findViewById(R.id.tv_status);
        // The status line hides once the sign-in sync is done, and only then is the battery change
        // checked.
        assertTrue(phone.waitUntil(() -> status.getVisibility() == View.GONE, 10000));
        // When the watch reports a battery of 30, the device icon's background must change to the
        // bracelet2 image.
        watch.battery(30);
        View device = phone.current.findViewById(R.id.iv_device);
        assertTrue(phone.waitUntil(() -> shadowOf(device.getBackground()).getCreatedFromResId() == R.mipmap.ico_tab_bracelet2, 5000));

        // Counts the watch's requests so far, so the check below can show that the refresh asked
        // the watch again.
        int requests = watch.requests().size();
        // A new step count for today on the watch; the refresh must carry it to the server's
        // store.
        watch.today(5000, 3000, 0b110001);
        pullToRefresh(phone.current);
        assertTrue(phone.waitUntil(() -> status.getVisibility() == View.VISIBLE, 5000));
        // The refresh may be in either phase when it is sampled, so either status text passes.
        assertTrue(((TextView) status).getText().toString(), Arrays.asList(phone.current.getString(R.string.status_sync_device_data),
                phone.current.getString(R.string.status_sync_cloud_data)).contains(((TextView) status).getText().toString()));
        assertTrue(phone.waitUntil(() -> store().contains("\"step\":5000") && status.getVisibility() == View.GONE, 10000));
        assertTrue(watch.requests().size() > requests);

        // With the server stopped, the cloud part of the refresh fails and a toast must report it.
        server.stop();
        pullToRefresh(phone.current);
        assertTrue(phone.waitUntil(() -> phone.current.getString(R.string.sync_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Opens the friends popup from the dashboard's friend icon and returns its list; the wait's
     * result is not checked, and the return reads the latest popup either way.
     */
    private ListView friendPopup() {
        phone.tap(R.id.iv_friend);
        phone.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_friend);
    }

    /** Job 29: the friends popup shows a friend's synced day on the dashboard; "Me" brings back one's own. */
    @Test
    public void friendsData() throws Exception {
        String fran = "fran@example.com";
        befriend(fran, "Fran");
        // The friend's steps for today exist only on the server, so they can reach the dashboard
        // only through the friend view.
        post("/sync/pedometer", fran, "\"pedometer\":[{\"date\":\"" + DateUtil.formatDateString(new Date())
                + "\",\"step\":777,\"meter\":500,\"kcal\":30.5,\"second\":600}]");
        String today = title();

        ListView friends = friendPopup();
        // Only the friend is listed while the user's own day is shown.
        assertEquals(1, friends.getCount());
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        // The title becomes the friend's id once that friend's data is loaded.
        assertTrue(phone.waitUntil(() -> fran.equals(title()), 10000));
        assertTrue(texts().toString(), texts().contains("777"));

        friends = friendPopup();
        // While a friend is shown, the popup's first row stands for the user's own data.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        phone.idle();
        assertEquals(today, title());
        assertTrue(texts().contains("4321"));
        assertEquals(View.VISIBLE, dashboard.getChildFragmentManager().findFragmentById(R.id.fragment_hrm).getView()
                .findViewById(R.id.tv_hrm_test).getVisibility()); // its test button is back
    }

    /** Job 29: a friend with no steps today keeps dashes when a settings change redraws the steps card. */
    @Test
    public void friendWithoutSteps() throws Exception {
        String gil = "gil@example.com";
        befriend(gil, "Gil");
        ListView friends = friendPopup();
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        assertTrue(phone.waitUntil(() -> gil.equals(title()), 10000));

        // Changing the unit in the "Me" tab redraws the steps card; back on the dashboard the
        // friend stays selected, and the user's own 4321 steps must not show in place of the
        // friend's missing ones.
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_unit);
        phone.tapText(phone.current.getString(R.string.home));
        assertEquals(gil, title());
        assertFalse(texts().toString(), texts().contains("4321"));
    }
}
