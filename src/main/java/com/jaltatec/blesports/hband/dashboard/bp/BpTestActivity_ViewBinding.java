/*
 * Connects BpTestActivity to its views. The three value text views are found in the given view
 * tree, which by default is the window's decor view, and back button clicks go to onBack. unbind
 * clears all of this and can run only once.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class BpTestActivity_ViewBinding implements Unbinder {
  private BpTestActivity target;

  private View btnBackView;

  public BpTestActivity_ViewBinding(BpTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BpTestActivity_ViewBinding(final BpTestActivity target, View source) {
    this.target = target;

    View view;
    target.bpmValueTv = Utils.findRequiredViewAsType(source, R.id.tv_hrm_value, "field 'bpmValueTv'", TextView.class);
    target.sbpValueTv = Utils.findRequiredViewAsType(source, R.id.tv_sbp_value, "field 'sbpValueTv'", TextView.class);
    target.dbpValueTv = Utils.findRequiredViewAsType(source, R.id.tv_dbp_value, "field 'dbpValueTv'", TextView.class);
    // The back button is wired only to a method, not a field, so its view is kept here so that
    // unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    BpTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpmValueTv = null;
    target.sbpValueTv = null;
    target.dbpValueTv = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
