/*
 * Binds the week list view of SetLongsitWeekFragment after the base binding, and clears it on
 * unbind.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment_ViewBinding;

public class SetLongsitWeekFragment_ViewBinding extends SetBaseFragment_ViewBinding {
    private SetLongsitWeekFragment target;

    public SetLongsitWeekFragment_ViewBinding(SetLongsitWeekFragment target, View source) {
        super(target, source);

        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.week_list, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        SetLongsitWeekFragment target = this.target;
        // A repeated unbind throws; the list reference is dropped before the base unbind releases
        // the rest.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        super.unbind();
    }
}
