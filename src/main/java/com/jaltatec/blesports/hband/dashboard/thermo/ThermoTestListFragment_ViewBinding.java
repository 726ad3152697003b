/*
 * Wires a ThermoTestListFragment's recyclerView field to the view with id list on construction;
 * unbind clears that field, and a second unbind throws IllegalStateException.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class ThermoTestListFragment_ViewBinding implements Unbinder {
  private ThermoTestListFragment target;

  public ThermoTestListFragment_ViewBinding(ThermoTestListFragment target, View source) {
    this.target = target;

    // Throws if source lacks a PullLoadMoreRecyclerView with id list; the quoted field name is
    // used in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", PullLoadMoreRecyclerView.class);
  }

  @Override
  public void unbind() {
    ThermoTestListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
