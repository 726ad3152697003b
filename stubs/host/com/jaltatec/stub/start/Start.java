// The start: runs the program the way Android starts it (the application class, then the manifest's launcher
// activity) under Robolectric as the host, with the sync-server and watch stand-ins running, and follows it
// through sign-in to the main screen, saving a screenshot of each screen under target/start.
package com.jaltatec.stub.start;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.BleSportsService;
import com.jaltatec.blesports.MainActivity;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.login.LoginActivity;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static final String USER = System.getProperty("start.user", "walker@example.com");
    public static final String PASSWORD = System.getProperty("start.password", "secret1");

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
            L.isDebug = true;
        }
        Application app = RuntimeEnvironment.getApplication();
        SyncServer server = SyncServer.start(new URL(app.getString(R.string.sync_server_base)).getPort(),
                new File(out, "server-data"));
        int now = (int) (System.currentTimeMillis() / 1000);
        int midnight = (int) java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        Watch watch = new Watch("PD199N", "C0:11:22:33:44:55").deviceInfo("PD199N", "2.5.0", "1.0", "Maker", "C0:11:22:33:44:55")
                .battery(80).functionFlag(0b10111).today(4321, 2700, 0b110001)
                .hourSteps(midnight, 0, 0, 0, 0, 0, 0, 0, 820, 1500, 640, 0, 0, 1361)
                .stepRecord(now - 7200, now - 3600, 1200, 300, 400, 500)
                .intervalRecord(now - 3600, new int[]{8, 0, 72}, new int[]{8, 10, 75}, new int[]{8, 20, 80})
                .advertise();
        try {
            Phone.grantAllPermissions();
            Phone phone = new Phone(out);
            phone.bindable(BleSportsService.class);
            phone.launch();
            phone.shoot("launch");
            if (phone.current instanceof LoginActivity) {
                signIn(phone);
            }
            pairWatch(phone, watch);
        } finally {
            watch.stopAdvertising();
            server.stop();
        }
    }

    /** Signs in with the demo account; where the server has no such account yet, signs up first. */
    public static void signIn(Phone phone) throws Exception {
        if (!signIn(phone, USER, PASSWORD)) {
            phone.shoot("no-account-yet");
            phone.tap(R.id.sign_up);
            phone.follow();
            phone.type(R.id.mail_address, USER);
            phone.type(R.id.pwd, PASSWORD);
            phone.type(R.id.pwd_confirm, PASSWORD);
            phone.type(R.id.nick_name, "Walker");
            phone.shoot("sign-up");
            phone.tap(R.id.sign_up);
            phone.waitUntil(() -> phone.follow() instanceof MainActivity, 5000);
        }
        phone.shoot("main");
    }

    /** Types the account into the login screen, agrees to the terms and signs in; true once the main screen shows. */
    public static boolean signIn(Phone phone, String user, String password) {
        phone.type(R.id.mail_address, user);
        phone.type(R.id.pwd, password);
        ((android.widget.CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.sign_in);
        return phone.waitUntil(() -> phone.follow() instanceof MainActivity, 5000);
    }

    /** On the "Me" tab, picks the watch from the scan list; the app connects, and syncs the watch's history. */
    public static void pairWatch(Phone phone, Watch watch) throws Exception {
        phone.tapText(phone.current.getString(R.string.my));
        phone.shoot("me");
        phone.tap(R.id.item_device);
        phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        phone.waitUntil(() -> list.getCount() > 0, 5000);
        phone.shoot("found");
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.waitUntil(() -> BleSportsApplication.getInstance().isBleBonded(), 15000);
        phone.waitUntil(() -> false, 3000); // the handshake and the history download
        phone.shoot("paired");
        phone.tapText(phone.current.getString(R.string.home));
        phone.shoot("dashboard");
    }
}
