/*
 * Wires the iv_back view of RankingActivity to onBack, and removes that wiring again on unbind.
 * The one-argument constructor searches the window's decor view for the view.
 */
package com.jaltatec.blesports.hband.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class RankingActivity_ViewBinding implements Unbinder {
  private RankingActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View view2131296571;

  public RankingActivity_ViewBinding(RankingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RankingActivity_ViewBinding(final RankingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no iv_back view.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBack'");
    view2131296571 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the main thread has run
    // again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296571.setOnClickListener(null);
    view2131296571 = null;
  }
}
