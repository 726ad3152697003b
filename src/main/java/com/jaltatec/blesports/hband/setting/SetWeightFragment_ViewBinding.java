/*
 * Attaches and detaches the number picker of a SetWeightFragment with ButterKnife. The constructor
 * lets the base binding attach its views before looking up the picker by id. unbind clears the
 * picker, then calls the base unbind, and throws if called a second time.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;

public class SetWeightFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetWeightFragment target;

  public SetWeightFragment_ViewBinding(SetWeightFragment target, View source) {
    super(target, source);

    this.target = target;

    target.picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'picker'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetWeightFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.picker = null;

    super.unbind();
  }
}
