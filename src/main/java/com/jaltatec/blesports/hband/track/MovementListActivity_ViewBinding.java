/*
 * Binds MovementListActivity's listView and routes btn_back clicks to onBack through a debouncing
 * listener. unbind clears the field and detaches the listener, and throws IllegalStateException if
 * called again.
 */
package com.jaltatec.blesports.hband.track;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class MovementListActivity_ViewBinding implements Unbinder {
  private MovementListActivity target;

  /**
   * Held only so unbind can remove the back button's listener.
   */
  private View backClickView;

  public MovementListActivity_ViewBinding(MovementListActivity target) {
    // Uses the window's decor view as the root, so call it after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public MovementListActivity_ViewBinding(final MovementListActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    View view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared before the views so that a second unbind fails fast.
    MovementListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
