/*
 * Connects EcgTestActivity to its layout: it fills the six index TextViews and attaches click
 * handlers that call onBack and onShowReport. The single-argument constructor uses the activity
 * window's decor view as the source tree. Both clickable views are kept in fields so unbind can
 * remove their listeners. unbind then clears every bound field and throws if it is called a second
 * time.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class EcgTestActivity_ViewBinding implements Unbinder {
  private EcgTestActivity target;

  private View view7f0a00ad;

  private View view7f0a0254;

  public EcgTestActivity_ViewBinding(EcgTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EcgTestActivity_ViewBinding(final EcgTestActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type fails here, and the quoted text names the field in
    // the error.
    target.hrValueTv = Utils.findRequiredViewAsType(source, R.id.tv_hr_value, "field 'hrValueTv'", TextView.class);
    target.hrvValueTv = Utils.findRequiredViewAsType(source, R.id.tv_hrv_value, "field 'hrvValueTv'", TextView.class);
    target.moodValueTv = Utils.findRequiredViewAsType(source, R.id.tv_mood_value, "field 'moodValueTv'", TextView.class);
    target.stressValueTv = Utils.findRequiredViewAsType(source, R.id.tv_stress_value, "field 'stressValueTv'", TextView.class);
    target.respValueTv = Utils.findRequiredViewAsType(source, R.id.tv_resp_value, "field 'respValueTv'", TextView.class);
    target.heartageValueTv = Utils.findRequiredViewAsType(source, R.id.tv_heartage_value, "field 'heartageValueTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view7f0a00ad = view;
    // DebouncingOnClickListener wraps the call so rapid repeated taps are filtered before onBack
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ecg, "method 'onShowReport'");
    view7f0a0254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowReport();
      }
    });
  }

  @Override
  public void unbind() {
    EcgTestActivity target = this.target;
    // Clearing target first makes any later unbind call fail instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hrValueTv = null;
    target.hrvValueTv = null;
    target.moodValueTv = null;
    target.stressValueTv = null;
    target.respValueTv = null;
    target.heartageValueTv = null;

    view7f0a00ad.setOnClickListener(null);
    view7f0a00ad = null;
    view7f0a0254.setOnClickListener(null);
    view7f0a0254 = null;
  }
}
