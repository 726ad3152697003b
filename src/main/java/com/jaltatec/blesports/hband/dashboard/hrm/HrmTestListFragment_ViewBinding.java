/*
 * Binds HrmTestListFragment's recyclerView field to the required view with id list, failing at
 * construction if it is missing or of another type. unbind clears the field once and throws if
 * repeated. Overrides of unbind must call it, and the constructor is marked for the UI thread.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class HrmTestListFragment_ViewBinding implements Unbinder {
  private HrmTestListFragment target;

  @UiThread
  public HrmTestListFragment_ViewBinding(HrmTestListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", PullLoadMoreRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HrmTestListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
