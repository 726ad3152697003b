/*
 * Lets the user pick systolic and diastolic blood-pressure alarm thresholds on two number wheels.
 * The values are loaded from and stored to HrmConfig, and sent to the band as page 4 when
 * Bluetooth is connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;

public class SetBpAlarmFragment extends SetBaseFragment {
    /**
     * The systolic wheel spans 100 to 200 and the diastolic wheel 70 to 150, both inclusive, in
     * steps of STEP.
     */
    private static final int MIN_SBP = 100;
    private static final int MAX_SBP = 200;
    private static final int MIN_DBP = 70;
    private static final int MAX_DBP = 150;
    @BindView(R.id.number_picker_sbp)
    NumberPickerView pickerSbp;
    @BindView(R.id.number_picker_dbp)
    NumberPickerView pickerDbp;

    private static final int STEP = 1;

    public SetBpAlarmFragment() {
    }

    public SetBpAlarmFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
        int dataSbp= HrmConfig.getSbpAlarmValue();
        initPicker(pickerSbp, MAX_SBP,MIN_SBP, dataSbp);

        int dataDbp= HrmConfig.getDbpAlarmValue();
        initPicker(pickerDbp, MAX_DBP,MIN_DBP, dataDbp);
    }

    private void initPicker(NumberPickerView picker,int max,int min,int data) {
        int pos=0;
        // With STEP 1, the systolic wheel gets (200-100)/1+1 = 101 entries and the diastolic wheel
        // 81.
        String[] values = new String[(max - min) / STEP + 1];
        String bpValue = "" + data;
        int index = 0;
        for (int i = min; i <= max; i+=STEP) {
            values[index] = i + "";
            if (values[index].equals(bpValue)) {
                // A stored 140 on the systolic wheel matches index 40. A value outside the range,
                // such as 95, matches nothing, so pos stays 0 and the wheel shows the minimum.
                pos= index;
            }
            index++;
        }
        picker.refreshByNewDisplayedValues(values);
        picker.setValue(pos);
    }

    @Override
    protected boolean savePicker() {
        // The wheels show plain integers, so parseInt turns the selected text straight back into
        // the threshold.
        HrmConfig.setSbpAlarmValue(Integer.parseInt(pickerSbp.getContentByCurrValue()));
        HrmConfig.setDbpAlarmValue(Integer.parseInt(pickerDbp.getContentByCurrValue()));
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage4ToDevice();
        }
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_bp;
    }
}
