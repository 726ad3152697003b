/*
 * Robolectric test of a GPS workout. After signing in against a local sync server, it opens the
 * workout screen and starts recording. It then feeds locations through the shadow LocationManager
 * and checks the distance shown and the one track saved in the database. It also checks that the
 * recording notification appears on start and is gone after stop.
 */
package com.jaltatec.blesports;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.TrackEntity;
import com.jaltatec.blesports.hband.track.MovementActivity;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A GPS workout (job 49): fixes make the distance and the track; DeamonService's notification while it records. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.launch();
        Start.signIn(phone);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each location first moves the system clock on by 10 seconds, so locations are 10 s apart; it
     * is then delivered as GPS with the given accuracy and a speed of 5 m/s, and the idle lets the
     * app handle it.
     */
    private void fix(double lat, double lon, float accuracy) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setSpeed(5);
        location.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        phone.idle();
    }

    @Test
    public void workoutRecordsATrackWhileItsNotificationShows() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        phone.tapText(phone.current.getString(R.string.sports));
        phone.follow();
        assertTrue(phone.current instanceof MovementActivity);
        // The start button may not be enabled at once, so the test waits up to 3 s before tapping
        // it.
        phone.waitUntil(() -> phone.current.findViewById(R.id.btn_start).isEnabled(), 3000);
        phone.tap(R.id.btn_start);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        fix(31.0, 121.0, 10);
        // 0.0009 degrees of latitude is about 0.0009 × 111,195 m, close to 100 m.
        fix(31.0009, 121.0, 10);   // 100 m
        fix(31.0018, 121.0, 80);   // a weak fix: left out
        // 31.5 is about 55 km from the last kept location, covered in 10 s, far beyond the 5 m/s
        // reported speed.
        fix(31.5, 121.0, 10);      // a jump: left out
        fix(31.0018, 121.0, 10);   // 100 m more
        // Two kept 100 m legs give 0.20 km.
        assertEquals("0.20", ((TextView) phone.current.findViewById(R.id.tv_km_value)).getText().toString());

        phone.tap(R.id.btn_pause);
        phone.tap(R.id.btn_stop);
        // After pause and stop, the track table must hold exactly one track with the three kept
        // points and about 200 m, within 2 m.
        List<TrackEntity> tracks = DatabaseHelper.getHelper().getTrackDao().queryForAll();
        assertEquals(1, tracks.size());
        assertEquals(3, tracks.get(0).getTotal_point());
        assertEquals(200, tracks.get(0).getMeter(), 2);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
