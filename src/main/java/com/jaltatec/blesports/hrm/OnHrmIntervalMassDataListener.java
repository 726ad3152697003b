/*
 * Hooks a callback onto the library's timed heart-rate/BP history reader. Each parsed record is
 * stored as its day's row through HrmIntervalBiz, which leaves a day untouched when its sample
 * count is unchanged.
 */
package com.jaltatec.blesports.hrm;

import com.jaltatec.library.ble.protocol.AData;
import com.jaltatec.library.ble.protocol.EMBleManager;
import com.jaltatec.library.ble.protocol.TimerHrmBpHistoryData;

/**
 * The library's timed heart-rate (and BP) history reader, with its records saved through HrmIntervalBiz.
 */
public class OnHrmIntervalMassDataListener extends com.jaltatec.library.ble.protocol.OnHrmIntervalMassDataListener {

    public OnHrmIntervalMassDataListener() {
        setDataCallback(new EMBleManager.IDataListener() {
            @Override
            public void onDataChanged(AData data) {
                // The cast expects TimerHrmBpHistoryData, and each record's dataType becomes the
                // row's type unchanged.
                for (TimerHrmBpHistoryData.OneRecord record : ((TimerHrmBpHistoryData) data).recordList) {
                    HrmIntervalBiz.getInstance().saveHrmIntervalData(record.date, record.dataType,
                            record.hrmBpString, record.sampleCount);
                }
            }
        });
    }
}
