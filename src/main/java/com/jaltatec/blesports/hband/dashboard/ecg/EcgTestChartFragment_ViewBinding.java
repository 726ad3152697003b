/*
 * Connects EcgTestChartFragment to its layout. The required view with id btn_start is cast into
 * startBtn, so a non-TextView fails at bind time. The same view gets a debouncing listener that
 * calls onStartBtnClicked. It is also kept in btnStartView, so unbind can remove the listener
 * after clearing the fragment's field; unbind may run only once.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class EcgTestChartFragment_ViewBinding implements Unbinder {
  private EcgTestChartFragment target;

  private View btnStartView;

  public EcgTestChartFragment_ViewBinding(final EcgTestChartFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'startBtn' and method 'onStartBtnClicked'");
    target.startBtn = Utils.castView(view, R.id.btn_start, "field 'startBtn'", TextView.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EcgTestChartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startBtn = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;
  }
}
