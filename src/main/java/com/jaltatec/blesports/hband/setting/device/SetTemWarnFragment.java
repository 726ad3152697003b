package com.jaltatec.blesports.hband.setting.device;

import com.jaltatec.blesports.hband.setting.SetBaseFragment;

public class SetTemWarnFragment extends SetTemAlarmFragment {

    public SetTemWarnFragment() {
    }

    public SetTemWarnFragment(int itemLocation, SetBaseFragment.Listener listener) {
        super(itemLocation, listener);
    }

    @Override
    protected float getTemValue() {
        float f = HrmConfig.getTempWarnValue();
        return f;
    }

    @Override
    protected void setTemValue(String integralStr, String decimalsStr) {
        // Joins the picker parts, e.g. "37" and "5" give 37.5; non-numeric text throws
        // NumberFormatException.
        float f = Float.parseFloat(integralStr + "." + decimalsStr);
        HrmConfig.setTempWarnValue(f);
    }

}
