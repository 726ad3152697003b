/*
 * A dialog that picks a birthday on three wheels for year, month and day, and stores it as a
 * string of year, two-digit month and two-digit day. initPicker splits the stored value, fills the
 * year and month wheels from SettingConfig's limits and builds the day wheel for that month.
 * Changing year or month rebuilds the day wheel with day 1 selected, so its length always matches
 * the chosen month. On OK the value is saved, and when a Bluetooth device is connected parameter
 * page 1 is pushed to it.
 */
package com.jaltatec.blesports.hband.setting;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.trinea.StringUtils;

public class SetBirthdayFragment extends SetBaseFragment {
    private static final int MIN_METRIC = 50;
    private static final int MAX_METRIC = 250;
    private static final int MIN_IMPERIAL = 20;
    private static final int MAX_IMPERIAL = 100;
    private static final int STEP = 1;

    @BindView(R.id.picker_year)
    NumberPickerView pickerYear;
    @BindView(R.id.picker_month)
    NumberPickerView pickerMonth;
    @BindView(R.id.picker_day)
    NumberPickerView pickerDay;


    public SetBirthdayFragment() {
    }

    public SetBirthdayFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    protected void initPicker() {
        // Expects four year digits, two month digits and then the day, so "19900215" gives 1990, 2
        // and 15.
        String birthday = SettingConfig.getBirthday();
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6));
        int selectedValue = 0, minValue = SettingConfig.MIN_YEAR, maxValue = SettingConfig.MAX_YEAR, step = 1;
        // One entry per year from MIN_YEAR to MAX_YEAR inclusive; limits of 1950 and 2010 would
        // give 61 entries.
        String[] items = new String[(maxValue - minValue) / step + 1];

        for (int i = 0, value = minValue; value <= maxValue; value += step, i++) {
            items[i] = "" + value;
            // If the stored year is outside the range, the first entry stays selected.
            if (value == year) selectedValue = i;
        }

        pickerYear.refreshByNewDisplayedValues(items);
        // setValue takes the index into items, not the year itself.
        pickerYear.setValue(selectedValue);
        pickerYear.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The handler re-reads both wheels, so a year change also redraws February's
                // length.
                setPickerDayValues();
            }
        });

        minValue = SettingConfig.MIN_MONTH;
        maxValue = SettingConfig.MAX_MONTH;
        step = 1;
        items = new String[(maxValue - minValue) / step + 1];

        for (int i = 0, value = minValue; value <= maxValue; value += step, i++) {
            items[i] = "" + value;
            if (value == month) selectedValue = i;
        }

        pickerMonth.refreshByNewDisplayedValues(items);
        pickerMonth.setValue(selectedValue);
        pickerMonth.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                setPickerDayValues();
            }
        });

        setPickerDayValues(year, month, day);
    }


    /**
     * Reads the numbers shown on the year and month wheels and selects day 1, since the old day
     * may not exist in the new month.
     */
    private void setPickerDayValues() {
        int year = Integer.parseInt(pickerYear.getContentByCurrValue());
        int month = Integer.parseInt(pickerMonth.getContentByCurrValue());

        setPickerDayValues(year, month, 1);
    }

    private void setPickerDayValues(int year, int month, int day) {
        int selectedValue = 0, minValue = 1, step = 1;
        // The month's day count from DateUtil.getDays becomes the last entry.
        int maxValue = DateUtil.getDays(year, month);
        String[] items = new String[(maxValue - minValue) / step + 1];

        for (int i = 0, value = minValue; value <= maxValue; value += step, i++) {
            items[i] = "" + value;
            // If the given day is past the month's end, the first entry stays selected.
            if (value == day) selectedValue = i;
        }

        pickerDay.refreshByNewDisplayedValues(items);
        pickerDay.setValue(selectedValue);
    }

    @Override
    protected boolean savePicker() {
        int month = Integer.parseInt(pickerMonth.getContentByCurrValue());
        int day = Integer.parseInt(pickerDay.getContentByCurrValue());
        // Month and day are zero-padded to two digits, so year "1990", month 2 and day 5 become
        // "19900205", the form initPicker parses.
        String birthday = StringUtils.formatUS("%s%02d%02d", pickerYear.getContentByCurrValue(), month, day);

        SettingConfig.saveBirthday(birthday);
        // Without a connection the value is only saved through SettingConfig.
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage1ToDevice();
        }

        // Always true, so OK always closes this dialog.
        return true;
    }

    protected int getPickerLayout() {
        return R.layout.hband_set_birthday;
    }
}
