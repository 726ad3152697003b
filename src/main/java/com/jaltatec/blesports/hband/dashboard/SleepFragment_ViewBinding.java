/*
 * ButterKnife view binding for SleepFragment. The constructor looks up the five bound TextViews in
 * the given view and assigns them to the fragment's fields, and unbind sets them back to null.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SleepFragment_ViewBinding implements Unbinder {
  private SleepFragment target;

  /**
   * Each lookup fails with an exception naming the field if the id is missing or belongs to
   * another view type.
   */
  public SleepFragment_ViewBinding(SleepFragment target, View source) {
    this.target = target;

    target.sleepTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'sleepTimeTv'", TextView.class);
    target.sleepRangeTv = Utils.findRequiredViewAsType(source, R.id.tv_sleep_range, "field 'sleepRangeTv'", TextView.class);
    target.deepTv = Utils.findRequiredViewAsType(source, R.id.tv_deep_value, "field 'deepTv'", TextView.class);
    target.lightTv = Utils.findRequiredViewAsType(source, R.id.tv_light_value, "field 'lightTv'", TextView.class);
    target.wakeTv = Utils.findRequiredViewAsType(source, R.id.tv_wake_value, "field 'wakeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SleepFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sleepTimeTv = null;
    target.sleepRangeTv = null;
    target.deepTv = null;
    target.lightTv = null;
    target.wakeTv = null;
  }
}
