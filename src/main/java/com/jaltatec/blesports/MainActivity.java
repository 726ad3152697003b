/*
 * Main screen activity that finds and connects to the bonded BLE band, keeps it connected, and
 * runs periodic device and cloud syncs. Local broadcasts drive most of it through `receiver`: sync
 * requests start a background cloud sync and, while connected, arm the weather and device-sync
 * timers; found devices go to onDeviceFound, which starts BleSportsService for the bonded address;
 * a disconnect unbinds and restarts the 30 s scan loop. All timers share mHandler and are removed
 * together when the activity is released. The static bleServiceStarted flag, with the GATT check,
 * decides whether connectBondedDevice starts the service again.
 */
package com.jaltatec.blesports;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;

import com.jaltatec.blesports.dfu.auto.AppDownloader;
import com.jaltatec.blesports.dfu.auto.DfuAutoActivity;
import com.jaltatec.blesports.dfu.auto.GetDfuVersion;
import com.jaltatec.blesports.dfu.auto.GetVersionTask;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.hband.setting.device.WeatherLocationProvider;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.phone.NotificationUtil;
import com.jaltatec.blesports.phone.PhoneReceiver;
import com.jaltatec.blesports.phone.RemoteControlService;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sync.SimpleSyncTemplate;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.sync.SyncEcgHistory;
import com.jaltatec.blesports.sync.SyncEcgTest;
import com.jaltatec.blesports.sync.SyncHrmInterval;
import com.jaltatec.blesports.sync.SyncHrmTest;
import com.jaltatec.blesports.sync.SyncPedometer;
import com.jaltatec.blesports.sync.SyncPedometerDetail;
import com.jaltatec.blesports.sync.SyncSleep;
import com.jaltatec.blesports.sync.SyncSleepDetail;
import com.jaltatec.blesports.sync.SyncTarget;
import com.jaltatec.blesports.sync.SyncThermoHistory;
import com.jaltatec.blesports.sync.SyncThermoTest;
import com.jaltatec.blesports.sync.SyncTrack;
import com.jaltatec.blesports.sync.SyncUserInfo;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.ble.BleActivity;
import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.ble.BleService;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.util.BleUtil;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.SPUtils;
import com.fm.openinstall.OpenInstall;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yanzhenjie.permission.AndPermission;

import java.util.concurrent.Callable;

import no.nordicsemi.old.dfu.DfuBaseService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bleService, mServiceConnection and disconnectDevice are not declared here and come from
 * BleActivity; this class adds the bonded-device reconnect policy, the timers and the sync wiring
 * on top of them.
 */
public class MainActivity extends BleActivity {
    /**
     * Sent by sendCloudSyncFinishBroadcast after every sync request, including skipped ones: when
     * the user is not logged in or there is no network, EXTRA_SYNC_SUCCESS is still true.
     */
    public static final String BROADCAST_CLOUD_SYNC_FINISH="com.jaltatec.cloud_sync_finish";
    public static final String EXTRA_SYNC_SUCCESS="com.jaltatec.sync_success";
    /**
     * On return, installAPKCheck runs only on API 26 (O) and above, where installing packages from
     * an app needs its own per-app permission.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 18;
    /**
     * Returning with this code starts LogcatHelper without checking the result code.
     */
    public static final int REQ_STORGE_LOGCAT = 19;
    /**
     * Only RESULT_OK moves the tab indicator to its last page; any other result leaves the current
     * tab.
     */
    public static final int REQ_TRACK = 101;

	/**
	 * Static, so it outlives this activity instance; it is set in startBleService and cleared on
	 * unbind.
	 */
	public static boolean bleServiceStarted;
	/**
	 * Uptime of the last app version check. onResume compares against it, so the 4-hour gap counts
	 * only time the device was awake, not deep sleep.
	 */
	private long checkAppVersionMillis;
	/**
	 * Request code passed with PERMISSIONS_STORAGE in verifyStoragePermissions.
	 */
	private final int REQUEST_EXTERNAL_STORAGE = 1;
	private String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_LOGS};

    /**
     * Built in onCreate. Its dashboard fragment can be null, so every use below checks it first.
     */
    private TabIndicator tabIndicator;
    /**
     * Created during construction on the main thread, so every runnable posted here (scan loop,
     * weather, device sync, delayed reconnect) runs on the UI thread and can be cancelled
     * together.
     */
    private final Handler mHandler = new Handler();
    /**
     * Registered for PHONE_STATE in registerPhoneReceiver and unregistered exactly once, in
     * releaseOnFinish or in onDestroy.
     */
    PhoneReceiver phoneReceiver = new PhoneReceiver();
