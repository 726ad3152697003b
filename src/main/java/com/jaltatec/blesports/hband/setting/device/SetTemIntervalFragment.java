/*
 * Shows a picker for the temperature measuring interval and stores the chosen value. initPicker
 * fills the picker from the stored interval and selects that value. savePicker writes the
 * selection back to HrmConfig and, while a device is connected, pushes parameter page 3 to it. The
 * first entry means "closed" and is stored as 0.
 */
package com.jaltatec.blesports.hband.setting.device;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;

public class SetTemIntervalFragment extends SetBaseFragment {

    public SetTemIntervalFragment() {
    }

    public SetTemIntervalFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @BindView(R.id.number_picker) NumberPickerView picker;

    private static final int MIN = 5;
    private static final int STEP = 5;
    private static final int MAX = 240;

    @Override
    protected void initPicker() {
        // Kept as text so it can be compared with the displayed item strings when choosing the
        // start index.
        String currValue = HrmConfig.getTempInterval() + "";

        int steps = 48;
        // One slot for "closed" plus 48 interval values.
        String[] items = new String[steps+1];
        items[0] = getString(R.string.closed);
        int index = 1;
        int currIndex = 0;

        // A stored 0 selects the "closed" entry; any stored value not found in the list also
        // leaves the index at 0.
        if(currValue.equals("0")) {
            currIndex = 0;
        }

        // Fills slots 1..48 with 5, 10, ..., 240. For example, a stored value of 30 matches slot
        // 6.
        for(int i=MIN; i<=steps*STEP; i+=STEP) {
            items[index] = i + "";
            if(items[index].equals(currValue)){
                currIndex = index;
            }
            index++;
        }

        picker.refreshByNewDisplayedValues(items);
        picker.setValue(currIndex);
    }


    @Override
    protected boolean savePicker() {
        String str = picker.getContentByCurrValue();

        int newIntvl = 0;
        try {
            // The "closed" label does not parse as a number, so it is saved as 0.
            newIntvl = Integer.parseInt(str);
        }catch (Exception e) {}
        HrmConfig.setTempInterval(newIntvl);

        // When no device is connected the value is only stored locally.
        if(BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage3ToDevice();
        }

        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_target;
    }
}
