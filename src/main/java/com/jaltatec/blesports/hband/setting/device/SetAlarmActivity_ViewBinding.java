/*
 * Binds the alarm screen's list view and back button to a SetAlarmActivity, and unbind reverses
 * this once.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SetAlarmActivity_ViewBinding implements Unbinder {
  private SetAlarmActivity target;

  private View backView;

  public SetAlarmActivity_ViewBinding(SetAlarmActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public SetAlarmActivity_ViewBinding(final SetAlarmActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    // Only the click listener is bound; backView is kept so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    SetAlarmActivity target = this.target;
    // A second unbind throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
