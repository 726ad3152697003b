/*
 * Rebuilds a multi-packet heart-rate history transfer into records and hands them to the data
 * callback in one TimerHrmBpHistoryData. Packets arrive keyed from 1. The first HEAD_AMOUNT
 * packets are 16-byte record headers, and the remaining packets are joined into one block of
 * sample data. Each valid header claims the next slice of that block, and its samples become an
 * "hour:minute:bpm[:sys:dia[:spo2]]," string. The sample width BPM_LENGTH and the record type are
 * chosen from the device function flag in allPacketsReceived before any parsing, and every later
 * step depends on them.
 */
package com.jaltatec.library.ble.protocol;

import android.util.SparseArray;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;

public class OnHrmIntervalMassDataListener extends BleSportsOperation.OnSportsMassDataListener
{
    /**
     * Each packet is copied at a 16-byte stride, so the 7 header packets form a 112-byte header
     * block.
     */
    private static final int PACKET_LENGTH = 16;
    private static final int HEAD_LENGTH = 16;
    private static final int HEAD_AMOUNT = 7;

    /**
     * Static and rewritten on every allPacketsReceived call, so all instances share the value last
     * set: 4 bytes per sample without blood pressure, 8 with it.
     */
    private static int BPM_LENGTH = 4;

    private static final int MAGIC_HRM_INTERVAL = 0x9012;

    /**
     * 0 for heart rate only, 1 when samples also carry blood pressure; it is copied into each
     * record's dataType.
     */
    private int type;
    @Override
    protected void allPacketsReceived(SparseArray<byte[]> sparseArray)
    {
        // An empty transfer returns before the function flag is checked, so BPM_LENGTH and type
        // keep their previous values.
        if(isEmptyData(sparseArray))
        {
            if(L.isDebug)
                L.i("allPacketsReceived: is empty data----------------");

            return;
        }

        // records also carry blood pressure values when the device supports it
        if(PedometerFlagData.haveFunction(BleSportsApplication.FUNC_MASK_BP, EMBleManager.getFunctionFlag()))
        {
            BPM_LENGTH = 8;
            type = 1;
        }
        else
        {
            BPM_LENGTH = 4;
            type = 0;
        }

        saveHrmData(sparseArray);
    }

    /**
     * Replaced with a new list on each saveHrmData call, so each delivered history holds only this
     * transfer's records.
     */
    private List<TimerHrmBpHistoryData.OneRecord> recordList;

    private void saveHrmData(SparseArray<byte[]> sparseArray)
    {
        recordList = new ArrayList<>();

        ArrayList<byte[]> recordArray = getAllRecordFromPackets(sparseArray);
        if(L.isDebug)
            L.i("saveHrmData: record count=%d", recordArray.size());

        for (int index = 0; index < recordArray.size(); index ++)
        {
            byte[] oneRecord = recordArray.get(index);
            if(L.isDebug)
                L.d("saveHrmData: recordIndex=" + (index + 1) + ", saveHrmData: oneRecord=" + ByteUtil.toHexString(oneRecord));

            saveOneRecord(oneRecord);
        }

        TimerHrmBpHistoryData historyData = new TimerHrmBpHistoryData();
        historyData.recordList = this.recordList;
        // The callback fires once per transfer, even when no header was valid and the list is
        // empty.
        getDataCallback().onDataChanged(historyData);
    }

