/*
 * Binds BpTestingFragment's maskTv to the required tv_mask view and clears it on unbind. A second
 * unbind throws, because the stored target is set to null on the first call.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class BpTestingFragment_ViewBinding implements Unbinder {
  private BpTestingFragment target;

  public BpTestingFragment_ViewBinding(BpTestingFragment target, View source) {
    this.target = target;

    // Throws if the layout has no tv_mask or that view is not a TextView.
    target.maskTv = Utils.findRequiredViewAsType(source, R.id.tv_mask, "field 'maskTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BpTestingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maskTv = null;
  }
}
