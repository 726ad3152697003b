/*
 * Runs the app under Robolectric against a local sync server, with one account signed up before
 * each test. The first test puts a day of steps, sleep and heart-rate rows on the server, signs
 * in, and checks that the rows reach the local database and appear on the dashboard. The second
 * test changes gender and birthday in personal settings and checks that the server receives them
 * and that the local settings still hold them after the sync. setUp starts the server and tearDown
 * stops it, and post adds the account's credentials to each request.
 */
package com.jaltatec.blesports;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.hband.setting.PersonalSettingActivity;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cloud sync: the server's rows come down on a signed-in launch (job 28); profile edits go up (job 6). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Gives the stub server a fresh root folder for each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the app's own server base, so the app's requests reach
        // it with no change to the app's configuration.
        base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        // The account must exist before any test signs in or posts rows; its gender starts at 0,
        // which the second test changes.
        post("/login/signup", "\"nick_name\":\"Walker\",\"unit\":0,\"height\":170,\"weight\":60,\"stride\":70,"
                + "\"birthday\":\"19900101\",\"gender\":0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts the fields into a JSON object after the account id, the MD5 of the password and an
     * empty max_last_modified, then parses the reply; a comma already stands before the fields, so
     * they must be non-empty and must not start with a comma.
     */
    private JSONObject post(String path, String fields) throws Exception {
        return JSON.parseObject(HttpUtil.postJson(base + path, "{\"user_id\":\"" + Start.USER + "\",\"user_pwd\":\""
                + Md5.md5_32bit(Start.PASSWORD) + "\",\"max_last_modified\":\"\"," + fields + "}"));
    }

    @Test
    public void signedInLaunchBringsTheServersRowsDownAndShowsThem() throws Exception {
        // today's steps come live from the watch: the server's rows are of yesterday
        String day = DateUtil.formatCompatDateString(new java.util.Date(System.currentTimeMillis() - 86400000L));
        // start is 32 hours before now, so the 7-hour sleep ends 25 hours before now; the
        // dashboard later shows its length as 7h 00m.
        int start = (int) (System.currentTimeMillis() / 1000) - 32 * 3600;
        post("/sync/pedometer", "\"pedometer\":[{\"step\":6543,\"meter\":4500,\"kcal\":210.5,\"second\":3600,\"date\":\"" + day + "\"}]");
        post("/sync/sleep", "\"sleep\":[{\"start\":" + start + ",\"end\":" + (start + 7 * 3600) + ",\"date\":\"" + day
                + "\",\"wake\":30,\"bad\":200,\"good\":190}]");
        post("/sync/hrmInterval", "\"hrm_interval\":[{\"type\":0,\"bpm_array\":\"8:0:72,8:10:77\",\"count\":2,\"date\":\"" + day + "\"}]");

        // Launching and then signing in starts the download; the wait is on the heart-rate table,
        // whose rows were posted last, and the step and sleep rows are read straight after it.
        phone.launch();
        Start.signIn(phone);
        DatabaseHelper db = DatabaseHelper.getHelper();
        assertTrue(phone.waitUntil(() -> db.getHrmIntervalDao().countOf() > 0, 10000));
        assertEquals(6543, db.getPedometerDao().queryForAll().get(0).getStep());
        assertEquals(start, db.getSleepDao().queryForAll().get(0).getStart());
        assertEquals("8:0:72,8:10:77", db.getHrmIntervalDao().queryForAll().get(0).getBpm_array());

        // A second launch rebuilds the dashboard from the database, and the left arrow moves it to
        // the previous day, where the seeded rows are.
        phone.launch();
        phone.tap(R.id.iv_left_arrow);
        List<String> texts = new ArrayList<>();
        Phone.collectTexts(phone.current.getWindow().getDecorView(), texts);
        // The message lists every text found, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.contains("6543") && texts.contains("7h 00m"));
    }

    @Test
    public void genderAndBirthdayEditsReachTheServerAndStay() throws Exception {
        phone.launch();
        Start.signIn(phone);
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.tv_username);
        phone.follow();
        assertTrue(phone.current instanceof PersonalSettingActivity);
        // Tapping the gender row changes it from the signed-up 0 to the 1 that the checks below
        // expect.
        phone.tap(R.id.item_gender);
        phone.tap(R.id.item_birthday);
        // The birthday picker is a dialog fragment under the tag "set birthday"; its year picker's
        // value is the year minus 1900.
        Dialog dialog = ((DialogFragment) ((PersonalSettingActivity) phone.current).getSupportFragmentManager()
                .findFragmentByTag("set birthday")).getDialog();
        ((NumberPickerView) dialog.findViewById(R.id.picker_year)).setValue(1985 - 1900);
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK stores the birthday locally at once, before any sync.
        assertEquals("19850101", SettingConfig.getBirthday());

        phone.launch(); // a signed-in launch syncs
        assertTrue(phone.waitUntil(() -> {
            try {
                // Asks the server for its stored profile; any exception, such as a reply that has
                // no row yet, counts as not yet and the polling goes on.
                JSONObject info = post("/sync/userInfo", "\"user_info\":[]").getJSONArray("user_info").getJSONObject(0);
                return info.getIntValue("gender") == 1 && "19850101".equals(info.getString("birthday"));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The result is not checked; the wait only gives the sync time to finish, so the asserts
        // below see the local settings after the sync has run.
        phone.waitUntil(() -> !SettingConfig.isUserInfoSyncNeeded(), 5000);
        assertEquals(1, SettingConfig.getGender());
        assertEquals("19850101", SettingConfig.getBirthday());
    }
}