//多媒体控制
    private com.jaltatec.blesports.phone.RemoteControlService mRCService;
    private AppDownloader appDownloader;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        L.c();
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_main);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary),0);
		ButterKnife.bind(this);
        tabIndicator = new TabIndicator(this);
        BleSportsApplication.getInstance().setMainActivity( this);

        OpenInstall.init(this);
        appDownloader=new AppDownloader(this);
        appDownloader.checkAppVersion();
        checkAppVersionMillis= SystemClock.uptimeMillis();
        // Both receivers are registered here once and unregistered in releaseOnFinish, or in
        // onDestroy when the activity is destroyed without finishing.
        registerReceiver();
        registerPhoneReceiver();
        // The "noReminder" preference defaults to false, so the notification permission prompt
        // appears unless the user opted out.
        if(!SPUtils.getBoolean(this, "noReminder",false))
            PermissionUtil.with(this).requestNotificationPermission();
        // Request code 203 comes back through onActivityResult, where case 203 starts the remote
        // service only if the band is connected.
        NotificationUtil.showSettingDialogIfNoPrivilege(this,203);
        L.e(">>>>>>>>>>>>>>>>>>>>>>>>>");
        startService(new Intent(this,RemoteControlService.class));

        // Posted without delay, so the first bonded-device check runs on the next main-loop turn
        // and then repeats every 30 s.
        startScanDevicePeriodly();

        PermissionUtil.with(this).requestCallPermission(() -> {
        });
        //初始化Umeng消息
        PushAgent.getInstance(this).onAppStart();
        //同步需要访问网络，每次在app启动时同步一次云端的数据
        syncWhenLaunch();
	}
	private void startLogcatHelper(){
        LogcatHelper.getInstance(this).start();
    }
    /**
     * Asks only when write storage is missing, but then requests all three entries of
     * PERMISSIONS_STORAGE at once. A granted write permission skips the prompt even if the others
     * are missing.
     */
    public void verifyStoragePermissions(Activity activity) {
        L.c();
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            L.c();
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Runs on the background sync thread from syncCloud. It binds the logged-in user id as an
     * alias of type Constants.APP for push messages; the outcome is only logged in debug builds
     * and never affects the sync result.
     */
    private void addUmengAlias(){
        if (!LoginConfig.isUserLogined()) {
            return;
        }
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.addAlias(LoginConfig.getUserId(), Constants.APP, new UTrack.ICallBack(){
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if(L.isDebug) {
                    L.i("addAlias isSuccess:" + isSuccess + "," + message);
                }
            }
        });
    }

    public void syncWithDevice() {
        // Nothing happens until the service is bound.
        if(bleService!=null) {
            ((BleSportsService) bleService).syncDevice199();
         }
     }
    /**
     * The filter's priority is Integer.MAX_VALUE, the highest value it can hold, so this receiver
     * asks to run before others for ordered deliveries of the phone state action. Unlike the
     * no-argument registerReceiver below, this is the system-wide Context registration.
     */
    private void registerPhoneReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(phoneReceiver, filter);
    }
    /**
     * Context.unregisterReceiver throws if the receiver is not registered. The lifecycle keeps
     * that from happening: onDestroy unregisters only when not finishing, and releaseOnFinish only
     * when finishing.
     */
    private void unregisterPhoneReceiver(){
        this.unregisterReceiver(phoneReceiver);
    }
    /**
     * Each request code this activity starts is handled here; any other code falls through to
     * BleActivity's handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(L.isDebug) {
            L.d("requestCode=%d", requestCode);
        }
        switch(requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE:
                L.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    appDownloader.installAPKCheck();
                }break;
            case REQ_TRACK:
                if (resultCode == RESULT_OK) {
                    tabIndicator.selectLastPage();
                }
                break;
            // Sent back after the location permission request.
            case PermissionUtil.REQ_LOCATION_PERMISSION:
                // After the location permission request, scans only if coarse location is granted; otherwise a toast
                // explains why.
                if(AndPermission.hasPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    scanOrConnectBondedDevice(true);
                } else {
                    showDenyLocationToast();
                }
                break;
            // Matches the 203 request code passed to showSettingDialogIfNoPrivilege in onCreate.
            case 203:
                if(BleSportsApplication.getInstance().isBleConnected()) {
                    startServiceRemote();
                }
                break;
            case REQ_STORGE_LOGCAT:
                LogcatHelper.getInstance(this).start();
                break;
            case PermissionUtil.REQ_STORGE_PERMISSION:
                L.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // The APK download starts only after write storage is granted; a denial shows a
                // toast and no retry.
                if(AndPermission.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                    appDownloader.downloadAPK();
                }else{
                    PermissionUtil.showDenyStorgeToast(this);
                }
                break;
            case DfuAutoActivity.REQ_STORGE_DFU:
                L.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // Same storage check as above, but a grant starts the firmware download instead of
                // the app download.
                if(AndPermission.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                    DfuAutoActivity.downloadFirmware(this);
                }else{
                    PermissionUtil.showDenyStorgeToast(this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		L.c();
		// A destroy without finishing (e.g. a configuration change) skipped releaseOnFinish; the
		// new instance registers receivers and timers of its own.
		if(!isFinishing()) {
			unregisterPhoneReceiver();
			unregisterReceiver();
			// Dropping every message also clears the one-shot 1 s reconnect runnable from
			// onConnectStateChanged, which releaseOnFinish never removes by name.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

    /**
     * Runs from onPause only while finishing. Both receivers are unregistered before clean(), so
     * broadcasts sent while clean() disconnects the device never reach `receiver`.
     */
    private void releaseOnFinish() {
        if(isApkInDebug(this)) {
            // LogcatHelper is stopped only in debuggable builds, as decided by isApkInDebug.
            LogcatHelper.getInstance(this).stop();
        }
        unregisterPhoneReceiver();
        unregisterReceiver();

		// unbindService throws when nothing is bound, and the catch swallows it. Clearing
		// bleServiceStarted and removing the scan loop, weather and sync callbacks happen either way.
		try {
            clean();
			unbindService(mServiceConnection);
		} catch (Exception e) {}
		bleServiceStarted=false;
		stopScanDevicePeriodly();
		mHandler.removeCallbacks(weatherTask);
		mHandler.removeCallbacks(syncDeviceAndCloudTask);
	}

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        L.c();
    }


    @Override
	protected void onResume() {
		super.onResume();
        L.c();
        // 4 * 60 * 60 * 1000 = 14,400,000 ms. A resume within four hours of the last check skips
        // it; the first resume after that checks again and resets the timestamp.
        if(SystemClock.uptimeMillis()-checkAppVersionMillis>4*60*60*1000){
            appDownloader.checkAppVersion();
            checkAppVersionMillis=SystemClock.uptimeMillis();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.c();
		if(L.isDebug) {
			L.d("is activity finishing=%s", isFinishing());
		}
        // Resources are released here only when the activity is really finishing; a destroy
        // without finishing releases receivers and timers in onDestroy. Back presses go to the
        // home screen without finishing, so a pause from leaving the app keeps receivers, timers
        // and the service binding alive.
        if(isFinishing()) {
            releaseOnFinish();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.c();
	}

    /**
     * Dispatches the local broadcasts registered in registerReceiver. One route depends on
     * another: a model-read broadcast leads to doCheckUpgrade, and the DFU-version answers then
     * either offer an upgrade or fall back to a plain device sync.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }
            // A sync request always starts the cloud path. Weather and the 30-minute device sync
            // are re-armed only when connected, and each re-arm replaces any pending run.
            if (Constants.BROADCAST_REQUEST_SYNC.equals(action)) {
                onReceivedSyncRequest();
                if(BleSportsApplication.getInstance().isBleConnected()) {
                    //更新天气
                    updateWeatherPeriodly();
                    // 周期同步
                    syncDevicePeriodly();
                }
            } else if(GetDfuVersion.BROADCAST_DFU_VERSION.equals(action)) {
                //固件更新
                DfuAutoActivity.onGotDfuVersion(intent.getStringExtra(GetDfuVersion.VERSION),
                        intent.getStringExtra(GetDfuVersion.PATH), MainActivity.this, false);
            } else if(GetDfuVersion.BROADCAST_DFU_VERSION_INVALID.equals(action)) {
                // Without a usable firmware version the device sync runs directly, the same
                // fallback doCheckUpgrade uses when offline.
                syncWithDevice();
            } else if(BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
                // A missing extra defaults to false, so a malformed broadcast is treated as a
                // disconnect.
                boolean connected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
                onConnectStateChanged(connected);
            }else if (BleScanner.BROADCAST_DEVICE_FOUND.equals(action)) {
                onDeviceFound(intent);
            } else if(BleSportsService.BROADCAST_MODEL_READED.equals(action)) {
                doCheckUpgrade();
            }
        }
    };

    /**
     * Re-enters updateWeatherPeriodly, which posts this runnable again. This forms an 8-hour loop
     * that ends on the first run that finds the band disconnected.
     */
    Runnable weatherTask = new Runnable() {
        @Override
        public void run() {
            updateWeatherPeriodly();
        }
    };

    /**
     * Despite its name, it calls only syncWithDevice, and only when the dashboard exists and its
     * status view is not showing. It reschedules itself each time through syncDevicePeriodly,
     * which reposts only while connected.
     */
    Runnable syncDeviceAndCloudTask = new Runnable() {
        @Override
        public void run() {
            if(tabIndicator.getDashBoardFragment()!=null&&!tabIndicator.getDashBoardFragment().isStatusVisible()) {
                tabIndicator.getDashBoardFragment().initStatus();
                syncWithDevice();
            }
            syncDevicePeriodly();
        }
    };

    /**
     * This removes only the local receiver; phoneReceiver has its own unregister method.
     */
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    /**
     * Overloads the framework method with a no-argument version. These actions are delivered only
     * through LocalBroadcastManager, so senders must use it too, not Context.sendBroadcast.
     */
    protected void registerReceiver() {
	    L.c();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Constants.BROADCAST_REQUEST_SYNC);
        intentFilter.addAction(GetDfuVersion.BROADCAST_DFU_VERSION);
        intentFilter.addAction(GetDfuVersion.BROADCAST_DFU_VERSION_INVALID);
        intentFilter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);

        intentFilter.addAction(BleScanner.BROADCAST_DEVICE_FOUND);

        intentFilter.addAction(BleSportsService.BROADCAST_MODEL_READED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Sends weather only while connected. The 8 * 3600 * 1000 = 28,800,000 ms delay re-runs it
     * every eight hours through weatherTask.
     */
    private void updateWeatherPeriodly() {
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            // 设备未连接，不同步/发送天气
            return;
        }
        mHandler.removeCallbacks(weatherTask); // 防止重复发送
        // 获取天气
        WeatherLocationProvider.getInstance(this).startListener();
        mHandler.postDelayed(weatherTask, 8 * 3600 * 1000);
    }


    /**
     * 30 * 60 * 1000 = 1,800,000 ms. When disconnected, nothing is removed or posted, so an
     * already pending run still fires once and then stops reposting.
     */
    private void syncDevicePeriodly() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            L.c();
            mHandler.removeCallbacks(syncDeviceAndCloudTask);
            mHandler.postDelayed(syncDeviceAndCloudTask, 30 * 60 * 1000);
        }
    }

    /**
     * Offline, the firmware check is skipped and the device sync runs right away. Online, the
     * server version lookup is started and the device sync is left to the DFU-version broadcasts
     * handled in `receiver`.
     */
    private void doCheckUpgrade() {
        if(L.isDebug) {
            L.i("check if have newer firmware");
        }
        if (!Network.isConnected(this)) {
            syncWithDevice();
            return;
        }
        //检查是否有新的固件并同步
        GetVersionTask.execGetNewestVersionFromServer(this,false);
    }


    /**
     * Every path ends in a finish broadcast. Both skip cases report true; otherwise the background
     * sync's own result is reported later.
     */
    private void onReceivedSyncRequest() {
        if(!LoginConfig.isUserLogined()) {
            if(L.isDebug) {
                L.i("user did not sign in, no need cloud sync");
            }
            sendCloudSyncFinishBroadcast(true);
            return;
        }
        if(!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
            sendCloudSyncFinishBroadcast(true);
            return;
        }
        syncCloudInBackground();
    }

    /**
     * Runs the same login and network checks as onReceivedSyncRequest but sends no finish
     * broadcast and ignores the sync result, so launch-time sync failures show up only in the log.
     */
    private void syncWhenLaunch(){
        if(!LoginConfig.isUserLogined()) {
            if(L.isDebug) {
                L.i("user did not sign in, no need cloud sync");
            }
            return;
        }
        if(!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
            return;
        }


        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return syncCloud();
            }
        });
    }

    /**
     * The continuation runs on the UI thread, and onSuccess invokes it only when syncCloud returns
     * normally. Its boolean result becomes EXTRA_SYNC_SUCCESS.
     */
    private void syncCloudInBackground() {

        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return syncCloud();
            }
        }).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                sendCloudSyncFinishBroadcast(task.getResult());
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }
    
    private void sendCloudSyncFinishBroadcast(boolean isSuccess) {
        Intent intent=new Intent(BROADCAST_CLOUD_SYNC_FINISH);
        intent.putExtra(EXTRA_SYNC_SUCCESS, isSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs on a Bolts background thread. The alias and the dashboard save come first and sit
     * outside the try. Inside it, the syncs run in a fixed order, and the first exception skips
     * all remaining ones and returns false; true means every step completed.
     */
    private boolean syncCloud() {
	    //友盟消息
        addUmengAlias();
        if(tabIndicator.getDashBoardFragment()!=null){
            tabIndicator.getDashBoardFragment().savePedoTodayData();
        }
        try {
            if(L.isDebug) {
                L.i("sync data with cloud server");
            }
            // uploadDeviceInfo catches its own exceptions, so a failed device upload never stops
            // the data syncs that follow.
            uploadDeviceInfo();
            SyncUserInfo.getInstance().sync();
            SyncTarget.getInstance().sync();
            SyncPedometer.getInstance().sync();
            SyncPedometerDetail.getInstance().sync();
            SyncSleep.getInstance().sync();
            SyncSleepDetail.getInstance().sync();
            SyncHrmInterval.getInstance().sync();
            SyncTrack.getInstance().sync();
            SyncHrmTest.getInstance().sync();
            SyncEcgTest.getInstance().sync();
            SyncEcgHistory.getInstance().sync();
            SyncThermoTest.getInstance().sync();
            SyncThermoHistory.getInstance().sync();
            return true;
        } catch (Exception e) {
            L.e("sync failed: %s", e);
            return false;
        }
    }

    /**
     * Adds a "device" array with one object (name, model, hardware, software, manufacturer, MAC as
     * identifier, app name, a fixed platform value of 0 and app version) to the login params and
     * posts it to "/login/device". The returned code is only logged in debug builds.
     */
    private void uploadDeviceInfo() {
        try {
            BleSportsApplication app = BleSportsApplication.getInstance();
            JSONObject params = LoginConfig.getJSONParams();
            JSONArray deviceArray = new JSONArray();
            JSONObject device = new JSONObject();
            device.put("name", app.getDeviceName());
            device.put("model",app.getDeviceModel());
            device.put("hardware",app.getDeviceHardware());
            device.put("software",app.getDeviceSoftwareVersion());
            device.put("manufacturer",app.getDeviceManufacturer());
            device.put("identifier", app.getMacAddress());
            device.put("app", SystemUtil.getAppEnglishName(this));
            device.put("platform", 0);
            device.put("version", SystemUtil.getAppVersion(this));
            deviceArray.put(device);
            params.put("device", deviceArray);
            SimpleSyncTemplate template = new SimpleSyncTemplate("/login/device", params);
            int result = template.sync();
            if(L.isDebug) {
                L.i("upload device info result = %d", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doBluetoothStateOn() {
        super.doBluetoothStateOn();
        L.c();
        // Waits 300 ms after Bluetooth turns on before the first check; the loop then continues
        // every 30 s.
        mHandler.postDelayed(startScanTimer, 300);
    }

    @Override
    protected void doBluetoothStateOff() {
        super.doBluetoothStateOff();
        //蓝牙关闭时不重连
        mHandler.removeCallbacks(startScanTimer);
    }

    /**
     * A found device is accepted in one of two ways. In DFU mode its advertisement must carry
     * either DFU service UUID. In normal mode it must advertise the UDS UUID, and the app must be
     * bonded to exactly that MAC. An unbinding app, an illegal name, or no bond means nothing
     * happens.
     */
    protected void onDeviceFound(Intent intent) {
        if(BleSportsApplication.getInstance().isUnbinding()){
            //如果正在解绑设备，不扫描了
            return;
        }
        String deviceName = intent.getStringExtra(BleScanner.EXTRA_DEVICE_NAME);
        String deviceMac = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);
        byte [] scanRecord = intent.getByteArrayExtra(BleScanner.EXTRA_SCAN_RECORD);
        if(L.isDebug) {
            L.d("received broadcast of device found, device name=%s", deviceName);
        }
        if(Constants.isIllegalDevice(deviceName)) {
            if(L.isDebug) {
                L.w("It's %s device , our app should not connect to it", deviceName);
            }
            return;
        }
        if(BleSportsApplication.getInstance().isEnteredDFU()) {
            //DFU mode


            if(L.isDebug) {
                L.i("app is in DFU(device firmware upgrade) mode");
            }
            if(BleUtil.decodeDeviceAdvData(scanRecord, DfuBaseService.DFU_SERVICE_UUID)
                    || BleUtil.decodeDeviceAdvData(scanRecord, DfuBaseService.DFU_SECURE_SERVICE_UUID))
            {
                // Another component gets the DFU target through this broadcast, and scanning stops
                // after the first match.
                sendDfuFoundBroadcast(deviceMac);
                BleScanner.getInstance(this,false).stopScan();
            }
        } else {
            //非DFU模式

            if(L.isDebug){
                L.i("app is in normal(not DFU) mode");
            }
            if(BleUtil.decodeDeviceAdvData(scanRecord, NordicBleUUID.UDS_SERVICE_UUID)) {
                // 广播里有UDS uuid
                L.d("app was bonded to device name=%s, address=%s", SettingConfig.getPairedDeviceName(),
                        SettingConfig.getPairedDeviceAddress());
                if(SettingConfig.isBondDevice()) {
                    // The string comparison is exact, so an address that differs in case counts as
                    // a different device.
                    if(!SettingConfig.getPairedDeviceAddress().equals(deviceMac)) {
                        if(L.isDebug) {
                            L.w("device name=%s, address=%s is not the bonded device, should not connect to it",
                                    deviceName, deviceMac);
                        }
                        return;
                    }

                    BleScanner.getInstance(this,false).stopScan();
                    // The periodic loop stops here so it cannot start a second connection attempt.
                    // onConnectStateChanged restarts it after a disconnect.
                    stopScanDevicePeriodly();
                    startBleService(deviceMac,deviceName, false);
                    if(L.isDebug) {
                        L.i("start service and connect to bonded devcie %s", deviceName);
                    }
                    if(tabIndicator.getDashBoardFragment()!=null){
                        tabIndicator.getDashBoardFragment().setStatusConnecting();
                    }
                    startServiceRemote();
                }

            }
        }
    }

    /**
     * startScanTimer removes its own pending copy before reposting, so repeated starts here or in
     * doBluetoothStateOn still give one 30 s loop.
     */
    public void startScanDevicePeriodly() {
        mHandler.post(startScanTimer);
    }

    public void stopScanDevicePeriodly() {
        mHandler.removeCallbacks(startScanTimer);
    }
    private Runnable startScanTimer = new Runnable() {

        @Override
        public void run() {
            // Clears any extra queued copy first, so overlapping posts collapse into a single
            // loop.
            mHandler.removeCallbacks(this);
            if (SettingConfig.isBondDevice()&&!BleSportsApplication.getInstance().isBleConnected()) {
                checkPermissionAndConnect(false);
            }
            // Reschedules every 30 * 1000 = 30,000 ms (30 s) whether or not a connect was
            // attempted. Only stopScanDevicePeriodly, Bluetooth turning off or the activity's
            // release ends the loop.
            mHandler.postDelayed(this, 30 * 1000);//扫描蓝牙广播寻找已绑定设备
        }
    };
    private Runnable stopScanTimer = new Runnable() {

        @Override
        public void run() {

        }
    };

    /**
     * BluetoothAdapter.getRemoteDevice throws for a malformed address. Here the address comes
     * straight from the scan broadcast.
     */
    private void sendDfuFoundBroadcast(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Intent intent = new Intent(BleSportsService.BROADCAST_DFU_FOUND);
        intent.putExtra(BleSportsService.EXTRA_DFU_DEVICE, device);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

	/**
	 * The service is started before binding because bindService is called with flags 0, without
	 * BIND_AUTO_CREATE, so binding alone would not create the service. EXTRA_AUTO_CONNECT carries
	 * fromScanner through to the service.
	 */
	protected void startBleService(String deviceAddress, String deviceName, boolean fromScanner) {
		Intent service = new Intent(this, BleSportsService.class);
        service.putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, deviceAddress);
        service.putExtra(BleScanner.EXTRA_AUTO_CONNECT, fromScanner);
        startService(service);
     	bindService( service, mServiceConnection, 0);
     	BleSportsApplication.getInstance().setDeviceName(deviceName);
     	// Static flag read by isBleServiceStarted. It is cleared when unbinding after a disconnect or
     	// on release.
     	bleServiceStarted=true;
	}
	
	/**
	 * Binds with flags 0 as well, so it attaches only to a service that is already running and
	 * never creates one.
	 */
	protected void bindService() {
		Intent service = new Intent(this, BleSportsService.class);
		bindService( service, mServiceConnection, 0);
	}

	/**
	 * A connect event (true) does nothing here. On a disconnect the binding is dropped. If the app
	 * is neither exiting nor unbinding, then after 1000 ms the scan loop restarts only when
	 * enabled = not in DFU and adapter on. For example, in DFU mode enabled = !(true || ...) =
	 * false, so no rescan.
	 */
	private void onConnectStateChanged(boolean connected, boolean isActivityFinishing) {
		if(!connected) {
			try {
				// Throws when not bound, and the catch swallows it; bleServiceStarted is cleared only
				// when the unbind succeeds.
				unbindService(mServiceConnection);
				bleServiceStarted=false;
			} catch (Exception e) { }
			if(!isActivityFinishing&&!BleSportsApplication.getInstance().isUnbinding()){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                        boolean enabled = !(BleSportsApplication.getInstance().isEnteredDFU()
                                || !bluetoothManager.getAdapter().isEnabled());
                        if (enabled) {
                            startScanDevicePeriodly();
                        }
                    }
                },1000);
            }
		}
	}

	/**
	 * Set to true only in clean(). After that, disconnect events stop scheduling the delayed
	 * rescan.
	 */
	private boolean isExitingApp;
	private void onConnectStateChanged(boolean connected) {
		onConnectStateChanged(connected, isExitingApp);
	}

	/**
	 * Does not call super, so back never finishes the activity. It opens the home screen instead,
	 * leaving the connection, timers and receivers running.
	 */
	@Override
	public void onBackPressed() {
        Intent intent  =new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
	}

    /**
     * isExitingApp is set before the disconnect, so a disconnect event handled during shutdown
     * does not queue a rescan. The scan stops and the application state is cleaned before the
     * service is told the device disconnected.
     */
    private void clean() {
        isExitingApp = true;
        BleScanner.getInstance(this, false).stopScan();
        BleSportsApplication.getInstance().cleanUp();
        if(null != bleService) {
			if(L.isDebug) {
				L.i(" disconnecting....");
			}
			bleService.onDeviceDisconnected();
		}
    }

	/**
	 * Stops the 30 s loop first so it cannot race this connection; the loop comes back through a
	 * disconnect or Bluetooth turning back on.
	 */
	public void connect(String address, String deviceName, boolean fromScanner) {
        stopScanDevicePeriodly();
        startBleService(address, deviceName, fromScanner);
        startServiceRemote();

	}

    public void disconnect() {
        disconnectDevice();
    }
    /**
     * Despite its name, it checks no permission here: it only refuses to connect while the
     * activity is finishing, then delegates.
     */
    public void checkPermissionAndConnect(boolean fromScanner){
        L.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>. is finishing="+isFinishing());
        if(isFinishing()){
            return;
        }
        scanOrConnectBondedDevice(fromScanner);
    }

    /**
     * true starts a direct scan for the paired address, and only while bonded with the adapter on.
     * false connects directly. For example, the 30 s loop passes false, which calls
     * connectBondedDevice(true), so the service receives EXTRA_AUTO_CONNECT = true.
     */
    public void scanOrConnectBondedDevice(boolean fromScanner) {
        if (fromScanner) {
            if(SettingConfig.isBondDevice()) {
                BluetoothAdapter adapter=((BluetoothManager)(getSystemService(Context.BLUETOOTH_SERVICE))).getAdapter();
                if(!adapter.isEnabled()){
                    return;
                }
                BleScanner.getInstance(this,false).startScanNewDirect(SettingConfig.getPairedDeviceAddress());
            }
        } else {
            connectBondedDevice(true);
        }
    }
	/**
	 * Reads the static flag, so it reflects any instance's startBleService since the last unbind
	 * or release.
	 */
	public boolean isBleServiceStarted() {
		return bleServiceStarted;
	}
	
	/**
	 * Connects only when bonded, outside DFU and with Bluetooth on. Even then, a service that is
	 * marked started and holds a non-null GATT is left alone, which avoids stacking a second
	 * connection on a live one.
	 */
	public void connectBondedDevice(boolean fromScanner) {
		if(L.isDebug) {
			L.d("isbonded=%s, isEnterDFU=%s", SettingConfig.isBondDevice(), BleSportsApplication.getInstance().isEnteredDFU());
		}
		if(SettingConfig.isBondDevice()&&!BleSportsApplication.getInstance().isEnteredDFU()) {
            if(L.isDebug){
                L.i("check connect to bonded devivce...");
            }
            BluetoothAdapter adapter=((BluetoothManager)(getSystemService(Context.BLUETOOTH_SERVICE))).getAdapter();
            if(!adapter.isEnabled()){
                if(L.isDebug){
                    L.i("bluetooth power off, do not re connect...");
                }
                return;
            }
			if(!isBleServiceStarted()||BleService.getmBluetoothGatt()==null) {
                if(L.isDebug){
                    L.i("start connect to bonded devivce...");
                }
				connect(SettingConfig.getPairedDeviceAddress(), SettingConfig.getPairedDeviceName(), fromScanner);
			}
		} else {
			if(L.isDebug) {
				L.i("no bonded device or in DFU mode, do not auto connect to device...");
			}
		}
	}
    /**
     * Unlike connectBondedDevice, it checks the adapter before the bond, then asks BleService's
     * manager to connect directly. It neither starts nor binds BleSportsService and leaves
     * bleServiceStarted unchanged.
     */
    public void connectBondedDevice2(boolean fromScanner){
        BluetoothAdapter adapter = ((BluetoothManager) (getSystemService(Context.BLUETOOTH_SERVICE))).getAdapter();
        if (!adapter.isEnabled()) {
            if (L.isDebug) {
                L.i("bluetooth power off, do not re connect...");
            }
            return;
        }
        if (L.isDebug) {
            L.d("isbonded=%s, isEnterDFU=%s", SettingConfig.isBondDevice(), BleSportsApplication.getInstance().isEnteredDFU());
        }
        if (SettingConfig.isBondDevice() && !BleSportsApplication.getInstance().isEnteredDFU()) {
            if (L.isDebug) {
                L.i("connect to bonded devivce in connectBondedDevice2...");
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(SettingConfig.getPairedDeviceAddress());
            BleService.getBleManager().connect(device,false,false);
        }else{
            if (L.isDebug) {
                L.i("no bonded device or in DFU mode, do not auto connect to device...");
            }
        }
    }
	private void showDenyLocationToast() {
        com.jaltatec.library.utils.zhy.T.showShort(this, getString(R.string.location_permission_denied));
    }
    public void startServiceRemote(){
    }
    /**
     * Casts the binder to RemoteControlService.RCBinder, so it must be bound to that service; any
     * other binder would throw ClassCastException. The listener is attached as soon as the
     * connection arrives.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        //服务已连接
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RemoteControlService.RCBinder binder = (RemoteControlService.RCBinder) service;
            mRCService = binder.getService();
            mRCService.setClientUpdateListener(mExternalClientUpdateListener);
        }

        //服务已断开
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * FLAG_DEBUGGABLE reflects the manifest's debuggable setting, which is usually on for debug
     * builds. Any exception reads as not debuggable, which makes releaseOnFinish skip stopping
     * LogcatHelper.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Every callback here only writes a log entry.
     */
    RemoteController.OnClientUpdateListener mExternalClientUpdateListener = new RemoteController.OnClientUpdateListener() {

        @Override
        public void onClientChange(boolean clearing) {
            Log.e("BleActivity","onClientChange()...");
        }

        @Override
        public void onClientPlaybackStateUpdate(int state) {
            Log.e("BleActivity","onClientPlaybackStateUpdate()...");
        }

        @Override
        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
            Log.e("BleActivity","onClientPlaybackStateUpdate()...");
        }

        @Override
        public void onClientTransportControlUpdate(int transportControlFlags) {
            Log.e("BleActivity","onClientTransportControlUpdate()...");
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
            // Missing artist, album or title fields read as the string "null", and a missing
            // duration reads as -1.
            String artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "null");
            String album=metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "null");
            String title=metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "null");
            Long duration=metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, (long)-1);
            metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK,BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_compass));
            Log.e("BleActivity","artist:"+artist+"album:"+album+"title:"+title+"duration:"+duration);
        }
    };
}
