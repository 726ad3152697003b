/*
 * Dialog page for the heart-rate measuring interval, stored through SettingConfig: a first
 * "closed" entry followed by 10 to 120 in steps of five. initPicker selects the entry that matches
 * the stored interval. savePicker stores the choice, with the closed entry saved as 0, then pushes
 * parameter page 1 to the device only while Bluetooth is connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;

public class SetHrmIntervalFragment extends SetBaseFragment {

    private static final int MIN = 10;
    private static final int MAX = 120;
    private static final int STEP = 5;

    @BindView(R.id.number_picker)
    NumberPickerView picker;

    public SetHrmIntervalFragment() {

    }

    public SetHrmIntervalFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
        String curValue = "" + SettingConfig.getHrmInterval();
        // One slot for the closed entry plus (120 - 10) / 5 + 1 = 23 numbers gives 24 entries; j
        // starts at 1 so slot 0 keeps the closed text.
        String[] items = new String[1 + (MAX - MIN) / STEP + 1];
        items[0] = getString(R.string.closed);
        int index = 0;
        int j = 1;

        // A stored 0 selects the closed entry, and any value not in the list also leaves index at
        // 0.
        if (curValue.equals("0")) index = 0;

        for (int i = MIN; i <= MAX; i += STEP) {
            items[j] = "" + i;
            if (items[j].equals(curValue)) {
                index = j;
            }
            j++;
        }
        picker.refreshByNewDisplayedValues(items);
        picker.setValue(index);
    }

    @Override
    protected boolean savePicker() {
        String s = picker.getContentByCurrValue();
        int interval = 0;
        try {
            interval = Integer.parseInt(s);
        } catch (Exception e) {
            interval = 0;
        }
        SettingConfig.saveHrmInterval(interval);
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage1ToDevice();
        }
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_target;
    }
}
