/*
 * Runs the BLE link to one wearable whose address arrives in the start intent, and routes every
 * GATT client and GATT server callback to per-feature operation objects created in onCreate.
 * Characteristic reads and notifications are dispatched by UUID. Device-info strings are stored on
 * the application object and some are also saved through SettingConfig and broadcast locally.
 * Services being discovered, or a write on the link-loss service, runs doBonded, which marks the
 * link bonded and starts syncing after a 300 ms delay. Disconnects and errors are funnelled
 * through the main-thread handler into one cleanup path that stops the service.
 */
package com.jaltatec.blesports;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.antilost.AntiLostConfig;
import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.blesports.hband.setting.device.OnEventMassDataListener;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.phone.BlePhoneOperation;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.BleScanner;
import com.jaltatec.library.ble.BleService;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.ble.operation.BleOperation;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.UUID;

public class BleSportsService extends BleService {

	private static final String TAG = "BleSportsService ";

	/**
	 * Local broadcast action sent once the model characteristic has been read; the model string
	 * travels under EXTRA_DEVICE_MODEL.
	 */
	public final static String BROADCAST_MODEL_READED = "com.jaltatec.blesports.BROADCAST_MODEL_READED";
	public final static String EXTRA_DEVICE_MODEL = "com.jaltatec.blesports.EXTRA_DEVICE_MODEL";

	/**
	 * Local broadcast action for a read software version, carried under EXTRA_FIRMWARE_VERSION.
	 */
	public final static String BROADCAST_FIRMWARE_VERSION_READED = "com.jaltatec.blesports.BROADCAST_FIRMWARE_VERSION_READED";
	public final static String EXTRA_FIRMWARE_VERSION = "com.jaltatec.blesports.EXTRA_FIRMWARE_VERSION";

	/**
	 * Action sent by sendDfuFoundBroadcast with the BluetoothDevice as a parcelable extra under
	 * EXTRA_DFU_DEVICE.
	 */
	public final static String BROADCAST_DFU_FOUND = "com.jaltatec.blesports.BROADCAST_DFU_FOUND";
	public final static String EXTRA_DFU_DEVICE = "com.jaltatec.blesports.EXTRA_DFU_DEVICE";

	/**
	 * Action with no extras; unlike the other actions it has no package prefix.
	 */
	public final static String BROADCAST_MAIN_PAGE_SHOULD_CHANGE = "BROADCAST_MAIN_PAGE_SHOULD_CHANGE";

	/**
	 * Each operation is built in onCreate from this service and the shared static bleManager; the
	 * callbacks below hand incoming data to them.
	 */
	private BlePedoOperation pedoOperation;
	private BleHrmOperation hrmOperation;
	private BleAntiLostOperation antiLostOperation;
	private BlePhoneOperation phoneOperation;

	/**
	 * Bound to the main looper so that work posted from BLE callbacks, which may arrive on other
	 * threads, runs in order on the main thread.
	 */
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		L.c();

		mHandler = new Handler(getApplicationContext().getMainLooper());

