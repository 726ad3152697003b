/*
 * Attaches and detaches the number picker of a SetTargetFragment with ButterKnife. The constructor
 * lets the base binding attach its views first and then looks up the picker by id. unbind clears
 * the picker, then calls the base unbind, and throws if called twice.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;

public class SetTargetFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetTargetFragment target;

  public SetTargetFragment_ViewBinding(SetTargetFragment target, View source) {
    super(target, source);

    this.target = target;

    target.picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'picker'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetTargetFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.picker = null;

    super.unbind();
  }
}
