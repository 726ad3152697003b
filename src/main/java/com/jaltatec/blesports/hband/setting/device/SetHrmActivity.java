/*
 * Settings screen for the band's heart-rate, blood-pressure and body-temperature alerts. Each row
 * shows a value read from HrmConfig or SettingConfig. Tapping a row opens a picker dialog with its
 * own request code and this activity as listener, and onValueChanged redraws only the row matching
 * the code it receives. The four checkboxes write their state to HrmConfig and, while Bluetooth is
 * connected, push it to the band: heart rate and blood pressure through page 4, temperature
 * through page 3. The blood-pressure and temperature rows are hidden when the application reports
 * the feature missing.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.trinea.StringUtils;

public class SetHrmActivity extends AppCompatActivity implements SetBaseFragment.Listener {
    /**
     * Request codes must stay distinct, since onValueChanged tells the dialogs apart only by them.
     */
    private static final int REQ_HRM_INTERVAL =201;
    private static final int REQ_HRM_ALARM=202;
    private static final int REQ_BP_ALARM=203;
    private static final int REQ_TEMP_ALARM =206;
    private static final int REQ_TEMP_WARN =205;
    private static final int REQ_TEMP_INTERVAL =204;
    @BindView(R.id.interval)
    TextView detectInterval;
    @BindView(R.id.hrm_value)
    TextView hrmAlarmValue;
    @BindView(R.id.bp_value)
    TextView bpAlarmValue;
    @BindView(R.id.checkbox_hrm)
    CheckBox hrmSwitch;
    @BindView(R.id.checkbox_bp)
    CheckBox bpSwitch;
    @BindView(R.id.item_bp)
    View itemBp;
    @BindView(R.id.interval_tem)
    TextView temInterval;
    @BindView(R.id.tem_warn_value)
    TextView temWarnValue;
    @BindView(R.id.checkbox_tem_warn)
    CheckBox temWarnSwitch;
    @BindView(R.id.tem_alarm_value)
    TextView temAlarmValue;
    @BindView(R.id.checkbox_tem_alarm)
    CheckBox temAlarmSwitch;
    @BindView(R.id.ll_temp)
    View temArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        // The layout must be set before ButterKnife.bind, which looks up and wires every annotated
        // view.
        setContentView(R.layout.hband_set_hrm);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);

        initHrmInterval();
        initHrmAlarm();
        initBpAlarm();
        // bind has already attached the listeners, so a setChecked here that changes a box fires
        // its handler. That handler writes the same value back to HrmConfig and, if connected,
        // sends it to the band.
        initSwitch();
        initView();
        ///////////////////////////////////////体温相关//////////////////////////////////////
        initTempInterval();
        initTemWarn();
        initTemAlarm();
    }

    private void initView() {
        // Hiding item_bp also removes its click target, so the blood-pressure dialog cannot be
        // opened; the views stay bound.
        if (!BleSportsApplication.getInstance().haveFunctionBp()) {
            itemBp.setVisibility(View.GONE);
        }
        if (!BleSportsApplication.getInstance().haveFunctionThermo()) {
            temArea.setVisibility(View.GONE);
        }
    }

    private void initSwitch() {
        hrmSwitch.setChecked(HrmConfig.isHrmAlarmOn());
        bpSwitch.setChecked(HrmConfig.isBpAlarmOn());
        temWarnSwitch.setChecked(HrmConfig.isTempWarnOn());
        temAlarmSwitch.setChecked(HrmConfig.isTempAlarmOn());
    }

    private void initBpAlarm() {
        // Shows systolic over diastolic: 140 and 90 give "140/90 " followed by the mmHg string.
        String bp = StringUtils.formatUS("%d/%d %s",
                HrmConfig.getSbpAlarmValue(), HrmConfig.getDbpAlarmValue(),getString(R.string.mmHg));
        bpAlarmValue.setText(bp);
    }

    private void initHrmAlarm() {
        String hrmAlarm = StringUtils.formatUS("%d %s",
                HrmConfig.getHrmAlarmValue(), getString(R.string.bpm_lowcase));
        hrmAlarmValue.setText(hrmAlarm);
    }

    private void initHrmInterval() {
        // An interval of 0 shows the closed string; 30 shows "30 " followed by the minute string.
        String interval = SettingConfig.getHrmInterval() == 0 ? getString(R.string.closed)
                : StringUtils.formatUS("%d %s",
                SettingConfig.getHrmInterval(), getString(R.string.minute));
        detectInterval.setText(interval);
    }
    //体温预警阈值
    private void initTemWarn() {
        // Uses one decimal place in US format, so 37.5 shows as "37.5 ℃" whatever the device
        // locale.
        String temWarn = StringUtils.formatUS("%.1f %s",
                HrmConfig.getTempWarnValue(),"℃");
        temWarnValue.setText(temWarn);
    }
    //体温报警阈值
    private void initTemAlarm() {
        String temAlarm = StringUtils.formatUS("%.1f %s",
                HrmConfig.getTempAlarmValue(), "℃");
        temAlarmValue.setText(temAlarm);
    }
    //体温检测周期
    private void initTempInterval() {
        // Same rule as the heart-rate interval: 0 shows the closed string.
        String interval = HrmConfig.getTempInterval() == 0 ? getString(R.string.closed)
                : StringUtils.formatUS("%d %s", HrmConfig.getTempInterval(), getString(R.string.minute));
        temInterval.setText(interval);
    }

    @OnClick(R.id.btn_back)
    public void onBack(){
        finish();
    }
    @OnClick(R.id.item_time)
    public void onItemTime(){
        // Each tap creates a new dialog, shown under the given tag.
        new SetHrmIntervalFragment(REQ_HRM_INTERVAL,this)
                .show(getSupportFragmentManager(),"hrm interval");
    }
    @OnClick(R.id.item_hrm)
    public void onItemHrmAlarm(){
        new SetHrmAlarmFragment(REQ_HRM_ALARM,this)
                .show(getSupportFragmentManager(), "hrm alarm");
    }
    @OnClick(R.id.item_bp)
    public void onItemBpAlarm(){
        new SetBpAlarmFragment(REQ_BP_ALARM,this)
                .show(getSupportFragmentManager(),"bp alarm");
    }

    @OnCheckedChanged(R.id.checkbox_hrm)
    public void onHrmSwitch(boolean on){
        HrmConfig.setHrmAlarmOn(on);

        // HrmConfig is updated before the device write is attempted. When Bluetooth is off, the
        // change stays only in HrmConfig.
        saveToDevice();
    }

    @OnCheckedChanged(R.id.checkbox_bp)
    public void onBpSwitch(boolean on){
        HrmConfig.setBpAlarmOn(on);

        saveToDevice();
    }
    /**
     * Used by the heart-rate and blood-pressure switches; it does nothing while Bluetooth is
     * disconnected.
     */
    private void saveToDevice() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage4ToDevice();
        }
    }

    @Override
    public void onValueChanged(int requestCode){
        // An unknown request code matches no case, and nothing is redrawn.
        switch (requestCode){
            case REQ_HRM_INTERVAL:
                initHrmInterval();
                break;
            case REQ_HRM_ALARM:
                initHrmAlarm();
                break;
            case REQ_BP_ALARM:
                initBpAlarm();
                break;
            case REQ_TEMP_INTERVAL:
                initTempInterval();
                break;
            case REQ_TEMP_WARN:
                initTemWarn();
                break;
            case REQ_TEMP_ALARM:
                initTemAlarm();
                break;
        }
    }

    @OnClick(R.id.item_time_tem)
    public void onItemTemInterval() {
        new SetTemIntervalFragment(REQ_TEMP_INTERVAL, this)
                .show(getSupportFragmentManager(), "tem interval");
    }

    @OnClick(R.id.item_tem_warn)
    public void onItemTemWarn() {
        new SetTemWarnFragment(REQ_TEMP_WARN, this)
                .show(getSupportFragmentManager(), "tem warn");
    }

    @OnClick(R.id.item_tem_alarm)
    public void onItemTemAlarm() {
        new SetTemAlarmFragment(REQ_TEMP_ALARM, this)
                .show(getSupportFragmentManager(), "tem alarm");
    }

    @OnCheckedChanged(R.id.checkbox_tem_warn)
    public void onTemWarnSwitch(boolean on) {
        HrmConfig.setTemWarnOn(on);

        saveTemToDevice();
    }

    @OnCheckedChanged(R.id.checkbox_tem_alarm)
    public void onTemAlarmSwitch(boolean on) {
        HrmConfig.setTemAlarmOn(on);

        saveTemToDevice();
    }
    /**
     * Used by both temperature switches. Page 3 is also what SetAlarmFragment sends after saving
     * an alarm.
     */
    private void saveTemToDevice() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage3ToDevice();
        }
    }

}
