/*
 * Connects a Spo2Fragment to its inflated layout. The constructor looks up three required
 * TextViews by id and stores them in the fragment's fields. It also gives one required view a
 * debouncing click listener that calls onStartBtnClicked. unbind undoes this once, clearing the
 * fields and the listener; a second call throws because target is already null.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class Spo2Fragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private Spo2Fragment target;

  /**
   * Kept only so unbind can detach the click listener, since the fragment has no field for this
   * button.
   */
  private View testSpo2BtnView;

  public Spo2Fragment_ViewBinding(final Spo2Fragment target, View source) {
    this.target = target;

    View view;
    target.maxSpo2Tv = Utils.findRequiredViewAsType(source, R.id.tv_max_bpm, "field 'maxSpo2Tv'", TextView.class);
    target.minSpo2Tv = Utils.findRequiredViewAsType(source, R.id.tv_min_bpm, "field 'minSpo2Tv'", TextView.class);
    target.avgSpo2Tv = Utils.findRequiredViewAsType(source, R.id.tv_avg_bpm, "field 'avgSpo2Tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_hrm_test, "method 'onStartBtnClicked'");
    testSpo2BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    Spo2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maxSpo2Tv = null;
    target.minSpo2Tv = null;
    target.avgSpo2Tv = null;

    testSpo2BtnView.setOnClickListener(null);
    testSpo2BtnView = null;
  }
}
