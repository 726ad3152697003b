/*
 * Connects BpFragment to its inflated view. It finds each required view by id, casts it and stores
 * it in the fragment's fields. A click on the test button is routed through
 * DebouncingOnClickListener to onStartBtnClicked. unbind clears the fields and removes the
 * listener, and it throws if it is called a second time.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class BpFragment_ViewBinding implements Unbinder {
  private BpFragment target;

  /**
   * Holds the test button so that unbind can remove its click listener after the fragment's own
   * field has been set to null.
   */
  private View view2131296846;

  public BpFragment_ViewBinding(final BpFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method, and it is used in the error message
    // if the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.tv_bp_test, "field 'testBpBtn' and method 'onStartBtnClicked'");
    target.testBpBtn = Utils.castView(view, R.id.tv_bp_test, "field 'testBpBtn'", TextView.class);
    view2131296846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
    target.areaBpInfo = Utils.findRequiredView(source, R.id.bp_info, "field 'areaBpInfo'");
    target.areaBpChart = Utils.findRequiredView(source, R.id.bp_chart, "field 'areaBpChart'");
    target.maxBpTv = Utils.findRequiredViewAsType(source, R.id.tv_max_bp_value, "field 'maxBpTv'", TextView.class);
    target.minBpTv = Utils.findRequiredViewAsType(source, R.id.tv_min_bp_value, "field 'minBpTv'", TextView.class);
    target.avgBpTv = Utils.findRequiredViewAsType(source, R.id.tv_avg_bp_value, "field 'avgBpTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BpFragment target = this.target;
    // Nulling target first is what makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.testBpBtn = null;
    target.areaBpInfo = null;
    target.areaBpChart = null;
    target.maxBpTv = null;
    target.minBpTv = null;
    target.avgBpTv = null;

    // Removing the listener drops the inner class's reference to the fragment.
    view2131296846.setOnClickListener(null);
    view2131296846 = null;
  }
}
