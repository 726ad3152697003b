/*
 * A dialog with one wheel for the target value, from 1000 to 99000 in steps of 1000. The stored
 * target selects its matching entry. OK saves the chosen value as a pace target and pushes
 * parameter page 1 to a connected Bluetooth device.
 */
package com.jaltatec.blesports.hband.setting;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;

public class SetTargetFragment extends SetBaseFragment {
    private static final int MIN = 1000;
    private static final int MAX = 99000;
    private static final int STEP = 1000;

    @BindView(R.id.number_picker)
    NumberPickerView picker;


    public SetTargetFragment() {
    }

    public SetTargetFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    protected void initPicker() {
        int selectedValue = 0;
        int target = SettingConfig.getTargetPace();
        String strTarget = "" + target;
        // (99000 - 1000) / 1000 + 1 gives 99 entries: 1000, 2000, up to 99000.
        String[] items = new String[(MAX - MIN) / STEP + 1];

        for (int i = 0, value = MIN; value <= MAX; value += STEP, i++) {
            items[i] = "" + value;
            // Only an exact multiple of 1000 within range matches; a stored 7500 matches nothing
            // and leaves 1000 selected.
            if (items[i].equals(strTarget)) selectedValue = i;
        }

        picker.refreshByNewDisplayedValues(items);
        picker.setValue(selectedValue);
    }

    @Override
    protected boolean savePicker() {
        // The shown text is the target itself, so it is parsed and saved directly.
        int pace = Integer.parseInt(picker.getContentByCurrValue());
        SettingConfig.saveTarget(SettingConfig.TARGET_TYPE_PACE, pace);
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage1ToDevice();
        }

        return true;
    }

    protected int getPickerLayout() {
        return R.layout.hband_set_target;
    }
}
