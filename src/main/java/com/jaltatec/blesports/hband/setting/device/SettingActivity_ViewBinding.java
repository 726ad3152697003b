/*
 * Binds SettingActivity's views and click handlers to its layout and undoes both in unbind. The
 * constructor looks up each required view by id, stores the five fields the activity declares, and
 * gives nine views a DebouncingOnClickListener that calls the matching handler method. Each
 * clickable view is also kept in a field of its own, so unbind can detach the listener after the
 * activity's fields are cleared. Binding must happen before the activity touches any bound field.
 * Unbind may run only once.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind. A null value marks the bindings as already
   * cleared.
   */
  private SettingActivity target;

  /**
   * References to each clickable view, kept only so unbind can remove their listeners. Four of
   * them are the same objects as the activity's fields, and five have no activity field at all.
   */
  private View view2131296358;
  private View view2131296552;
  private View view2131296534;
  private View view2131296553;
  private View view2131296547;
  private View view2131296538;
  private View view2131296561;
  private View view2131296542;
  private View view2131296540;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Without an explicit root, the window's decor view is the search root, so ids anywhere in the
    // activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is missing or of the wrong
    // type. The description string names the field or method in that error.
    target.findDeviceTv = Utils.findRequiredViewAsType(source, R.id.find_device, "field 'findDeviceTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_reminder, "field 'itemReminder' and method 'onReminder'");
    target.itemReminder = view;
    view2131296552 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still pending
    // its re-enable, so a double tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReminder();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_alarm, "field 'itemAlarm' and method 'onAlarm'");
    target.itemAlarm = view;
    view2131296534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_camera, "field 'itemCamera' and method 'onCamera'");
    target.itemCamera = view;
    view2131296538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_hrm, "field 'itemHrm' and method 'onHrm'");
    target.itemHrm = view;
    view2131296547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHrm();
      }
    });
    // The back button, sit reminder, upgrade, find and disconnect items only get handlers. The
    // activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_sit, "method 'onLongSit'");
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLongSit();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_upgrade, "method 'onUpgrade'");
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_find_devivce, "method 'onFindDevice'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_disconnect, "method 'onDisconnect'");
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDisconnect();
      }
    });
  }

  /**
   * Clears the activity's view fields first, then detaches every listener, so the views no longer
   * hold a reference back to the activity.
   */
  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Calling unbind twice throws here instead of hitting the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.findDeviceTv = null;
    target.itemReminder = null;
    target.itemAlarm = null;
    target.itemCamera = null;
    target.itemHrm = null;

    view2131296552.setOnClickListener(null);
    view2131296552 = null;
    view2131296534.setOnClickListener(null);
    view2131296534 = null;
    view2131296538.setOnClickListener(null);
    view2131296538 = null;
    view2131296547.setOnClickListener(null);
    view2131296547 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
  }
}
