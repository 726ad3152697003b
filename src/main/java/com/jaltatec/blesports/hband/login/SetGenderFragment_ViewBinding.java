/*
 * Extends the base fragment's binding: the base constructor binds its own views first, then this
 * fills the number picker field. unbind clears the picker before calling super.unbind, and a
 * second call throws IllegalStateException.
 */
package com.jaltatec.blesports.hband.login;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetGenderFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetGenderFragment target;

  public SetGenderFragment_ViewBinding(SetGenderFragment target, View source) {
    super(target, source);

    this.target = target;

    target.picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'picker'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetGenderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picker = null;

    super.unbind();
  }
}
