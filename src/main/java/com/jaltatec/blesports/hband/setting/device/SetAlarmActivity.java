/*
 * Shows three alarms in a list and lets the user toggle or edit each one. Each row shows the
 * alarm's index and text, plus a checkbox that switches the alarm and, when the band is connected,
 * sends the alarm parameters to it. A click area on the row opens an editing dialog, which is
 * given this activity as its listener. onValueChanged then redraws the whole list so edited values
 * appear.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;

public class SetAlarmActivity extends AppCompatActivity implements SetBaseFragment.Listener {
  @BindView(R.id.list) ListView listView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialised before setContentView, so it is in place before inflation starts.
    CrashHandler.getInstance().init(this);
    setContentView(R.layout.hband_set_alarm);
    // Must follow setContentView: binding looks views up in the content already set, and listView
    // stays null until then.
    ButterKnife.bind(this);
    StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);

    initListView();
  }

  private void initListView() {
    List<Alarm> data = new ArrayList<>();
    // Alarms are numbered 1 to 3. The list is built once and the same Alarm objects are changed in
    // place afterwards, which is why notifyDataSetChanged alone is enough to show changes.
    for (int i = 0; i < 3; i++) {
      data.add(new Alarm(i + 1));
    }
    AlarmAdapter adapter = new AlarmAdapter(data);
    listView.setAdapter(adapter);
  }

  @OnClick(R.id.btn_back) public void onBack() {
    finish();
  }

  /**
   * requestCode is not used; any change refreshes every row.
   */
  @Override public void onValueChanged(int requestCode) {
    L.c();
    BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
    adapter.notifyDataSetChanged();
  }

  class AlarmAdapter extends BaseAdapter {
    List<Alarm> data;
    LayoutInflater inflater = LayoutInflater.from(SetAlarmActivity.this);

    public AlarmAdapter(List<Alarm> data) {
      this.data = data;
    }

    @Override public int getCount() {
      return data.size();
    }

    @Override public Object getItem(int position) {
      return data.get(position);
    }

    @Override public long getItemId(int position) {
      // The position serves as the id because the list is never reordered.
      return position;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
      if (view == null) {
        // A non-null view is a reused row and is filled again below. New rows are inflated without
        // a parent, so the root layout parameters from XML are not applied.
        view = inflater.inflate(R.layout.hband_set_alarm_item, null);
      }
      ViewGroup item = (ViewGroup) view;

      final Alarm alarm = (Alarm) getItem(position);
      TextView name = (TextView) item.findViewById(R.id.name_alarm);
      // Concatenating with "" makes a String; passing the int itself would be read as a string
      // resource id.
      name.setText("" + alarm.getAlarmIndex());
      TextView time = (TextView) item.findViewById(R.id.alarm_value);
      time.setText(alarm.toString());

      CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkbox);
      // A recycled row's listener belongs to the alarm drawn there before: it must not see the
      // setChecked below.
      checkBox.setOnCheckedChangeListener(null);
      if (alarm.isOn()) {
        checkBox.setChecked(true);
      } else {
        checkBox.setChecked(false);
      }

      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
          alarm.setOn(isCheck);
          if (L.isDebug) {
            L.d("alarm index=%d, isOn=%s", alarm.getAlarmIndex(), isCheck);
          }
          // When the band is not connected, nothing is sent to it from here.
          if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage3ToDevice();
          }
        }
      });

      // A new listener replaces the old one on each bind, so a reused row always opens the dialog
      // for the alarm it now shows.
      item.findViewById(R.id.item_alarm).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          SetAlarmFragment frag = new SetAlarmFragment(alarm, SetAlarmActivity.this);
          frag.show(getSupportFragmentManager(), "alarm");
        }
      });

      return view;
    }
  }
}
