/*
 * Dialog with start and end hour pickers for the morning or the afternoon window of the long-sit
 * reminder, chosen by the inherited request code: REQ_AM gives hours 0 to 12, and any other code
 * gives 12 to 24. initPicker builds both pickers the same way from the stored LongSit hours.
 * savePicker parses both selections, stores them in the matching pair, and pushes parameter page 4
 * to the device only while Bluetooth is connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;

public class SetLongsitHourFragment extends SetBaseFragment {

    @BindView(R.id.start_hour)
    NumberPickerView pickerStartHour;
    @BindView(R.id.end_hour)
    NumberPickerView pickerEndHour;

    public SetLongsitHourFragment() {

    }

    public SetLongsitHourFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
        initTimePicker(pickerStartHour);
        initTimePicker(pickerEndHour);
    }

    /**
     * The picker's view id picks which hour is read: start_hour reads the start hour, and any
     * other picker reads the end hour.
     */
    private void initTimePicker(NumberPickerView picker) {
        int storedHour;
        int startIndex = 0;
        int selectedIndex = 0;
        int endIndex = 0;

        if (requestCode == SetLongSitActivity.REQ_AM) {//am
            startIndex = 0;
            endIndex = 12;
            if (picker.getId() == R.id.start_hour) {
                storedHour = LongSit.getAmStartHour();
            } else {
                storedHour = LongSit.getAmEndHour();
            }
        } else {//pm
            startIndex = 12;
            endIndex = 24;
            if (picker.getId() == R.id.start_hour) {
                storedHour = LongSit.getPmStartHour();
            } else {
                storedHour = LongSit.getPmEndHour();
            }
        }

        // Both ranges include their ends, so each has 13 entries and entry j holds startIndex + j;
        // a stored afternoon hour of 18 selects index 6.
        String[] text = new String[endIndex - startIndex + 1];

        int j = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            text[j] = "" + i;
            // If the stored hour lies outside the range, selectedIndex stays 0 and the picker
            // shows the first hour of the range.
            if (i == storedHour) {
                selectedIndex = j;
            }
            j++;
        }
        picker.refreshByNewDisplayedValues(text);
        picker.setValue(selectedIndex);
    }

    @Override
    protected boolean savePicker() {
        String startS = pickerStartHour.getContentByCurrValue();
        String endS = pickerEndHour.getContentByCurrValue();
        int startHour = Integer.parseInt(startS);
        int endHour = Integer.parseInt(endS);
        // Any code other than REQ_AM writes the afternoon pair, the same split that initTimePicker
        // uses.
        if (requestCode == SetLongSitActivity.REQ_AM) {
            LongSit.setAmStartHour(startHour);
            LongSit.setAmEndHour(endHour);
        } else {
            LongSit.setPmStartHour(startHour);
            LongSit.setPmEndHour(endHour);
        }
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage4ToDevice();
        }
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_longsit_hour_fragment;
    }
}
