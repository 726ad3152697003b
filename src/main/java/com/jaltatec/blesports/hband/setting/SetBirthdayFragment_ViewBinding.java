/*
 * Binds the year, month and day wheels of SetBirthdayFragment on top of the OK and Cancel wiring
 * from SetBaseFragment_ViewBinding. unbind clears these three fields before the base unbind
 * removes the button listeners.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;

public class SetBirthdayFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetBirthdayFragment target;

  public SetBirthdayFragment_ViewBinding(SetBirthdayFragment target, View source) {
    // The base binds the buttons first, then the wheels are bound here.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a NumberPickerView.
    target.pickerYear = Utils.findRequiredViewAsType(source, R.id.picker_year, "field 'pickerYear'", NumberPickerView.class);
    target.pickerMonth = Utils.findRequiredViewAsType(source, R.id.picker_month, "field 'pickerMonth'", NumberPickerView.class);
    target.pickerDay = Utils.findRequiredViewAsType(source, R.id.picker_day, "field 'pickerDay'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    // A local copy lets this.target be nulled at once while the fields are still cleared through
    // it.
    SetBirthdayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerYear = null;
    target.pickerMonth = null;
    target.pickerDay = null;

    super.unbind();
  }
}
