/*
 * Connects ThermoTestActivity to its layout: it fills the temperature TextView and routes
 * back-button clicks to onBack through a debouncing listener. unbind clears both again.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class ThermoTestActivity_ViewBinding implements Unbinder {
  private ThermoTestActivity target;

  private View btnBackView;

  public ThermoTestActivity_ViewBinding(ThermoTestActivity target) {
    // Uses the window's decor view as the root, so the views must exist after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ThermoTestActivity_ViewBinding(final ThermoTestActivity target, View source) {
    this.target = target;

    View view;
    target.temValueTv = Utils.findRequiredViewAsType(source, R.id.tv_hrm_value, "field 'temValueTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    ThermoTestActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temValueTv = null;

    // Removes the click listener so the button no longer refers to the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
