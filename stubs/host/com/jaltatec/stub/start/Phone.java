// The phone around the app under Robolectric (the Android host): starts activities the way Android does, follows
// the ones they start, lets a user type and tap, and takes a PNG screenshot of each screen with the texts on it.
package com.jaltatec.stub.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.MainActivity;
import com.jaltatec.blesports.phone.RemoteControlService;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.operation.BleOperation;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    private final File shots;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private int shotCount;
    private int startId;
    private int toasts;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public Activity current;

    public Phone(File shots) {
        // a phone has been up for a while before an app starts
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // the app starts in a fresh process: the app-wide broadcast manager of an earlier test, with the screens
        // still registered on it, is gone, and so are the DFU library's receivers registered there
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DfuServiceListenerHelper.class, "mProgressBroadcastReceiver", null);
        ReflectionHelpers.setStaticField(DfuServiceListenerHelper.class, "mLogBroadcastReceiver", null);
        this.shots = shots;
        if (shots != null) {
            shots.mkdirs();
        }
    }

    /**
     * Grants every permission the manifest asks for, as a user answering "allow" would, and gives the phone the
     * (empty) contacts and call-log stores that a granted permission reads; notification access, Bluetooth and
     * location are turned on as a user would.
     */
    public static void grantAllPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Robolectric.setupContentProvider(EmptyStore.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(EmptyStore.class, CallLog.AUTHORITY);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, RemoteControlService.class).flattenToString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * A fresh process for the app's classes, which Robolectric keeps from test to test: in the app and its BLE
     * library, static fields of their own types (singletons, managers, listeners) and the static contexts, services
     * and preferences they cache are let go (a cached application context becomes this test's), and the BLE
     * command queue and the static flags of the service and the alarm screen start over, so that nothing reaches an
     * earlier test's files, database or radio.
     */
    public static void freshStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClassLoader loader = Phone.class.getClassLoader();
        for (String pkg : new String[]{"com/jaltatec/blesports", "com/jaltatec/library/ble"}) for (URL url : Collections.list(loader.getResources(pkg))) {
            Path dir = Paths.get(url.toURI());
            Path base = dir.getRoot().resolve(dir.subpath(0, dir.getNameCount() - pkg.split("/").length));
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = base.relativize(f).toString().replace('/', '.');
                    Class<?> cls = Class.forName(name.substring(0, name.length() - 6), false, loader);
                    for (Field field : cls.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        Class<?> type = field.getType();
                        if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                        if (type.getName().startsWith("com.jaltatec.") || type == SharedPreferences.class || Context.class.isAssignableFrom(type)) {
                            field.setAccessible(true);
                            field.set(null, type.isInstance(app) ? app : null);
                        }
                    }
                }
            }
        }
        BleOperation.MassDataCmd.cleanUp();
        MainActivity.bleServiceStarted = false;
        TransparentActivity.isShowing = false;
    }

    /** The phone's contacts and call log: readable, and empty. */
    public static class EmptyStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps the launcher icon: starts the manifest's MAIN/LAUNCHER activity and follows what it starts. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            started.add(controller);
            current = controller.get();
            idle();
            return follow();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller of the current activity, to take it through its lifecycle as the system would. */
    public ActivityController<? extends Activity> controller() {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == current) {
                return controller;
            }
        }
        throw new IllegalStateException("not started by this phone: " + current);
    }

    /** Starts the activities that the current one (or the application) started since the last look. */
    public Activity follow() {
        idle();
        Intent next = current == null ? null : shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return start(next);
        }
        return current;
    }

    /**
     * Lets the phone's clock run (the main looper's delayed work included) while background tasks (bolts, OkHttp)
     * finish, until the condition holds.
     */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper, and starts (and stops) the app's services that were asked for, as the system would. */
    public void idle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Creates the app's service once, as the system does on its first start request. */
    @SuppressWarnings("unchecked")
    public ServiceController<? extends Service> service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create();
                services.put(className, controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return controller;
    }

    /**
     * Creates the app's service up front and lets its binder answer bindService: the system creates it on the
     * app's start request, and the bind that follows that request at once must find it.
     */
    public void bindable(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = service(cls.getName()).get().onBind(new Intent(app, cls));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), binder);
    }

    public void type(int id, String text) {
        ((EditText) current.findViewById(id)).setText(text);
    }

    public void tap(int id) {
        current.findViewById(id).performClick();
        idle();
    }

    /** Taps the view showing the given text (or the nearest of its parents that takes taps), in a dialog shown first. */
    public void tapText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        view = view != null ? view : find(current.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves a screenshot of the current screen (and of a dialog over it) and prints the texts shown. */
    public File shoot(String name) throws Exception {
        idle();
        File file = shoot(name, current.getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shoot(name + "-dialog", dialog.getWindow().getDecorView());
        }
        return file;
    }

    private File shoot(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen " + name + " (" + current.getClass().getSimpleName() + "): " + texts);
        if (shots == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(shots, String.format("%02d-%s.png", ++shotCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
