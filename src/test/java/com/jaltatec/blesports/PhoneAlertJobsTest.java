/*
 * Drives the app's phone-to-watch alerts against a stubbed phone and a simulated watch: calls,
 * SMS, app notifications, reminder settings and their time window, weather and the camera remote.
 * Setup clears static state, starts the local sync server and installs a contacts stub. It then
 * launches the app without signing in and pairs the watch, and waits for the history download so
 * each test starts with an idle, connected link. Tests inject events through shadows, broadcasts
 * or direct service calls and idle the main looper. They then compare the ordered texts the watch
 * shows, or the settings pages and commands it has received.
 */
package com.jaltatec.blesports;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jaltatec.blesports.hband.setting.device.Reminder;
import com.jaltatec.blesports.hband.setting.device.SetReminderActivity;
import com.jaltatec.blesports.hband.setting.device.SettingActivity;
import com.jaltatec.blesports.hband.setting.device.WeatherLocationProvider;
import com.jaltatec.blesports.phone.AccessibilityMonitor;
import com.jaltatec.blesports.phone.RemoteControlService;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;
import com.jaltatec.stub.watch.Watch;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.hh.cameraremote.CameraActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneAlertJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private Watch watch;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Static state from an earlier test is cleared before anything below reads it, and
        // do-not-disturb is switched off so alerts are not silenced from the start.
        Phone.freshStatics();
        app = RuntimeEnvironment.getApplication();
        WeatherLocationProvider.getInstance(app).initLocation();
        Reminder.setDoNotDisturb(false);
        server = SyncServer.start(new URL(app.getString(R.string.sync_server_base)).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        // Registers the contacts stub under the contacts authority, so number lookups in these
        // tests resolve through it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        watch = new Watch("PD199N", "C0:11:22:33:44:55").deviceInfo("PD199N", "2.4.9", "1.0", "Maker", "C0:11:22:33:44:55")
                .battery(80).functionFlag(0b10011).advertise();
        phone.launch();
        ((CheckBox) phone.current.findViewById(R.id.checkbox)).setChecked(true);
        phone.tap(R.id.ignore_login);
        phone.follow();
        Start.pairWatch(phone, watch);
        assertTrue(phone.waitUntil(() -> watch.log().contains("read FF13"), 20000)); // the history download is done
    }

    @After
    public void tearDown() {
        watch.stopAdvertising();
        server.stop();
    }

    /** The phone's contacts: 5551234 is Ann. */
    public static class Contacts extends Phone.EmptyStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().endsWith("5551234")) cursor.addRow(new Object[]{"Ann"});
            return cursor;
        }
    }

    /**
     * Sets the shadowed call state and also sends the PHONE_STATE broadcast carrying the incoming
     * number, so both the telephony state and the broadcast show the change, then idles the looper
     * so receivers have run before the next step.
     */
    private void callState(int state, String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        phone.idle();
    }

    /**
     * Waits up to 5 seconds for at least as many messages as expected and ignores a timeout, then
     * requires the watch's list to equal the expected one in order; an extra message fails as
     * surely as a missing one.
     */
    private boolean watchShows(String... messages) {
        phone.waitUntil(() -> watch.messages().size() >= messages.length, 5000);
        return Arrays.asList(messages).equals(watch.messages());
    }

    /** Job 18: a ringing call shows the contact's name and number (or the number alone); answered and ended send off-hook. */
    @Test
    public void incomingCall() {
        // A known number gives the contact name plus the number and answering sends offhook; an
        // unknown number shows the number alone, and going idle after that ring also sends
        // offhook.
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        callState(TelephonyManager.CALL_STATE_RINGING, "5559999");
        callState(TelephonyManager.CALL_STATE_IDLE, "5559999");
        assertTrue(watch.messages().toString(), watchShows("call: Ann: 5551234", "offhook", "call: 5559999", "offhook"));
    }

    /**
     * Builds a bare notification with only title and text extras and hands it straight to the
     * bound notification listener service as a post from that package, then idles so the alert can
     * reach the watch.
     */
    private void notification(String pkg, String title, String text) {
        Notification n = new Notification();
        n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        RemoteControlService listener = (RemoteControlService) phone.service(RemoteControlService.class.getName()).get();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
        phone.idle();
    }

    /** An SMS-DELIVER PDU from a number, with a UCS-2 body. */
    private static byte[] pdu(String from, String body) {
        // UTF-16BE is the UCS-2 byte order, two bytes per character, so "See you" gives 14 bytes.
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        // Semi-octet address: an odd digit count is padded with F, so "5551234" becomes
        // "5551234F", which packs into four bytes.
        String digits = from + (from.length() % 2 == 1 ? "F" : "");
        // The size is 4 header bytes, the address bytes, and 10 bytes for protocol id, coding
        // scheme, 7-byte time stamp and user data length, then the body: 4 + 4 + 10 + 14 = 32 for
        // the call in smsAlert.
        byte[] pdu = new byte[4 + digits.length() / 2 + 10 + text.length];
        int i = 0;
        // No service centre address, then the first octet of an SMS-DELIVER.
        pdu[i++] = 0;
        pdu[i++] = 0x04;
        // The address length counts digits, not bytes: 7 for this number.
        pdu[i++] = (byte) from.length();
        pdu[i++] = (byte) 0x81;
        // Each digit pair is stored swapped: "51" becomes 0x15 and "4F" becomes 0xF4.
        for (int d = 0; d < digits.length(); d += 2)
            pdu[i++] = (byte) (Character.digit(digits.charAt(d + 1), 16) << 4 | Character.digit(digits.charAt(d), 16));
        // Protocol identifier 0, then data coding scheme 0x08, which marks the body as UCS-2.
        pdu[i++] = 0;
        pdu[i++] = 0x08;
        i += 7; // time stamp
        // The user data length is the body's byte count, as the UCS-2 coding requires.
        pdu[i++] = (byte) text.length;
        System.arraycopy(text, 0, pdu, i, text.length);
        return pdu;
    }

    /** Job 19: an SMS (SMS_RECEIVED, and the SMS app's notification) reaches the watch with its sender. */
    @Test
    public void smsAlert() {
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[]{pdu("5551234", "See you")});
        // The PDU array goes under the "pdus" extra, the key the platform's SMS broadcast uses.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
        // Waiting for the first message before the notification is posted fixes the order the
        // watch sees; naming the SMS app as default then makes its notification count as an SMS.
        phone.waitUntil(() -> watch.messages().size() == 1, 5000);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        notification("com.example.sms", "Bob", "Lunch?");
        assertTrue(watch.messages().toString(), watchShows("SMS: Ann: See you", "SMS: Bob Lunch?"));
    }

    private ListView openReminders() {
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_device);
        phone.follow();
        phone.tap(R.id.item_reminder);
        phone.follow();
        assertTrue(phone.current instanceof SetReminderActivity);
        return phone.current.findViewById(R.id.reminder_list);
    }

    /** A user's tap on a box (the screen acts on pressed boxes only). */
    private void press(CheckBox box) {
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        phone.idle();
    }

    /** Job 20: an app's notification reaches the watch while its row is on, and not once the row is off. */
    @Test
    public void appNotificationAlerts() {
        // This one is posted before the row is switched off, so it must arrive; the same package's
        // later notification must not, while another mapped package still gets through.
        notification("com.tencent.mm", "Bob", "Lunch?");
        ListView rows = openReminders();
        press(rows.getChildAt(3).findViewById(R.id.checkbox)); // WeChat off
        notification("com.tencent.mm", "Bob", "Still hungry?");
        notification("com.whatsapp", "Cy", "Hi");
        assertTrue(watch.messages().toString(), watchShows("WeChat: Bob Lunch?", "WhatsApp: Cy Hi"));
    }

    /** Job 21: the reminder screen's rows and time window reach page 2; do-not-disturb stops alerts. */
    @Test
    public void reminderSettings() {
        ListView rows = openReminders();
        press(rows.getChildAt(5).findViewById(R.id.checkbox)); // Facebook off
        // Switching that row off must clear bit 0b1000 of byte 10 in settings page 2.
        assertEquals(0, watch.page(2)[10] & 0b1000);
        phone.tap(R.id.item_time);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPickerView) picker.findViewById(R.id.start_hour)).setValue(22);
        ((NumberPickerView) picker.findViewById(R.id.end_hour)).setValue(7);
        picker.findViewById(R.id.btn_ok).performClick();
        // After OK, page 2 is awaited until byte 5 holds the new start hour; bytes 5 to 8 must
        // then hold 22, 0, 7, 0.
        phone.waitUntil(() -> watch.page(2)[5] == 22, 5000);
        assertArrayEquals(new byte[]{22, 0, 7, 0}, Arrays.copyOfRange(watch.page(2), 5, 9));
        assertEquals("22:00~7:00", ((android.widget.TextView) phone.current.findViewById(R.id.time)).getText().toString());
        // With do-not-disturb on, neither a ringing call nor a mapped notification may reach the
        // watch; waitUntil on a condition that is never true just lets 500 ms pass before the list
        // is checked empty.
        press(phone.current.findViewById(R.id.checkbox_disturb));
        callState(TelephonyManager.CALL_STATE_RINGING, "5559999");
        notification("com.tencent.mm", "Bob", "Lunch?");
        phone.waitUntil(() -> false, 500);
        assertEquals(Arrays.asList(), watch.messages());
    }

    /** Rules of the alerts: unknown apps stay silent; the SMS row switches the SMS app's notifications off. */
    @Test
    public void alertsNeedMappedAppAndRow() {
        // A package with no mapping produces no message.
        notification("com.example.game", "Level up", "Now");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Row 2 is switched off, so the default SMS app's notification is dropped as well.
        press(openReminders().getChildAt(2).findViewById(R.id.checkbox)); // SMS off
        notification("com.example.sms", "Bob", "Lunch?");
        phone.waitUntil(() -> false, 500);
        assertEquals(Arrays.asList(), watch.messages());
    }

    /** Rule: the accessibility monitor's reminder window, here 22:00-07:00 across midnight, for a row that is on. */
    @Test
    public void reminderWindowAcrossMidnight() {
        // The window is set in minutes of the day, 1320 to 420, so it wraps past midnight.
        Reminder all = Reminder.getAllTimeReminder();
        all.setStartMinuteInDay(22 * 60);
        all.setEndMinuteInDay(7 * 60);
        AccessibilityMonitor monitor = Robolectric.buildService(AccessibilityMonitor.class).create().get();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Three local times: 23:30 (1410) and 06:00 (360) fall inside the window and 12:00
            // (720) does not, so only the first two reach the watch, in that order.
            for (int minute : new int[]{23 * 60 + 30, 6 * 60, 12 * 60}) {
                atLocalMinute(minute);
                Notification n = new Notification();
                n.extras.putCharSequence(Notification.EXTRA_TEXT, "at " + minute);
                // Each event comes from a mapped package and carries a notification whose text
                // names its minute; it is fed straight to a monitor built outside the phone.
                AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                event.setPackageName("com.skype.rover");
                event.setParcelableData(n);
                monitor.onAccessibilityEvent(event);
                phone.idle();
            }
        } finally {
            // The default zone is restored even if a step throws, because later tests read local
            // time.
            TimeZone.setDefault(zone);
        }
        assertTrue(watch.messages().toString(), watchShows("Skype: at 1410", "Skype: at 360"));
    }

    /** Sets the phone's time zone so that the local time of day is this minute. */
    private static void atLocalMinute(int minute) {
        // Shifts the default zone from UTC by the gap between the wanted minute and the current
        // UTC minute: at 10:00 UTC (600), 1410 gives +810 minutes and 360 gives -240 minutes. The
        // zone has a fixed offset, so no daylight rule moves it.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone((minute - now) * 60000, "test"));
    }

    /** Job 22: the phone's location goes to /weather, and the nearest place's weather to the watch. */
    @Test
    public void weatherToWatch() {
        Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        berlin.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(berlin);
        assertTrue(phone.waitUntil(() -> !weatherCommands().isEmpty(), 10000));
        // Only the first seven bytes of the first weather command are compared.
        assertArrayEquals(new byte[]{6, 3, 1, 14, 18, 8, 17}, Arrays.copyOf(weatherCommands().get(0), 7));
    }

    private List<byte[]> weatherCommands() {
        List<byte[]> list = new java.util.ArrayList<>();
        // Keeps the commands whose first two bytes are 6 and 3, the ones this test counts as
        // weather.
        for (byte[] c : watch.commands()) if (c[0] == 6 && c[1] == 3) list.add(c);
        return list;
    }

    /** The phone's camera: focusing succeeds at once, unless the scene is too dark to focus. */
    @Implements(Camera.class)
    public static class Focus extends ShadowCamera {
        /**
         * Shared between the test and the shadow: it is set before a key press to choose the focus
         * result the shadow reports.
         */
        static boolean dark;
        @RealObject private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Calls back at once on the caller's thread with the real camera, reporting success
            // unless dark is set.
            callback.onAutoFocus(!dark, camera);
        }
    }

    /** Job 23: device settings open the camera with the watch in camera mode; its key takes a picture; returning ends camera mode. */
    @Test
    @Config(shadows = Focus.class)
    public void cameraRemote() {
        // Camera 0 gets default info and camera 1 is front-facing with sensor orientation 270, so
        // the switch button has a second camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's back camera
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered so the camera screen's orientation listener has a sensor
        // to attach to and can receive the event sent later.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Focus.dark = false;
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_device);
        SettingActivity settings = (SettingActivity) phone.follow();
        phone.tap(R.id.item_camera);
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof CameraActivity, 10000));
        assertTrue(phone.waitUntil(watch::isCameraMode, 5000));
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RemoteCamera");
        assertTrue(watch.pressCameraKey());
        // The key press must leave exactly one file in the RemoteCamera folder under public
        // pictures; list() is null until that folder exists.
        assertTrue(phone.waitUntil(() -> pictures.list() != null && pictures.list().length == 1, 10000));

        // a scene too dark to focus is shot all the same
        Focus.dark = true;
        // Old files are deleted before each press, so a count of one proves a new picture.
        for (File f : pictures.listFiles()) f.delete();
        assertTrue(watch.pressCameraKey());
        assertTrue(phone.waitUntil(() -> pictures.list().length == 1, 10000));

        // turned to landscape: the new layout's surface and buttons are used, and one orientation listener stays
        CameraActivity camera = (CameraActivity) phone.current;
        // The listener count is taken before the change and must be the same after it, so the
        // change does not register the listener twice.
        int listeners = shadowOf(sensors).getListeners().size();
        Configuration landscape = new Configuration(camera.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        camera.onConfigurationChanged(landscape);
        assertEquals(listeners, shadowOf(sensors).getListeners().size());
        // The activity must be a callback of the surface holder of the view found after the
        // change, and that layout's flash button must switch its icon when tapped.
        assertTrue(shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera)).getFakeSurfaceHolder().getCallbacks().contains(camera));
        phone.tap(R.id.ib_flash);
        assertEquals(R.drawable.icon_flash_off, shadowOf(camera.findViewById(R.id.ib_flash).getBackground()).getCreatedFromResId());

        // the front camera, the phone turned 90 degrees: the picture turns by the sensor's 270 less those 90
        phone.tap(R.id.ib_switch);
        front.orientation = 270; // the host's camera keeps the display orientation set on it in its info
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0, 0}).build());
        // The rotation is read by reflection from the activity's camera field, as a parameter set
        // on the open camera.
        assertEquals("180", ((Camera) ReflectionHelpers.getField(camera, "camera")).getParameters().get("rotation"));

        // stopped, the camera is released: the watch's key then takes no picture and breaks nothing
        ReflectionHelpers.callInstanceMethod(camera, "onStop");
        for (File f : pictures.listFiles()) f.delete();
        assertTrue(watch.pressCameraKey());
        assertFalse(phone.waitUntil(() -> pictures.list().length > 0, 3000));
        // Finishing the camera and delivering RESULT_OK to the settings screen stands in for going
        // back; the watch must then leave camera mode.
        phone.current.finish();
        shadowOf(settings).receiveResult(phone.current.getIntent(), android.app.Activity.RESULT_OK, null);
        assertTrue(phone.waitUntil(() -> !watch.isCameraMode(), 5000));
    }
}
