/*
 * Offers a two-entry gender picker inside the shared SetBaseFragment flow, with the male label
 * first and the female label second. When the base class asks to save, it stores the picker's
 * current value through SettingConfig.saveGender and returns true, so any picked value is
 * accepted.
 */
package com.jaltatec.blesports.hband.login;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.setting.SettingConfig;

public class SetGenderFragment extends SetBaseFragment {
    @BindView(R.id.number_picker) NumberPickerView picker;

    public SetGenderFragment() {
    }

    public SetGenderFragment(int index, Listener listener) {
        super(index, listener);
    }

    @Override
    protected void initPicker() {
        String[] displayValues = new String[2];
        displayValues[0] = getString(R.string.male);
        displayValues[1] = getString(R.string.female);

        picker.refreshByNewDisplayedValues(displayValues);
    }

    @Override
    protected boolean savePicker() {
        SettingConfig.saveGender(picker.getValue());
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_target;
    }
}
