/*
 * Binds MovementLockActivity's unlock button and background view and connects their handlers. The
 * unlock button gets a plain touch listener that forwards every MotionEvent to onTouched and
 * returns its result. The background gets a debouncing click listener that calls onUserInteract.
 * unbind clears both fields and listeners once, and a second call throws IllegalStateException.
 */
package com.jaltatec.blesports.hband.track;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class MovementLockActivity_ViewBinding implements Unbinder {
  private MovementLockActivity target;

  /**
   * Views that carry listeners, kept only so unbind can detach them.
   */
  private View unlockTouchView;
  private View backgroundClickView;

  public MovementLockActivity_ViewBinding(MovementLockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MovementLockActivity_ViewBinding(final MovementLockActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_unlock, "field 'unlockBtn' and method 'onTouched'");
    target.unlockBtn = Utils.castView(view, R.id.btn_unlock, "field 'unlockBtn'", TextView.class);
    unlockTouchView = view;
    // Not debounced: each down, move and up event reaches onTouched, which needs them all to
    // measure the hold time.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouched(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_background, "field 'backgroundView' and method 'onUserInteract'");
    target.backgroundView = Utils.castView(view, R.id.layout_background, "field 'backgroundView'", ViewGroup.class);
    backgroundClickView = view;
    // Debounced, so a rapid double tap on the background runs onUserInteract once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserInteract();
      }
    });
  }

  @Override
  public void unbind() {
    // Setting target to null first makes any later unbind fail at the check.
    MovementLockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unlockBtn = null;
    target.backgroundView = null;

    unlockTouchView.setOnTouchListener(null);
    unlockTouchView = null;
    backgroundClickView.setOnClickListener(null);
    backgroundClickView = null;
  }
}
