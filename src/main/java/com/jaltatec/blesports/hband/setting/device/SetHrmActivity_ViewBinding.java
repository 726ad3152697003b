/*
 * Wires SetHrmActivity to its layout. Each annotated field gets the view with its id. Each
 * checkbox gets a listener that passes the new checked state to the matching on...Switch method,
 * and each clickable row gets a click listener that calls the matching onItem... method or onBack.
 * Views that receive a listener are also kept in fields here so unbind can detach them later.
 * unbind may run only once; a second call throws.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class SetHrmActivity_ViewBinding implements Unbinder {
  private SetHrmActivity target;

  /**
   * Each of these eleven fields holds one view given a listener in the constructor: four
   * checkboxes and seven click targets. They are read again only in unbind.
   */
  private View view2131296383;

  private View view2131296382;

  private View view2131296379;

  private View view2131296381;

  private View view2131296358;

  private View view2131296557;

  private View view2131296555;

  private View view2131296556;

  private View view2131296558;

  private View view2131296547;

  private View view2131296537;

  public SetHrmActivity_ViewBinding(SetHrmActivity target) {
    // Searching from the window's decor view covers the whole content layout, so setContentView
    // must already have run, as SetHrmActivity.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public SetHrmActivity_ViewBinding(final SetHrmActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws at bind time if the id is missing or the view has another
    // type, naming the field in the message.
    target.detectInterval = Utils.findRequiredViewAsType(source, R.id.interval, "field 'detectInterval'", TextView.class);
    target.hrmAlarmValue = Utils.findRequiredViewAsType(source, R.id.hrm_value, "field 'hrmAlarmValue'", TextView.class);
    target.bpAlarmValue = Utils.findRequiredViewAsType(source, R.id.bp_value, "field 'bpAlarmValue'", TextView.class);
    // The checkbox is fetched untyped first, so the same view can be cast for the field and kept
    // for its listener.
    view = Utils.findRequiredView(source, R.id.checkbox_hrm, "field 'hrmSwitch' and method 'onHrmSwitch'");
    target.hrmSwitch = Utils.castView(view, R.id.checkbox_hrm, "field 'hrmSwitch'", CheckBox.class);
    // Kept so unbind can detach the listener. The cast to CompoundButton below allows
    // setOnCheckedChangeListener, and p1 is the new checked state.
    view2131296381 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onHrmSwitch(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_bp, "field 'bpSwitch' and method 'onBpSwitch'");
    target.bpSwitch = Utils.castView(view, R.id.checkbox_bp, "field 'bpSwitch'", CheckBox.class);
    view2131296379 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onBpSwitch(p1);
      }
    });
    // item_bp is both a field, so initView can hide it, and a click target that opens the
    // blood-pressure dialog.
    view = Utils.findRequiredView(source, R.id.item_bp, "field 'itemBp' and method 'onItemBpAlarm'");
    target.itemBp = view;
    view2131296537 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run on the main thread, so a quick double tap opens one dialog, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemBpAlarm();
      }
    });
    target.temInterval = Utils.findRequiredViewAsType(source, R.id.interval_tem, "field 'temInterval'", TextView.class);
    target.temWarnValue = Utils.findRequiredViewAsType(source, R.id.tem_warn_value, "field 'temWarnValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkbox_tem_warn, "field 'temWarnSwitch' and method 'onTemWarnSwitch'");
    target.temWarnSwitch = Utils.castView(view, R.id.checkbox_tem_warn, "field 'temWarnSwitch'", CheckBox.class);
    view2131296383 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTemWarnSwitch(p1);
      }
    });
    target.temAlarmValue = Utils.findRequiredViewAsType(source, R.id.tem_alarm_value, "field 'temAlarmValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkbox_tem_alarm, "field 'temAlarmSwitch' and method 'onTemAlarmSwitch'");
    target.temAlarmSwitch = Utils.castView(view, R.id.checkbox_tem_alarm, "field 'temAlarmSwitch'", CheckBox.class);
    view2131296382 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTemAlarmSwitch(p1);
      }
    });
    // temArea is kept as a plain View because it is only shown or hidden.
    target.temArea = Utils.findRequiredView(source, R.id.ll_temp, "field 'temArea'");
    // Views bound only for a method get no field in the activity, just the listener and a
    // reference here.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_time, "method 'onItemTime'");
    view2131296557 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_hrm, "method 'onItemHrmAlarm'");
    view2131296547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemHrmAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_time_tem, "method 'onItemTemInterval'");
    view2131296558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemTemInterval();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_tem_warn, "method 'onItemTemWarn'");
    view2131296556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemTemWarn();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_tem_alarm, "method 'onItemTemAlarm'");
    view2131296555 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemTemAlarm();
      }
    });
  }

  @Override
  public void unbind() {
    SetHrmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw instead of touching cleared fields.
    this.target = null;

    // Clearing the activity's view fields keeps it from holding the views after unbind.
    target.detectInterval = null;
    target.hrmAlarmValue = null;
    target.bpAlarmValue = null;
    target.hrmSwitch = null;
    target.bpSwitch = null;
    target.itemBp = null;
    target.temInterval = null;
    target.temWarnValue = null;
    target.temWarnSwitch = null;
    target.temAlarmValue = null;
    target.temAlarmSwitch = null;
    target.temArea = null;

    ((CompoundButton) view2131296383).setOnCheckedChangeListener(null);
    view2131296383 = null;
    ((CompoundButton) view2131296382).setOnCheckedChangeListener(null);
    view2131296382 = null;
    ((CompoundButton) view2131296379).setOnCheckedChangeListener(null);
    view2131296379 = null;
    ((CompoundButton) view2131296381).setOnCheckedChangeListener(null);
    view2131296381 = null;
    // Listeners are removed through the kept references, since the activity no longer holds these
    // views. Checkboxes are cast back to CompoundButton, as when their listener was set, and each
    // reference is then dropped so this object keeps no views.
    view2131296557.setOnClickListener(null);
    view2131296557 = null;
    view2131296555.setOnClickListener(null);
    view2131296555 = null;
    view2131296556.setOnClickListener(null);
    view2131296556 = null;
    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131296547.setOnClickListener(null);
    view2131296547 = null;
    view2131296537.setOnClickListener(null);
    view2131296537 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
  }
}
