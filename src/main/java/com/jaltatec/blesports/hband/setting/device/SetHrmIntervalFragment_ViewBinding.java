/*
 * Binds the single number picker of SetHrmIntervalFragment after the base binding has run, and
 * clears it on unbind.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetHrmIntervalFragment_ViewBinding extends SetBaseFragment_ViewBinding {
    private SetHrmIntervalFragment target;

    public SetHrmIntervalFragment_ViewBinding(SetHrmIntervalFragment target, View source) {
        super(target, source);

        this.target = target;

        // The lookup is required, so a layout without a number_picker of type NumberPickerView
        // fails at bind time.
        target.picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'picker'", NumberPickerView.class);
    }

    @Override
    public void unbind() {
        SetHrmIntervalFragment target = this.target;
        // Throws on a second unbind; target is nulled first so this check holds the next time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.picker = null;

        super.unbind();
    }
}
