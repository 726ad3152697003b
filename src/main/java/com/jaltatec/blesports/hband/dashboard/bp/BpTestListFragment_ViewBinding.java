/*
 * Binds BpTestListFragment's recyclerView field to the required view with id list. Binding fails
 * at construction if that view is missing or is another type. unbind nulls the field and may run
 * only once.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class BpTestListFragment_ViewBinding implements Unbinder {
  private BpTestListFragment target;

  public BpTestListFragment_ViewBinding(BpTestListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", PullLoadMoreRecyclerView.class);
  }

  @Override
  public void unbind() {
    BpTestListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
