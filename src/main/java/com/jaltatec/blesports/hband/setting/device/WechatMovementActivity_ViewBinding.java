/*
 * Connects WechatMovementActivity's views to its code in ButterKnife's binding pattern. The
 * constructor finds the required views under a root, assigns bindTv and attaches debounced
 * listeners that call onBind and onBack. unbind reverses all of this and may run only once.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatec.blesports.R;

public class WechatMovementActivity_ViewBinding implements Unbinder {

    private WechatMovementActivity target;
    private View bindView, backView;

    public WechatMovementActivity_ViewBinding(WechatMovementActivity target) {
        // Uses the window's decor view as the root, so it only finds the views once setContentView
        // has run.
        this(target, target.getWindow().getDecorView());
    }

    public WechatMovementActivity_ViewBinding(final WechatMovementActivity target, View source) {
        this.target = target;
        View view;

        // findRequiredView throws if the id is absent; the description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.bind, "field 'bindTv' and method 'onBind'");
        target.bindTv = Utils.castView(view, R.id.bind, "field 'bindTv'", TextView.class);
        bindView = view;
        // The debouncing listener drops rapid repeat clicks, so onBind is not started twice by one
        // double tap.
        bindView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBind();
            }

        });

        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
        backView = view;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }

        });
    }

    @Override
    public void unbind() {
        WechatMovementActivity target = this.target;
        // Clearing target just below makes a second unbind call throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bindTv = null;

        bindView.setOnClickListener(null);
        bindView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
