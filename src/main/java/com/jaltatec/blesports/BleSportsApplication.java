/*
 * Holds the app-wide state for one paired BLE sports band: connection, bonding and firmware-update
 * flags, device identity strings, a cached avatar bitmap, and the activities other code needs to
 * reach. onCreate stores the single instance and starts the app's SDKs, including Umeng push,
 * whose handler builds friend-request notifications. Other code reaches this state through
 * getInstance and the setters. The device's feature set is a bitmask read from SettingConfig and
 * tested against the FUNC_MASK_* bits. cleanUp resets the connection state when the device is
 * dropped.
 */
package com.jaltatec.blesports;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.jaltatec.blesports.hband.setting.device.WeatherLocationProvider;
import com.jaltatec.blesports.hband.track.MovementActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.ble.operation.BleOperation;
import com.jaltatec.library.utils.AppLifecycleTracker;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.SPUtils;
import com.facebook.stetho.Stetho;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Objects;

/**
 * The instance is stored in a static field, so exactly one object exists per process, created by
 * the platform.
 */
public class BleSportsApplication extends MultiDexApplication implements AppLifecycleTracker.Callback {

	// 设备功能掩码
	public static final int FUNC_MASK_HRM = 1;         // 心率
	public static final int FUNC_MASK_SLEEP = 1 << 1;  // 睡眠
	public static final int FUNC_MASK_SPO2 = 1 << 2;   // 血氧
	public static final int FUNC_MASK_THERMO = 1 << 3; // 体温
	public static final int FUNC_MASK_BP = 1 << 4;     // 血压
	public static final int FUNC_MASK_GPS = 1 << 5;    // GPS
	public static final int FUNC_MASK_RUN = 1 << 6;    // 跑步模式
	public static final int FUNC_MASK_ECG = 1 << 7;    // 心电

	/**
	 * Set at the start of onCreate; null before that, so getInstance and getConfig need the
	 * application to be created first.
	 */
	private static BleSportsApplication app;
	private boolean isBleConnected;
	private boolean isBleBonded;

	private MovementActivity movementActivity;
	private MainActivity mainActivity;

	private boolean isDfuCompleted;

	private boolean isEnteredDFU;

	private String deviceName = "";

	private String deviceSoftwareVersion = "";
	private String deviceManufacturer = "";
	private String deviceModel = "";
	private String deviceHardware = "";
	private String macAddress = "";
	private int functionFlag;

	private boolean isUnbinding;

	public MovementActivity getMovementActivity() {
		return movementActivity;
	}

	public void setMovementActivity(MovementActivity movementActivity) {
		this.movementActivity = movementActivity;
	}

	/**
	 * Lists features in a fixed order (HRM, BP, SPO2, RUN, ECG, THERMO), each followed by "、". A
	 * flag of 17 gives "心率、血压、". A flag of zero or less gives "未知". A flag holding only the sleep
	 * or GPS bits (2 or 32) gives an empty string, since those bits are not listed.
	 */
	public String getDeviceFunction() {
		if (getFunctionFlag() <= 0) return "未知";
		StringBuilder buf = new StringBuilder();
		if (haveFunctionHrm()) {
			buf.append("心率、");
		}
		if (haveFunctionBp()) {
			buf.append("血压、");
		}
		if (haveFunctionSpo2()) {
			buf.append("血氧、");
		}
		if (haveFunctionRun()) {
			buf.append("跑步、");
		}
		if (haveFunctionEcg()) {
			buf.append("心电、");
		}
		if (haveFunctionThermo()) {
			buf.append("体温、");
		}
		return buf.toString();
	}

	public boolean haveFunctionThermo() {
		// The "> 0" test holds because every mask is positive and below the sign bit, so a set bit
		// always makes the AND result positive.
		return (getFunctionFlag() & FUNC_MASK_THERMO) > 0;
	}

	public boolean haveFunctionEcg() {
		return (getFunctionFlag() & FUNC_MASK_ECG) > 0;
	}

	public boolean haveFunctionHrm() {
		return (getFunctionFlag() & FUNC_MASK_HRM) > 0;
	}

	public boolean haveFunctionRun() {
		return (getFunctionFlag() & FUNC_MASK_RUN) > 0;
	}

	public boolean haveFunctionBp() {
		return (getFunctionFlag() & FUNC_MASK_BP) > 0;
	}

	public boolean haveFunctionSpo2() {
		return (getFunctionFlag() & FUNC_MASK_SPO2) > 0;
	}

	/**
	 * The value comes from SettingConfig on every call rather than from a field here, so each
	 * haveFunction* check sees the stored setting.
	 */
	public int getFunctionFlag() {
		return SettingConfig.getFuctionFlag();
	}

	public void setFunctionFlag(int functionFlag) {
		this.functionFlag = functionFlag;
	}


	private Bitmap avatarImage;
	private boolean isFindingMe;

	public boolean isUnbinding() {
		return isUnbinding;
	}

