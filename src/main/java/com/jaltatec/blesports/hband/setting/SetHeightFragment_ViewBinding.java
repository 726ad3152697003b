/*
 * Binds the single number_picker wheel of SetHeightFragment after the base OK and Cancel wiring,
 * and nulls it on unbind before the base clears the buttons.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;

public class SetHeightFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetHeightFragment target;

  public SetHeightFragment_ViewBinding(SetHeightFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if number_picker is missing or is not a NumberPickerView.
    target.picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'picker'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetHeightFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picker = null;

    super.unbind();
  }
}
