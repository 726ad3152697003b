/*
 * Drives heart-rate, blood-pressure, ECG and thermometer functions of a Bluetooth LE device on top
 * of the base command writer. The most recently built instance is kept for static access until
 * destroy. Heart-rate and blood-pressure notifications are parsed and sent as one local broadcast.
 * ECG notifications are collected as microvolt samples between onEcgStart and a fixed sample
 * count, after which a broadcast says enough data exists. buildEcgReport then uploads the samples
 * and opens the returned report page. The remaining methods write start, stop and history-read
 * commands or switch notifications on and off.
 */
package com.jaltatec.blesports.hrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.about.WebviewActivity;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgPublicKey;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgResult;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgTestBiz;
import com.jaltatec.blesports.hband.dashboard.ecg.OnEcgMassDataListener;
import com.jaltatec.blesports.hband.dashboard.thermo.OnThermoMassDataListener;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.SDCardUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;
import com.selrotix.ecgsdk.ECG;
import com.selrotix.ecgsdk.EcgSDK;
import com.selrotix.ecgsdk.T;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class BleHrmOperation extends BleSportsOperation {
    private static final String TAG = "BleHrmOperation ";
    /**
     * Each constructor call overwrites this, so the newest object wins; after destroy, getInstance
     * throws until another object is built.
     */
    private static BleHrmOperation instance;

    public BleHrmOperation(Context context, BleGoogleManager manager) {
        super(context, manager);
        instance = this;
    }

    public void destroy() {
        instance = null;
    }

    public static BleHrmOperation getInstance() {
        if (instance == null) {
            throw new RuntimeException("Misuse, initialize first.");
        }
        return instance;
    }

// ---------------- Dynamic heart rate ----------------

    public static final int CMD_HRM_START_AND_RECORD = 1;
    public static final int CMD_HRM_START_NO_RECORD = 2;
    public static final int CMD_HRM_STOP = 3;
    public static final int CMD_HRM_CLEAR_HISTORY = 4;
    /**
     * One action carries both heart rate and blood pressure; the SBP and DBP extras appear only
     * when nonzero.
     */
    public static final String BROADCAST_BPM_CHANGED = "com.jaltatec.blesports.BROADCAST_BPM_CHANGED";
    public static final String EXTRA_BPM = "com.jaltatec.blesports.EXTRA_BPM";
    public static final String EXTRA_SBP = "com.jaltatec.blesports.EXTRA_SBP";
    public static final String EXTRA_DBP = "com.jaltatec.blesports.EXTRA_DBP";

    private static void sendBpmBroadcast(Context context, int bpm){
        sendBpmBroadcast(context, bpm, 0, 0);
    }
    /**
     * Zero means absent for the pressures, so receivers must pick their own default when those
     * extras are missing. The BPM extra is always present, even when it is 0.
     */
    private static void sendBpmBroadcast(Context context, int bpm, int sbp, int dbp) {
        Intent intent = new Intent(BROADCAST_BPM_CHANGED);
        intent.putExtra(EXTRA_BPM, bpm);
        if (sbp != 0) {
            intent.putExtra(EXTRA_SBP, sbp);
        }
        if (dbp != 0) {
            intent.putExtra(EXTRA_DBP, dbp);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Needs at least 2 bytes, or 3 when the 16-bit flag is set; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void onNotifyBpm(byte[] value) {
        int type = value[0];
        // Bit 0 of the flags byte selects the heart-rate format. With it clear, the value is the
        // unsigned byte at index 1, e.g. 0x48 gives 72; with it set, bytes 1 and 2, little endian.
        int flag = (type & 0x01);
        if (L.isDebug) {
            L.d("format=" + flag);
        }
        int bpm;
        if (flag == 0) {
            bpm = ByteUtil.getUInt(value[1]);
        } else {
            bpm = ByteUtil.getUIntLessEndian(value[1], value[2]);
        }
        sendBpmBroadcast(mContext, bpm);
    }

    /**
     * Maps the public subcommand ids to device values. Record-start (1) sends 2 and plain start
     * (2) sends 1, while stop and clear keep 3 and 4. Stop, clear and unknown ids force data to 0,
     * and unknown ids send command 0.
     */
    public void writeHrmCmd(int subCmd, int data) {
        int cmd = 0;
        switch (subCmd) {
            case CMD_HRM_START_AND_RECORD:
                cmd = 2;
                break;
            case CMD_HRM_START_NO_RECORD:
                cmd = 1;
                break;
            case CMD_HRM_STOP:
                cmd = 3;
                data = 0;
                break;
            case CMD_HRM_CLEAR_HISTORY:
                cmd = 4;
                data = 0;
                break;
            default:
                data = 0;
                break;
        }
        writeCmd(1, 2, cmd, data);
    }

    // 动态心率跟随
    public void enableHeartRateNotify(boolean enable) {
        bleManager.enableNotify(enable, StandardBleUUID.HRM_SERVICE_UUID, StandardBleUUID.HRM_CHAR_MEASURE_UUID);
    }

    /**
     * Each history read starts at offset 0 and gives its replies to a fresh listener; only the
     * command value and listener type differ per history kind.
     */
    public void writeCmdOfReadDynamicHrmHistory() {
        int fType=2;
        int cmdOfReadHRMDataCount=33;
        int offset = 0;
        writeCmdOfReadMassDataInQueue(1, fType, cmdOfReadHRMDataCount, offset, new OnDynamicHrmMassDataListener());
    }
    public void writeCmdOfReadHrmIntervalHistory() {
        int fType=2;
        int cmdOfReadHRMIntervalCount=34;
        int offset = 0;
        writeCmdOfReadMassDataInQueue(1, fType, cmdOfReadHRMIntervalCount, offset, new OnHrmIntervalMassDataListener());
    }

    // -------------- bp --------------
    public void enableBloodPressureNotify(boolean enable) {
        bleManager.enableNotify(enable, StandardBleUUID.BP_SERVICE_UUID, StandardBleUUID.BP_CHAR_MEASURE_UUID);
    }
    public void enableBloodPressureIndicate(boolean enable) {
        bleManager.enableIndicate(enable, StandardBleUUID.BP_SERVICE_UUID, StandardBleUUID.BP_CHAR_MEASURE_UUID);
    }

    public void onNotifyBp(byte[] value) {
        int type = value[0];
        byte unitFlag = (byte) (type & 0x01);
        byte isBpmFlag = (byte) (type & 0x04);
        // The unit flag is only logged. The pulse follows the mean pressure (bytes 5 and 6) and
        // the 7-byte timestamp when bit 1 is set; without the pulse flag there is none (0).
        int sbpValue=ByteUtil.getUIntLessEndian(value[1], value[2]);
        int dbpValue=ByteUtil.getUIntLessEndian(value[3], value[4]);
        // Example: flags 0x04 read the pulse from bytes 7-8 and flags 0x06 from bytes 14-15; flags
        // without bit 2 give a pulse of 0.
        int pulseIndex = (type & 0x02) != 0 ? 14 : 7;
        int bpmValue = isBpmFlag != 0 ? ByteUtil.getUIntLessEndian(value[pulseIndex], value[pulseIndex + 1]) : 0;
        if (L.isDebug){
            L.d("unitFlag=%d, bpmFlag=%d, sbp=%d, dbp=%d, bpm=%d",unitFlag, isBpmFlag, sbpValue, dbpValue, bpmValue);
        }
        sendBpmBroadcast(mContext, bpmValue, sbpValue, dbpValue);
    }

// ---------------- ECG ----------------

    private static void sendEcgBroadcast(Context context) {
        Intent intent = new Intent(BROADCAST_ECG_ENOUGH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static final String BROADCAST_ECG_ENOUGH = "com.selrotix.BROADCAST_ECG_ENOUGH";
    /**
     * Holds "[v1,v2,...," while testing; buildEcgReport closes it and buildEcgParams sends it as
     * lead_data, so collection and upload share this buffer.
     */
    private StringBuilder sb = new StringBuilder();
    private ProgressDialog pDialog;
    /**
     * Set by onEcgStart and cleared once enough samples arrive; notifications outside that window
     * are ignored.
     */
    private boolean isTesting;
    private int ecgCount;
    /**
     * Heart rate stored by buildEcgReport for the upload request.
     */
    private int hr;

    public void enableEcgNotify(boolean enable) {
        bleManager.enableNotify(enable, NordicBleUUID.ECG_SERVICE_UUID, NordicBleUUID.ECG_CHAR_DATA_UUID);
    }

    /**
     * 开始测心电
     */
    public void writeCmdOfStartEcg() {
        byte[] value = new byte[]{0x02, 0x01, 0x0A};
        if (L.isDebug) {
            L.d("writeCmdOfStartEcg=%s", ByteUtil.toHexString(value));
        }
        bleManager.writeCharacristic(value, NordicBleUUID.ECG_SERVICE_UUID, NordicBleUUID.ECG_CHAR_CTRL_UUID);
    }

    /**
     * 停止测心电
     */
    public void writeCmdOfStopEcg() {
        // Differs from the start command only in its last byte.
        byte[] value = new byte[]{0x02, 0x01, 0x0B};
        bleManager.writeCharacristic(value, NordicBleUUID.ECG_SERVICE_UUID, NordicBleUUID.ECG_CHAR_CTRL_UUID);
    }

    public void onNotifyEcg(byte[] value) {
        if (!isTesting) {
            return;
        }
        // The raw packet goes to the SDK before it is decoded for the text buffer.
        EcgSDK.addRawData(value);
        buildEcgData(value);
    }

    private void buildEcgData(byte[] ecgPacket) {
        int[] ecg10bits = ECG.dataFrom(ecgPacket);
        // A packet that decodes to null is skipped and does not count toward the total.
        if (ecg10bits == null) {
            return;
        }
        for (int i = 0; i < ecg10bits.length; i++) {
            ecgCount++;
            sb.append(getUv(ecg10bits[i])).append(",");
        }
        // The check runs once per packet, so the buffer can end with a few samples beyond 20480.
        // The counter resets, but sb keeps the data for buildEcgReport.
        int expectCount = 10240 * 2;
        if (ecgCount >= expectCount) {
            ecgCount = 0;
            isTesting = false;
            sendEcgBroadcast(mContext);
        }
    }

    /**
     * 转换为uv单位才能画图
     *
     * @param i 波动值
     * @return 乘以系数18.3/128后的uv值
     */
    private int getUv(int i) {
        // Example: 256 gives 256*18.3/128 = 36.6, truncated to 36; -256 gives -36.
        return (int) (i * 18.3 / 128.0);
    }
    /**
     * Uses US formatting so the decimal separator is a dot, for example 256 gives "36.600".
     */
    private String getUvFloat(int i) {
        return StringUtils.formatUS("%.3f", (i * 18.3f / 128.0f));
    }

    /**
     * Must run before ECG notifications arrive, or they are discarded; it empties the buffer and
     * writes the opening bracket.
     */
    public void onEcgStart() {
        isTesting = true;
        sb.setLength(0);
        sb.append("[");
        ecgCount = 0;
    }

    public void buildEcgReport(int hr, String testTime, Activity mActivity) {
        this.hr = hr;
        // Swaps the trailing comma for "]", so "[12,36," becomes "[12,36]"; this assumes at least
        // one sample was appended after onEcgStart.
        sb.replace(sb.length() - 1, sb.length(), "]");
        sendToKyAI(mActivity, testTime);
    }

    /**
     * 将心电数据发送给服务器，用于服务器运算并生成报告
     */
    public void sendToKyAI(final Activity activity, final String testTime) {
        // Without a connection only a toast is shown and nothing is sent.
        if (!Network.isConnected(mContext)) {
            T.showShort(activity, activity.getString(R.string.ecg_network_abnormal));
            return;
        }
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(activity.getString(R.string.ecg_report_generating));
        pDialog.show();
        final JSONObject params = new JSONObject();
        try {
            params.put("merchant_name", "MERCHANT_NAME_PLACEHOLDER");
            params.put("merchant_password", "MERCHANT_KEY_PLACEHOLDER");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The login post runs on a background thread, and its reply must carry data.publickey for
        // the next step.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return HttpUtil.postJson("https://www.kangyuanai.com/api/login/thirdLogin", params.toString());
            }
        }).onSuccess(new Continuation<String, String>() {
            // Runs only if the login post succeeded, on the thread that finished it. Any exception
            // here, such as a missing key, faults the chain like a failed post. sb and hr are read
            // here, so they must not be reset before then.
            @Override
            public String then(Task<String> task) throws Exception {
                EcgPublicKey jsonResult = JSON.parseObject(task.getResult(), EcgPublicKey.class);
                if (L.isDebug){
                    L.e("pubkey: jsonResult=%s", JSON.toJSONString(jsonResult, true));
                }
                return HttpUtil.postJsonWithHeader("https://www.kangyuanai.com/api/ecg_report/userEcgReportThinkRace", buildEcgParams(), buildEcgHeader(jsonResult.data.publickey));
            }
        }).continueWith(new Continuation<String, Void>() {
            // Runs on the UI thread whatever the outcome, so the dialog is dismissed before the
            // toast or the report opens.
            @Override
            public Void then(Task<String> task) throws Exception {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // 返回报告地址
                if (task.isFaulted()) {
                    T.showShort(mContext, activity.getString(R.string.ecg_report_fail));
                } else {
                    EcgResult jsonResult = JSON.parseObject(task.getResult(), EcgResult.class);
                    if (L.isDebug){
                        L.e("ecg result: jsonResult=%s", JSON.toJSONString(jsonResult, true));
                    }
                    // The report address is saved against testTime before the page opens.
                    EcgTestBiz.getInstance().updateEcgUrl(testTime, jsonResult.data.ViewUrl);
                    showEcgReport(jsonResult.data.ViewUrl);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void showEcgReport(String reportUrl) {
        if (reportUrl == null || reportUrl.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra(WebviewActivity.EXTRA_TITLE, mContext.getString(R.string.ecg_report));
        intent.putExtra(WebviewActivity.EXTRA_URL, reportUrl);
        // Starting an activity from a plain Context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private Map<String, String> buildEcgHeader(String pubKey) {
        Map<String, String> header = new HashMap<>();
        header.put("merchantname", "MERCHANT_KEY_PLACEHOLDER");
        header.put("publickey", pubKey);
        return header;
    }

    /**
     * Combines the closed sample buffer and stored heart rate with age, gender and user id. A JSON
     * error is only printed, and the partly built object is still returned.
     */
    private String buildEcgParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lead_name", "I");
            jsonObject.put("lead_data", sb.toString());
            jsonObject.put("scale_value", 1000);
            jsonObject.put("sample_base", 512);
            jsonObject.put("heart_beat", hr);

            jsonObject.put("cellphone", "13000000000");
            jsonObject.put("age", SettingConfig.getAge());
            jsonObject.put("gender", SettingConfig.getGender());
            jsonObject.put("device_sn", LoginConfig.getUserId());
            jsonObject.put("language", getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private String getLanguage() {
        String lan = Locale.getDefault().getLanguage();
        // Any Chinese locale maps to "CH" and every other language to "EN".
        if (lan.equals("zh")) {
            lan = "CH";
        } else {
            lan = "EN";
        }
        return lan;
    }

    /**
     * Saves the sample buffer to a new timestamped file in the ECG directory; errors are only
     * printed.
     */
    private void writeEcgFile(){
        try {
            File ecgFile = SDCardUtil.newFileWithTimestamp(Constants.ECG_DIR, "", "ecg");
            BufferedWriter writer = new BufferedWriter(new FileWriter(ecgFile));
            writer.write(sb.toString());
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeCmdOfReadEcgHistory() {
        int fType=2;
        int cmdOfEcgCount=37;
        int offset = 0;
        writeCmdOfReadMassDataInQueue(1, fType, cmdOfEcgCount, offset, new OnEcgMassDataListener());
    }

    /**
     * Heart rate, blood pressure and SpO2 share command 0x01 and differ only in the trailing
     * argument (none, 0x01, 0x02); one 0x03 command stops all three.
     */
    public void writeCmdOfStartHrm() {
        writeCmd(1, 2, 0x01);
    }
    public void writeCmdOfStartBp() {
        writeCmd(1, 2, 0x01, 0x01);
    }
    public void writeCmdOfStartSpo2() {
        writeCmd(1, 2, 0x01, 0x02);
    }

    public void writeCmdOfStopHrmBpSpo2() {
        writeCmd(1, 2, 0x03);
    }

// ---------------- thermometer ----------------

    public void writeCmdOfStartThermometer(){
        // Start and stop differ only in the command value, 0x70 versus 0x71.
        writeCmd(1, 0x02, 0x70, 0x00);
    }
    public void writeCmdOfStopThermometer(){
        writeCmd(1, 0x02, 0x71, 0x00);
    }
    public void writeCmdOfReadThermometer(){
        // 读取Thermometer历史数据
        writeCmdOfReadMassDataInQueue(1, 2, 42, 0, new OnThermoMassDataListener());
    }

    public void enableBpNotify(boolean enable) {
        // Uses notifications when the characteristic supports them and falls back to indications
        // otherwise, passing the same enable flag through.
        int bpProperties = bleManager.getProperties(StandardBleUUID.BP_SERVICE_UUID, StandardBleUUID.BP_CHAR_MEASURE_UUID);
        if ((bpProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
            if (L.isDebug){
                L.d("enable blood pressure notify");
            }
            enableBloodPressureNotify(enable);
        } else {
            if (L.isDebug){
                L.d("enable blood pressure indicate");
            }
            enableBloodPressureIndicate(enable);
        }
    }
}
