/*
 * Dialog page for a heart-rate alarm value from 100 to 200 in steps of one, stored through
 * HrmConfig. initPicker fills the picker and selects the stored value. savePicker parses the
 * selection, stores it, and pushes parameter page 4 to the device only while Bluetooth is
 * connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;

public class SetHrmAlarmFragment extends SetBaseFragment {

    private static final int MIN = 100;
    private static final int MAX = 200;
    private static final int STEP = 1;

    @BindView(R.id.number_picker)
    NumberPickerView picker;

    public SetHrmAlarmFragment() {

    }

    public SetHrmAlarmFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
        String curValue = "" + HrmConfig.getHrmAlarmValue();
        // MAX - MIN + 1 gives 101 entries, "100" through "200", and entry j holds MIN + j, so a
        // stored 150 is found at index 50.
        String[] items = new String[MAX - MIN + 1];

        int index = 0;
        int j = 0;

        for (int i = MIN; i <= MAX; i++) {
            items[j] = "" + i;
            if (items[j].equals(curValue)) {
                index = j;
            }
            j++;
        }
        picker.refreshByNewDisplayedValues(items);
        // A stored value outside 100..200 matches no entry, so index stays 0 and the picker shows
        // 100.
        picker.setValue(index);
    }

    @Override
    protected boolean savePicker() {
        String s = picker.getContentByCurrValue();
        int alarmValue = Integer.parseInt(s);
        HrmConfig.setHrmAlarmValue(alarmValue);

        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage4ToDevice();
        }
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_target;
    }
}
