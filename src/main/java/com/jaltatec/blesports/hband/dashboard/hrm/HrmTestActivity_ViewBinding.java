/*
 * Connects HrmTestActivity to its layout. It looks up the required TextView into bpmValueTv and
 * routes back-button clicks to onBack through a debouncing listener. unbind reverses both and may
 * be called only once.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class HrmTestActivity_ViewBinding implements Unbinder {
  private HrmTestActivity target;

  private View view2131296358;

  public HrmTestActivity_ViewBinding(HrmTestActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public HrmTestActivity_ViewBinding(final HrmTestActivity target, View source) {
    this.target = target;

    View view;
    target.bpmValueTv = Utils.findRequiredViewAsType(source, R.id.tv_hrm_value, "field 'bpmValueTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    HrmTestActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpmValueTv = null;

    view2131296358.setOnClickListener(null);
    view2131296358 = null;
  }
}