    private void saveOneRecord(byte[] oneRecord)
    {

        int item = 0;
        // record start time, seconds since 1970
        int date = ByteUtil.getUIntLessEndian(oneRecord[item++], oneRecord[item++], oneRecord[item++], oneRecord[item++]);

        // number of samples in the record
        int amountOfMeasures = ByteUtil.getUIntLessEndian(oneRecord[item++], oneRecord[item++]);
        if (amountOfMeasures <= 0 || amountOfMeasures == 0xFFFF)
            return;

        StringBuilder bpmArrayBuilder = new StringBuilder();


        // The count returned can be lower than the header count, because skipped samples and
        // samples before a time reset are not counted.
        int count = getBpmArray(oneRecord, bpmArrayBuilder);

        String bpmArray = bpmArrayBuilder.toString();

        if(L.isDebug)
            L.d("saveOneRecord: date=%s,count=%d, bpmArray=%s", DateUtil.getDateTimeStringFromSecondOverY1970(date), count,  bpmArray);


        TimerHrmBpHistoryData.OneRecord record = new TimerHrmBpHistoryData.OneRecord();
        record.dataType = type;
        record.date = DateUtil.getDateFromSecondOverY1970(date);
        record.hrmBpString = bpmArray;
        record.sampleCount = count;
        recordList.add(record);
    }

    private int getBpmArray(byte[] oneRecord, StringBuilder bpmArrayBuilder)
    {
        int totalCount = 0;

        // Minutes since midnight of the last kept sample; starting at 0 means the first valid
        // sample never triggers a reset.
        int min = 0;
        if(L.isDebug)
            L.d("getBpmArray: oneRecord=" + ByteUtil.toHexString(oneRecord));

        // Samples start right after the 16-byte header. A sample with any 0xFF field, or with bpm 0,
        // is skipped.
        for(int i = HEAD_LENGTH; i < oneRecord.length; i += BPM_LENGTH)
        {
            int hour = ByteUtil.getUInt(oneRecord[i]);
            int minute = ByteUtil.getUInt(oneRecord[i + 1]);
            int bpm = ByteUtil.getUInt(oneRecord[i + 2]);
            if(hour == 0xFF || minute == 0xFF || bpm == 0xFF || bpm == 0)
            {
                continue;
            }

            // time going backwards: start the list over
            int currentMin = hour * 60 + minute;
            // Example: samples at 23:50 then 00:10 give 10 < 1430, so everything before 00:10 is
            // discarded and counting restarts at 1.
            if(currentMin < min)
            {
                totalCount = 0;

                bpmArrayBuilder.setLength(0);
            }

            min = currentMin;

            totalCount++;

            // A heart-rate-only sample at 8:05 with bpm 72 appends "8:5:72", without zero padding.
            bpmArrayBuilder.append(StringUtils.formatUS("%d%s%d%s%d", hour, ":", minute, ":", bpm));

            if (type == 1)
            {
                // Blood-pressure samples are 8 bytes wide, so offsets 3–5 stay inside the sample.
                int sys = ByteUtil.getUInt(oneRecord[i + 3]);
                int dia = ByteUtil.getUInt(oneRecord[i + 4]);

                bpmArrayBuilder.append(StringUtils.formatUS("%s%d%s%d", ":", sys, ":", dia));

                // a watch with SpO2 has it in byte 5: "8:5:30:120:80:97,"
                if(PedometerFlagData.haveFunction(BleSportsApplication.FUNC_MASK_SPO2, EMBleManager.getFunctionFlag()))
                    bpmArrayBuilder.append(StringUtils.formatUS("%s%d", ":", ByteUtil.getUInt(oneRecord[i + 5])));
            }

            bpmArrayBuilder.append(",");
        }

        return totalCount;
    }

    private byte[] getAllHeadData(SparseArray<byte[]> sparseArray)
    {
        // 16 × 7 = 112 bytes; header packets are read from keys 1 to 7.
        byte[] allHeadData = new byte[HEAD_LENGTH * HEAD_AMOUNT];

        for(int i = 0; i < HEAD_AMOUNT; i++)
        {
            byte[] onePacket = sparseArray.get(i + 1);
            ByteUtil.copyBytesInto(allHeadData, i * PACKET_LENGTH, onePacket);
        }

        return allHeadData;
    }

