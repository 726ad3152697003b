/*
 * Dialog with four number pickers for a reminder's start and end time of day. initPicker splits
 * each stored minutes-of-day value into an hour and a minute and selects them. savePicker parses
 * the selected labels back, stores the two minutes-of-day values on the same Reminder object the
 * caller passed in, and pushes parameter page 2 to the device while BLE is connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.os.Bundle;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.trinea.StringUtils;

public class SetReminerTimeFragment extends SetBaseFragment {
    @BindView(R.id.start_hour)
    NumberPickerView pickerStartHour;
    @BindView(R.id.start_minute)
    NumberPickerView pickerStartMinute;

    @BindView(R.id.end_hour)
    NumberPickerView pickerEndHour;
    @BindView(R.id.end_minute)
    NumberPickerView pickerEndMinute;

    /**
     * The caller's object, edited in place by savePicker; stays null when the framework re-creates
     * the fragment.
     */
    private Reminder reminder;

    /**
     * Used when the framework re-creates the fragment; reminder is left null here, so onCreate
     * closes the dialog.
     */
    public SetReminerTimeFragment(){}

    public SetReminerTimeFragment(Reminder reminder, Listener listener){
        // Request code 0 is passed to the base class; the reminder screen's onValueChanged does
        // not read it.
        super(0, listener);
        this.reminder = reminder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // reminder is read by initPicker and savePicker; when it is null, the check below closes
        // the dialog instead.
        super.onCreate(savedInstanceState);
        // Rebuilt through the no-arg constructor (a turned screen, a restored process), the dialog
        // has lost its reminder: it closes instead of showing.
        if (reminder == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    protected void initPicker(){
        initTimePicker(reminder.getStartMinuteInDay(), pickerStartHour, pickerStartMinute);
        initTimePicker(reminder.getEndMinuteInDay(), pickerEndHour, pickerEndMinute);
    }

    private void initTimePicker(int timeInMinutes, NumberPickerView pickerHour, NumberPickerView pickerMinute){
        // Example: 1290 gives hour 21 and minute 30. The hour label at index i is "i", so the hour
        // is also the picker index.
        int hour = timeInMinutes/60;
        int minute = timeInMinutes%60;

        String[] hourArray = new String[24];
        for(int i = 0; i < 24; ++i) {
            hourArray[i] = "" + i;
        }
        pickerHour.refreshByNewDisplayedValues(hourArray);
        pickerHour.setValue(hour);

        String[] minuteArray = new String[60];
        for(int i = 0; i < 60; ++i) {
            // Labels are zero-padded, e.g. "05". savePicker reads them back with Integer.parseInt,
            // which accepts the leading zero.
            minuteArray[i] = StringUtils.formatUS("%02d", i);
        }
        pickerMinute.refreshByNewDisplayedValues(minuteArray);
        pickerMinute.setValue(minute);
    }

    @Override
    protected boolean savePicker() {
        String strHour = pickerStartHour.getContentByCurrValue();
        // The label text is parsed rather than the index; both give the same number, because label
        // i sits at index i.
        int hour = Integer.parseInt(strHour);
        String strMinute = pickerStartMinute.getContentByCurrValue();
        int minute = Integer.parseInt(strMinute);
        String strHourEnd = pickerEndHour.getContentByCurrValue();
        int hourEnd = Integer.parseInt(strHourEnd);
        String strMinuteEnd = pickerEndMinute.getContentByCurrValue();
        int minuteEnd = Integer.parseInt(strMinuteEnd);

        // Example: start 7:05 is stored as 7*60+5 = 425. Start and end are stored separately, with
        // no ordering applied between them.
        reminder.setStartMinuteInDay(hour*60+minute);
        reminder.setEndMinuteInDay(hourEnd*60+minuteEnd);
        if(BleSportsApplication.getInstance().isBleConnected()){
            BlePedoOperation.getInstance().saveParameterPage2ToDevice();
        }

        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_reminder_time;
    }

}
