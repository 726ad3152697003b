/*
 * Edits one Alarm handed in by its caller. It shows a multi-select list of the seven weekdays and
 * two wheels for hour and minute. initPicker fills them from the alarm, and savePicker writes them
 * back into the same object. After saving, the settings go to the band as page 3, but only while
 * Bluetooth is connected; otherwise the change stays in the Alarm object.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.ListViewUtil;
import com.jaltatec.library.utils.trinea.StringUtils;

import java.util.List;

public class SetAlarmFragment extends SetBaseFragment {
    @BindView(R.id.alarm_hour)
    NumberPickerView pickerHour;
    @BindView(R.id.alarm_minute)
    NumberPickerView pickerMinute;
    @BindView(R.id.week_list)
    ListView listView;
    private Alarm alarm;

    public SetAlarmFragment() {
    }

    /**
     * Request code 0 goes to the base class. The alarm is kept by reference, so savePicker changes
     * the caller's object.
     */
    public SetAlarmFragment(Alarm alarm, Listener listener ) {
        super(0, listener);
        this.alarm = alarm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt through the no-arg constructor (a turned screen, a restored process), the dialog
        // has lost its alarm: it closes instead of showing.
        if (alarm == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    protected void initPicker() {
        initList();
        // The time is packed as minutes of the day and unpacked in initTimePicker: 7:05 gives
        // 7*60+5 = 425, then 425/60 = 7 and 425%60 = 5.
        initTimePicker(alarm.getHour() * 60 + alarm.getMinute(), pickerHour, pickerMinute);
    }

    private void initList() {
        ListAdapter adapter = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_list_item_checked,
                Week.weekNames);
        listView.setAdapter(adapter);
        // Multiple choice must be set before the loop, since ListView ignores setItemChecked in
        // CHOICE_MODE_NONE.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // List position i stands for alarm day index i, from 0 to 6; rows are only ever checked
        // here, never cleared.
        for (int i = 0; i < 7; ++i) {
            if (alarm.isDayOfWeekChecked(i)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void initTimePicker(int alarmTime, NumberPickerView npHour, NumberPickerView npMin) {
        int hour = alarmTime / 60;
        int minute = alarmTime % 60;
        String[] hourList = new String[24];
        for (int i = 0; i < hourList.length; i++) {
            hourList[i] = i + "";
        }
        npHour.refreshByNewDisplayedValues(hourList);
        // Both lists start at 0, so a wheel index equals its number: hour 7 selects "7".
        npHour.setValue(hour);

        String[] minuteList = new String[60];
        for (int i = 0; i < minuteList.length; ++i) {
            // Two digits keep the minutes aligned: 5 shows as "05", which parseInt in savePicker
            // reads back as 5.
            minuteList[i] = StringUtils.formatUS("%02d", i);
        }
        npMin.refreshByNewDisplayedValues(minuteList);
        npMin.setValue(minute);
    }

    @Override
    protected boolean savePicker() {
        // The checked positions, possibly none, go to setWeek as the new weekday selection.
        List<Integer> selection = ListViewUtil.getCheckedItemPositions(listView);
        alarm.setWeek(selection);

        int hour = Integer.parseInt(pickerHour.getContentByCurrValue());
        int minute = Integer.parseInt(pickerMinute.getContentByCurrValue());
        alarm.setHour(hour);
        alarm.setMinute(minute);

        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage3ToDevice();
        }
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_alarm_fragment;
    }
}
