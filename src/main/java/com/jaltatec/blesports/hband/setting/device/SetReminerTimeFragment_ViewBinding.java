/*
 * Extends the base fragment binding. The superclass constructor binds the base views first; then
 * the four time pickers are found by id and assigned to the fragment's fields. unbind nulls these
 * four before calling the base unbind, and throws if it has already run.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetReminerTimeFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetReminerTimeFragment target;

  public SetReminerTimeFragment_ViewBinding(SetReminerTimeFragment target, View source) {
    // The base views are bound before the picker fields are assigned.
    super(target, source);

    this.target = target;

    target.pickerStartHour = Utils.findRequiredViewAsType(source, R.id.start_hour, "field 'pickerStartHour'", NumberPickerView.class);
    target.pickerStartMinute = Utils.findRequiredViewAsType(source, R.id.start_minute, "field 'pickerStartMinute'", NumberPickerView.class);
    target.pickerEndHour = Utils.findRequiredViewAsType(source, R.id.end_hour, "field 'pickerEndHour'", NumberPickerView.class);
    target.pickerEndMinute = Utils.findRequiredViewAsType(source, R.id.end_minute, "field 'pickerEndMinute'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetReminerTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerStartHour = null;
    target.pickerStartMinute = null;
    target.pickerEndHour = null;
    target.pickerEndMinute = null;

    // The subclass fields are cleared first; then the base class clears its own.
    super.unbind();
  }
}
