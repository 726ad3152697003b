/*
 * Connects a BpTestFragment to its inflated layout. The constructor looks up three required child
 * views and stores them in the fragment's fields. It also gives the start button a debounced click
 * listener that calls onStartBtnClicked. unbind later clears all of these.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestDialView;

public class BpTestFragment_ViewBinding implements Unbinder {
  private BpTestFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same button it was set on.
   */
  private View btnStartView;

  public BpTestFragment_ViewBinding(final BpTestFragment target, View source) {
    this.target = target;

    target.bpmTv = Utils.findRequiredViewAsType(source, R.id.tv_bpm, "field 'bpmTv'", TextView.class);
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
    BpTestFragment target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpmTv = null;
    target.timeTv = null;
    target.dialView = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;
  }
}
