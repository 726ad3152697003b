/*
 * Connects SetReminderActivity to its layout. The two-argument constructor looks up the list, time
 * text and do-not-disturb box by id, stores them in the activity's fields, and forwards the box's
 * check changes and the clicks on back and the time row to the matching activity methods. It keeps
 * the three listened views so unbind can detach their listeners and null the fields. unbind works
 * once and throws if called again.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SetReminderActivity_ViewBinding implements Unbinder {
  private SetReminderActivity target;

  private View disturbView;
  private View backView;
  private View timeItemView;

  public SetReminderActivity_ViewBinding(SetReminderActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SetReminderActivity_ViewBinding(final SetReminderActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.reminder_list, "field 'listView'", ListView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTv'", TextView.class);
    View view;
    // One lookup serves both the field and the listener, which is why the description names both.
    view = Utils.findRequiredView(source, R.id.checkbox_disturb, "field 'disturbCheckbox' and method 'onDisturb'");
    target.disturbCheckbox = Utils.castView(view, R.id.checkbox_disturb, "field 'disturbCheckbox'", CheckBox.class);
    disturbView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onDisturb(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    backView = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks that arrive before the previous
    // click's handling has finished.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_time, "method 'onTimeSetting'");
    timeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSetting();
      }
    });
  }

  @Override
  public void unbind() {
    SetReminderActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.timeTv = null;
    target.disturbCheckbox = null;

    ((CompoundButton) disturbView).setOnCheckedChangeListener(null);
    disturbView = null;
    backView.setOnClickListener(null);
    backView = null;
    timeItemView.setOnClickListener(null);
    timeItemView = null;
  }
}
