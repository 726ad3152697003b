/*
 * Connects ThermoTestFragment to its layout. Three required views, two TextViews and an
 * HrmTestDialView, are looked up by id and cast into the fragment's fields. The btn_start view
 * gets a debouncing listener that calls onStartBtnClicked. unbind clears the fields, then detaches
 * and drops the button; nulling target marks the binding as spent, so a second unbind throws.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestDialView;

public class ThermoTestFragment_ViewBinding implements Unbinder {
  private ThermoTestFragment target;

  /**
   * Held only for unbind; the fragment has no field for this button.
   */
  private View btnStartView;

  public ThermoTestFragment_ViewBinding(final ThermoTestFragment target, View source) {
    this.target = target;

    target.temTv = Utils.findRequiredViewAsType(source, R.id.tv_bpm, "field 'temTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.latest_time, "field 'timeTv'", TextView.class);
    target.dialView = Utils.findRequiredViewAsType(source, R.id.dial_view, "field 'dialView'", HrmTestDialView.class);
    btnStartView = Utils.findRequiredView(source, R.id.btn_start, "method 'onStartBtnClicked'");
    btnStartView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ThermoTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.temTv = null;
    target.timeTv = null;
    target.dialView = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;
  }
}
