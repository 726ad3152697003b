/*
 * Wires Spo2TestFragment to its layout: the constructor stores the required tv_bpm, latest_time
 * and dial_view views in spo2Tv, timeTv and dialView, and sends btn_start clicks to
 * onStartBtnClicked. unbind undoes each of these steps.
 */
package com.jaltatec.blesports.hband.dashboard.spo2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestDialView;

public class Spo2TestFragment_ViewBinding implements Unbinder {
  private Spo2TestFragment target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View startButtonView;

  @UiThread
  public Spo2TestFragment_ViewBinding(final Spo2TestFragment target, View source) {
    this.target = target;

    target.spo2Tv = Utils.findRequiredViewAsType(source, R.id.tv_bpm, "field 'spo2Tv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.latest_time, "field 'timeTv'", TextView.class);
    // Each lookup throws if the view is missing or has another type, so the layout must keep these
    // ids and types.
    target.dialView = Utils.findRequiredViewAsType(source, R.id.dial_view, "field 'dialView'", HrmTestDialView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onStartBtnClicked'");
    startButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    Spo2TestFragment target = this.target;
    // A null target marks a binding that was already cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spo2Tv = null;
    target.timeTv = null;
    target.dialView = null;

    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
