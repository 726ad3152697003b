/*
 * Connects HrmFragment's fields to the views in a given layout and routes clicks on the test
 * button to onStartBtnClicked; unbind undoes both. ButterKnife.bind(this, view) in the fragment
 * creates it. Every lookup is required, so a layout that lacks one of the four ids fails when
 * binding rather than later.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class HrmFragment_ViewBinding implements Unbinder {
    private HrmFragment target;

    /**
     * Kept so that unbind can detach the click listener from the same view.
     */
    private View testHrmBtnView;

    @UiThread
    public HrmFragment_ViewBinding(final HrmFragment target, View source) {
        this.target = target;

        View view;
        target.maxBpmTv = Utils.findRequiredViewAsType(source, R.id.tv_max_bpm, "field 'maxBpmTv'", TextView.class);
        target.avgBpmTv = Utils.findRequiredViewAsType(source, R.id.tv_avg_bpm, "field 'avgBpmTv'", TextView.class);
        target.minBpmTv = Utils.findRequiredViewAsType(source, R.id.tv_min_bpm, "field 'minBpmTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_hrm_test, "field 'testHrmBtn' and method 'onStartBtnClicked'");
        target.testHrmBtn = Utils.castView(view, R.id.tv_hrm_test, "field 'testHrmBtn'", TextView.class);
        testHrmBtnView = view;
        // The debouncing listener does not deliver every one of several rapid taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartBtnClicked();
            }
        });
    }

    @Override
    public void unbind() {
        HrmFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.maxBpmTv = null;
        target.avgBpmTv = null;
        target.minBpmTv = null;
        target.testHrmBtn = null;

        testHrmBtnView.setOnClickListener(null);
        testHrmBtnView = null;
    }
}
