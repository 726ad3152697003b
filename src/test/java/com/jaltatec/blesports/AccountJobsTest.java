/*
 * Robolectric tests that drive the account screens through a Phone helper against a local
 * SyncServer. Before each test, the server starts on the port from the sync_server_base string and
 * keeps its files in a temporary folder. Saved login and settings are reset, the guest row is
 * deleted, and one account is seeded through the signup endpoint. Tests then tap views and follow
 * the activities that get started. They check saved config, toasts, dialogs and server replies.
 */
package com.jaltatec.blesports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltatec.blesports.about.WebviewActivity;
import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.UserEntity;
import com.jaltatec.blesports.hband.login.LoginActivity;
import com.jaltatec.blesports.hband.login.ResetPwdActivity;
import com.jaltatec.blesports.hband.login.SignupActivity;
import com.jaltatec.blesports.hband.login.UserBiz;
import com.jaltatec.blesports.hband.setting.AboutActivity;
import com.jaltatec.blesports.hband.setting.PersonalSettingActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs (JOBS.md 1-5, 7, 8): sign-in, guest, sign-up, password reset, agreement/about, avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A fresh folder is made for each test and removed afterwards, and the server keeps uploads in
     * it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The app's own base URL is read here, so the server listens on the same port the app sends
     * requests to.
     */
    private static final String BASE = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
    private SyncServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // Started here and stopped in tearDown, so each test sees a server holding only the
        // account seeded below.
        server = SyncServer.start(new URL(BASE).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        // Known defaults are set here, and the guest test checks two of them later: gender 1 and
        // weight 70.
        LoginConfig.saveLoginConfig(null, null);
        SettingConfig.savePairedDeviceAddress(null);
        SettingConfig.saveUnitNoSync(0);
        SettingConfig.savePhisical(5, 180, 70, 50);
        SettingConfig.saveGender(1);
        // Removes any guest profile, so guest tests don't inherit one from an earlier test.
        DatabaseHelper.getHelper().getUserDao().deleteById(LoginConfig.GUEST_ID);
        // Seeds the account the tests sign in with. The password is sent as Md5.md5_32bit of the
        // clear text, which is the form the first test expects in LoginConfig. Height 165, weight
        // 55, gender 0 and birthday 19900101 are the values it expects back.
        HttpUtil.postJson(BASE + "/login/signup", "{\"user_id\":\"ann@example.com\",\"user_pwd\":\"" + Md5.md5_32bit("pw1234")
                + "\",\"nick_name\":\"Ann\",\"unit\":0,\"height\":165,\"weight\":55,\"stride\":68,\"birthday\":\"19900101\",\"gender\":0}");
    }

    @After
    public void tearDown() {
        // Frees the port for the next test's server.
        server.stop();
    }

    private String text(int id) {
        // The string is resolved against the activity currently in front.
        return phone.current.getString(id);
    }

    private void tapSignIn(String mail, String pwd, boolean agree) {
        phone.type(R.id.mail_address, mail);
        phone.type(R.id.pwd, pwd);
        ((CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(agree);
        phone.tap(R.id.sign_in);
    }

    private void signIn(String mail, String pwd) {
        // Fails the test when Start.signIn returns false.
        assertTrue(Start.signIn(phone, mail, pwd));
    }

    private boolean toastSays(int id) {
        // Polls for up to 5000 ms, because the toast can follow a server round trip.
        return phone.waitUntil(() -> text(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** "Me" tab, head icon: the profile screen. */
    private void openProfile() {
        // The tab is found by its label text, not by an id.
        phone.tapText(text(R.string.my));
        phone.tap(R.id.iv_head);
        // follow returns the activity just started, and its type confirms where the tap led.
        assertTrue(phone.follow() instanceof PersonalSettingActivity);
    }

    /** Agreement box, then "continue without an account". */
    private void guest() {
        ((CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.ignore_login);
        assertTrue(phone.follow() instanceof MainActivity);
    }

    private void logOut() {
        openProfile();
        phone.tap(R.id.logout);
        assertTrue(phone.follow() instanceof LoginActivity);
    }

    // job 1
    @Test
    public void signInFillsThePhoneWithTheServersProfile() {
        phone.launch();
        signIn("ann@example.com", "pw1234");
        // These values replace the setUp defaults (height 180, weight 70, gender 1) with those
        // stored on the server.
        assertEquals("ann@example.com", LoginConfig.getUserId());
        assertEquals(Md5.md5_32bit("pw1234"), LoginConfig.getUserPwd());
        assertEquals("Ann", LoginConfig.getNickName());
        assertEquals(165, SettingConfig.getHeight());
        assertEquals(55, SettingConfig.getWeight());
        assertEquals(0, SettingConfig.getGender());
        assertEquals("19900101", SettingConfig.getBirthday());
    }

    // job 1: each refusal gets its own message and leaves the login screen up
    @Test
    public void signInRefusals() {
        phone.launch();
        // With the box unchecked, the agreement refusal comes first even though the credentials
        // are right.
        tapSignIn("ann@example.com", "pw1234", false);
        assertTrue(toastSays(R.string.must_agree_protocol));

        // Both empty fields are reported together in one dialog message.
        tapSignIn("", "", true);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.contains(text(R.string.username_null)) && message.contains(text(R.string.pwd_null)));

        // An address with no top-level part fails the local check. The message is exactly that
        // line plus "\n", so no other error is listed.
        tapSignIn("ann@example", "pw1234", true);
        assertEquals(text(R.string.email_invalid) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The wrong password and the unknown user each get their own server-side toast.
        tapSignIn("ann@example.com", "wrong1", true);
        assertTrue(toastSays(R.string.sync_user_pwd_wrong));

        tapSignIn("bob@example.com", "pw1234", true);
        assertTrue(toastSays(R.string.sync_user_id_not_exist));

        ConnectivityManager network = (ConnectivityManager) phone.current.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the app show network_abnormal.
        shadowOf(network).setActiveNetworkInfo(null);
        tapSignIn("ann@example.com", "pw1234", true);
        assertTrue(toastSays(R.string.network_abnormal));
        // After every refusal the login screen is still in front and no user id has been saved.
        assertTrue(phone.follow() instanceof LoginActivity);
        assertEquals(null, LoginConfig.getUserId());
    }

    // job 2
    @Test
    public void guestGetsBackTheProfileSavedAtLogout() {
        phone.launch();
        guest();
        // A guest uses GUEST_ID as the user id but does not count as logged in.
        assertEquals(LoginConfig.GUEST_ID, LoginConfig.getUserId());
        assertFalse(LoginConfig.isUserLogined());
        openProfile();
        phone.tap(R.id.item_gender); // male -> female
        phone.tap(R.id.logout);
        assertTrue(phone.follow() instanceof LoginActivity);

        // Signing in loads the seeded account's profile (gender 0, weight 55) into the settings.
        signIn("ann@example.com", "pw1234"); // Ann's profile: male, 55 kg
        logOut();
        guest();
        // The guest profile saved at logout comes back: gender 1 and the weight of 70 from setUp,
        // not the signed-in account's values.
        assertEquals(1, SettingConfig.getGender());
        assertEquals(70, SettingConfig.getWeight());
    }

    private void fillSignup(String mail, String pwd, String confirm, String nick) {
        phone.type(R.id.mail_address, mail);
        phone.type(R.id.pwd, pwd);
        phone.type(R.id.pwd_confirm, confirm);
        phone.type(R.id.nick_name, nick);
        phone.tap(R.id.sign_up);
    }

    // job 3
    @Test
    public void signUpMakesAnAccountAndSignsIn() throws Exception {
        phone.launch();
        ((CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.sign_up);
        assertTrue(phone.follow() instanceof SignupActivity);
        fillSignup("cid@example.com", "pw5678", "pw5678", "Cid");
        // Waits because sign-up goes through the server before the main screen opens.
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof MainActivity, 5000));
        assertEquals("cid@example.com", LoginConfig.getUserId());
        // The server's login endpoint confirms that the account and nickname were stored.
        assertTrue(HttpUtil.postJson(BASE + "/login/login", "{\"user_id\":\"cid@example.com\",\"user_pwd\":\""
                + Md5.md5_32bit("pw5678") + "\"}").contains("\"nick_name\":\"Cid\""));
    }

    // job 3: e-mail taken, nickname taken, passwords differ
    @Test
    public void signUpRefusals() {
        // Opens the sign-up screen directly, without passing the login screen.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class));
        // Reusing the seeded account's e-mail, then its nickname, gets a server refusal for each.
        fillSignup("ann@example.com", "pw5678", "pw5678", "Cid");
        assertTrue(toastSays(R.string.sync_user_id_duplicated));
        fillSignup("cid@example.com", "pw5678", "pw5678", "Ann");
        assertTrue(toastSays(R.string.sync_nickname_duplicated));
        fillSignup("cid@example.com", "pw5678", "pw9999", "Cid");
        // Different passwords are caught locally and shown in a dialog whose message is that
        // single line.
        assertEquals(text(R.string.repeat_pwd_deffrent) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(phone.follow() instanceof SignupActivity);
        // No refusal signs anyone in.
        assertEquals(null, LoginConfig.getUserId());
    }

    // job 4
    @Test
    public void resetPasswordChangesItOnTheServerAndRefusesAnUnknownEmail() throws Exception {
        phone.launch();
        ((CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.forgot_pwd);
        assertTrue(phone.follow() instanceof ResetPwdActivity);
        phone.type(R.id.mail_address, "bob@example.com");
        phone.type(R.id.pwd, "new123");
        phone.type(R.id.pwd_confirm, "new123");
        phone.tap(R.id.reset_pwd);
        // An unknown e-mail is refused, and the screen stays open.
        assertTrue(toastSays(R.string.sync_user_id_not_exist));
        assertFalse(phone.current.isFinishing());
        // Only the address is retyped; both password fields still hold new123.
        phone.type(R.id.mail_address, "ann@example.com");
        phone.tap(R.id.reset_pwd);
        assertTrue(toastSays(R.string.send_confirm_email_succeed));
        // On success the reset screen finishes itself.
        assertTrue(phone.current.isFinishing());
        phone.launch();
        // Signing in with the new password proves the server changed it.
        signIn("ann@example.com", "new123");
    }

    // job 5
    @Test
    public void agreementAboutHelpAndFeedback() {
        phone.launch();
        phone.tap(R.id.user_protocol);
        // The agreement link opens the web view with the user_protocol title and privacy_url.
        assertTrue(phone.follow() instanceof WebviewActivity);
        assertEquals(text(R.string.user_protocol), ((TextView) phone.current.findViewById(R.id.title)).getText().toString());
        assertEquals(text(R.string.privacy_url), shadowOf((WebView) phone.current.findViewById(R.id.webView)).getLastLoadedUrl());

        // Launching again brings back the login screen so a sign-in can follow.
        phone.launch();
        signIn("ann@example.com", "pw1234");
        phone.tapText(text(R.string.my));
        phone.tap(R.id.item_about);
        Activity about = phone.follow();
        assertTrue(about instanceof AboutActivity);
        assertEquals("BleSports 2.2.4", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        phone.tap(R.id.item_help);
        assertEquals(text(R.string.help), ((TextView) phone.follow().findViewById(R.id.title)).getText().toString());
        assertEquals(text(R.string.help_url), shadowOf((WebView) phone.current.findViewById(R.id.webView)).getLastLoadedUrl());
        // Help was followed, so current is pointed back at the about screen so that the next tap
        // hits its feedback item.
        phone.current = about;
        phone.tap(R.id.item_feedback);
        // The feedback intent is wrapped in a chooser, and the mail intent sits in its
        // EXTRA_INTENT extra.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@support.example", mail.getDataString());
        assertEquals("BleSports 2.2.4 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // job 7: camera, then gallery; cropped to 200 x 200, uploaded under the user id
    @Test
    public void avatarFromCameraAndGalleryIsCroppedAndUploaded() throws Exception {
        phone.launch();
        signIn("ann@example.com", "pw1234");
        openProfile();
        // The server saves the upload under uploadAvatar, named by the user id with ".png".
        File uploaded = new File(folder.getRoot(), "uploadAvatar/ann@example.com.png");
        // The camera hands back a 320 x 240 bitmap in the "data" extra, so a 200 x 200 result
        // shows it was cropped and scaled.
        pickAvatar(R.id.from_camera, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        assertTrue(phone.waitUntil(uploaded::isFile, 5000));
        Bitmap avatar = BitmapFactory.decodeFile(LoginConfig.getAvatarPath());
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());

        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Deletes the first upload, so the wait below passes only when the gallery picture is
        // uploaded.
        assertTrue(uploaded.delete());
        pickAvatar(R.id.from_photo, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(phone.waitUntil(uploaded::isFile, 5000));

        // After a relaunch the "Me" tab's head icon must show the 200-pixel-wide avatar.
        phone.launch();
        phone.tapText(text(R.string.my));
        ImageView head = phone.current.findViewById(R.id.iv_head);
        assertTrue(phone.waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200, 5000));
    }

    /** The avatar dialog's button, then the picture the camera or gallery hands back. */
    private void pickAvatar(int button, Intent picture) {
        phone.tap(R.id.iv_head);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // A one-slot array holds the result, because the lambda can only capture effectively final
        // variables.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Starts with a request code of 0 or less are passed over, and polling continues.
        assertTrue(phone.waitUntil(() -> (asked[0] = shadowOf(phone.current).getNextStartedActivityForResult()) != null
                && asked[0].requestCode > 0, 5000));
        // Delivers RESULT_OK with the picture, as if the camera or gallery had returned it.
        shadowOf(phone.current).receiveResult(asked[0].intent, Activity.RESULT_OK, picture);
    }

    // job 8
    @Test
    public void logOutForgetsTheWatchKeepsTheProfileRowAndSignsInAgain() {
        // A paired watch is saved before launch so logout can be shown to forget it.
        SettingConfig.savePairedDeviceName("PD199N");
        SettingConfig.savePairedDeviceAddress("C0:11:22:33:44:55");
        phone.launch();
        signIn("ann@example.com", "pw1234");
        openProfile();
        phone.tap(R.id.item_gender); // male -> female, kept in the row saved at logout
        phone.tap(R.id.logout);
        assertTrue(phone.follow() instanceof LoginActivity);
        assertEquals(null, LoginConfig.getUserId());
        // Logout clears the paired watch along with the user id.
        assertFalse(SettingConfig.isBondDevice());
        // The local user row survives logout and keeps the gender change made before it.
        UserEntity row = UserBiz.getInstance().findById("ann@example.com");
        assertEquals("Ann", row.getNick_name());
        assertEquals(1, row.getGender());
        // The same account can sign in again after logging out.
        signIn("ann@example.com", "pw1234");
        assertEquals("ann@example.com", LoginConfig.getUserId());
    }
}
