/*
 * Binds the start-hour and end-hour pickers of SetLongsitHourFragment on top of the base binding,
 * and releases them on unbind.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;

import butterknife.internal.Utils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetLongsitHourFragment_ViewBinding extends SetBaseFragment_ViewBinding {
    private SetLongsitHourFragment target;

    public SetLongsitHourFragment_ViewBinding(SetLongsitHourFragment target, View source) {
        super(target, source);

        this.target = target;

        // Both lookups are required, so the layout must contain start_hour and end_hour as
        // NumberPickerViews or binding fails.
        target.pickerStartHour = Utils.findRequiredViewAsType(source, R.id.start_hour, "field 'pickerStartHour'", NumberPickerView.class);
        target.pickerEndHour = Utils.findRequiredViewAsType(source, R.id.end_hour, "field 'pickerEndHour'", NumberPickerView.class);
    }

    @Override
    public void unbind() {
        SetLongsitHourFragment target = this.target;
        // Guards against a second unbind; both fields are cleared before the base unbind runs.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pickerStartHour = null;
        target.pickerEndHour = null;

        super.unbind();
    }
}
