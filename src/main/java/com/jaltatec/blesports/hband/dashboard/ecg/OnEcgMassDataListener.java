package com.jaltatec.blesports.hband.dashboard.ecg;

import android.util.SparseArray;

import com.jaltatec.blesports.db.EcgHistoryEntity;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.zhy.L;

/**
 * Stores the ECG history read from the watch. Each packet is one 16-byte record, little-endian:
 * bytes 0-3 the test time in seconds since 1970, 4-5 HRV, 6 stress, 7 mood. A time of 0 or
 * 0xFFFFFFFF marks an empty slot. Records already stored for the same second are kept as they are.
 */
public class OnEcgMassDataListener extends BleSportsOperation.OnSportsMassDataListener {
    private static final int RECORD_LENGTH = 8;

    @Override
    protected void allPacketsReceived(SparseArray<byte[]> dataPackets) {
        if (isEmptyData(dataPackets)) {
            if (L.isDebug) L.i("allPacketsReceived: is empty data");
            return;
        }
        for (int i = 0; i < dataPackets.size(); i++) {
            byte[] record = dataPackets.valueAt(i);
            if (record == null || record.length < RECORD_LENGTH) continue;
            int second = ByteUtil.getUIntLessEndian(record[0], record[1], record[2], record[3]);
            if (L.isDebug) L.d("ecg record %d: %s", dataPackets.keyAt(i), ByteUtil.toHexString(record));
            // 0xFFFFFFFF reads as -1
            if (second <= 0) continue;

            EcgHistoryEntity entity = new EcgHistoryEntity();
            entity.setSecond(second);
            entity.setHrv(ByteUtil.getUIntLessEndian(record[4], record[5]));
            entity.setStress(ByteUtil.getUInt(record[6]));
            entity.setMood(ByteUtil.getUInt(record[7]));
            EcgHistoryBiz.getInstance().saveEcgData(entity);
        }
    }
}
