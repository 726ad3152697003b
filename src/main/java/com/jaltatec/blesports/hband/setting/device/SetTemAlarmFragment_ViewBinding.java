/*
 * Extends the base fragment binding. The superclass binds the base views; then the whole-degree
 * and decimal-digit pickers are found by id and assigned to the fragment. unbind nulls these two
 * before calling the base unbind, and throws if it has already run.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetTemAlarmFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetTemAlarmFragment target;

  public SetTemAlarmFragment_ViewBinding(SetTemAlarmFragment target, View source) {
    // The base views are bound before the two picker fields.
    super(target, source);

    this.target = target;

    target.pickerNum = Utils.findRequiredViewAsType(source, R.id.number_picker_sbp, "field 'pickerNum'", NumberPickerView.class);
    target.pickerDigit = Utils.findRequiredViewAsType(source, R.id.number_picker_dbp, "field 'pickerDigit'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetTemAlarmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerNum = null;
    target.pickerDigit = null;

    // Base-class fields are cleared after this class's own.
    super.unbind();
  }
}
