/*
 * Tests the friend list screen against a local server with four signed-up accounts, with the app
 * signed in as the first. Each test sets up friendships with direct server requests made as the
 * other users, opens the list, waits for the expected number of rows, and compares each row's
 * texts, joined with " | ". act taps a row's action-sheet button, and confirm fills and submits
 * the dialog that opens. Later checks query the server as another user to see what the app's
 * requests changed.
 */
package com.jaltatec.blesports;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatec.blesports.hband.friend.FriendListActivity;
import com.jaltatec.blesports.hband.friend.FriendResult;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Friends jobs (JOBS.md 44-47), signed in as Ann; Bob, Cid and Dan have accounts too. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read once when the class loads, from the app's resources; every helper builds its URLs from
     * it.
     */
    private static final String BASE = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
    private SyncServer server;
    private Phone phone;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(new URL(BASE).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        // Each account is created with only its id and password; the password is its name plus
        // "-pw".
        for (String name : new String[]{"ann", "bob", "cid", "dan"}) {
            post("/login/signup", name, "");
        }
        // Saving the first user's login makes each later launch start signed in as that user.
        LoginConfig.saveLoginConfig("ann@example.com", Md5.md5_32bit(pwd("ann")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String pwd(String name) {
        return name + "-pw";
    }

    /** A request of a user to the server, as the other users' phones send it. */
    private static String post(String path, String user, String more) throws Exception {
        // more is placed right after the password's closing quote, so it must be empty or start
        // with a comma, as friend() provides.
        return HttpUtil.postJson(BASE + path, "{\"user_id\":\"" + user + "@example.com\",\"user_pwd\":\"" + Md5.md5_32bit(pwd(user))
                + "\"" + more + "}");
    }

    private static String friend(String name) {
        return ",\"friend_id\":\"" + name + "@example.com\"";
    }

    /** "Me" tab, friends row: the friend list, once the server's answer is shown. */
    private void openFriends(int rows) {
        phone.launch();
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_friend);
        assertTrue(phone.follow() instanceof FriendListActivity);
        list = phone.current.findViewById(R.id.lv_friend);
        assertTrue(phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 5000));
    }

    /** Each row's texts: note name, friend id, and the state label when shown. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Each row gets a new view with nothing to reuse, so its texts come only from that
            // row's data.
            Phone.collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private String text(int id) {
        return phone.current.getString(id);
    }

    /** Taps a friend's row, then the action sheet's button. */
    private void act(String name, int button) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The "@" keeps one name from matching a longer id that starts with it; every matching
            // row is clicked.
            if (((FriendResult.Friend) list.getAdapter().getItem(i)).friend_id.startsWith(name + "@")) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the action sheet open before its button is looked up by its text.
        phone.idle();
        phone.tapText(text(button));
    }

    /** Types into the friend dialog shown, taps its OK, and waits for the list the server sends back. */
    private void confirm(String input, List<String> rowsAfter) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input)).setText(input);
        dialog.findViewById(R.id.btn_ok).performClick();
        // null skips the wait; it is for inputs the dialog refuses, where the dialog stays open.
        if (rowsAfter != null) {
            assertTrue(phone.waitUntil(() -> !dialog.isShowing() && rows().equals(rowsAfter), 5000));
        }
    }

    private boolean warns(String input, int message) {
        confirm(input, null);
        TextView warn = ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_msg);
        // The warning is read from the latest dialog, the one still open, and must match the
        // message within 5 seconds.
        return phone.waitUntil(() -> text(message).equals(warn.getText().toString()), 5000);
    }

    // job 44: friends and requests with their states; a guest is asked to sign in
    @Test
    public void friendListShowsTheServersFriendsAndStates() throws Exception {
        // The second user becomes a friend; the third only sends a request, which shows as waiting
        // for the signed-in user's agreement.
        post("/friend/addFriend", "bob", friend("ann"));
        post("/friend/agreeFriend", "ann", friend("bob"));
        post("/friend/addFriend", "cid", friend("ann"));
        openFriends(2);
        String none = text(R.string.no_comment);
        assertEquals(Arrays.asList(none + " | bob@example.com", none + " | cid@example.com | " + text(R.string.wait_me_agree)), rows());

        // Clearing the login makes the next launch a guest launch; the sign-in screen is skipped
        // through ignore_login.
        LoginConfig.saveLoginConfig(null, null);
        phone.launch();
        ((CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.ignore_login);
        phone.follow();
        phone.tapText(text(R.string.my));
        phone.tap(R.id.item_friend);
        // A guest gets a sign-in toast and the friend list does not open.
        assertEquals(text(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.follow() instanceof FriendListActivity);
    }

    // job 45
    @Test
    public void addingAFriendSendsTheRequest() {
        openFriends(0);
        phone.tap(R.id.iv_add);
        // The new request shows with the label that waits for the other side's agreement.
        confirm("bob@example.com", Arrays.asList(text(R.string.no_comment) + " | bob@example.com | " + text(R.string.wait_friend_agree)));
    }

    // job 45: the dialog closed before the server's answer; the request still reaches bob
    @Test
    public void addDialogClosedBeforeTheAnswer() throws Exception {
        openFriends(0);
        phone.tap(R.id.iv_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input)).setText("bob@example.com");
        synchronized (ReflectionHelpers.getField(server, "store")) { // the server answers once the dialog is closed
            dialog.findViewById(R.id.btn_ok).performClick();
            phone.idle();
            dialog.findViewById(R.id.btn_cancel).performClick();
            phone.idle();
        }
        // A wait whose condition never holds is a plain 1.5-second pause for the delayed request
        // to finish.
        phone.waitUntil(() -> false, 1500);
        // This check runs on the server as the other user and does not depend on the app's screen.
        assertTrue(post("/friend/findFriends", "bob", "").contains("ann@example.com"));
    }

    // job 45: not an e-mail, no such user (-17), already friends (-16)
    @Test
    public void addRefusals() throws Exception {
        // The signed-in user has already asked the second user, so that id is later refused as
        // already a friend.
        post("/friend/addFriend", "ann", friend("bob"));
        openFriends(1);
        phone.tap(R.id.iv_add);
        // Each refusal keeps the dialog open, so the three inputs go into the same dialog one
        // after another.
        assertTrue(warns("bob", R.string.id_format_wrong));
        assertTrue(warns("zed@example.com", R.string.friend_not_exist));
        assertTrue(warns("bob@example.com", R.string.already_friend));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // job 46
    @Test
    public void agreeingAndRejectingRequests() throws Exception {
        post("/friend/addFriend", "cid", friend("ann"));
        post("/friend/addFriend", "dan", friend("ann"));
        openFriends(2);
        // Agreeing makes the first request's row a plain friend row, without a state label.
        act("cid", R.string.agree_friend);
        String none = text(R.string.no_comment);
        assertTrue(phone.waitUntil(() -> rows().get(0).equals(none + " | cid@example.com"), 5000));
        // Rejecting removes the other request's row from the list.
        act("dan", R.string.reject_friend);
        assertTrue(phone.waitUntil(() -> rows().equals(Arrays.asList(none + " | cid@example.com")), 5000));
        assertTrue(post("/friend/findAgreedFriends", "cid", "").contains("ann@example.com"));
    }

    // job 47: note name, hide my data, delete
    @Test
    public void noteNameHideAndDelete() throws Exception {
        post("/friend/addFriend", "bob", friend("ann"));
        post("/friend/agreeFriend", "ann", friend("bob"));
        openFriends(1);
        // The note name takes the place of the no-comment text in the row.
        act("bob", R.string.comment_name);
        confirm("Bobby", Arrays.asList("Bobby | bob@example.com"));
        // Hiding takes no text, so an empty input is confirmed; the row then shows the me_closed
        // label.
        act("bob", R.string.close_friend);
        confirm("", Arrays.asList("Bobby | bob@example.com | " + text(R.string.me_closed)));
        // Deleting empties the list and also removes the friendship on the other user's side.
        act("bob", R.string.delete_friend);
        confirm("", new ArrayList<>());
        assertFalse(post("/friend/findFriends", "bob", "").contains("ann@example.com"));
    }

    // job 47: the screen turns while the note dialog is open; the rebuilt screen works on
    @Test
    public void screenTurnsWithTheNoteDialogOpen() throws Exception {
        post("/friend/addFriend", "bob", friend("ann"));
        post("/friend/agreeFriend", "ann", friend("bob"));
        // The screen is built directly and set as phone.current, so act() and the phone helpers
        // work on it.
        ActivityController<FriendListActivity> screen = Robolectric.buildActivity(FriendListActivity.class).setup();
        phone.current = screen.get();
        list = phone.current.findViewById(R.id.lv_friend);
        assertTrue(phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        act("bob", R.string.comment_name);
        // recreate() rebuilds the activity as a rotation does; the note dialog's fragment must not
        // come back with it.
        screen.recreate();
        phone.idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("fragment_friend_dialog"));
    }

    // job 44: the labels of a request the friend declined and of a friend who hides their data
    @Test
    public void rowsOfDeclinedRequestsAndHidingFriends() throws Exception {
        // The requests cover three states: a request the other user refused, a friend who hides
        // their data, and a plain friend.
        post("/friend/addFriend", "ann", friend("bob"));
        post("/friend/rejectFriend", "bob", friend("ann"));
        post("/friend/addFriend", "cid", friend("ann"));
        post("/friend/agreeFriend", "ann", friend("cid"));
        post("/friend/closeFriend", "cid", friend("ann"));
        post("/friend/addFriend", "dan", friend("ann"));
        post("/friend/agreeFriend", "ann", friend("dan"));
        openFriends(3);
        String none = text(R.string.no_comment);
        assertEquals(Arrays.asList(none + " | bob@example.com | " + text(R.string.friend_reject),
                none + " | cid@example.com | " + text(R.string.friend_closed), none + " | dan@example.com"), rows());
        // bob's red row scrolled away and drawn again for dan: dan's texts in their own colors
        TextView fresh = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_friend_comment);
        // Row 0's view is passed as the view to reuse for row 2, so any color left over from row 0
        // would show up in the comparison.
        TextView reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list).findViewById(R.id.tv_friend_comment);
        assertEquals(fresh.getCurrentTextColor(), reused.getCurrentTextColor());
    }
}
