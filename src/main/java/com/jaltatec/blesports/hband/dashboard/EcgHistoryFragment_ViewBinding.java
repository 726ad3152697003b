package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

/**
 * Connects EcgHistoryFragment to its view: it binds the ECG test text view and routes its clicks
 * through DebouncingOnClickListener to onEcgTestBtnClicked. unbind clears the field and removes
 * the listener, and it throws if it is called again.
 */
public class EcgHistoryFragment_ViewBinding implements Unbinder {
  private EcgHistoryFragment target;

  private View view2131296854;

  public EcgHistoryFragment_ViewBinding(final EcgHistoryFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_ecg_test, "field 'ecgTestTv' and method 'onEcgTestBtnClicked'");
    target.ecgTestTv = Utils.castView(view, R.id.tv_ecg_test, "field 'ecgTestTv'", TextView.class);
    // The view is kept here so that unbind can remove the click listener after the fragment's
    // field has been set to null.
    view2131296854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEcgTestBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EcgHistoryFragment target = this.target;
    // Nulling target first means a repeated unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ecgTestTv = null;

    view2131296854.setOnClickListener(null);
    view2131296854 = null;
  }
}
