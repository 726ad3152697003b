/*
 * Binds the picker view of SetTemIntervalFragment on top of the base fragment's bindings, and
 * releases it on unbind.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetTemIntervalFragment_ViewBinding extends SetBaseFragment_ViewBinding {
  private SetTemIntervalFragment target;

  public SetTemIntervalFragment_ViewBinding(SetTemIntervalFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no number_picker view of this type.
    target.picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'picker'", NumberPickerView.class);
  }

  @Override
  public void unbind() {
    SetTemIntervalFragment target = this.target;
    // A second unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picker = null;

    // The subclass field is cleared first, then the base class's bindings.
    super.unbind();
  }
}
