/*
 * Binds Spo2TestingFragment's required tv_mask TextView into maskTv and clears it again on unbind.
 */
package com.jaltatec.blesports.hband.dashboard.spo2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class Spo2TestingFragment_ViewBinding implements Unbinder {
  private Spo2TestingFragment target;

  @UiThread
  public Spo2TestingFragment_ViewBinding(Spo2TestingFragment target, View source) {
    this.target = target;

    target.maskTv = Utils.findRequiredViewAsType(source, R.id.tv_mask, "field 'maskTv'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    Spo2TestingFragment target = this.target;
    // target doubles as the bound flag: after the first unbind it is null and any further call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maskTv = null;
  }
}
