/*
 * Tests firmware updates over DFU with a stub watch, a stub bootloader and a local server that
 * serves the firmware zips that serve writes under the test folder. setUp signs up and signs in an
 * account but leaves the watch silent. Each test then decides whether the watch or its bootloader
 * advertises, and which firmware, if any, the server holds. pickFromScanList connects to the first
 * device in the "Me" tab's scan list. assertCompleted moves to DfuActivity and waits until it
 * reports completion at full progress.
 */
package com.jaltatec.blesports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatec.blesports.dfu.DfuActivity;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.stub.server.SyncServer;
import com.jaltatec.stub.start.Phone;
import com.jaltatec.stub.start.Start;
import com.jaltatec.stub.watch.Watch;
import com.jaltatec.stub.watch.WatchBootloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private SyncServer server;
    private Phone phone;
    private Watch watch;

    @Before
    public void setUp() throws Exception {
        Phone.freshStatics(); // no watch paired yet: SettingConfig keeps its preferences in a static
        String base = RuntimeEnvironment.getApplication().getString(R.string.sync_server_base);
        server = SyncServer.start(new URL(base).getPort(), folder.getRoot());
        Phone.grantAllPermissions();
        phone = new Phone(null);
        phone.bindable(BleSportsService.class);
        // The watch reports the older version that the offered firmware is compared with; it is
        // built here but advertises only inside each test.
        watch = new Watch("PD199N", ADDRESS).deviceInfo("PD199N", "2.4.9", "1.0", "Maker", ADDRESS).battery(80);
        HttpUtil.postJson(base + "/login/signup", "{\"user_id\":\"ann@example.com\",\"user_pwd\":\"" + Md5.md5_32bit("pw1234")
                + "\",\"nick_name\":\"Ann\",\"unit\":0,\"height\":165,\"weight\":55,\"stride\":68,\"birthday\":\"19900101\",\"gender\":1}");
        phone.launch();
        // Sign-in must succeed before any scan.
        assertTrue(Start.signIn(phone, "ann@example.com", "pw1234"));
    }

    @After
    public void tearDown() {
        watch.stopAdvertising();
        server.stop();
    }

    /** Job 51: offer, "Yes", download, DFU to the watch, which comes back reporting the new version (2.10.0 is newer
     *  than the watch's 2.4.9 by its minor number). */
    @Test
    public void offeredFirmwareReachesTheWatchWhichComesBackWithTheNewVersion() throws Exception {
        serve("PD199N", "2.10.0");
        watch.advertise();
        pickFromScanList();
        // The instanceof check runs first, so yes() only casts a dialog already known to be an
        // AlertDialog.
        assertTrue(phone.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && yes() != null, 15000));
        assertEquals(phone.current.getString(R.string.popup_yes), yes().getText().toString());
        yes().performClick();

        assertCompleted();
        BleSportsApplication app = BleSportsApplication.getInstance();
        // After the transfer the watch reconnects, and up to 60 seconds are allowed for it to
        // report the new version.
        assertTrue(phone.waitUntil(() -> app.isBleConnected() && "2.10.0".equals(app.getDeviceSoftwareVersion()), 60000));
    }

    /** Job 52: a watch found in DFU mode in the "Me" scan list gets the server's default firmware. */
    @Test
    public void watchInDfuModeFromTheScanListGetsTheDefaultFirmware() throws Exception {
        // The default firmware is filed under the model DfuTarg.
        byte[] image = serve("DfuTarg", "2.6.0");
        WatchBootloader bootloader = new WatchBootloader(watch);
        bootloader.advertise();
        pickFromScanList();

        assertCompleted();
        // The bootloader must receive exactly the application image from inside the zip, not the
        // zip itself.
        assertArrayEquals(image, bootloader.received());
    }

    /** Job 52 without a default firmware on the server: none ships with the app, so DfuActivity gets no file. */
    @Test
    public void watchInDfuModeWithoutServerFirmwareOpensDfuWithNoFile() throws Exception {
        // Nothing is served, so the app has no firmware file to pass on.
        new WatchBootloader(watch).advertise();
        pickFromScanList();
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof DfuActivity, 15000));
        assertNull(phone.current.getIntent().getData());
    }

    /** A firmware package as the server keeps it: a distribution zip (manifest and application image), the image
     *  starting with its version. */
    private byte[] serve(String model, String version) throws Exception {
        // Byte i is i*7+1 cut to a byte, so byte 1 is 8 and byte 40 is 281 & 0xFF = 25; because
        // the bytes vary, a shifted or cut-short transfer will not equal the image.
        byte[] image = new byte[4096];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7 + 1);
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        // The version's ASCII bytes overwrite the start and a zero ends them; for "2.10.0" that is
        // bytes 0 to 5, with the zero at byte 6.
        System.arraycopy(text, 0, image, 0, text.length);
        image[text.length] = 0;
        // The zip goes under the test folder, which is the stub server's root, at
        // dfu/model/version.zip.
        File zip = new File(folder.getRoot(), "dfu/" + model + "/" + version + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            // The manifest names application.bin, the entry written next; the two names must match
            // for the image to be found in the package.
            out.write("{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\"}}}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("application.bin"));
            out.write(image);
        }
        return image;
    }

    /**
     * The positive button of the latest dialog; callers must first make sure that dialog is an
     * AlertDialog.
     */
    private Button yes() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void pickFromScanList() {
        phone.tapText(phone.current.getString(R.string.my));
        phone.tap(R.id.item_device);
        // The device row opens a scan dialog whose list fills as advertisements arrive; the first
        // entry is picked.
        assertTrue(phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        assertTrue(phone.waitUntil(() -> list.getCount() > 0, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private void assertCompleted() {
        assertTrue(phone.waitUntil(() -> phone.follow() instanceof DfuActivity, 15000));
        DfuActivity dfu = (DfuActivity) phone.current;
        TextView status = dfu.findViewById(R.id.dfu_status);
        // Completion is read from the status text matching dfu_completed, and after it the
        // progress bar must stand at 100.
        assertTrue(phone.waitUntil(() -> dfu.getString(R.string.dfu_completed).contentEquals(status.getText()), 30000));
        assertEquals(100, ((ProgressBar) dfu.findViewById(R.id.dfu_progress)).getProgress());
    }
}
