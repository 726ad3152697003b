/*
 * Turns a finished hour-step transfer into an hourly step broadcast. Exactly 20 packets selects
 * the long record layout, and any other count selects the short one.
 */
package com.jaltatec.blesports.pedometer;

import android.util.SparseArray;

public class OnHourStepMassDataListener extends OnPedometerMassDataListener {

    @Override
    protected boolean shouldSetAccurateTimeout() {
        return false;
    }

    @Override
    protected void allPacketsReceived(SparseArray<byte[]> rawDataArr) {

        if (rawDataArr.size() == 20) {
            getHourStepDictFromPackets2(rawDataArr);
        } else
            getHourStepDictFromPackets(rawDataArr);
    }
}
