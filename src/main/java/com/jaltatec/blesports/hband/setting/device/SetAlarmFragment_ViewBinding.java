/*
 * Binds SetAlarmFragment's two time wheels and its weekday list by view id, after the base class
 * binds its own views, and releases them again in unbind.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetAlarmFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetAlarmFragment target;

  public SetAlarmFragment_ViewBinding(SetAlarmFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails at bind time if a view is absent or of another type, rather
    // than leaving a null field.
    target.pickerHour = Utils.findRequiredViewAsType(source, R.id.alarm_hour, "field 'pickerHour'", NumberPickerView.class);
    target.pickerMinute = Utils.findRequiredViewAsType(source, R.id.alarm_minute, "field 'pickerMinute'", NumberPickerView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.week_list, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    SetAlarmFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerHour = null;
    target.pickerMinute = null;
    target.listView = null;

    super.unbind();
  }
}