		pedoOperation = new BlePedoOperation(this, bleManager);
		hrmOperation = new BleHrmOperation(this, bleManager);
		antiLostOperation = new BleAntiLostOperation(this, bleManager);
		phoneOperation = new BlePhoneOperation(this, bleManager);
	}

	@SuppressWarnings({ "deprecation" })
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		if (L.isDebug) {
			Log.i(TAG, "onStart()");
		}

		super.onStart(intent, startId);
	}

	@Override
	protected BleGoogleManager initializeManager() {
		// Gives the base service the manager instance it works with.
		return new BleGoogleManager(this, false);
	}

	@Override
	protected BleService getServiceInstance() {
		return this;
	}

	@Override
	public void onDestroy() {
		if (L.isDebug) {
			L.d("onDestroy");
		}

		super.onDestroy();
	}

	private void sendFirmwareVersionReadedBroadcast(String version) {
		final Intent broadcast = new Intent(BROADCAST_FIRMWARE_VERSION_READED);
		broadcast.putExtra(EXTRA_FIRMWARE_VERSION, version);

		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onCharacteristicRead(UUID uuid, byte[] value) {
		if (L.isDebug) {
			L.v("onCharacteristicRead uuid=" + uuid);
		}

		if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(uuid)) {
			this.pedoOperation.onRead353PedoParameter(value);
		} else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(uuid)) {
			this.pedoOperation.onNotifyTransparentData(value);
		} else if (NordicBleUUID.DI_CHAR_SOFTWARE_VERSION.equals(uuid)) {
			// new String(value) decodes with the platform default charset; a null value would
			// throw here.
			String softwareVersion = new String(value);

			if (L.isDebug) {
				L.i("software version=" + softwareVersion);
			}

			// Kept in memory on the application object, saved through SettingConfig, and then
			// announced to the UI, in that order, so receivers can already read it from either
			// place.
			BleSportsApplication.getInstance().setDeviceSoftwareVersion(softwareVersion);

			SettingConfig.saveFirmwareVersion(softwareVersion);

			sendFirmwareVersionReadedBroadcast(softwareVersion);

		} else if (NordicBleUUID.DI_CHAR_HARDWARE.equals(uuid)) {
			String hardwareVersion = new String(value);

			if (L.isDebug) {
				L.i("hardware version=" + hardwareVersion);
			}

			BleSportsApplication.getInstance().setDeviceHardware(hardwareVersion);

			SettingConfig.saveHardwareVersion(hardwareVersion);
		} else if (NordicBleUUID.DI_CHAR_MAC.equals(uuid)) {
			// The MAC string is only held on the application object; it is neither saved nor
			// broadcast.
			String macAddress = new String(value);

			if (L.isDebug) {
				L.i("mac address=" + macAddress);
			}

			BleSportsApplication.getInstance().setMacAddress(macAddress);

		} else if (NordicBleUUID.DI_CHAR_MANUFACTURER.equals(uuid)) {
			String manufacturer = new String(value);

			if (L.isDebug) {
				L.i("manufacturer=" + manufacturer);
			}

			BleSportsApplication.getInstance().setDeviceManufacturer(manufacturer);
		} else if (NordicBleUUID.DI_CHAR_MODEL.equals(uuid)) {
			String model = new String(value);

			if (L.isDebug) {
				L.i("model=" + model);
			}

			BleSportsApplication.getInstance().setDeviceModel(model);

			SettingConfig.saveModel(model);

			// After the model broadcast, saveDeviceType records the device type.
			sendModelReadedBroadcast(model);

			saveDeviceType(model);

		} else if (NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(uuid)) {
			this.pedoOperation.onNotifyStepInHour(value);
		} else if (StandardBleUUID.BS_CHAR_BATTERY_LEVEL_UUID.equals(uuid)) {
			this.pedoOperation.onNotifyBatteryLevel(value);
		}
	}

	private void sendModelReadedBroadcast(String model) {
		final Intent broadcast = new Intent(BROADCAST_MODEL_READED);
		broadcast.putExtra(EXTRA_DEVICE_MODEL, model);

		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onCharacteristicChanged(UUID uuid, byte[] value) {
		if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(uuid)) {
			this.pedoOperation.onNotify353PedoParameter(value);
		} else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(uuid)) {
			this.pedoOperation.onNotifyTransparentData(value);
		} else if (NordicBleUUID.UDS_CHAR_DATA_UUID.equals(uuid)) {

			// The listener is global static state that syncDevice199 replaces once its transaction
			// ends; equals is called on it, so it must be non-null here.
			BleOperation.OnMassDataListener massDataListener = BleOperation.OnMassDataListener.getNotifyingMassDataListener();

			// A listener change is only logged; the packet still goes to the current listener.
			if (!massDataListener.equals(this.lastMassDataListener)) {
				if (L.isDebug) {
					L.d("massDataListener changed, current=%s, last=%s", massDataListener, this.lastMassDataListener);
				}
			}

			// Remembered only so the next packet can detect a listener swap.
			this.lastMassDataListener = massDataListener;

			massDataListener.receivedOnePacket(value);

		} else if (NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(uuid)) {
			this.pedoOperation.onNotifyStepInHour(value);
		} else if (StandardBleUUID.HRM_CHAR_MEASURE_UUID.equals(uuid)) {
			this.hrmOperation.onNotifyBpm(value);
		} else if (StandardBleUUID.BP_CHAR_MEASURE_UUID.equals(uuid)) {
			this.hrmOperation.onNotifyBp(value);
		} else if (StandardBleUUID.BS_CHAR_BATTERY_LEVEL_UUID.equals(uuid)) {
			this.pedoOperation.onNotifyBatteryLevel(value);
		} else if (NordicBleUUID.ECG_CHAR_DATA_UUID.equals(uuid)) {
			this.hrmOperation.onNotifyEcg(value);
		}
	}

	/**
	 * Stores device type 199 whatever model string is passed in.
	 */
	private void saveDeviceType(String model) {
		SettingConfig.saveDevice(199);

	}

	@Override
	public void onCharacteristicWrite(UUID characteristicUuid, UUID serviceUuid) {
		if (L.isDebug) {
			L.v("onCharacteristicWrite: uuid=" + characteristicUuid);
		}

		if (StandardBleUUID.LL_SERVICE_UUID.equals(serviceUuid)) {

			// when reconnect, the onCharacteristicWrite maybe invoked
			// twice
			doBonded();
		}

	}

	/**
	 * Uptime of the last accepted doBonded call; it starts at 0, so the first call goes through
	 * once uptime exceeds 5 s.
	 */
	long lastPairedMillis;

	/**
	 * Debounces the two paths into here (service discovery and link-loss writes) to at most one
	 * run per 5000 ms. Example: a run at uptime 100000 stores that value; a call at 102000 gives
	 * 2000, not over 5000, and is dropped; a call at 106000 gives 6000 and runs again.
	 */
	private void doBonded() {
		if (SystemClock.uptimeMillis() - lastPairedMillis > 5000) {
			// The stamp is taken before any work so that repeat calls within the window are
			// rejected.
			lastPairedMillis = SystemClock.uptimeMillis();

			if (L.isDebug) {
				L.i("do Bonded..............");
			}

			BleSportsApplication.getInstance().setBleBonded(true);

			saveBondedDevice();

			BlePedoOperation.sendBondStateChangedBroadcast(this, true);

			// sync for banding
			syncDevice();
		}
	}

	@Override
	public void onBonded() {
		if (L.isDebug) {
			L.i("onBonded..............");
		}
	}

	@Override
	public void onBondingRequired() {
		if (L.isDebug) {
			L.d("onBonding\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
		}
	}

	@Override
	public void onDeviceConnected() {
		if (L.isDebug) {
			L.i("on device connected");
		}

		BleScanner.getInstance(this).stopScan();

		saveBondedDevice();

		BleSportsApplication.getInstance().setBleConnected(true);

		BlePedoOperation.sendConnectStateChangedBroadcast(this, true);
	}

	/**
	 * Any exception, including a null connected device, is printed and swallowed, so the paired
	 * name and address are simply left unchanged.
	 */
	private void saveBondedDevice() {
		BluetoothDevice device;

		try {
			device = BlePedoOperation.getInstance().getConnectedDevice();

			SettingConfig.savePairedDeviceName(device.getName());
			SettingConfig.savePairedDeviceAddress(device.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onServicesDiscovered() {
		if (L.isDebug) {
			L.i("on services discovered, android version=%d", SystemUtil.getApiVersion());
		}

		doBonded();
	}

	@Override
	public void onGattServerOpened() {
		if (L.isDebug) {
			L.d("[Gatt Server] onGattServerOpened");
		}
	}

	@Override
	public void onAddFirstService() {
		if (L.isDebug) {
			L.d("[Gatt Server] onAddFirstService.............. ");
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// for Anti-Lost
				antiLostOperation.addImmediateAlertService();
			}
		});

	}

	@Override
	public void onServiceAdded(final UUID serviceId) {
		if (L.isDebug) {
			L.i("[Gatt Server] onServiceAdded " + serviceId);
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (StandardBleUUID.IA_SERVICE_UUID.equals(serviceId)) {
					// for Anti-Lost
					antiLostOperation.addLinklossService();
				} else {
					if (L.isDebug) {
						L.d("connect to device");
					}

					BleService.bleManager.connectWhenDeviceNotNull();
				}
			}
		});

	}

	/**
	 * The writes (platform command, heartbeat, time sync) run before the reads, 300 ms after
	 * bonding. The replies to the device-info reads come back through onCharacteristicRead. RSSI
	 * polling, when enabled, starts at once, not after the delay.
	 */
	private void syncDevice() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (L.isDebug) {
					L.i("sync time, read device model");
				}

				pedoOperation.writeCmdOfPlatform();
				pedoOperation.writeHeartBeatPeriodly();
				pedoOperation.syncTime();

				pedoOperation.readTransparentData();
				pedoOperation.readDeviceSoftwareVersion();
				pedoOperation.readDeviceHardware();
				pedoOperation.readDeviceManufacturer();
				pedoOperation.readDeviceMacAdress();
				pedoOperation.readDeviceModel();
			}
		}, 300);

		if (AntiLostConfig.isAntiLostAlarmOn()) {
			// 保持连接并读取RSSI信号强度
			antiLostOperation.startReadRssi();
		}

	}

	/**
	 * Writes the four parameter pages and turns on the transparent, battery and mass-data
	 * notifications. It then queues history commands inside one MassDataCmd transaction, choosing
	 * them by firmware type. Offline data is always queued last. When the transaction finishes,
	 * the UI is notified and the data listener is switched.
	 */
	public void syncDevice199() {
		this.pedoOperation.saveParameterPage1ToDevice();
		this.pedoOperation.saveParameterPage2ToDevice();
		this.pedoOperation.saveParameterPage3ToDevice();
		this.pedoOperation.saveParameterPage4ToDevice();

		this.pedoOperation.enableTransparentNotify(true);
		this.pedoOperation.enableBatteryNotify(true);
		this.pedoOperation.enableMassDataNotify(true);

		// Must be paired with the endTransaction call below; the commands queued in between are
		// grouped into the one transaction whose end fires the callback.
		BleOperation.MassDataCmd.beginTransaction();

		// DYNAMIC_HRM and UV share one branch. For V5 the queued commands depend on feature flags,
		// and heart-rate notify is not enabled in that branch. Any other value queues only the
		// offline-data command.
		switch (SettingConfig.getFirmware199()) {

			case TIMER_HRM:

				if (L.isDebug) {
					L.i("device is 199, firmware support timer heart rate");
				}

				this.hrmOperation.enableHeartRateNotify(true);
				this.hrmOperation.writeCmdOfReadHrmIntervalHistory();

				break;

			case DYNAMIC_HRM:
			case UV:
				if (L.isDebug) {
					L.i("device is 199, firmware support dynamic heart rate");
				}

				this.hrmOperation.enableHeartRateNotify(true);
				this.hrmOperation.writeCmdOfReadHrmIntervalHistory();
				this.hrmOperation.writeCmdOfReadDynamicHrmHistory();

				break;


			case V5:

				if (L.isDebug) {
					L.i("device is 199, firmware version is 5.x.x");
				}

				// Because of the else-if, a device that has both blood pressure and heart rate
				// still queues the interval-history command only once.
				if (BleSportsApplication.getInstance().haveFunctionBp()) {

					if (L.isDebug) {
						L.i("device have blood pressure");
					}

					this.hrmOperation.writeCmdOfReadHrmIntervalHistory();
				} else if (BleSportsApplication.getInstance().haveFunctionHrm()) {

					if (L.isDebug) {
						L.i("device have heart rate");
					}

					this.hrmOperation.writeCmdOfReadHrmIntervalHistory();
				}

				if (BleSportsApplication.getInstance().haveFunctionRun()) {

					if (L.isDebug) {
						L.i("device have dynamic heart rate");
					}

					this.hrmOperation.writeCmdOfReadDynamicHrmHistory();
				}

				if (BleSportsApplication.getInstance().haveFunctionEcg()) {
					if (L.isDebug) {
						L.i("device have ecg");
					}

					this.hrmOperation.writeCmdOfReadEcgHistory();
				}

				if (BleSportsApplication.getInstance().haveFunctionThermo()) {
					if (L.isDebug) {
						L.i("device have thermometer");
					}

					this.hrmOperation.writeCmdOfReadThermometer();
				}

				break;

			default:
				break;

		}

		this.pedoOperation.writeCmdOfReadOfflineData();

		BleOperation.MassDataCmd.endTransaction(new BleOperation.MassDataCmdCallback() {

			@Override
			public void onTransactionFinish() {

				if (L.isDebug) {
					L.i("sync mass data with device finished");
				}

				// send broadcast to user interface
				BlePedoOperation.sendMassDataFinishBroadcast(BleSportsApplication.getInstance());

				BlePedoOperation.sendSyncRequestBroadcast(BleSportsApplication.getInstance());

				// Posted to the main thread. From then on, bulk data packets in
				// onCharacteristicChanged go to the event listener instead of the sync listener,
				// and hour-step data is then enabled and read.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// set to event handler
						BleOperation.OnMassDataListener.setNotifyingMassDataListener(new OnEventMassDataListener());

						BlePedoOperation.getInstance().enableHourStepNotify(true);
						BlePedoOperation.getInstance().readHourStep();

					}
				});

			}
		});

	}

	/**
	 * Device 198 reads parameters and enables its notifications directly, device 199 runs the full
	 * syncDevice199 flow, and any other type does nothing.
	 */
	private void syncDeviceAfterModelReaded() {
		if (L.isDebug) {
			L.i("do ble operation after device model readed: device=" + SettingConfig.getDevice());
		}

		if (SettingConfig.isDevice198()) {
			this.pedoOperation.readParameterData();
			this.pedoOperation.enableParameterNotify(true);
			this.pedoOperation.enableTransparentNotify(true);
			this.pedoOperation.enableMassDataNotify(true);
			this.pedoOperation.writeCmdOfReadOfflineData();
		} else if (SettingConfig.isDevice199()) {
			syncDevice199();
		}
	}

	@Override
	public void onCharacteristicWriteRequestNoResponse(UUID characteristicUUID, byte[] data) {
		this.antiLostOperation.onImmediateAlert(data[0]);
	}

	@Override
	public void onDeviceDisconnected() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					doDisconnected();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clears app state, closes the GATT connection, stops periodic scanning on the main activity
	 * if one exists, and stops the service. The broadcasts are still sent because stopSelf only
	 * schedules onDestroy on this same main thread.
	 */
	private void doDisconnected() {

		if (L.isDebug) {
			L.i("on device disconnected");
		}

		BleSportsApplication.getInstance().cleanUp();

		if (bleManager != null) {
			bleManager.closeBluetoothGatt(true);
		}

		if (BleSportsApplication.getInstance().getMainActivity() != null) {
			BleSportsApplication.getInstance().getMainActivity().stopScanDevicePeriodly();
		}

		stopSelf();

		BlePedoOperation.sendConnectStateChangedBroadcast(this, false);
		BlePedoOperation.sendBondStateChangedBroadcast(this, false);
	}

	@Override
	public void onError(String message, int errorCode) {
		if (L.isDebug) {
			L.e("error:" + message + ", errorCode=" + errorCode);
		}

		// to do stop
		onDeviceDisconnected();
	}

	@Override
	public void onDeviceNotSupported() {
	}

	@Override
	public void onDescriptorWrite(UUID uuid) {

		if (L.isDebug) {
			L.d("onDescriptorWrite succeed");
		}
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
	}

	@Override
	public void onServiceDisconnected(int profile) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !intent.hasExtra(BleScanner.EXTRA_DEVICE_ADDRESS)) {
			throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
		}

		// Restore the data
		final String mac = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);

		intent.getBooleanExtra(BleScanner.EXTRA_AUTO_CONNECT, false);

		if (L.isDebug) {
			L.i("Service started");
		}

		final BluetoothDevice device = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
				.getRemoteDevice(mac);

		bleManager.connect(device, false, false);

		return START_REDELIVER_INTENT | START_STICKY;
	}

	@Override
	public void onReadRemoteRssi(int rssi) {

		if (L.isDebug) {
			L.d("onReadRemoteRssi: rssi=" + rssi);
		}

		this.antiLostOperation.onReadRssi(rssi);
	}

	private void sendDfuFoundBroadcast(BluetoothDevice device) {
		final Intent broadcast = new Intent(BROADCAST_DFU_FOUND);
		broadcast.putExtra(EXTRA_DFU_DEVICE, device);

		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	private void sendMainPageShouldChangeBroadcast() {
		final Intent broadcast = new Intent(BROADCAST_MAIN_PAGE_SHOULD_CHANGE);

		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

	}


	/**
	 * Read only in onCharacteristicChanged to log when the notifying listener changes.
	 */
	private BleOperation.OnMassDataListener lastMassDataListener;

}
