/*
 * Screen that drives a watch firmware update through Nordic's DFU library. When started with a
 * firmware file as intent data, it flags the application as entering DFU, sends the DFU command if
 * the watch is connected, and starts a scan. The BROADCAST_DFU_FOUND broadcast then supplies the
 * device, and DfuServiceInitiator starts DfuService with the file. Without a file, it only asks
 * the server for the newest version and passes the BROADCAST_DFU_VERSION answer to
 * DfuAutoActivity.onGotDfuVersion. Progress, completion and failure come back through the DFU
 * progress listener, which resets the application flags and restarts periodic scanning.
 */
package com.jaltatec.blesports.dfu;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.BleSportsService;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.dfu.auto.DfuAutoActivity;
import com.jaltatec.blesports.dfu.auto.GetDfuVersion;
import com.jaltatec.blesports.dfu.auto.GetVersionTask;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.utils.zhy.L;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Watch firmware update. With a firmware file (intent data) it puts the watch into DFU mode, waits for
 * MainActivity's BROADCAST_DFU_FOUND and hands the file to DfuService. Without one it asks the server for the
 * newest firmware, whose download comes back here with the file.
 */
public class DfuActivity extends Activity {
    public static final String EXTRA_IS_AUTO_UPDATE = "extra_isAutoUpdate";
    public static final String EXTRA_DFU_MODEL = "extra_dfuModel";

    private TextView statusTv;
    private ProgressBar progressBar;
    /**
     * Firmware package from the intent; while it is null, a found DFU device is ignored.
     */
    private Uri firmware;
    /**
     * True from startDfuMode until finishDfu; onDestroy uses it to undo the scan and the DFU flag
     * left behind by an unfinished update.
     */
    private boolean isUpdating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfu_activity);
        ButterKnife.bind(this);
        statusTv = findViewById(R.id.dfu_status);
        progressBar = findViewById(R.id.dfu_progress);
        // Both receivers are registered before the no-file branch returns, so the server's version
        // answer and the DFU device broadcast reach this screen either way.
        IntentFilter filter = new IntentFilter(BleSportsService.BROADCAST_DFU_FOUND);
        filter.addAction(GetDfuVersion.BROADCAST_DFU_VERSION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);

        firmware = getIntent().getData();
        if (firmware == null) {
            statusTv.setText(R.string.please_wait);
            GetVersionTask.execGetNewestVersionFromServer(this, true);
            return;
        }
        if (L.isDebug) {
            L.i("dfu file=%s, model=%s", firmware, getIntent().getStringExtra(EXTRA_DFU_MODEL));
        }
        startDfuMode();
    }

    private void startDfuMode() {
        BleSportsApplication app = BleSportsApplication.getInstance();
        app.setDfuCompleted(false);
        app.setEnteredDFU(true);
        isUpdating = true;
        statusTv.setText(R.string.dfu_entering);
        // The DFU command goes out only over a live connection, but the scan starts regardless, so
        // a watch already in DFU mode can still be found.
        if (app.isBleConnected()) {
            BlePedoOperation.getInstance().writeCmdOfDfu();
        }
        BleScanner.getInstance(this, false).startScanNew();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GetDfuVersion.BROADCAST_DFU_VERSION.equals(intent.getAction())) {
                DfuAutoActivity.onGotDfuVersion(intent.getStringExtra(GetDfuVersion.VERSION),
                        intent.getStringExtra(GetDfuVersion.PATH), DfuActivity.this, true);
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BleSportsService.EXTRA_DFU_DEVICE);
            // A version broadcast was handled above; here the device from BROADCAST_DFU_FOUND is
            // needed, and without a file there is nothing to upload.
            if (firmware == null || device == null) {
                return;
            }
            statusTv.setText(R.string.dfu_uploading);
            new DfuServiceInitiator(device.getAddress()).setDeviceName(device.getName()).setKeepBond(false)
                    .setZip(firmware).start(DfuActivity.this, DfuService.class);
        }
    };

    private final DfuProgressListenerAdapter progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int part, int parts) {
            progressBar.setProgress(percent);
        }

        @Override
        public void onDfuCompleted(String address) {
            finishDfu(R.string.dfu_completed, true);
            // RESULT_OK is set only on completion; aborts and errors leave the activity's default
            // result.
            setResult(RESULT_OK);
        }

        @Override
        public void onDfuAborted(String address) {
            finishDfu(R.string.dfu_failed, false);
        }

        @Override
        public void onError(String address, int error, int errorType, String message) {
            L.e("dfu error %d: %s", error, message);
            finishDfu(R.string.dfu_failed, false);
        }
    };

    /**
     * Shared end of every outcome: clears isUpdating and enteredDFU, records whether the update
     * completed, and asks the main activity to resume periodic device scanning.
     */
    private void finishDfu(int status, boolean completed) {
        statusTv.setText(status);
        isUpdating = false;
        BleSportsApplication app = BleSportsApplication.getInstance();
        app.setDfuCompleted(completed);
        app.setEnteredDFU(false);
        app.getMainActivity().startScanDevicePeriodly();
    }

    public void onBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
        // Leaving mid-update stops the DFU scan and clears enteredDFU; dfuCompleted stays false as
        // set by startDfuMode.
        if (isUpdating) {
            BleScanner.getInstance(this, false).stopScan();
            BleSportsApplication.getInstance().setEnteredDFU(false);
        }
    }
}
