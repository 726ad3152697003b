/*
 * Bridges the app and a BLE pedometer band: it sends reads, notification switches and command
 * frames through bleManager, decodes the bytes the band notifies, and turns the results into local
 * broadcasts or stored settings. The static instance is set by the constructor and cleared by
 * destroy, and other classes reach the object through getInstance. Parameter pages travel over one
 * characteristic, with the page chosen by bits 1 and 2 of byte 0. Written pages are built from
 * SettingConfig and the reminder, alarm and HRM settings, and notified pages are parsed into the
 * one shared pedoParameter object. A main-looper Handler repeats the heartbeat command every five
 * seconds while the app reports a connection.
 */
package com.jaltatec.blesports.pedometer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoTestBiz;
import com.jaltatec.blesports.hband.setting.device.Alarm;
import com.jaltatec.blesports.hband.setting.device.HrmConfig;
import com.jaltatec.blesports.hband.setting.device.LongSit;
import com.jaltatec.blesports.hband.setting.device.OnEventMassDataListener;
import com.jaltatec.blesports.hband.setting.device.Reminder;
import com.jaltatec.blesports.hband.setting.device.Weather;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.ble.operation.BleOperation;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class BlePedoOperation extends BleSportsOperation {
    private static final String TAG = "BlePedoOperation";
    /**
     * Set by the constructor and cleared by destroy, so it holds the most recently constructed
     * operation until destroy runs.
     */
    private static BlePedoOperation instance;
    public static final String BROADCAST_MASS_DATA_FINISH = "com.jaltatec.blesports.BROADCAST_MASS_DATA_FINISH";
    public static final String BROADCAST_CONNECT_STATE = "com.jaltatec.blesports.BROADCAST_CONNECT_STATE";
    public static final String EXTRA_IS_CONNECTED = "com.jaltatec.blesports.EXTRA_IS_CONNECTED";
    public static final String BROADCAST_BOND_STATE = "com.jaltatec.blesports.BROADCAST_BOND_STATE";
    public static final String EXTRA_IS_BONDED = "com.jaltatec.blesports.EXTRA_IS_BONDED";
    public static final String BROADCAST_HOUR_STEP = "com.jaltatec.blesports.BROADCAST_HOUR_STEP";
    public static final String EXTRA_HOUR_STEP_ARRAY = "com.jaltatec.blesports.EXTRA_HOUR_STEP_ARRAY";
    /**
     * Receives each notified hour-step packet through onNotifyStepInHour, one packet per call.
     */
    private BleOperation.OnMassDataListener hourStepMassDataListener = new OnHourStepMassDataListener();
    public static final String BROADCAST_PARAMETER_PAGE1_CHANGED = "com.jaltatec.blesports.BROADCAST_PARAMETER_PAGE1_CHANGED";
    public static final String BROADCAST_PARAMETER_PAGE2_CHANGED = "com.jaltatec.blesports.BROADCAST_PARAMETER_PAGE2_CHANGED";
    public static final String BROADCAST_PARAMETER_ALERT = "com.jaltatec.blesports.BROADCAST_PARAMETER_ALERT";
    public static final String EXTRA_PARAMETER_VO = "com.jaltatec.blesports.EXTRA_PARAMETER_VO";
    public static final String EXTRA_PARAMETER_CHANGED = "com.jaltatec.blesports.EXTRA_PARAMETER_CHANGED";
    public static final String BROADCAST_PARAMETER_PAGE_CHANGED = "com.jaltatec.blesports.BROADCAST_PARAMETER_PAGE_CHANGED";
    public static final String BROADCAST_TRANSPARENT_CHANGED = "com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED";
    public static final String EXTRA_TRANSPARENT_VO = "com.jaltatec.blesports.EXTRA_TRANSPARENT_VO";
    public static final String BROADCAST_TRANSPARENT_READED = "com.jaltatec.blesports.BROADCAST_TRANSPARENT_READED";
    public static final String BROADCAST_BATTERY_LEVEL = "com.jaltatec.blesports.BROADCAST_BATTERY_LEVEL";
    public static final String EXTRA_BATTERY_LEVEL = "com.jaltatec.blesports.EXTRA_BATTERY_LEVEL";
    /**
     * Largest device name, in UTF-8 bytes, that writeCmdOfChangeName will send in total.
     */
    private final int NAME_MAX_LENGTH = 30;
    /**
     * Largest number of name bytes that one change-name frame may carry; longer names are split
     * across a type 4 frame and a type 5 frame.
     */
    private final int NAME1_MAX_LENGTH = 18;
    /**
     * Bound to the application's main looper, so heartBeatTimer always runs on the main thread
     * whatever thread starts it.
     */
    private Handler mHandler;

    public BlePedoOperation(Context context, BleGoogleManager bleManager) {
        super(context, bleManager);
        // Publishing this in the constructor makes getInstance return whichever BlePedoOperation
        // was built last.
        instance = this;
        // One ParameterVO is reused by every parameter parse, so fields that a page does not carry
        // keep their earlier values.
        pedoParameter = new ParameterVO();
        mHandler = new Handler(mContext.getApplicationContext().getMainLooper());
    }

    public void destroy() {
        instance = null;
    }

    /**
     * When no instance exists, the exception is created only to be logged, the app is relaunched,
     * and the call still returns null to its caller.
     */
    public static BlePedoOperation getInstance() {
        if (instance == null) {
            try {
                throw new RuntimeException("Misuse, initialize first.");
            } catch (Exception e) {
                L.e(e);
                AppUtils.relaunchApp();
            }
        }
        return instance;
    }

    public void enableHourStepNotify(boolean enable) {
        bleManager.enableNotify(enable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    public void enableParameterNotify(boolean enable) {
        bleManager.enableNotify(enable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    public void enableTransparentNotify(boolean enable) {
        bleManager.enableNotify(enable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID);
    }

    public void enableMassDataNotify(boolean enable) {
        bleManager.enableNotify(enable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_DATA_UUID);
    }

    public void readTransparentData() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID);
    }

    public void readParameterData() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    public void readHourStep() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    public void readDeviceSoftwareVersion() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_SOFTWARE_VERSION);
    }

    public void readDeviceManufacturer() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MANUFACTURER);
    }

    public void readDeviceModel() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MODEL);
    }

    public void readDeviceHardware() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_HARDWARE);
    }

    public void readDeviceMacAdress() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MAC);
    }

    public void readBatteryPower() {
        bleManager.readCharacristic(StandardBleUUID.BS_SERVICE_UUID, StandardBleUUID.BS_CHAR_BATTERY_LEVEL_UUID);
    }

    public void enableBatteryNotify(boolean enable) {
        bleManager.enableNotify(enable, StandardBleUUID.BS_SERVICE_UUID, StandardBleUUID.BS_CHAR_BATTERY_LEVEL_UUID);
    }

    /**
     * The seconds count from DateUtil.getCurrentSecondOverY2k is narrowed to int, which keeps its
     * low 32 bits, and is written as a 4-byte UINT32 to the current-time characteristic.
     */
    public void syncTime() {
        if (L.isDebug) {
            Log.i(TAG, "syncTime()");
        }
        long longSecond = DateUtil.getCurrentSecondOverY2k();
        int second = (int) longSecond;
        if (L.isDebug) {
            L.d("set second=" + second + " ,longSecond=" + longSecond);
        }
        byte[] data = ByteUtil.getUINT32Bytes(second);
        if (L.isDebug) {
            L.d("set time:%s",
                    ByteUtil.toHexString(data));
        }
        bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID);
    }

    /**
     * Cycles through 0, 1, 2 and 3 in updateHourStepCount, and is reset to 0 by
     * clearHourStepCount.
     */
    private int hourStepPacketCount;

    public void clearHourStepCount() {
        hourStepPacketCount = 0;
    }

    private void updateHourStepCount() {
        hourStepPacketCount++;
        // The fourth increment wraps to 0, so after counts 1, 2 and 3 the next packet brings it
        // back to 0.
        if (hourStepPacketCount == 4) {
            hourStepPacketCount = 0;
        }
    }

    public void onNotifyBatteryLevel(byte[] data) {
        // Only the first byte is read, as an unsigned value, so a byte of 0x64 gives a level of
        // 100. An empty array throws.
        int batteryLevel = ByteUtil.getUInt(data[0]);
        Intent intent = new Intent(BROADCAST_BATTERY_LEVEL);
        intent.putExtra(EXTRA_BATTERY_LEVEL, batteryLevel);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void onNotifyStepInHour(byte[] data) {
        hourStepMassDataListener.receivedOnePacket(data);
    }

    public static void sendHourStepBroadcast(Context context, SparseIntArray stepInHour) {
        // Hours 0 to 23 become array slots; SparseIntArray.get returns 0 for a missing key, so
        // hours with no entry broadcast 0 steps, and keys outside 0 to 23 are dropped.
        int[] array = new int[24];
        for (int i = 0; i < array.length; i++) {
            array[i] = stepInHour.get(i);
        }
        Intent intent = new Intent(BROADCAST_HOUR_STEP);
        intent.putExtra(EXTRA_HOUR_STEP_ARRAY, array);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送同步请求广播
     *
     * @param context
     */
    public static void sendSyncRequestBroadcast(Context context) {
        if (L.isDebug) {
            Log.d(TAG, "sendSyncRequestBroadcast:");
        }
        Intent intent = new Intent(Constants.BROADCAST_REQUEST_SYNC);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void writeCmdOfReadOfflineData() {
        writeCmdOfReadMassDataInQueue(1,
                2, 32,
                0, new OnOfflineMassDataListener());
    }


    /**
     * Parses the transparent data notified by the device.
     *
     * @param data
     */
    public void onNotifyTransparentData(byte[] data) {
        // Bytes 0 to 3 are skipped; byte 4 is SpO2 and byte 5 the state flags. The array must be
        // at least 20 bytes long, or the reads below throw.
        int index = 4;

        int spo2 = ByteUtil.getUInt(data[index++]);

        int flag = ByteUtil.getUInt(data[index++]); // bit 0: pedometer, bit 4: sleep, bit 5: heart rate

        // Each state is reduced to 0 or 1. For example, a flag byte of 0x31 gives pedometer 1,
        // sleep 1 and heart rate 1.
        int devicePedoState = flag & (1 << 0);

        int sleepState = (flag >> 4) & (1 << 0);

        // Reads byte 5 again directly; the sign extension of the byte does not matter because only
        // bit 5 survives the mask.
        int hrmState = (data[5] >> 5) & (1 << 0);
        if (L.isDebug) {
            L.d("onNotifyTransparentData: devicePedoState=%d, sleepState=%d, hrmState=%d", devicePedoState, sleepState, hrmState);
        }
        // Bytes 6 to 9 are skipped. Java evaluates arguments left to right, so the index++ calls
        // read bytes 10 to 13 for steps and 14 to 17 for seconds, in order.
        index = 10;

        int devicePedoTodayStep = ByteUtil.getUIntLessEndian(data[index++], data[index++],
                data[index++], data[index++]);

        int devicePedoTodaySecond = ByteUtil.getUIntLessEndian(data[index++], data[index++],
                data[index++], data[index++]);

        // Byte 18 is read into uv and later stored in the VO's temperature field; byte 19 is the
        // function flag, which is saved to SettingConfig before the broadcast.
        int uv = ByteUtil.getUInt(data[index++]);

        int functionFlag = ByteUtil.getUInt(data[index++]);

        if (L.isDebug) {
            L.d("onNotifyTransparentData: devicePedoTodayStep=%d, devicePedoTodaySecond=%d, uv=%d, functionFlag=%d", devicePedoTodayStep, devicePedoTodaySecond, uv
                    , functionFlag);
        }
        TransparentVO transparentVO = new TransparentVO();
        transparentVO.setHeartRateFlag(hrmState);
        transparentVO.setPedometerFlag(devicePedoState);
        transparentVO.setSleepFlag(sleepState);
        transparentVO.setTodaySecond(devicePedoTodaySecond);
        transparentVO.setTodayStep(devicePedoTodayStep);
        transparentVO.setTemperature(uv);
        transparentVO.setSpo2(spo2);
        SettingConfig.saveFunctionFlag(functionFlag);
        sendTransparentChangedBroadcast(mContext, transparentVO);
    }

    public static void sendTransparentReadedBroadcast(Context context) {
        Intent intent = new Intent(BROADCAST_TRANSPARENT_READED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendTransparentChangedBroadcast(Context context, TransparentVO transparentVO) {
        Intent intent = new Intent(BROADCAST_TRANSPARENT_CHANGED);
        intent.putExtra(EXTRA_TRANSPARENT_VO, transparentVO);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Set only by onRead353PedoParameter, and cleared once a page 2 arrives while it is set. Until
     * then, notified pages are handled as an explicit read rather than as changes.
     */
    private boolean isReadingParameter;
    private ParameterVO pedoParameter;

    /**
     * Handles a page in one of two modes. After an explicit read, only page 2 matters: it is
     * checked against the whole stored pedometer parameter, and a mismatch opens the alert
     * activity. Otherwise, page 1 and page 2 that differ from what is stored are saved and
     * broadcast. Pages 3 and 4 are ignored in both modes.
     */
    public void onNotify353PedoParameter(byte[] data) {
        if (L.isDebug) {
            L.d("isReadingParameter=%s,data=%s", isReadingParameter, ByteUtil.toHexString(data));
        }
        ParameterVO parameterVO = get353ParameterFromBytes(data);
        int page = parameterVO.getPage();
        if (L.isDebug) {
            L.d("parameter page=%d", page);
        }
        // During a read, a page 1 reply leaves the flag set and does nothing else, so the
        // comparison waits for page 2. By then the shared pedoParameter holds both pages' fields.
        if (isReadingParameter) {
            if (page == 2) {
                if (!SettingConfig.getPedometerParameter().equals(parameterVO)) {
                    showParameterAlert(parameterVO);
                }
                isReadingParameter = false;
            }
        } else {
            switch (page) {
                case 1:
                    if (!SettingConfig.getParameterPage1().equalsPage1(parameterVO)) {
                        SettingConfig.saveParameterPage1(parameterVO);
                        sendParameterChangedBroadcast(mContext, parameterVO, 1);
                    }
                    break;
                case 2:
                    // The nonzero difference value from getPage2Defference is passed on to
                    // receivers as EXTRA_PARAMETER_CHANGED.
                    int difference = SettingConfig.getParameterPage2().getPage2Defference(parameterVO);
                    if (difference != 0) {
                        SettingConfig.saveParameterPage2(parameterVO);
                        sendParameterChangedBroadcast(mContext, parameterVO, 2, difference);
                    }
                    break;
            }
        }
    }

    /**
     * Marks the data as an explicit read before passing it to the notify handler, which decides
     * between alert and save from that flag.
     */
    public void onRead353PedoParameter(byte[] data) {
        L.c();
        isReadingParameter = true;
        onNotify353PedoParameter(data);
    }

    private ParameterVO get353ParameterFromBytes(byte[] data) {
        // Bits 1 and 2 of byte 0 select the page and bit 0 carries the unit, as the builders write
        // them: page 1 uses 0b00, page 2 0b10, page 3 0b100 and page 4 0b110. Pages 3 and 4
        // (alarms, long-sit) are not parsed: only their page number is set.
        boolean isPage1 = (data[0] & 0b10) == 0 && (data[0] & 0b100) == 0;
        if (L.isDebug) {
            L.d("byte[0]=%s, isPage1=%s", ByteUtil.toHexString(data[0]), isPage1);
        }
        if (isPage1) {
            return get353ParameterPage1(data);
        } else if ((data[0] & 0b100) == 0) {
            return get353ParameterPage2(data);
        } else {
            // Only the page number is updated here, so the returned object still carries the page
            // 1 and page 2 fields from earlier parses.
            pedoParameter.setPage((data[0] & 0b10) == 0 ? 3 : 4);
            return pedoParameter;
        }
    }

    /**
     * Reverses buildParameterPage2. The unit is bit 0 of byte 0, the perimeter is the 16-bit value
     * in bytes 1 and 2, and the crank is bytes 3 and 4 in tenths, so a raw 1725 becomes 172.5.
     */
    private ParameterVO get353ParameterPage2(byte[] data) {
        L.c();
        int unit = data[0] & 0b1;
        int bikePerimeter = ByteUtil.getUIntLessEndian(data[1], data[2]);
        float bikeCrank = ByteUtil.getUIntLessEndian(data[3], data[4]) / 10f;
        if (L.isDebug) {
            L.i("from device: unit=%d, bikePerimeter=%d, bikeCrank=%.1f", unit, bikePerimeter, bikeCrank);
        }
        pedoParameter.setPage(2);
        pedoParameter.setUnit(unit);
        pedoParameter.setBikeCrank(bikeCrank);
        pedoParameter.setBikePerimeter(bikePerimeter);
        return pedoParameter;
    }

    /**
     * Reverses buildParameterPage1 over bytes 0 to 19. Weight and stride come in tenths, and the
     * integer division drops the fraction, so a raw 655 gives 65. Target value is 4 bytes, the
     * single-session target value is 3 bytes, and time zone is 2 bytes.
     */
    private ParameterVO get353ParameterPage1(byte[] data) {
        int unit = data[0] & 0b1;
        int height = ByteUtil.getUInt(data[1]);
        int weight = ByteUtil.getUIntLessEndian(data[2], data[3]) / 10;
        int stride = ByteUtil.getUIntLessEndian(data[4], data[5]) / 10;
        int targetType = ByteUtil.getUInt(data[6]);
        int targetValue = ByteUtil.getUIntLessEndian(data[7], data[8], data[9], data[10]);
        int age = ByteUtil.getUInt(data[11]);
        int gender = ByteUtil.getUInt(data[12]);
        int timeZone = ByteUtil.getUIntLessEndian(data[13], data[14]);
        int hrmInterval = ByteUtil.getUInt(data[15]);
        int targetTypeOnce = ByteUtil.getUInt(data[16]);
        int targetValueOnce = ByteUtil.getUIntLessEndian(data[17], data[18], data[19]);
        if (L.isDebug) {
            L.i(" from device: " +
                            "pedoUnit=%d," +
                            "pedoHeight=%d," +
                            "pedoWeight=%d," +
                            "pedoStride=%d," +
                            "pedoTargetType=%d," +
                            "pedoTargetValue=%d, " +
                            "age=%d, " +
                            "gender=%d, " +
                            "timezone=%d, " +
                            "hrmInterval=%d, " +
                            "targetTypeOnce=%d, " +
                            "targetValueOnce=%d",
                    unit,
                    height,
                    weight,
                    stride,
                    targetType,
                    targetValue,
                    age,
                    gender,
                    timeZone,
                    hrmInterval,
                    targetTypeOnce,
                    targetValueOnce
            );
        }
        // All fields are written into the shared pedoParameter, so the returned object is the same
        // one that later page 2 parses update.
        pedoParameter.setPage(1);
        pedoParameter.setUnit(unit);
        pedoParameter.setHeight(height);
        pedoParameter.setWeight(weight);
        pedoParameter.setStride(stride);
        pedoParameter.setTargetType(targetType);
        pedoParameter.setTargetValue(targetValue);
        pedoParameter.setAge(age);
        pedoParameter.setGender(gender);
        pedoParameter.setTimeZone(timeZone);
        pedoParameter.setHrmInterval(hrmInterval);
        pedoParameter.setTargetTypeOnce(targetTypeOnce);
        pedoParameter.setTargetValueOnce(targetValueOnce);
        return pedoParameter;
    }

    /**
     * A page of -1 selects the generic page-changed action, and the shorter overload sends -1 as
     * the difference.
     */
    public static void sendParameterChangedBroadcast(Context context, ParameterVO parameterVO) {
        sendParameterChangedBroadcast(context, parameterVO, -1);
    }

    public static void sendParameterChangedBroadcast(Context context, ParameterVO parameterVO, int page) {
        sendParameterChangedBroadcast(context, parameterVO, page, -1);
    }

    public static void sendParameterChangedBroadcast(Context context, ParameterVO parameterVO, int page, int difference) {
        String action;
        if (page == 1) {
            action = BROADCAST_PARAMETER_PAGE1_CHANGED;
        } else if (page == 2) {
            action = BROADCAST_PARAMETER_PAGE2_CHANGED;
        } else {
            action = BROADCAST_PARAMETER_PAGE_CHANGED;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PARAMETER_VO, parameterVO);
        intent.putExtra(EXTRA_PARAMETER_CHANGED, difference);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendShowParameterAlertBroadcast(ParameterVO parameterVO) {
        Intent intent = new Intent(BROADCAST_PARAMETER_ALERT);
        intent.putExtra(EXTRA_PARAMETER_VO, parameterVO);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Both pages go to the same characteristic, one after the other; the device tells them apart
     * by the page bits in byte 0.
     */
    public void saveParameter2Device() {
        saveParameterPage1ToDevice();
        saveParameterPage2ToDevice();
    }

    public void saveParameterPage1ToDevice() {
        ParameterVO parameterPage1 = SettingConfig.getParameterPage1();
        if (L.isDebug) {
            L.i("phone's pedometer parameter: " +
                            "unit=%d," +
                            "height=%d," +
                            "weight=%d," +
                            "stride=%d," +
                            "targetType=%d," +
                            "targetValue=%d, age=%d, gender=%d, timezone=%d, hrmInterval=%d, targetTypeOnce=%d, targetValueOnce=%d",
                    parameterPage1.getUnit(),
                    parameterPage1.getHeight(),
                    parameterPage1.getWeight(),
                    parameterPage1.getStride(),
                    parameterPage1.getTargetType(),
                    parameterPage1.getTargetValue(),
                    parameterPage1.getAge(),
                    parameterPage1.getGender(),
                    parameterPage1.getTimeZone(),
                    parameterPage1.getHrmInterval(),
                    parameterPage1.getTargetTypeOnce(),
                    parameterPage1.getTargetValueOnce()
            );
        }
        // The frame is built from the stored page 1 settings, not from pedoParameter, so what the
        // phone last saved is what the device receives.
        byte[] data = buildParameterPage1(parameterPage1);
        bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    public void saveParameterPage2ToDevice() {
        ParameterVO parameterPage2 = SettingConfig.getParameterPage2();
        if (L.isDebug) {
            L.i("phone's bike parameter: perimeter=%d, crank=%f",
                    parameterPage2.getBikePerimeter(),
                    parameterPage2.getBikeCrank()
            );
        }
        byte[] data = buildParameterPage2(parameterPage2);
        if (L.isDebug) {
            L.d("page2 data=%s", ByteUtil.toHexString(data));
        }
        bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    public void saveParameterPage3ToDevice() { // 目前是用来存闹钟
        byte[] data = buildParameterPage3();
        if (L.isDebug) {
            L.d("page3 data=%s", ByteUtil.toHexString(data));
        }
        bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    public void saveParameterPage4ToDevice() { // 目前是用来保存长坐提醒
        byte[] data = buildParameterPage4();
        if (L.isDebug) {
            L.d("page4 data=%s", ByteUtil.toHexString(data));
        }
        bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    /**
     * Builds the 20-byte page 1 frame in the same byte order that get353ParameterPage1 reads. Byte
     * 0 is the unit with page bits 0, and weight and stride are sent multiplied by 10, so 65 kg
     * goes out as 650.
     */
    private static byte[] buildParameterPage1(ParameterVO parameterVO) {
        byte[] data = new byte[20];
        int index = 0;
        data[index++] = ByteUtil.getUINT8Byte(parameterVO.getUnit());
        // Plain byte cast of the height. A height of 175 becomes 0xAF, which the parser reads back
        // as 175 through getUInt.
        data[index++] = (byte) parameterVO.getHeight();
        byte[] weightBytes = ByteUtil.getUINT16Bytes(parameterVO.getWeight() * 10);
        data[index++] = weightBytes[0];
        data[index++] = weightBytes[1];
        int stride;
        // For 353 devices the stride is recalculated from gender and height through
        // Formula.getStride, and the stored stride is not sent.
        if (SettingConfig.isDevice353()) {
            stride = (int) Formula.getStride(parameterVO.getGender(), parameterVO.getHeight());
        } else {
            stride = parameterVO.getStride();
        }
        byte[] strideBytes = ByteUtil.getUINT16Bytes(stride * 10);
        data[index++] = strideBytes[0];
        data[index++] = strideBytes[1];
        data[index++] = (byte) parameterVO.getTargetType();
        int targetValue = parameterVO.getTargetValue();
        byte[] targetValueBytes = ByteUtil.getUINT32Bytes(targetValue);
        data[index++] = targetValueBytes[0];
        data[index++] = targetValueBytes[1];
        data[index++] = targetValueBytes[2];
        data[index++] = targetValueBytes[3];
        data[index++] = ByteUtil.getUINT8Byte(parameterVO.getAge());
        data[index++] = ByteUtil.getUINT8Byte(parameterVO.getGender());

        byte[] timeZoneBytes = ByteUtil.getUINT16Bytes(parameterVO.getTimeZone());
        data[index++] = timeZoneBytes[0];
        data[index++] = timeZoneBytes[1];

        data[index++] = ByteUtil.getUINT8Byte(parameterVO.getHrmInterval());
        data[index++] = ByteUtil.getUINT8Byte(parameterVO.getTargetTypeOnce());
        byte[] targetValueOnceBytes = ByteUtil.getUINT24Bytes(parameterVO.getTargetValueOnce());
        data[index++] = targetValueOnceBytes[0];
        data[index++] = targetValueOnceBytes[1];
        data[index++] = targetValueOnceBytes[2];
        if (L.isDebug) {
            L.d("pedometer parameter data=%s", ByteUtil.toHexString(data));
        }
        return data;
    }

    /**
     * Builds the page 2 frame. Byte 0 carries the unit with bit 1 set, and bytes 1 to 4 hold the
     * perimeter and the crank in tenths. Bytes 5 to 8 hold the all-time reminder window, and bytes
     * 9 to 11 hold per-app notification switches; bytes 12 to 19 stay 0.
     */
    private static byte[] buildParameterPage2(ParameterVO parameterVO) {
        byte[] data = new byte[20];
        int index = 0;
        data[index++] = ByteUtil.getUINT8Byte(parameterVO.getUnit() | 0b10);
        byte[] bikePerimeterBytes = ByteUtil.getUINT16Bytes(parameterVO.getBikePerimeter());
        data[index++] = bikePerimeterBytes[0];
        data[index++] = bikePerimeterBytes[1];

        // The crank is truncated, not rounded, after scaling, so 17.25 goes out as 172.
        byte[] bikeCrankBytes = ByteUtil.getUINT16Bytes((int) (parameterVO.getBikeCrank() * 10));
        data[index++] = bikeCrankBytes[0];
        data[index++] = bikeCrankBytes[1];

        Reminder allTimeReminder = Reminder.getAllTimeReminder();
        data[index++] = ByteUtil.getUINT8Byte(allTimeReminder.getStartHour());
        data[index++] = ByteUtil.getUINT8Byte(allTimeReminder.getStartMinute());
        data[index++] = ByteUtil.getUINT8Byte(allTimeReminder.getEndHour());
        data[index++] = ByteUtil.getUINT8Byte(allTimeReminder.getEndMinute());
        // Each switch is looked up by app package name. Byte 9 uses bits 0 to 4, byte 10 uses bits
        // 0, 1, 3, 5 and 6, and byte 11 uses bits 2, 4 and 6; every other bit stays 0.
        boolean callOn = Reminder.getIsOn("com.android.phone");
        boolean smsOn = Reminder.getIsOn("com.android.SMS");
        boolean kakaoOn = Reminder.getIsOn("com.kakao.talk");
        boolean lineOn = Reminder.getIsOn("jp.naver.line.android");
        boolean hangoutOn = Reminder.getIsOn("com.google.android.talk");
        int callReminderByte = (smsOn ? (1 << 0) : 0)
                | (callOn ? (1 << 1) : 0)
                | (kakaoOn ? (1 << 2) : 0)
                | (lineOn ? (1 << 3) : 0)
                | (hangoutOn ? (1 << 4) : 0);
        data[index++] = ByteUtil.getUINT8Byte(callReminderByte);

        boolean wxOn = Reminder.getIsOn("com.tencent.mm");
        boolean qqOn = Reminder.getIsOn("com.tencent.mobileqq");
        boolean fbOn = Reminder.getIsOn("com.facebook.katana");
        boolean whatsappOn = Reminder.getIsOn("com.whatsapp");
        boolean skypeOn = Reminder.getIsOn("com.skype.rover");
        int wxReminderByte = (wxOn ? (1 << 0) : 0)
                | (qqOn ? (1 << 1) : 0)
                | (fbOn ? (1 << 3) : 0)
                | (whatsappOn ? (1 << 6) : 0)
                | (skypeOn ? (1 << 5) : 0);
        data[index++] = ByteUtil.getUINT8Byte(wxReminderByte);

        boolean twitterOn = Reminder.getIsOn("com.twitter.android");
        boolean insOn = Reminder.getIsOn("com.instagram.android");
        boolean snapchatOn = Reminder.getIsOn("com.snapchat.android");
        int otherByte = (twitterOn ? (1 << 2) : 0)
                | (insOn ? (1 << 4) : 0)
                | (snapchatOn ? (1 << 6) : 0);
        data[index++] = ByteUtil.getUINT8Byte(otherByte);
        if (L.isDebug) {
            L.d("callOn=%s, smsOn=%s, wxOn=%s, qqOn=%s, fbOn=%s, whatsappOn=%s, twitterOn=%s",
                    Reminder.getIsOn("com.android.phone"),
                    Reminder.getIsOn("com.android.SMS"),
                    wxOn,
                    qqOn,
                    fbOn,
                    whatsappOn,
                    twitterOn);
        }
        return data;
    }

    /**
     * Builds the page 3 frame. Byte 0 is the stored unit with bit 2 set. Bytes 1 to 12 hold three
     * alarms of four bytes each, as week, hour, minute and a 0 byte. Bytes 13 to 16 hold the
     * language code, the temperature interval and the two temperature thresholds; bytes 17 to 19
     * stay 0.
     */
    private static byte[] buildParameterPage3() { // 目前是用来存闹钟
        byte[] data = new byte[20];
        int index = 0;
        data[index++] = ByteUtil.getUINT8Byte(SettingConfig.getUnit() | 0b100);
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getWeek1());
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getHour1());
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getMinute1());
        data[index++] = ByteUtil.getUINT8Byte(0);
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getWeek2());
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getHour2());
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getMinute2());
        data[index++] = ByteUtil.getUINT8Byte(0);
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getWeek3());
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getHour3());
        data[index++] = ByteUtil.getUINT8Byte(Alarm.getMinute3());
        data[index++] = ByteUtil.getUINT8Byte(0);
        int languageInt = getLanguageInt();
        data[index++] = ByteUtil.getUINT8Byte(languageInt);
        data[index++] = (byte) HrmConfig.getTempInterval();
        boolean tempWarnOn = HrmConfig.isTempWarnOn();
        byte warnParam;
        // When a warning is switched off the byte is 0, whatever threshold is stored; the alarm
        // threshold below follows the same rule.
        if (tempWarnOn) {
            warnParam = (byte) ThermoTestBiz.calcParam(HrmConfig.getTempWarnValue());
        } else {
            warnParam = 0;
        }
        data[index++] = warnParam;
        boolean tempAlarmOn = HrmConfig.isTempAlarmOn();
        byte alarmParam;
        if (tempAlarmOn) {
            alarmParam = (byte) ThermoTestBiz.calcParam(HrmConfig.getTempAlarmValue());
        } else {
            alarmParam = 0;
        }
        data[index++] = alarmParam;
        return data;
    }

    /**
     * Maps the default locale to the device's language code. Chinese is split by country, so zh-CN
     * gives 1 and any other Chinese locale, such as zh-TW, gives 2. Any unlisted language falls
     * back to 0, the same code as English.
     */
    private static int getLanguageInt() {
        int languageInt;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals(Locale.ENGLISH.getLanguage())) {
            languageInt = 0;
        } else if (language.equals(Locale.CHINESE.getLanguage())) {
            String country = locale.getCountry();
            if (country.equals(Locale.CHINA.getCountry())) {
                languageInt = 1;
            } else {
                languageInt = 2;
            }
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            languageInt = 3;
        } else if (language.equals(Locale.KOREAN.getLanguage())) {
            languageInt = 4;
        } else if (language.equals(Locale.FRENCH.getLanguage())) {
            languageInt = 5;
        } else if (language.equals(Locale.GERMAN.getLanguage())) {
            languageInt = 6;
        } else if (language.equals(Locale.ITALIAN.getLanguage())) {
            languageInt = 7;
        } else if (language.equals("nl")) {
            languageInt = 8;
        } else if (language.equals("pt")) {
            languageInt = 9;
        } else if (language.equals("es")) {
            languageInt = 10;
        } else if (language.equals("sv")) {
            languageInt = 11;
        } else if (language.equals("cs")) {
            languageInt = 12;
        } else if (language.equals("da")) {
            languageInt = 13;
        } else if (language.equals("pl")) {
            languageInt = 14;
        } else if (language.equals("ru")) {
            languageInt = 15;
        } else if (language.equals("tr")) {
            languageInt = 16;
        } else if (language.equals("bg")) {
            languageInt = 17;
        } else if (language.equals("hu")) {
            languageInt = 18;
        } else if (language.equals("ro")) {
            languageInt = 19;
        } else if (language.equals("sl")) {
            languageInt = 20;
        } else if (language.equals("el")) {
            languageInt = 21;
        } else {
            languageInt = 0;
        }
        return languageInt;
    }

    /**
     * Builds the page 4 frame. Byte 0 is the stored unit with bits 1 and 2 set, and bytes 1 to 5
     * hold the long-sit week mask and the morning and afternoon hour bounds.
     */
    private static byte[] buildParameterPage4() { // 目前是用来存长坐提醒设置
        byte[] data = new byte[20];
        int index = 0;
        data[index++] = ByteUtil.getUINT8Byte(SettingConfig.getUnit() | 0b110);
        data[index++] = ByteUtil.getUINT8Byte(LongSit.getWeek());
        data[index++] = ByteUtil.getUINT8Byte(LongSit.getAmStartHour());
        data[index++] = ByteUtil.getUINT8Byte(LongSit.getAmEndHour());
        data[index++] = ByteUtil.getUINT8Byte(LongSit.getPmStartHour());
        data[index++] = ByteUtil.getUINT8Byte(LongSit.getPmEndHour());

        // Jumping to index 9 leaves bytes 6 to 8 at 0. Byte 9 then carries the heart-rate alarm
        // switch in bit 0 and the blood-pressure switch in bit 1, followed by the three alarm
        // thresholds.
        index = 9;
        boolean isHrmAlarmOn = HrmConfig.isHrmAlarmOn();
        boolean isBpAlarmOn = HrmConfig.isBpAlarmOn();
        int hrmBpByte = 0;
        hrmBpByte |= isHrmAlarmOn ? 0b1 : 0;
        hrmBpByte |= isBpAlarmOn ? 0b10 : 0;
        if (L.isDebug) {
            L.d("isHrmAlarmOn=%s, isBpAlarmOn=%s", isHrmAlarmOn, isBpAlarmOn);
        }
        data[index++] = ByteUtil.getUINT8Byte(hrmBpByte);
        data[index++] = ByteUtil.getUINT8Byte(HrmConfig.getHrmAlarmValue());
        data[index++] = ByteUtil.getUINT8Byte(HrmConfig.getSbpAlarmValue());
        data[index++] = ByteUtil.getUINT8Byte(HrmConfig.getDbpAlarmValue());
        return data;
    }

    public static void sendConnectStateChangedBroadcast(Context context, boolean isConnected) {
        Intent intent = new Intent(BROADCAST_CONNECT_STATE);
        intent.putExtra(EXTRA_IS_CONNECTED, isConnected);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBondStateChangedBroadcast(Context context, boolean isBonded) {
        Intent intent = new Intent(BROADCAST_BOND_STATE);
        intent.putExtra(EXTRA_IS_BONDED, isBonded);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMassDataFinishBroadcast(Context context) {
        Intent intent = new Intent(BROADCAST_MASS_DATA_FINISH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity. The
     * activity receives the device's parameter through EXTRA_PARAMETER_VO.
     */
    public void showParameterAlert(ParameterVO parameterVO) {
        Intent intent = new Intent(mContext, TransparentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TransparentActivity.FLAG, TransparentActivity.FLAG_PARAMETER_DIFFRENT);
        intent.putExtra(EXTRA_PARAMETER_VO, parameterVO);
        mContext.startActivity(intent);
    }

    //-----------------------------------------------DFU-------------------------------------------------------

    public void writeCmdOfDfu() {
        writeCmd(2, 2, 1, 23);
    }

    //-----------------------------------------------DFU END-------------------------------------------------------


    //----------------------------------------------write cmd-------------------------------------------------------
    public String writeCmdOfChangeName(String name) {
        // Returned when the UTF-8 conversion throws, and in that case no frame is written.
        String defName = mContext.getString(R.string.na);
        byte[] nameBytes;
        String resultName = "";
        try {
            nameBytes = name.getBytes("UTF-8");
            // Cutting only when the length exceeds 30 guarantees that nameBytes[30] exists for the
            // first check.
            if (nameBytes.length > NAME_MAX_LENGTH) {
                // The cut steps back to a character boundary (not onto a UTF-8 continuation byte).
                int cut = NAME_MAX_LENGTH;
                // Worked example: "a" followed by eleven 3-byte characters is 34 bytes. Bytes 30
                // and 29 are continuation bytes, so the cut moves back to 28, which keeps "a" and
                // nine characters.
                while (cut > 0 && (nameBytes[cut] & 0xC0) == 0x80) {
                    cut--;
                }
                nameBytes = Arrays.copyOf(nameBytes, cut);
            }
            // The returned name is the trimmed one, so callers see what the device will actually
            // show.
            resultName = new String(nameBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return defName;
        }
        // the name is sent in two parts: type 4 carries the first part, type 5 the rest
        if (nameBytes.length <= NAME1_MAX_LENGTH) {
            writeCmdOfChangeName(4, nameBytes);
            writeCmdOfChangeName(5, new byte[0]);
        } else {
            // The 18-byte split is made on bytes, so a multi-byte character may begin in the type
            // 4 frame and end in the type 5 frame.
            writeCmdOfChangeName(4, Arrays.copyOf(nameBytes, NAME1_MAX_LENGTH));
            writeCmdOfChangeName(5, Arrays.copyOfRange(nameBytes, NAME1_MAX_LENGTH, nameBytes.length));
        }
        return resultName;
    }

    /**
     * Rejects any type other than 4 or 5 and any name part over 18 bytes. Rejection only logs in
     * debug builds; nothing is written.
     */
    private void writeCmdOfChangeName(int changeNameCmdType, byte[] nameBytes) {
        if (changeNameCmdType != 4 && changeNameCmdType != 5) {
            if (L.isDebug) {
                Log.e(TAG, "writeCmdOfChangeName: cmdType invalid !");
            }
            return;
        }
        if (nameBytes == null || nameBytes.length > NAME1_MAX_LENGTH) {
            if (L.isDebug) {
                Log.e(TAG, "writeCmdOfChangeName: nameData invalid !");
            }
            return;
        }

        // The frame is FRAME_LENGTH bytes: byte 0 is the type, byte 1 the part's length, and the
        // name starts at byte 2. The remainder is zero-padded, and name bytes beyond FRAME_LENGTH
        // - 2 are not copied.
        byte[] cmd = new byte[FRAME_LENGTH];
        int index = 0;
        cmd[index++] = (byte) changeNameCmdType;
        cmd[index++] = (byte) nameBytes.length;
        for (int i = index; i < cmd.length; i++) {
            int nameIndex = i - 2;
            if (nameIndex < nameBytes.length) {
                cmd[i] = nameBytes[nameIndex];
            } else {
                cmd[i] = 0;
            }
        }
        if (L.isDebug) {
            Log.d(TAG, "writeCmdOfChangeName: cmd=" + ByteUtil.toHexString(cmd));
        }
        writeCmd(cmd);
    }

    public BluetoothDevice getConnectedDevice() {
        return bleManager.getConnectedDevice();
    }

    /**
     * Uses the same characteristic as the hour-step notification, so switching either one changes
     * both.
     */
    public void enable353TodayNotify(boolean enable) {
        bleManager.enableNotify(enable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    public void read353Today() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    /**
     * Cycles through 0, 1, 2 and 3 in update353TodayCount, in the same way as hourStepPacketCount.
     */
    private int pedo353TodayPacketCount;

    private void update353TodayCount() {
        pedo353TodayPacketCount++;
        if (pedo353TodayPacketCount == 4) {
            pedo353TodayPacketCount = 0;
        }
    }

    public void writeCmdOfEnterCamera() {
        // The event listener is installed before the command is written, so it is in place before
        // any reply from the device can arrive.
        BleSportsOperation.OnSportsMassDataListener.setNotifyingMassDataListener(new OnEventMassDataListener());
        writeCmd(1, 2, 48);
    }

    public void writeCmdOfExitCamera() {
        writeCmd(1, 2, 49);
    }

    public void sendTakePictureBroadcast() {
        Intent intent = new Intent("reomotecamera.takepicture");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Each field is cast to a single byte, so only its low 8 bits are sent; a temperature of -5
     * goes out as 0xFB.
     */
    public void writeCmdOfWeather(Weather.WeatherInfo weatherInfo) {
        byte[] cmd = new byte[5];
        cmd[0] = (byte) weatherInfo.type;
        cmd[1] = (byte) weatherInfo.temp;
        cmd[2] = (byte) weatherInfo.pm25;
        cmd[3] = (byte) weatherInfo.min_temp;
        cmd[4] = (byte) weatherInfo.max_temp;
        writeCmd(6, 3, cmd);
    }

    public void writeCmdOfPlatform() {
        // Sends the running Android API level, Build.VERSION.SDK_INT, as the last command value.
        writeCmd(8, 1, 2, Build.VERSION.SDK_INT);
    }

    public void writeCmdOfHeartBeat() {
        writeCmd(8, 1, 128);
    }

    private Runnable heartBeatTimer = new Runnable() {
        @Override
        public void run() {
            writeHeartBeatPeriodly();
        }
    };

    /**
     * Removing any pending timer before posting keeps a single five-second chain, however often
     * this is called. Once the app reports no connection, nothing is posted and the chain ends.
     */
    public void writeHeartBeatPeriodly() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            mHandler.removeCallbacks(heartBeatTimer);
            writeCmdOfHeartBeat();
            mHandler.postDelayed(heartBeatTimer, 5000);
        }
    }

    /**
     * Cancels a pending heartbeat; a later writeHeartBeatPeriodly call starts a new chain.
     */
    public void stopWriteHeartBeat() {
        mHandler.removeCallbacks(heartBeatTimer);
    }
}