    private byte[] getAllHrmData(SparseArray<byte[]> sparseArray)
    {
        int headPacketCount = HEAD_AMOUNT;
        // Example: 10 packets give (10 − 7) × 16 = 48 data bytes, read from keys 8 to 10; this
        // assumes the keys run from 1 to size() with no gaps.
        int dataLength = (sparseArray.size() - headPacketCount) * PACKET_LENGTH;
        if(L.isDebug)
            L.d("getAllHrmData: headPacketCount=%d, dataLength=%d, totalPacket=%d", headPacketCount, dataLength, sparseArray.size());

        byte[] allHrmData = new byte[dataLength];
        for(int i = headPacketCount; i < sparseArray.size(); i++)
        {
            byte[] onePacket = sparseArray.get(i + 1);
            ByteUtil.copyBytesInto(allHrmData, (i - headPacketCount) * PACKET_LENGTH, onePacket);
        }

        return allHrmData;
    }

    private ArrayList<byte[]> getAllRecordFromPackets(SparseArray<byte[]> sparseArray)
    {
        ArrayList<byte[]> recordList = new ArrayList<>();
        byte[] allHeadData = getAllHeadData(sparseArray);
        if(L.isDebug)
            L.d("getAllRecordFromPackets: allHeadData=" + ByteUtil.toHexString(allHeadData));

        byte[] allHrmData = getAllHrmData(sparseArray);
        if(L.isDebug)
            L.d("getAllRecordFromPackets: allHrmData=" + ByteUtil.toHexString(allHrmData));

        int hrmRecordOffset = 0;
        for(int headIndex = 0; headIndex < allHeadData.length; headIndex += HEAD_LENGTH)
        {
            // Header layout: bytes 0–3 hold the start time (read later in saveOneRecord), bytes
            // 4–5 the sample count, and bytes 6–7 the marker; all are little-endian.
            int itemIndex = headIndex + 4;
            int bpmCount = ByteUtil.getUIntLessEndian(allHeadData[itemIndex], allHeadData[itemIndex + 1]);
            itemIndex = itemIndex + 2;
            int magic = ByteUtil.getUIntLessEndian(allHeadData[itemIndex], allHeadData[itemIndex + 1]);

            boolean isValid = magic == MAGIC_HRM_INTERVAL;
            if(L.isDebug)
                L.i("isDataValid=%s, bpmCount=%d, magic=%s", isValid, bpmCount, ByteUtil.toHexString(magic));
            // A header is skipped unless its marker equals MAGIC_HRM_INTERVAL and its count is
            // neither 0 nor 0xFFFF; a skipped header uses no sample data.
            if (! isValid || bpmCount <= 0 || bpmCount == 0xFFFF)
            {
                continue;
            }

            // Example: bpmCount 5 with 4-byte samples gives 16 + 20 = 36 bytes, of which 20 come
            // from the data block.
            int recordLength = HEAD_LENGTH + bpmCount * BPM_LENGTH;

            // A record that runs past the received data ends the scan, so headers after it are
            // dropped too.
            if (recordLength - HEAD_LENGTH > allHrmData.length - hrmRecordOffset)
            {
                if(L.isDebug)
                    L.i("getAllRecordFromPackets: record exceeds received data, allHrmData.length=%d, hrmOffset=%d, bpmCount=%d", allHrmData.length, hrmRecordOffset, bpmCount);
                break;
            }

            byte[] oneRecord = new byte[recordLength];

            ByteUtil.copyBytesInto(oneRecord, 0, allHeadData, headIndex, HEAD_LENGTH);

            ByteUtil.copyBytesInto(oneRecord, HEAD_LENGTH, allHrmData, hrmRecordOffset, recordLength - HEAD_LENGTH);
            if(L.isDebug)
                L.d("getAllRecordFromPackets: allHrmData.length=%d, hrmOffset=%d, hrmDataLength=%d, bpmCount=%d", allHrmData.length, hrmRecordOffset, recordLength - HEAD_LENGTH, bpmCount);

            // Records take consecutive slices of the data block in header order, so the data must
            // be laid out in the same order as the valid headers.
            hrmRecordOffset += recordLength - HEAD_LENGTH;

            recordList.add(oneRecord);
        }

        return recordList;
    }
}
