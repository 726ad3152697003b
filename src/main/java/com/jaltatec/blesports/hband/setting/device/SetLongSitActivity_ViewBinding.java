/*
 * Wires SetLongSitActivity to its layout: finds the three text views and the checkbox, and
 * attaches listeners that forward the checkbox change and four row or button clicks to the
 * activity's handler methods. Each view that gets a listener is also kept in a field so unbind can
 * detach the listener and drop the reference.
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

public class SetLongSitActivity_ViewBinding implements Unbinder {
    private SetLongSitActivity target;

    /**
     * These fields hold, in order, the checkbox, the week row, the morning row, the afternoon row
     * and the back button, matching the listeners set in the constructor.
     */
    private View view2131296378;
    private View view2131296563;
    private View view2131296535;
    private View view2131296549;
    private View view2131296358;

    public SetLongSitActivity_ViewBinding(SetLongSitActivity target) {
        // Uses the window's decor view as the root to search, so the activity's content view must
        // be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public SetLongSitActivity_ViewBinding(final SetLongSitActivity target, View source) {
        this.target = target;

        target.weekTv = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'weekTv'", TextView.class);
        target.amTv = Utils.findRequiredViewAsType(source, R.id.tv_am, "field 'amTv'", TextView.class);
        target.pmTv = Utils.findRequiredViewAsType(source, R.id.tv_pm, "field 'pmTv'", TextView.class);
        View view;
        // The checkbox is looked up once and castView narrows it, so the same view receives both
        // the field and the listener.
        view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkbox' and method 'onSwitch'");
        target.checkbox = Utils.castView(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        view2131296378 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onSwitch();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_week, "method 'onItemWeek'");
        view2131296563 = view;
        // DebouncingOnClickListener suppresses a repeated click that arrives immediately after the
        // first, so a quick double tap opens one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemWeek();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_am, "method 'onItemAm'");
        view2131296535 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemAm();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_pm, "method 'onItemPm'");
        view2131296549 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemPm();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
        view2131296358 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        SetLongSitActivity target = this.target;
        // Calling unbind twice throws; the target fields are nulled first, then each listener is
        // removed before its view reference is dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.weekTv = null;
        target.amTv = null;
        target.pmTv = null;
        target.checkbox = null;

        ((CompoundButton) view2131296378).setOnCheckedChangeListener(null);
        view2131296378 = null;
        view2131296563.setOnClickListener(null);
        view2131296563 = null;
        view2131296535.setOnClickListener(null);
        view2131296535 = null;
        view2131296549.setOnClickListener(null);
        view2131296549 = null;
        view2131296358.setOnClickListener(null);
        view2131296358 = null;
    }
}
