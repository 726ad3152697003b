/*
 * Lets the user pick a body weight on a number picker whose range follows the unit setting: 30 to
 * 250 in metric, or 60 to 500 in imperial. initPicker clamps the stored weight into that range,
 * fills the picker with one text entry per value and selects the entry that matches. savePicker
 * reads the chosen entry back and stores it. When a band is connected, it also pushes the
 * parameter page to the band.
 */
package com.jaltatec.blesports.hband.setting;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;

public class SetWeightFragment extends SetBaseFragment {
    private static final int MIN_IMPERIAL = 60;
    private static final int MAX_IMPERIAL = 500;
    private static final int MIN_METRIC = 30;
    private static final int MAX_METRIC = 250;
    private static final int STEP = 1;
    @BindView(R.id.number_picker)
    NumberPickerView picker;

    public SetWeightFragment() {
    }

    public SetWeightFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
        // Clamping first makes the weight string equal one of the listed entries, so a selection
        // is always found. For example, a stored metric weight of 20 becomes 30 and selects index
        // 0.
        String weight = "" + checkWeight(SettingConfig.getWeight());
        int minValue, maxValue;
        if (!SettingConfig.isMetric()) {
            minValue = MIN_IMPERIAL;
            maxValue = MAX_IMPERIAL;
        } else {
            minValue = MIN_METRIC;
            maxValue = MAX_METRIC;
        }
        // The count includes both ends. Metric gives (250 - 30) / 1 + 1 = 221 entries, so a weight
        // of 70 lands at index 40. Imperial gives 441 entries.
        String[] displayedValues = new String[(maxValue - minValue) / STEP + 1];
        int i = 0;
        int selectedIndex = 0;
        for (int j = minValue; j <= maxValue; j += STEP, i++) {
            displayedValues[i] = "" + j;
            if (displayedValues[i].equals(weight)) {
                selectedIndex = i;
            }
        }
        picker.refreshByNewDisplayedValues(displayedValues);
        picker.setValue(selectedIndex);
    }

    private int checkWeight(int weight) {
        if (SettingConfig.isMetric()) { // 公制
            if (weight < MIN_METRIC) {
                weight = MIN_METRIC;
            } else if (weight > MAX_METRIC) {
                weight = MAX_METRIC;
            }
        } else {
            if (weight < MIN_IMPERIAL) {
                weight = MIN_IMPERIAL;
            } else if (weight > MAX_IMPERIAL) {
                weight = MAX_IMPERIAL;
            }
        }
        return weight;
    }

    @Override
    protected boolean savePicker() {
        // The displayed text is the weight itself, so parsing it gives the number with no offset
        // from the picker index.
        SettingConfig.saveWeight(Integer.parseInt(picker.getContentByCurrValue()));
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
