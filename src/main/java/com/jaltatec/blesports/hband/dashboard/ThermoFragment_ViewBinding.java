/*
 * Connects ThermoFragment to its layout. It finds the test button and the three summary text views
 * in the given view tree, stores them in the fragment's fields, and sends button clicks to
 * onStartBtnClicked; unbind undoes this.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class ThermoFragment_ViewBinding implements Unbinder {
  private ThermoFragment target;

  private View testHrmView;

  public ThermoFragment_ViewBinding(final ThermoFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw, naming the field in the message, if the id is missing or the
    // view has the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_hrm_test, "field 'testHrmBtn' and method 'onStartBtnClicked'");
    target.testHrmBtn = Utils.castView(view, R.id.tv_hrm_test, "field 'testHrmBtn'", TextView.class);
    testHrmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
    target.maxTempTv = Utils.findRequiredViewAsType(source, R.id.tv_max_bpm, "field 'maxTempTv'", TextView.class);
    target.minTempTv = Utils.findRequiredViewAsType(source, R.id.tv_min_bpm, "field 'minTempTv'", TextView.class);
    target.avgTempTv = Utils.findRequiredViewAsType(source, R.id.tv_avg_bpm, "field 'avgTempTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ThermoFragment target = this.target;
    // unbind works only once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.testHrmBtn = null;
    target.maxTempTv = null;
    target.minTempTv = null;
    target.avgTempTv = null;

    testHrmView.setOnClickListener(null);
    testHrmView = null;
  }
}
