/*
 * Device settings screen that opens the sub-screens for reminders, alarms, sitting reminders,
 * heart rate, camera remote and firmware upgrade, and can also find or disconnect the band. Items
 * the model or device functions don't support are hidden in onCreate. Camera and upgrade first go
 * through PermissionUtil. onActivityResult handles the return from the camera, from the permission
 * settings pages and from the upgrade screen. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, closes the screen when the device disconnects.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.blesports.dfu.DfuActivity;
import com.jaltatec.blesports.dfu.auto.DfuConfig;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.hh.cameraremote.CameraActivity;

public class SettingActivity extends Activity {

    /**
     * Request codes for startActivityForResult. They must differ from each other and from the
     * PermissionUtil codes handled in onActivityResult.
     */
    private static final int REQ_CAMERA_ACTIVITY = 301;
    private static final int REQ_DFU = 302;

    @BindView(R.id.find_device) TextView findDeviceTv;
    @BindView(R.id.item_reminder) View itemReminder;
    @BindView(R.id.item_alarm) View itemAlarm;
    @BindView(R.id.item_camera) View itemCamera;
    @BindView(R.id.item_hrm) View itemHrm;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_device_setting);
        // Views have to be bound before initF7922 and initHrmBp change their visibility.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        registerReceiver();

        initF7922();
        initHrmBp();
    }

    private void initHrmBp() {
        // The heart-rate item stays visible if the device has either the blood-pressure or the
        // heart-rate function.
        if(!BleSportsApplication.getInstance().haveFunctionBp() && !BleSportsApplication.getInstance().haveFunctionHrm()) {
            itemHrm.setVisibility(View.GONE);
        }
    }

    private void initF7922() {
        if (SettingConfig.isModelF7922()) {
            itemReminder.setVisibility(View.GONE);
            itemAlarm.setVisibility(View.GONE);
            itemCamera.setVisibility(View.GONE);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate, so no disconnect broadcast reaches a destroyed
        // activity.
        unregisterReceiver();
    }
    @OnClick(R.id.btn_back) public void onBack() {
        finish();
    }

    @OnClick(R.id.item_reminder) public void onReminder() {
        Intent it = new Intent(this, SetReminderActivity.class);
        startActivity(it);
    }

    @OnClick(R.id.item_alarm) public void onAlarm() {
        Intent it = new Intent(this, SetAlarmActivity.class);
        startActivity(it);
    }
    @OnClick(R.id.item_sit) public void onLongSit() {
        Intent it = new Intent(this, SetLongSitActivity.class);
        startActivity(it);
    }

    @OnClick(R.id.item_hrm) public void onHrm() {
        Intent it = new Intent(this, SetHrmActivity.class);
        startActivity(it);
    }

    @OnClick(R.id.item_camera) public void onCamera() {
        // The lambda runs only once the permission is granted. The return from the system settings
        // page is handled under REQ_CAMERA_PERMISSION in onActivityResult.
        PermissionUtil.with(this).requestCameraPermission(() -> {
            startCameraActivity();
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Leaving the camera screen sends the exit-camera command, matching the enter command
            // sent in startCameraActivity.
            case REQ_CAMERA_ACTIVITY: {
                if (BleSportsApplication.getInstance().isBleConnected()) {
                    BlePedoOperation.getInstance().writeCmdOfExitCamera();
                }
            } break;

            // back from the camera permission settings
            case PermissionUtil.REQ_CAMERA_PERMISSION: {
                // The camera screen needs both camera and storage permission, so both are
                // rechecked after the user returns from settings.
                if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startCameraActivity();
                } else {
                    showDenyCameraToast();
                }
            } break;

            case REQ_DFU: {
                // Any return from the upgrade screen closes this settings screen as well, whatever
                // the result code.
                finish();
            } break;

            // back from the storage permission settings
            case PermissionUtil.REQ_STORGE_PERMISSION: {
                if(AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startUpgradeActivity();
                }else {
                    showDenyStorgeToast();
                }
            } break;

            default: break;
        }
    }

    @OnClick(R.id.item_upgrade) public void onUpgrade() {
        PermissionUtil.with(this).requestStorgePermission(() -> {
            startUpgradeActivity();
        });
    }

    private void startUpgradeActivity() {
        Intent it = new Intent(this, DfuActivity.class);
        startActivityForResult(it, REQ_DFU);
    }

    /**
     * Builds a path in the app's private files directory named after the asset.
     */
    private File getFirmwareFile(String assetName) {
        File dir = getFilesDir();
        return new File(dir + File.separator + assetName);
    }

    /**
     * Copies an asset into the files directory under the same name. The buffer is sized from
     * available() and filled with a single read. An IOException is only printed, so the caller
     * gets no failure signal.
     */
    private void copyDefaultFirmware(String assetName) {
        try {
            InputStream is = getAssets().open(assetName);
            int size = is.available();
            if (L.isDebug) L.i("copyDefaultFirmware: " + "filename=" + assetName + ", size=" + size);

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            OutputStream os = new FileOutputStream(getFirmwareFile(assetName));
            os.write(buffer);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.item_find_devivce) public void onFindDevice() {
        // Toggles the find state: the command asks the device to start when not already finding
        // and to stop otherwise. The label and the shared flag follow the new state.
        boolean find = !BleSportsApplication.getInstance().isFindingMe();

        BleAntiLostOperation.getInstance().writeCmdOfFindDevice(find);
        if(find) {
            findDeviceTv.setText(R.string.stop_finding);
        } else {
            findDeviceTv.setText(R.string.find_device);
        }
        BleSportsApplication.getInstance().setFindingMe(find);
    }

    @OnClick(R.id.item_disconnect) public void onDisconnect() {
        if(BleSportsApplication.getInstance().isBleConnected()) {
            // For a bonded device the saved pairing name and address are cleared, so it is not
            // kept as the paired device.
            if(SettingConfig.isBondDevice()) {
                SettingConfig.savePairedDeviceName(null);
                SettingConfig.savePairedDeviceAddress(null);
            }

            // Disconnecting goes through the main activity. The ignored firmware version is also
            // reset before this screen closes.
            BleSportsApplication.getInstance().getMainActivity().disconnect();
            DfuConfig.saveIgnoreVersion(null);
            finish();
        }
    }

    private void startCameraActivity() {
        // The enter-camera command is sent only while connected, but the camera screen opens
        // either way.
        if(BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().writeCmdOfEnterCamera();
        }

        Intent it = new Intent(this, CameraActivity.class);
        startActivityForResult(it, REQ_CAMERA_ACTIVITY);
    }

    private void showDenyCameraToast() {
        T.showShort(this, getString(R.string.camera_permission_deny));
    }
    private void showDenyStorgeToast() {
        T.showShort(this, getString(R.string.storge_permission_deny));
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    /**
     * Only the connect-state broadcast is handled. A missing extra is read as disconnected.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(L.isDebug) L.d("onReceive,action=" + action);

            if (BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
                boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
                onConnectStateChanged(isConnected);
            }
        }
    };

    private void onConnectStateChanged(boolean isConnected) {
        // Losing the connection closes the screen, since its actions need a connected device.
        if(!isConnected) {
            finish();
        }
    }

}
