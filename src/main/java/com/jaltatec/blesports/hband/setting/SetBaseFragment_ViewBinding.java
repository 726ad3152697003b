/*
 * Connects btn_ok and btn_cancel to onOK and onCancel on any SetBaseFragment, and detaches both on
 * unbind. Subclass bindings call this constructor first and then bind their own fields; their
 * unbind clears those fields before calling this one.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SetBaseFragment_ViewBinding implements Unbinder {
  private SetBaseFragment target;

  /**
   * This field and the next hold the two buttons so unbind can remove their listeners.
   */
  private View view2131296364;

  private View view2131296359;

  public SetBaseFragment_ViewBinding(final SetBaseFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks btn_ok, and likewise btn_cancel below.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOK'");
    view2131296364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOK();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296364.setOnClickListener(null);
    view2131296364 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
  }
}
