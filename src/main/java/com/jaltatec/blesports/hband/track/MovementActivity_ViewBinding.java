/*
 * Fills MovementActivity's view fields from a layout root and connects its click handlers, then
 * undoes both in unbind. The constructor finds each required view by id and casts it where the
 * activity holds a typed field. For each clickable view it attaches a DebouncingOnClickListener
 * that calls the activity's handler. Each clickable view is also kept in a private field so unbind
 * can detach its listener. unbind may run only once: it clears target first, and a second call
 * throws IllegalStateException.
 */
package com.jaltatec.blesports.hband.track;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class MovementActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private MovementActivity target;

  /**
   * Each view that got a click listener, kept only so unbind can detach it; for share and back
   * these are the sole references, since the activity has no field for them.
   */
  private View titleClickView;
  private View pauseClickView;
  private View startClickView;
  private View lockClickView;
  private View saveClickView;
  private View continueClickView;
  private View shareClickView;
  private View backClickView;

  /**
   * Searches the whole window's decor view, so it must run after the activity has set its content
   * view, or the required views will not be found.
   */
  public MovementActivity_ViewBinding(MovementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MovementActivity_ViewBinding(final MovementActivity target, View source) {
    this.target = target;

    View view;
    // Each call finds the view and casts it in one step; the quoted text names the field in the
    // error raised if the id is missing or has the wrong type.
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.tv_time_value, "field 'timeTv'", TextView.class);
    target.meterTv = Utils.findRequiredViewAsType(source, R.id.tv_km_value, "field 'meterTv'", TextView.class);
    target.meterUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_km_unit, "field 'meterUnitTv'", TextView.class);
    target.kcalTv = Utils.findRequiredViewAsType(source, R.id.tv_kcal_value, "field 'kcalTv'", TextView.class);
    target.kcalUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_kcal_unit, "field 'kcalUnitTv'", TextView.class);
    target.paceTv = Utils.findRequiredViewAsType(source, R.id.tv_pace_value, "field 'paceTv'", TextView.class);
    target.paceUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_pace_unit, "field 'paceUnitTv'", TextView.class);
    target.speedMaxTv = Utils.findRequiredViewAsType(source, R.id.tv_max_value, "field 'speedMaxTv'", TextView.class);
    target.speedMaxUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_max_unit, "field 'speedMaxUnitTv'", TextView.class);
    target.speedAvgTv = Utils.findRequiredViewAsType(source, R.id.tv_avg_value, "field 'speedAvgTv'", TextView.class);
    target.speedAvgUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_avg_unit, "field 'speedAvgUnitTv'", TextView.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.layout_info, "field 'infoLayout'", ViewGroup.class);
    // When a view backs both a field and a handler, it is looked up once, narrowed by castView for
    // the field, and the untyped View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onTitleClicked'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleClickView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // debounce resets, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClicked();
      }
    });
    target.startLayout = Utils.findRequiredViewAsType(source, R.id.layout_start, "field 'startLayout'", ViewGroup.class);
    target.gpsStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_gps_status, "field 'gpsStatusTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_pause, "field 'pauseBtn' and method 'onPauseBtnClicked'");
    target.pauseBtn = Utils.castView(view, R.id.btn_pause, "field 'pauseBtn'", TextView.class);
    pauseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'startBtn' and method 'onStartBtnClicked'");
    target.startBtn = Utils.castView(view, R.id.btn_start, "field 'startBtn'", TextView.class);
    startClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'lockBtn' and method 'onLockBtnClicked'");
    // Unlike the other buttons, the lock button is bound as an ImageView.
    target.lockBtn = Utils.castView(view, R.id.btn_lock, "field 'lockBtn'", ImageView.class);
    lockClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockBtnClicked();
      }
    });
    // The layout id btn_stop feeds the field saveBtn and the handler onSaveBtnClicked, so tapping
    // the stop button in the layout runs the save handler.
    view = Utils.findRequiredView(source, R.id.btn_stop, "field 'saveBtn' and method 'onSaveBtnClicked'");
    target.saveBtn = Utils.castView(view, R.id.btn_stop, "field 'saveBtn'", TextView.class);
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'continueBtn' and method 'onContinueBtnClicked'");
    target.continueBtn = Utils.castView(view, R.id.btn_continue, "field 'continueBtn'", TextView.class);
    continueClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueBtnClicked();
      }
    });
    // Share and back are bound only for their click methods; no activity field receives these
    // views.
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'onShareBtnClicked'");
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClicked'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  /**
   * Nulls target before anything else, so a repeated call fails at the check instead of clearing
   * again.
   */
  @Override
  public void unbind() {
    MovementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields releases its references to the views.
    target.timeTv = null;
    target.meterTv = null;
    target.meterUnitTv = null;
    target.kcalTv = null;
    target.kcalUnitTv = null;
    target.paceTv = null;
    target.paceUnitTv = null;
    target.speedMaxTv = null;
    target.speedMaxUnitTv = null;
    target.speedAvgTv = null;
    target.speedAvgUnitTv = null;
    target.infoLayout = null;
    target.title = null;
    target.startLayout = null;
    target.gpsStatusTv = null;
    target.pauseBtn = null;
    target.startBtn = null;
    target.lockBtn = null;
    target.saveBtn = null;
    target.continueBtn = null;

    // Each anonymous listener captured the final target, so removing the listeners also drops the
    // views' references back to the activity.
    titleClickView.setOnClickListener(null);
    titleClickView = null;
    pauseClickView.setOnClickListener(null);
    pauseClickView = null;
    startClickView.setOnClickListener(null);
    startClickView = null;
    lockClickView.setOnClickListener(null);
    lockClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    continueClickView.setOnClickListener(null);
    continueClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
