/*
 * Fills PedometerFragment's seven view fields from a layout and clears them on unbind; it attaches
 * no click handlers. ButterKnife.bind(this, view) in onViewCreated creates it. Every lookup is
 * required, so a layout missing any of these ids fails when binding.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class PedometerFragment_ViewBinding implements Unbinder {
    private PedometerFragment target;

    @UiThread
    public PedometerFragment_ViewBinding(PedometerFragment target, View source) {
        this.target = target;

        // Each lookup also checks the view's class, so an id that points to a different widget
        // type fails here.
        target.totalStepTv = Utils.findRequiredViewAsType(source, R.id.tv_total_step, "field 'totalStepTv'", TextView.class);
        target.targetStepTv = Utils.findRequiredViewAsType(source, R.id.target_step, "field 'targetStepTv'", TextView.class);
        target.meterValueTv = Utils.findRequiredViewAsType(source, R.id.tv_meter_value, "field 'meterValueTv'", TextView.class);
        target.meterUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_meter_unit, "field 'meterUnitTv'", TextView.class);
        target.timeValueTv = Utils.findRequiredViewAsType(source, R.id.tv_time_value, "field 'timeValueTv'", TextView.class);
        target.kcalValueTv = Utils.findRequiredViewAsType(source, R.id.tv_kcal_value, "field 'kcalValueTv'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        PedometerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail at the null check above.
        this.target = null;

        target.totalStepTv = null;
        target.targetStepTv = null;
        target.meterValueTv = null;
        target.meterUnitTv = null;
        target.timeValueTv = null;
        target.kcalValueTv = null;
        target.progressBar = null;
    }
}
