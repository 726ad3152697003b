/*
 * Drives the app in Robolectric against a local sync server to check two hand-offs that pass a
 * content URI to another app. The first shares a dashboard screenshot through a send chooser. The
 * second offers, downloads and installs a newer app package. Before each test the server is
 * started on the port of the app's configured base URL and serves the temporary folder, all
 * permissions are granted and a fresh Phone is made; the server is stopped after each test. The
 * update test does the download manager's work itself, then checks that the install intent reads
 * back the exact bytes the server served.
 */
package com.jaltatec.blesports;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jaltatec.library.utils.HttpUtil;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share the dashboard (job 27) and the app's self-update (job 53): both hand a content URI on. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndUpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The port comes from the app's own server base URL, so the app's requests reach this
        // server, and files put in folder are what it serves.
        base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shareHandsTheScreenshotToASendChooser() throws Exception {
        phone.launch();
        Start.signIn(phone);
        phone.tap(R.id.iv_share);
        Intent chooser = shadowOf(phone.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // read() returns -1 on an empty stream, so this holds only if the URI opens and yields at
        // least one byte.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image).read() >= 0);
    }

    @Test
    public void aNewerAppIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "a newer build".getBytes();
        // The file name carries the version. Compared part by part as numbers, 2.10.0 is newer
        // than 2.2.4, though as plain text it would sort before it.
        new File(folder.getRoot(), "app").mkdirs();
        Files.write(new File(folder.getRoot(), "app/2.10.0.apk").toPath(), apk); // newer than the app's 2.2.4 by its minor number
        phone.launch();
        Start.signIn(phone);
        // An update dialog is expected after sign-in. Accepting it must queue a download, as the
        // query below requires.
        phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();

        // the phone's download manager fetches the file, then tells the app it is done
        android.app.Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The shadow manager only records requests, so the queued one is looked up by its id and
        // the test performs the fetch itself.
        DownloadManager.Request request = shadowOf(manager).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        // Fetches the request's URI from the sync server and writes the body to the request's
        // destination, where the app will look for it.
        Files.write(new File(shadowRequest.getDestination().getPath()).toPath(), HttpUtil.get(shadowRequest.getUri().toString()).body().bytes());
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Lets the package manager report that installs may be requested, before the completion
        // broadcast the app answers with the installer intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        phone.idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Byte-for-byte equality shows the content URI points at the file that was downloaded.
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }
}
