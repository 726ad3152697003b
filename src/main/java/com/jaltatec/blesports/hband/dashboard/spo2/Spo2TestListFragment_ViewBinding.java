/*
 * Binds Spo2TestListFragment's recyclerView field to the required view with id list, failing at
 * construction if it is missing or of another type. unbind clears the field once and throws if
 * repeated. Overrides of unbind must call this one, and the constructor is marked for the UI
 * thread.
 */
package com.jaltatec.blesports.hband.dashboard.spo2;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class Spo2TestListFragment_ViewBinding implements Unbinder {
  private Spo2TestListFragment target;

  @UiThread
  public Spo2TestListFragment_ViewBinding(Spo2TestListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", PullLoadMoreRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    Spo2TestListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
