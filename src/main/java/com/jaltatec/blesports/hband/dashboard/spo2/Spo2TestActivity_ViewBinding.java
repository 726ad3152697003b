/*
 * Wires Spo2TestActivity to its views: it stores the required tv_hrm_value TextView in spo2ValueTv
 * and routes btn_back clicks to onBack. It keeps that button so unbind can detach the listener and
 * clear both references.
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

public class Spo2TestActivity_ViewBinding implements Unbinder {
  private Spo2TestActivity target;

  private View backButtonView;

  @UiThread
  public Spo2TestActivity_ViewBinding(Spo2TestActivity target) {
    // With no explicit root, the lookup searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Spo2TestActivity_ViewBinding(final Spo2TestActivity target, View source) {
    this.target = target;

    target.spo2ValueTv = Utils.findRequiredViewAsType(source, R.id.tv_hrm_value, "field 'spo2ValueTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    backButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive too soon after one it has handled, so a
    // quick double tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    Spo2TestActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spo2ValueTv = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
