/*
 * Binds the two blood-pressure wheels of SetBpAlarmFragment by view id on top of the base class
 * bindings, and nulls them on unbind.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetBpAlarmFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetBpAlarmFragment target;

  public SetBpAlarmFragment_ViewBinding(SetBpAlarmFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws at bind time if the layout lacks the id or holds another view type.
    target.pickerSbp = Utils.findRequiredViewAsType(source, R.id.number_picker_sbp, "field 'pickerSbp'", NumberPickerView.class);
    target.pickerDbp = Utils.findRequiredViewAsType(source, R.id.number_picker_dbp, "field 'pickerDbp'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetBpAlarmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing makes a repeated unbind fail fast.
    this.target = null;

    target.pickerSbp = null;
    target.pickerDbp = null;

    super.unbind();
  }
}
