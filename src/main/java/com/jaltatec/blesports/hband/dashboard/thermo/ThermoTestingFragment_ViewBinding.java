/*
 * Binds ThermoTestingFragment's maskTv to the required TextView with id tv_mask, failing at
 * construction if it is missing or of another type. unbind clears the field and throws if called
 * twice.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class ThermoTestingFragment_ViewBinding implements Unbinder {
  private ThermoTestingFragment target;

  public ThermoTestingFragment_ViewBinding(ThermoTestingFragment target, View source) {
    this.target = target;

    target.maskTv = Utils.findRequiredViewAsType(source, R.id.tv_mask, "field 'maskTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ThermoTestingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maskTv = null;
  }
}
