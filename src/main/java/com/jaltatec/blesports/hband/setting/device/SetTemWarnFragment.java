/*
 * Reuses the temperature alarm picker screen but reads and writes the temperature warning value in
 * HrmConfig.
 */
package com.jaltatec.blesports.hband.setting.device;

import com.jaltatec.blesports.hband.setting.SetBaseFragment;

public class SetTemWarnFragment extends SetTemAlarmFragment {

    public SetTemWarnFragment() {
    }

    public SetTemWarnFragment(int requestCode, SetBaseFragment.Listener listener) {
        super(requestCode, listener);
    }

    @Override
    protected float getTemValue() {
        return HrmConfig.getTempWarnValue();
    }

    @Override
    protected void setTemValue(String integralStr, String decimalsStr) {
        // Joins the two picker parts with a dot, so "37" and "5" become 37.5f. Float.parseFloat
        // throws NumberFormatException if either part is not numeric.
        float f = Float.parseFloat(integralStr + "." + decimalsStr);
        HrmConfig.setTempWarnValue(f);
    }

}
