/*
 * Dialog that shows weekday names in a multiple-choice list for the long-sit reminder. initPicker
 * checks each day that LongSit marks as on. savePicker hands the checked positions from
 * ListViewUtil to LongSit.setWeek, then pushes parameter page 4 to the device only while Bluetooth
 * is connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.ListViewUtil;

public class SetLongsitWeekFragment extends SetBaseFragment {

    @BindView(R.id.week_list)
    ListView listView;

    public SetLongsitWeekFragment() {

    }

    public SetLongsitWeekFragment(int requestCode, Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected void initPicker() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, Week.weekNames);
        listView.setAdapter(adapter);
        // Set before the loop, because the list keeps several rows checked only in multiple-choice
        // mode.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // List position i is used directly as the day index, so the order of Week.weekNames must
        // match LongSit's day order.
        for (int i = 0; i < 7; i++) {
            if (LongSit.isDayOfWeekChecked(i)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    @Override
    protected boolean savePicker() {
        LongSit.setWeek(ListViewUtil.getCheckedItemPositions(listView));
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage4ToDevice();
        }
        return true;
    }

    @Override
    protected int getPickerLayout() {
        return R.layout.hband_set_longsit_week_fragment;
    }
}
