/*
 * Runs the settings tab, which shows the bonded device, its battery and image, the step target,
 * the unit system, the nickname and the avatar, and opens the matching screen or dialog for each
 * tapped item. Views are bound in onViewCreated before the init methods fill them. A local
 * broadcast receiver registered there refreshes the name, battery and image when the band reports
 * bond, battery or model events. Tapping the device item either opens device settings or, after
 * Bluetooth and location checks, shows a scan dialog. Picking a device from that dialog reconnects
 * it, or for a band in DFU mode fetches firmware and starts the upgrade screen, with dfuModel
 * carrying the device name between those steps.
 */
package com.jaltatec.blesports.hband.setting;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileIOUtils;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.BleSportsService;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.about.ScannerFragment;
import com.jaltatec.blesports.dfu.DfuActivity;
import com.jaltatec.blesports.dfu.auto.DefaultFirmwareResult;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.hband.friend.FriendListActivity;
import com.jaltatec.blesports.hband.setting.device.SettingActivity;
import com.jaltatec.blesports.hband.setting.device.WechatMovementActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.ble.BleService;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.ResourceUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class SettingFragment extends Fragment implements ScannerFragment.OnDeviceSelectedListener, SetBaseFragment.Listener {
    /**
     * Built with the fragment, so its posts run on the looper of the thread that created it.
     * startUpgradeActivity uses it to show and dismiss the progress dialog from the background
     * continuations.
     */
    private Handler mHandler = new Handler();

    /**
     * Passed to SetTargetFragment and matched in onValueChanged, so the target label is reread
     * only for that dialog.
     */
    private static final int REQ_TARGET = 102;
    private static final int REQ_LOCATION = 105;
    @BindView(R.id.batteryView)
    TextView batteryView;

    @BindView(R.id.iv_head)
    ImageView avatarIv;

    @BindView(R.id.tv_username)
    TextView nickNameTv;

    @BindView(R.id.tv_device_name)
    TextView deviceNameTv;

    @BindView(R.id.icon_device)
    ImageView deviceIv;

    @BindView(R.id.tv_target_value)
    TextView targetValueTv;

    @BindView(R.id.tv_unit_value)
    TextView unitTv;

    @BindView(R.id.item_wechat)
    View itemWechat;

    /**
     * Name of the band picked while it was in DFU mode. It is set before the storage permission
     * request, so startUpgradeActivity can still send it to the server and use it for the fallback
     * lookup when it runs later from onActivityResult.
     */
    private String dfuModel;

    public SettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.c();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.c();
        // registered again by onViewCreated when the view comes back
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        L.c();
        // Binding must come before the init calls below, because each of them writes into a bound
        // view.
        ButterKnife.bind(this, view);

        StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), null);
        initDeviceName();
        initTarget();
        initUnit();
        initBattery();
        registerReceiver();
        initWechat();
        initDeviceImage();
    }

    /**
     * Reads the model from stored config. onModelReaded calls this again when the model broadcast
     * arrives, so the image can change after a connect.
     */
    private void initDeviceImage() {
        if (SettingConfig.isModelF7922()) {
            deviceIv.setImageResource(R.mipmap.icon_my_shoes);
        } else {
            deviceIv.setImageResource(R.mipmap.icon_my_bracelet);
        }
    }

    /**
     * Hidden entirely rather than disabled when no band is connected. onBondStateChanged reruns
     * this check on every bond change.
     */
    private void initWechat() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            itemWechat.setVisibility(View.VISIBLE);
        } else {
            itemWechat.setVisibility(View.GONE);
        }
    }

    private void initNickName() {
        nickNameTv.setText(LoginConfig.getNickName());
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view's space in the layout. When connected, the battery
     * read only starts a request; the level arrives later as BROADCAST_BATTERY_LEVEL and is shown
     * by onBatteryLevelChanged.
     */
    private void initBattery() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            batteryView.setVisibility(View.VISIBLE);
            BlePedoOperation.getInstance().readBatteryPower();
        } else {
            batteryView.setVisibility(View.INVISIBLE);
        }
    }

    private void initUnit() {
        if (SettingConfig.isMetric()) {
            unitTv.setText(R.string.system_metric);
        } else {
            unitTv.setText(R.string.system_imperal);
        }
    }

    private void initTarget() {
        targetValueTv.setText("" + SettingConfig.getTargetPace());
    }

    private void gotoPersonalSetting() {
        startActivity(new Intent(getActivity(), PersonalSettingActivity.class));
    }

    @OnClick(R.id.iv_head)
    public void onHeadIconClicked() {
        gotoPersonalSetting();
    }

    @OnClick(R.id.tv_username)
    public void onUsernameClicked() {
        gotoPersonalSetting();
    }

    /**
     * Has three cases: with no bond a fixed text is shown; when bonded but disconnected, the
     * stored name is formatted into the not-connected string; when connected, the stored name is
     * shown as is.
     */
    private void initDeviceName() {
        if (SettingConfig.isBondDevice()) {
            if (BleSportsApplication.getInstance().isBleConnected()) {
                deviceNameTv.setText(SettingConfig.getPairedDeviceName());
            } else {
                deviceNameTv.setText(getString(R.string.bond_no_connect, SettingConfig.getPairedDeviceName()));
            }
        } else {
            deviceNameTv.setText(R.string.no_bond_device);
        }
    }

    @OnClick(R.id.item_device)
    public void onItemDeviceClicked() {
        // 扫描并连接手环
        if (BleSportsApplication.getInstance().isBleConnected()) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else {
            // Scanning needs an adapter that is present and enabled. Otherwise only a toast is
            // shown and the method returns.
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
            if (btAdapter == null || !btAdapter.isEnabled()) {
                T.showShort(getActivity(), R.string.libble_bt_not_available);
                return;
            }
            // The scan dialog opens either from this permission callback or from onActivityResult
            // when the grant comes back there.
            PermissionUtil.with(this)
                    .requestLocationPermission(() -> startScanFragment());
        }
    }

    /**
     * Stops any running scan before opening the dialog. Any exception from the disconnect check or
     * the disconnect itself is swallowed, so the dialog still appears. The unbinding flag set here
     * is cleared by onDeviceSelected or onDialogCanceled, whichever ends the dialog.
     */
    private void startScanFragment() {
        // 设置断开原因
        BleSportsApplication.getInstance().setUnbinding(true);
        BleScanner.getInstance(getActivity(), false).stopScan();
        try {
            // 如果已经绑定并且未进入DFU过程，才断开手环
            if (SettingConfig.isBondDevice() &&
                    !BleSportsApplication.getInstance().isEnteredDFU() &&
                    BleSportsApplication.getInstance().getMainActivity().isBleServiceStarted() &&
                    BleService.getmBluetoothGatt() != null) {
                BleService.getBleManager().disconnect();
            }
        } catch (Exception ignored) {
        }
        // The dialog is built for UDS_SERVICE_UUID and reports back to this fragment as its
        // listener.
        final ScannerFragment dialog = ScannerFragment.getInstance(NordicBleUUID.UDS_SERVICE_UUID);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "scan_fragment");
    }

    /**
     * A device flagged isInDfu goes to the firmware upgrade flow instead of being connected.
     * Otherwise, a band that is already connected has its stored name and address cleared and is
     * disconnected. The label then shows the connecting text, and the connect to the chosen
     * address runs 300 ms later through a new Handler.
     */
    @Override
    public void onDeviceSelected(ScannerFragment.DeviceInfo device) {
        BleSportsApplication.getInstance().setUnbinding(false);
        if (device.isInDfu) {
            dfuModel = device.name;
            PermissionUtil.with(this)
                    .requestStorgePermission(() -> startUpgradeActivity());
            return;
        }
        // 回连或者新连接
        // 先断开当前连接
        if (BleSportsApplication.getInstance().isBleConnected()) {
            // New bonding will be established, so remove the old data
            SettingConfig.savePairedDeviceName(null);
            SettingConfig.savePairedDeviceAddress(null);
            BleSportsApplication.getInstance().getMainActivity().disconnect();
        }
        deviceNameTv.setText(R.string.conncting);
        // 延时300ms再connect
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleSportsApplication.getInstance().getMainActivity().connect(device.address, device.name, false);
            }
        }, 300);

    }

    private void startUpgradeActivity() {
        // The download stage records the downloaded file name here because the last continuation
        // only receives a Boolean from the stage before it.
        final Capture<String> serverFirmware = new Capture<>();

        final ProgressDialog pDialog = new ProgressDialog(getContext());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pDialog.setMessage(getContext().getText(R.string.please_wait));
                pDialog.show();
            }
        });
        // Runs in three stages. First, a background POST asks the sync server for the default
        // firmware of dfuModel. On success the reply is parsed, and when result is 0 the file at
        // the returned path is downloaded. The continueWith stage runs whether or not the earlier
        // stages failed and always starts DfuActivity.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String url = Constants.SYNC_SERVER_BASE + "/dfu/defaultFirmware";
                // The body is one JSON field; for a model named X it is {"dfu_model":"X"}.
                String json = StringUtils.formatUS("{\"dfu_model\":\"%s\"}", dfuModel);
                if (L.isDebug) {
                    L.d("url=%s, json=%s", url, json);
                }
                return HttpUtil.postJson(url, json);
            }
        }).onSuccess(new Continuation<String, Boolean>() {
            @Override
            public Boolean then(Task<String> task) throws Exception {
                String jsonResult = task.getResult();
                // 解析json结果，并下载升级文件
                DefaultFirmwareResult defaultFirmwareResult = JSON.parseObject(jsonResult, DefaultFirmwareResult.class);
                if (L.isDebug) {
                    L.v("get default dfu firmware: jsonResult=%s", JSON.toJSONString(defaultFirmwareResult, true));
                }
                if (defaultFirmwareResult.result == 0) {
                    String path = defaultFirmwareResult.path;
                    byte[] data = HttpUtil.get(Constants.SYNC_SERVER_BASE + path).body().bytes();
                    // The saved name is the text after the last slash. For example, a path of
                    // /dfu/fw/band.zip is saved as band.zip in the files directory.
                    String firmware = path.substring(path.lastIndexOf("/") + 1);
                    serverFirmware.set(firmware);
                    File file = getFirmwareFile(firmware);
                    return FileIOUtils.writeFileFromBytesByStream(file, data);
                } else {
                    return false;
                }
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (L.isDebug) {
                    L.d("firmware=%s", serverFirmware.get());
                }
                final Intent intent = new Intent(getActivity(), DfuActivity.class);
                String firmware;
                // Because of the short circuit, a faulted earlier stage (network, parse or write
                // error) never reaches getResult. It counts as failure and takes the fallback
                // name.
                boolean result = !task.isFaulted() && task.getResult();
                if (result) {
                    firmware = serverFirmware.get();
                } else {
                    // 选择默认固件
                    firmware = ResourceUtil.getHashMapResource(getContext(), R.xml.dfu_model_firmware).get(dfuModel);
                }
                // With a null name, the intent carries neither the model extra nor data, but
                // DfuActivity is still started below.
                if (firmware != null) {
                    File file = getFirmwareFile(firmware);
                    // A missing file means the fallback case or a failed write. In both cases the
                    // asset with the same name is copied into the files directory before its URI
                    // is passed on.
                    if (!file.exists()) {
                        copyDefaultFirmware(firmware);
                    }
                    intent.putExtra("extra_dfuModel", dfuModel);
                    intent.setData(Uri.fromFile(file));
                }
                // Dismissal goes through mHandler because this continuation runs on the background
                // thread that finished the earlier stage, not on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                });
                startActivity(intent);
                return null;
            }
        });

    }

    /**
     * Firmware sits directly in the app's internal files directory under its plain name, so the
     * download, the asset copy and the DfuActivity URI all refer to the same file.
     */
    private File getFirmwareFile(String firmware) {
        return new File(getFirmwarePath(firmware));
    }

    private String getFirmwarePath(String firmware) {
        return getContext().getFilesDir() + File.separator + firmware;
    }

    /**
     * Reads the whole asset into a single buffer sized by available() and writes it out in one
     * call. An IOException is only printed, and the caller goes on to start the upgrade screen
     * either way.
     */
    private void copyDefaultFirmware(String firmware) {
        try {
            InputStream stream = getContext().getAssets().open(firmware);
            int size = stream.available();
            if (L.isDebug) {
                L.i("copyDefaultFirmware: filename=" + firmware + ", size=" + size);
            }
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            OutputStream output = new FileOutputStream(getFirmwareFile(firmware));
            output.write(buffer);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the scan clears the unbinding flag set in startScanFragment, just as a selection
     * does in onDeviceSelected.
     */
    @Override
    public void onDialogCanceled() {
        L.c();
        // 复位
        BleSportsApplication.getInstance().setUnbinding(false);
    }

    /**
     * Nickname and avatar are refreshed on every resume, so values changed while another screen,
     * such as personal settings, was on top show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        L.c();
        if (L.isDebug) {
            L.d("target=%s", this);
        }
        initNickName();
        setAvatarImage();
    }

    /**
     * Prefers the local avatar file, which needs the storage permission and an existing file.
     * Failing that, a logged-in user gets the image from SERVER_AVATAR_DIR plus the avatar name.
     * With neither, the view is left unchanged. Both loads show the head drawable until the image
     * arrives.
     */
    private void setAvatarImage() {
        File avatarFile = new File(LoginConfig.getAvatarPath());
        if (AndPermission.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && avatarFile.exists()) {
            if (L.isDebug) {
                L.d("avatar path=%s", avatarFile.getPath());
            }
            Picasso.with(getContext())
                    .load(avatarFile)
                    .placeholder(R.drawable.head)
                    .into(avatarIv);
        } else if (LoginConfig.isUserLogined()) {
            // 用户已登录，从服务器下载
            Picasso.with(getContext())
                    .load(Constants.SERVER_AVATAR_DIR + LoginConfig.getAvatarName())
                    .placeholder(R.drawable.head)
                    .into(avatarIv);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        L.c();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.c();
        unregisterReceiver();
    }

    /**
     * Uses the app-local broadcast bus only. The three actions match the three branches of
     * receiver below.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BlePedoOperation.BROADCAST_BOND_STATE);
        filter.addAction(BlePedoOperation.BROADCAST_BATTERY_LEVEL);
        filter.addAction(BleSportsService.BROADCAST_MODEL_READED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Dispatches on the action. A missing bond extra counts as unbonded, and a missing battery
     * extra counts as 0, which is shown as 0 percent.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }

            // 绑定状态改变
            if (BlePedoOperation.BROADCAST_BOND_STATE.equals(action)) {
                final boolean isBonded = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_BONDED, false);
                onBondStateChanged(isBonded);
            }
            // 电池电量改变
            else if (BlePedoOperation.BROADCAST_BATTERY_LEVEL.equals(action)) {
                final int batteryLevel = intent.getIntExtra(BlePedoOperation.EXTRA_BATTERY_LEVEL, 0);
                onBatteryLevelChanged(batteryLevel);
            } else if (BleSportsService.BROADCAST_MODEL_READED.equals(action)) {
                onModelReaded();
            }
        }
    };

    private void onModelReaded() {
        initDeviceImage();
    }

    /**
     * Shows the view first, in case it was hidden while disconnected. The value 240 is shown as
     * charging and 241 as fully charged. Any other value is formatted into battery_percent, so 85
     * gives the percent text for 85.
     */
    private void onBatteryLevelChanged(int batteryLevel) {
        if (batteryView.getVisibility() == View.INVISIBLE) {
            batteryView.setVisibility(View.VISIBLE);
        }
        if (batteryLevel == 240) {
            batteryView.setText(R.string.charging);
        } else if (batteryLevel == 241) {
            batteryView.setText(R.string.charged_full);
        } else {
            batteryView.setText(getString(R.string.battery_percent, batteryLevel));
        }
    }

    /**
     * Reruns the name and WeChat checks, which read the live connection state. On bond, a fresh
     * battery read is requested, and its answer fills the label through onBatteryLevelChanged.
     */
    private void onBondStateChanged(boolean isBonded) {
        initDeviceName();
        initWechat();
        if (isBonded) {
            batteryView.setVisibility(View.VISIBLE);
            // read battery power
            BlePedoOperation.getInstance().readBatteryPower();
        } else {
            batteryView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This fragment is passed as the dialog's Listener, so the dialog reports back through
     * onValueChanged with REQ_TARGET.
     */
    @OnClick(R.id.item_target)
    public void onItemTargetClicked() {
        // 设置目标值
        new SetTargetFragment(REQ_TARGET, this).show(getChildFragmentManager(), "set target");
    }

    /**
     * Any other request code is ignored; the target label is the only view updated from a child
     * dialog.
     */
    @Override
    public void onValueChanged(int requestCode) {
        switch (requestCode) {
            case REQ_TARGET:
                targetValueTv.setText("" + SettingConfig.getTargetPace());
                break;
        }
    }

    @OnClick(R.id.item_rank)
    public void onItemRankClicked() {
        // 设置等级
        startActivity(new Intent(getActivity(), RankingActivity.class));
    }

    /**
     * Toggles between metric and imperial. The label shows the new system, the choice is saved,
     * and a connected band is sent the parameter page. SetWeightFragment reads isMetric for its
     * range, so the next weight picker follows this setting.
     */
    @OnClick(R.id.item_unit)
    public void onItemUnitClicked() {
        int unit;
        if (SettingConfig.isMetric()) {
            unitTv.setText(R.string.system_imperal);
            unit = SettingConfig.UNIT_IMPERAL;
        } else {
            unitTv.setText(R.string.system_metric);
            unit = SettingConfig.UNIT_METRIC;
        }
        SettingConfig.saveUnit(unit);
        if (L.isDebug) {
            L.d("unit=%d", SettingConfig.getUnit());
        }
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage1ToDevice();
        }
    }

    @OnClick(R.id.item_about)
    public void onItemAboutClicked() {
        // 设置关于
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @OnClick(R.id.item_wechat)
    public void onItemWechatClicked() {
        // 设置微信运动
        startActivity(new Intent(getActivity(), WechatMovementActivity.class));
    }

    /**
     * Permission request codes from PermissionUtil come back here. A location grant opens the scan
     * dialog. The storage code either starts the upgrade flow or shows the denial toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (L.isDebug) {
            L.d("requestCode=%d", requestCode);
        }
        switch (requestCode) {
            case PermissionUtil.REQ_LOCATION_PERMISSION:
                if (AndPermission.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startScanFragment();
                }
                break;
            case PermissionUtil.REQ_STORGE_PERMISSION:
                if (AndPermission.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startUpgradeActivity();
                } else {
                    PermissionUtil.showDenyStorgeToast(getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The friend list needs a logged-in user. Otherwise a toast is shown and nothing opens.
     */
    @OnClick(R.id.item_friend)
    public void onItemFriendClicked() {
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        startActivity(new Intent(getActivity(), FriendListActivity.class));
    }
}
