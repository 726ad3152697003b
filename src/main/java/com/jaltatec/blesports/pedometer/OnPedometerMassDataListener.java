/*
 * Shared helpers for mass-data listeners that cut a packet array into fixed-size records and read
 * hourly steps from them. Packet 0 is always skipped, and the remaining packets form records of 4
 * packets (one 16-bit count per hour) or 20 packets (six 16-bit counts summed per hour). The
 * hour-step helpers broadcast only the first record's map.
 */
package com.jaltatec.blesports.pedometer;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;

import java.util.ArrayList;

public abstract class OnPedometerMassDataListener extends BleSportsOperation.OnSportsMassDataListener {
    
    /**
     * With 9 packets the loop visits indexes 1 and 5, giving records from packets 1-4 and 5-8.
     */
    protected ArrayList<Byte[]> getAllRecordFromPackets(SparseArray<byte[]> rawDataArr) {
        ArrayList<Byte[]> byteArrList = new ArrayList<>();
        for (int index = 1; index < rawDataArr.size(); index += 4) {// 每个记录4个packets，跳过packet0
            Byte[] oneRecord = getOneRecordFromPackets(rawDataArr, index);
            byteArrList.add(oneRecord);
        }
        return byteArrList;
    }
    
    protected Byte[] getOneRecordFromPackets(SparseArray<byte[]> rawDataArr, int index) {
        // The end index is inclusive, so index 5 covers packets 5 through 8.
        return convert2ByteArray(rawDataArr, index, index + 4 - 1);
    }
    
    
    protected void getHourStepDictFromPackets(SparseArray<byte[]> rawDataArr) {
        ArrayList<Byte[]> byteArrList = getAllRecordFromPackets(rawDataArr);
        // Nothing is broadcast when the transfer holds no record.
        if(byteArrList.size()>0){
            Byte[] oneRecord = byteArrList.get(0);
                BlePedoOperation.sendHourStepBroadcast(BleSportsApplication.getInstance(),
                    getHourStepMap(oneRecord));
        }
    }
    

    /**
     * Reads 24 little-endian 16-bit counts from bytes 12-59. Hours with zero steps get no key, so
     * a missing hour means zero; e.g. bytes 12-13 = 0x10,0x00 put 16 at hour 0.
     */
    protected SparseIntArray getHourStepMap(Byte[] oneRecord) {
        
        final int START_INDEX = 12; // 从packet1的12字节开始
        final int HOURS_PER_DAY = 24;
        int indexOfByteArr = START_INDEX;
        SparseIntArray array = new SparseIntArray();
        
        for (int i = 0; i < HOURS_PER_DAY; i++) {
            int steps = ByteUtil.getUIntLessEndian(oneRecord[indexOfByteArr], oneRecord[indexOfByteArr + 1]);
            if(steps > 0){
                array.put(i, steps);
            }
            indexOfByteArr += 2;
        }
        return array;
    }
    protected void getHourStepDictFromPackets2(SparseArray<byte[]> rawDataArr) {
        ArrayList<Byte[]> byteArrList = getAllRecordFromPackets2(rawDataArr);
        if(byteArrList.size()>0){
            Byte[] oneRecord = byteArrList.get(0);
            BlePedoOperation.sendHourStepBroadcast(BleSportsApplication.getInstance(),
                    getHourStepMap2(oneRecord));
        }
    }

    protected ArrayList<Byte[]> getAllRecordFromPackets2(SparseArray<byte[]> rawDataArr) {
        ArrayList<Byte[]> byteArrList = new ArrayList<>();
        // 120 packets give indexes 1, 21, 41, 61, 81 and 101, so six records.
        for (int index = 1; index < rawDataArr.size(); index += 20) {// 每个记录20个packets，跳过packet0
            Byte[] oneRecord = getOneRecordFromPackets2(rawDataArr, index);
            byteArrList.add(oneRecord);
        }
        return byteArrList;
    }
    protected Byte[] getOneRecordFromPackets2(SparseArray<byte[]> rawDataArr, int index) {
        return convert2ByteArray(rawDataArr, index, index + 20 - 1);
    }

    /**
     * Each hour takes 12 bytes, six 16-bit counts added together, so 24 hours span bytes 12-299.
     * Counts 5,0,0,3,0,2 give 10 for that hour, and zero-sum hours are left out.
     */
    protected SparseIntArray getHourStepMap2(Byte[] oneRecord) {
        final int START_INDEX = 12; // 从packet1的12字节开始
        final int HOURS_PER_DAY = 24;
        int indexOfByteArr = START_INDEX;
        SparseIntArray array = new SparseIntArray();
        for (int i = 0; i < HOURS_PER_DAY; i++) {
            int steps;
            int hourSteps = 0;
            // 每小时由6个2字节的步数累加
            for (int j = 0; j < 6; j++) {
                steps = ByteUtil.getUIntLessEndian(oneRecord[indexOfByteArr], oneRecord[indexOfByteArr + 1]);
                indexOfByteArr += 2;
                hourSteps += steps;
            }
            if(hourSteps > 0){
                array.put(i, hourSteps);
            }
        }
        return array;
    }

}
