/*
 * Connects HrmTestFragment to its inflated view. It looks up the value text, the time text and the
 * dial into the fragment's fields and routes start-button clicks to onStartBtnClicked. unbind
 * clears the fields and the click listener and throws if called twice.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class HrmTestFragment_ViewBinding implements Unbinder {
  private HrmTestFragment target;

  private View view2131296366;

  /**
   * source is the fragment's own view, the one passed to ButterKnife.bind in onViewCreated.
   */
  public HrmTestFragment_ViewBinding(final HrmTestFragment target, View source) {
    this.target = target;

    View view;
    target.bpmTv = Utils.findRequiredViewAsType(source, R.id.tv_bpm, "field 'bpmTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.latest_time, "field 'timeTv'", TextView.class);
    target.dialView = Utils.findRequiredViewAsType(source, R.id.dial_view, "field 'dialView'", HrmTestDialView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onStartBtnClicked'");
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HrmTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpmTv = null;
    target.timeTv = null;
    target.dialView = null;

    view2131296366.setOnClickListener(null);
    view2131296366 = null;
  }
}
