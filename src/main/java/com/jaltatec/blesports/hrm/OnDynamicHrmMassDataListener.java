package com.jaltatec.blesports.hrm;

import com.jaltatec.library.ble.protocol.AData;
import com.jaltatec.library.ble.protocol.EMBleManager;
import com.jaltatec.library.ble.protocol.TimerHrmBpHistoryData;
import com.jaltatec.library.utils.DateUtil;

/**
 * Heart-rate history recorded while following the heart rate (request 33): the watch sends it in the same
 * record scheme as the timed history. Its heart rates are saved the same way, but only for a day that has no
 * timed record: the day's timed HR/BP record stays.
 */
public class OnDynamicHrmMassDataListener extends OnHrmIntervalMassDataListener {

    public OnDynamicHrmMassDataListener() {
        setDataCallback(new EMBleManager.IDataListener() {
            @Override
            public void onDataChanged(AData data) {
                for (TimerHrmBpHistoryData.OneRecord record : ((TimerHrmBpHistoryData) data).recordList) {
                    if (HrmIntervalBiz.getInstance().getHrmDataByDate(DateUtil.formatCompatDateString(record.date)) == null) {
                        // heart rate only: "h:m:bpm," entries
                        HrmIntervalBiz.getInstance().saveHrmIntervalData(record.date, 0,
                                record.hrmBpString.replaceAll("(\\d+:\\d+:\\d+)[^,]*", "$1"), record.sampleCount);
                    }
                }
            }
        });
    }
}
