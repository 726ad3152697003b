/*
 * Connects the back button found in a DfuActivity's views to its onBack method through a debounced
 * click listener, and removes that listener again on unbind.
 */
package com.jaltatec.blesports.dfu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class DfuActivity_ViewBinding implements Unbinder {
  private DfuActivity target;

  private View backButton;

  /**
   * Looks the button up in the activity's whole window decor view.
   */
  public DfuActivity_ViewBinding(DfuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DfuActivity_ViewBinding(final DfuActivity target, View source) {
    this.target = target;

    backButton = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    backButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    DfuActivity target = this.target;
    // Unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
