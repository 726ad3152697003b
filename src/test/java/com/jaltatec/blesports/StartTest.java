/*
 * Checks where the launcher lands before and after sign-in, against a local sync server on the
 * port of the app's configured base URL, serving a temporary folder. An account is signed up
 * directly on the server over HTTP and then signed in through the login screen. The stored user id
 * must match, and the main screen must show the dashboard tab. A second launch, with the sign-in
 * kept, must open the main screen directly.
 */
package com.jaltatec.blesports;

import com.jaltatec.blesports.hband.login.LoginActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notSignedInTheLauncherOpensTheLoginScreen() {
        phone.launch();
        assertTrue(phone.current instanceof LoginActivity);
    }

    @Test
    public void afterSignInTheMainScreenShowsTheDashboardTab() throws Exception {
        // The password is posted as Md5.md5_32bit of pw1234, while signIn is given the plain
        // pw1234 and is expected to succeed against it.
        HttpUtil.postJson(RuntimeEnvironment.getApplication().getString(R.string.sync_server_base) + "/login/signup",
                "{\"user_id\":\"ann@example.com\",\"user_pwd\":\"" + Md5.md5_32bit("pw1234") + "\",\"nick_name\":\"Ann\","
                        + "\"unit\":0,\"height\":165,\"weight\":55,\"stride\":68,\"birthday\":\"19900101\",\"gender\":1}");
        phone.launch();
        assertTrue(Start.signIn(phone, "ann@example.com", "pw1234"));
        assertEquals("ann@example.com", LoginConfig.getUserId());
        MainActivity main = (MainActivity) phone.current;
        // Only a visible DashBoardFragment counts, so the dashboard must be the tab in view, not
        // merely added.
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.jaltatec.blesports.hband.dashboard.DashBoardFragment && f.isVisible()));
        // signed in, the launcher goes straight to the main screen
        assertTrue(phone.launch() instanceof MainActivity);
    }
}
