/*
 * A dialog with one wheel for height, running from 50 to 250 in metric or from 20 to 100 in
 * imperial, as SettingConfig.isMetric says. The stored height is clamped into the current unit's
 * range before it is selected. OK saves the chosen number and pushes parameter page 1 to a
 * connected Bluetooth device. The wheel uses the same layout as SetTargetFragment.
 */
package com.jaltatec.blesports.hband.setting;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;

public class SetHeightFragment extends SetBaseFragment {
    private static final int MIN_METRIC = 50;
    private static final int MAX_METRIC = 250;
    private static final int MIN_IMPERIAL = 20;
    private static final int MAX_IMPERIAL = 100;
    private static final int STEP = 1;

    @BindView(R.id.number_picker)
    NumberPickerView picker;


    public SetHeightFragment() {
    }

    public SetHeightFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    protected void initPicker() {
        int selectedValue = 0, minValue, maxValue, step = STEP;
        // Clamping makes sure the value has an entry; a stored 260 in metric selects 250, and 10
        // in imperial selects 20.
        int height = checkHeight(SettingConfig.getHeight());
        String strHeight = "" + height;

        if (!SettingConfig.isMetric()) {
            minValue = MIN_IMPERIAL;
            maxValue = MAX_IMPERIAL;
        }
        else {
            minValue = MIN_METRIC;
            maxValue = MAX_METRIC;
        }

        // (250 - 50) / 1 + 1 gives 201 entries in metric, and (100 - 20) / 1 + 1 gives 81 in
        // imperial.
        String[] items = new String[(maxValue - minValue) / step + 1];

        for (int i = 0, value = minValue; value <= maxValue; value += step, i++) {
            items[i] = "" + value;
            if (items[i].equals(strHeight)) selectedValue = i;
        }

        picker.refreshByNewDisplayedValues(items);
        picker.setValue(selectedValue);
    }

    private int checkHeight(int height) {
        if (SettingConfig.isMetric()) {
            if (height < MIN_METRIC) height = MIN_METRIC;
            else if (height > MAX_METRIC) height = MAX_METRIC;
        }
        else {
            if (height < MIN_IMPERIAL) height = MIN_IMPERIAL;
            else if (height > MAX_IMPERIAL) height = MAX_IMPERIAL;
        }

        return height;
    }

    @Override
    protected boolean savePicker() {
        // The shown text is the height itself, so no index conversion is needed.
        int height = Integer.parseInt(picker.getContentByCurrValue());
        SettingConfig.saveHeight(height);
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage1ToDevice();
        }

        return true;
    }

    protected int getPickerLayout() {
        return R.layout.hband_set_target;
    }
}