	public void setUnbinding(boolean unbinding) {
		isUnbinding = unbinding;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public boolean isBleBonded() {
		return isBleBonded;
	}

	public void setBleBonded(boolean bleBonded) {
		isBleBonded = bleBonded;
	}

	public boolean isDfuCompleted() {
		return isDfuCompleted;
	}

	public void setDfuCompleted(boolean dfuCompleted) {
		isDfuCompleted = dfuCompleted;
	}

	public boolean isEnteredDFU() {
		return isEnteredDFU;
	}

	public void setEnteredDFU(boolean enteredDFU) {
		isEnteredDFU = enteredDFU;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceHardware() {
		return deviceHardware;
	}

	public void setDeviceHardware(String deviceHardware) {
		this.deviceHardware = deviceHardware;
	}

	public boolean isFindingMe() {
		return isFindingMe;
	}

	public void setFindingMe(boolean findingMe) {
		isFindingMe = findingMe;
	}

	public boolean isBleConnected() {
		return isBleConnected;
	}

	public void setBleConnected(boolean bleConnected) {
		isBleConnected = bleConnected;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so code started below that calls getInstance gets a
		// non-null instance.
		app = this;
		registerActivityLifecycleCallbacks(new AppLifecycleTracker(this));
		L.setUp(false);
		// Uses the same preferences file name as getConfig, so SPUtils and getConfig read and
		// write the same settings.
		SPUtils.FILE_NAME = "setting";
		// Sets where CrashHandler sends crash reports.
		CrashHandler.setReceivers("crash1@mail.example", "crash2@mail.example", "crash3@mail.example");
		SDKInitializer.initialize(this); // 初始化百度SDK
		WeatherLocationProvider.getInstance(this).initLocation();

		Stetho.initializeWithDefaults(this);

		Utils.init(this); // 初始化AndroidUtilCode
		initUmeng();
	}

	private void initUmeng() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setResourcePackageName("com.jaltatec.blesports");
		mPushAgent.setNotificationPlaySound(1);
		// Only builder_id 1 gets the custom friend-request notification; any other id falls back
		// to the SDK's default notification.
		mPushAgent.setMessageHandler(new UmengMessageHandler() {
			@Override
			public Notification getNotification(Context context, UMessage uMessage) {
				if (L.isDebug) {
					L.i("builder_id=%d", uMessage.builder_id);
				}
				switch (uMessage.builder_id) {
					case 1: // 自定义消息样式
						// The sender id from the message's extra map fills the placeholder in the
						// ask_for_friend string.
						String notifyText = context.getString(R.string.ask_for_friend,
							uMessage.extra.get("senderId"));
						Notification.Builder builder = new Notification.Builder(context);
						builder.setSmallIcon(R.drawable.launch_small)
							.setTicker(notifyText)
							.setContentTitle(SystemUtil.getAppName(context))
							.setContentText(notifyText)
							.setAutoCancel(true);
						// From Android O on, a notification must name a channel or it is not
						// shown. The package name serves as a fixed channel id. Creating a channel
						// that already exists does not add a duplicate, so running this for every
						// message is harmless.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							final String CHANNEL_ID = BleSportsApplication.this.getPackageName();
							NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
								BleSportsApplication.this.getString(R.string.friend_message),
								NotificationManager.IMPORTANCE_DEFAULT);
							NotificationManager notificationManager = (NotificationManager)
								context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Throws NullPointerException if the notification service cannot be
							// obtained, instead of failing later on a null manager.
							Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
							builder.setChannelId(CHANNEL_ID);
						}
						return builder.build();
					default: // default behavior
						return super.getNotification(context, uMessage);
				}
			}
		});
		// Registration finishes asynchronously. The token is only logged in debug builds, and
		// failures are logged as warnings.
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				if (L.isDebug) {
					L.i("device token: " + deviceToken);
				}
			}

			@Override
			public void onFailure(String s, String s1) {
				L.w("register failed: " + s + " " + s1);
			}
		});
	}

	/**
	 * Clears the connection, bonding and DFU flags, the device name, and the bulk-data command
	 * state. It also drops the cached avatar, so the next getAvatarImage call decodes it from disk
	 * again.
	 */
	public void cleanUp() {
		L.c();
		isBleConnected = false;
		isBleBonded = false;
		isDfuCompleted = false;
		deviceName = "";
		BleOperation.MassDataCmd.cleanUp();
		avatarImage = null;
	}

	public static BleSportsApplication getInstance() {
		return app;
	}

	public static SharedPreferences getConfig() {
		// Reads the same "setting" file that SPUtils was pointed to in onCreate.
		return app.getSharedPreferences("setting", MODE_PRIVATE);
	}

	@Override
	public void onAppEnterForeground() {

	}

	@Override
	public void onAppEnterBackground() {

	}

	/**
	 * Decodes lazily from the path in LoginConfig and caches the bitmap. If decoding fails, it
	 * returns null and leaves the cache empty, so the next call tries again.
	 */
	public Bitmap getAvatarImage() {
		if (avatarImage == null) {
			avatarImage = BitmapFactory.decodeFile(LoginConfig.getAvatarPath());
			if (avatarImage == null) {
				if (L.isDebug) {
					L.d("get local avatar image failed");
				}
			}
		}
		return avatarImage;
	}

	public void setAvatarImage(Bitmap avatarImage) {
		this.avatarImage = avatarImage;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
