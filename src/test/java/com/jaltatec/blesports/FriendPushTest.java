/*
 * Checks end to end that a friend request sent through the local sync server shows up on the
 * recipient's phone as a notification, and that agreeing to it makes the two accounts friends on
 * the server. Each test gets a fresh server, on the port in the app's sync base URL with its data
 * in a temporary folder, and a stubbed phone with every permission granted. The server is stopped
 * after each test. Both accounts are created over HTTP before the app is launched and signed in.
 */
package com.jaltatec.blesports;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jaltatec.blesports.hband.friend.FriendListActivity;
import com.jaltatec.blesports.util.Constants;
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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendPushTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
    private SyncServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers an account with a fixed Md5-hashed password and returns the opening of its
     * credentials object without the closing brace, so callers add more fields or just "}"; the
     * returned prefix plus "}" is the whole body used to list agreed friends.
     */
    private String signUp(String id) throws Exception {
        String account = "{\"user_id\":\"" + id + "\",\"user_pwd\":\"" + Md5.md5_32bit("pw1234") + "\"";
        HttpUtil.postJson(base + "/login/signup", account + ",\"nick_name\":\"" + id + "\",\"unit\":0,\"height\":165,"
                + "\"weight\":55,\"stride\":68,\"birthday\":\"19900101\",\"gender\":1}");
        return account;
    }

    /**
     * Returns the first posted notification whose text is exactly the request line, or null while
     * there is none, so the same call serves as a polling condition and to fetch the notification.
     */
    private static Notification request(NotificationManager notifications) {
        return shadowOf(notifications).getAllNotifications().stream().filter(n -> "bob@example.com wants to be your friend"
                .equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().orElse(null);
    }

    /** Job 48: Bob's request reaches Alice's phone as a notification; its tap opens the agree dialog; agree makes them friends. */
    @Test
    public void friendRequestPushOpensTheAgreeDialog() throws Exception {
        String alice = signUp("alice@example.com"), bob = signUp("bob@example.com");
        Context app = RuntimeEnvironment.getApplication();
        phone.launch();
        assertTrue(Start.signIn(phone, "alice@example.com", "pw1234"));
        // the main screen's launch sync adds the push alias (user id, app)
        assertTrue(phone.waitUntil(() -> "alice@example.com".equals(app.getSharedPreferences("umeng_push",
                Context.MODE_PRIVATE).getString("alias_" + Constants.APP, null)), 10000));

        HttpUtil.postJson(base + "/friend/addFriend", bob + ",\"friend_id\":\"alice@example.com\",\"app\":\"" + Constants.APP + "\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.waitUntil(() -> request(notifications) != null, 5000));
        Notification notification = request(notifications);

        // Sending the notification's own pending intent stands in for the user's tap; the next
        // screen must be the friend list, with the agree dialog open under its fragment tag.
        notification.contentIntent.send();
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof FriendListActivity, 5000));
        Dialog dialog = ((DialogFragment) ((FriendListActivity) phone.current).getSupportFragmentManager()
                .findFragmentByTag("fragment_friend_dialog")).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.style_confirm)).getText().toString().contains("bob@example.com"));
        dialog.findViewById(R.id.btn_ok).performClick();
        // The server is polled until the agreed list holds the requester; an exception from a
        // request counts as not yet, so a passing failure only uses up part of the 5 second limit.
        assertTrue(phone.waitUntil(() -> {
            try {
                return HttpUtil.postJson(base + "/friend/findAgreedFriends", alice + "}").contains("bob@example.com");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }
}
