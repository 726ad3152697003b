/*
 * Turns a bulk download of stored thermometer history into daily temperature records and saves
 * each one through ThermoHistoryBiz. Packets arrive in a SparseArray keyed from 1. Keys 1 to 7
 * hold 16-byte header slots, and later keys hold one continuous stream of 4-byte readings.
 * getAllRecordFromPackets pairs each header that carries the thermo magic value and a usable count
 * with the next count×4 bytes of that stream. saveOneRecord then converts each
 * header-plus-readings record into a comma-separated "h:m:temp" string.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import android.util.SparseArray;

import com.jaltatec.blesports.db.ThermoHistoryEntity;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;

public class OnThermoMassDataListener extends BleSportsOperation.OnSportsMassDataListener {
    /**
     * Size of one header slot and of the header part at the start of every assembled record; the
     * readings begin at this offset.
     */
    private static final int HEAD_LENGTH = 16;
    private static final int PACKET_LENGTH = 16;
    private static final int MAGIC_THERMO = 0x3456;
    /**
     * Bytes per reading (hour, minute, temperature parameter and one byte that is not read); it is
     * reset to 4 before every parse.
     */
    private static int THERMO_LENGTH = 4;
    /**
     * Number of header packets at the front of the download; 7 slots × 16 bytes gives 112 header
     * bytes.
     */
    private static final int HEAD_AMOUNT = 7;

    @Override
    protected void allPacketsReceived(SparseArray<byte[]> dataPackets) {
        // A download with no packets stops here, so nothing is saved.
        if(isEmptyData(dataPackets)) {
            if (L.isDebug) L.i("allPacketsReceived: is empty data----------------");
            return;
        }
        THERMO_LENGTH = 4;
        saveThermoData(dataPackets);
    }

    private void saveThermoData(SparseArray<byte[]> allPackets) {
        ArrayList<byte[]> records = getAllRecordFromPackets(allPackets);
        if (L.isDebug) L.i("saveThermoData: record count=%d", records.size());

        for (int i = 0; i < records.size(); i++) {
            byte[] oneRecord = records.get(i);
            if (L.isDebug) L.d("saveThermoData: recordIndex=" + (i + 1) + ", oneRecord=" + ByteUtil.toHexString(oneRecord));
            saveOneRecord(oneRecord);
        }
    }

    private void saveOneRecord(byte[] oneRecord) {
        // Bytes 0–3 of the header hold the record's date as little-endian seconds since 1970; they
        // become the entity's date key.
        int date = ByteUtil.getUIntLessEndian(oneRecord[0], oneRecord[1], oneRecord[2], oneRecord[3]);
        int count = ByteUtil.getUIntLessEndian(oneRecord[4], oneRecord[5]);
        // A count of 0 or 0xFFFF (erased memory) means the slot is unused, so no entity is
        // written.
        if (count <=0 || count == 0xFFFF)
            return;

        StringBuilder tempArray = new StringBuilder();
        // The stored count is the number of readings that passed the filter, which can be smaller
        // than the header count.
        int calCount = getThermoArray(oneRecord, tempArray);

        String tempValue = tempArray.toString();
        if (L.isDebug) L.d("saveOneRecord: date=%s,count=%d, thermoArray=%s", DateUtil.getDateTimeStringFromSecondOverY1970(date),calCount, tempValue);
        ThermoHistoryEntity thermoHistoryEntity = new ThermoHistoryEntity();
        thermoHistoryEntity.setDate(DateUtil.getCompatDateStringFromSecondOverY1970(date));
        thermoHistoryEntity.setCount(calCount);
        thermoHistoryEntity.setTemp_array(tempValue);
        ThermoHistoryBiz.getInstance().saveEntity(thermoHistoryEntity);
    }

    private int getThermoArray(byte[] oneRecord, StringBuilder tempBuilder) {
        if (L.isDebug) L.d("getThermoArray: oneRecord=" + ByteUtil.toHexString(oneRecord));

        int validCount = 0;
        int lastTime = 0;
        // Steps through the readings after the header; record length is 16 + 4×count, so i+2
        // always stays inside the array.
        for (int i = HEAD_LENGTH; i < oneRecord.length; i += THERMO_LENGTH) {
            int hour = ByteUtil.getUInt(oneRecord[i]);
            int minute = ByteUtil.getUInt(oneRecord[i + 1]);
            int thermoParam = ByteUtil.getUInt(oneRecord[i + 2]);
            // 255 in any field marks an unwritten entry, and a parameter of 0 is treated as no
            // reading; such entries are skipped without advancing lastTime.
            if(hour==255||minute==255||thermoParam==255||thermoParam==0)
                continue;

            int time = hour*60+minute;
            // If the time of day goes backwards, for example 23:50 followed by 0:10, everything
            // collected so far is dropped and the list restarts from the earlier time, so only the
            // last run in time order is kept.
            if(time<lastTime) { //校验时间线
                tempBuilder.setLength(0);
                validCount=0;
            }

            validCount++;
            double temp = ThermoTestBiz.calcTemp(thermoParam);
            // Each entry becomes "hour:minute:temp," with no zero padding; parameter 115 at 8:05
            // gives "8:5:36.5,".
            tempBuilder.append(StringUtils.formatUS("%d%s%d%s%.1f", hour, ":", minute, ":", temp));
            tempBuilder.append(",");
            lastTime = time;
        }

        return validCount;
    }

    private byte[] getAllHeadData(SparseArray<byte[]> allPackets) {
        // Copies packets 1 to 7 in key order into one buffer, so header slot n starts at byte
        // 16×n.
        byte[] allHeadData = new byte[HEAD_LENGTH*HEAD_AMOUNT];
        for(int i=0; i<HEAD_AMOUNT; i++) {
            byte[] data = allPackets.get(i+1);
            ByteUtil.copyBytesInto(allHeadData, i*HEAD_LENGTH, data);
        }

        return allHeadData;
    }

    private byte[] getAllThermoData(SparseArray<byte[]> allPackets) {
        int headPacketCount = HEAD_AMOUNT;
        // Every packet after the seventh is treated as 16 bytes of readings, so 10 packets give 48
        // bytes; with 7 or fewer packets the buffer is empty.
        int dataLength = Math.max(0, allPackets.size() - headPacketCount) * PACKET_LENGTH;
        if (L.isDebug) L.d("getAllThermoData: headPacketCount=%d, dataLength=%d, totalPacket=%d", headPacketCount, dataLength, allPackets.size());

        byte[] allThermoData = new byte[dataLength];
        // Reads keys 8 through size(), so it expects the packets to be numbered consecutively from
        // 1.
        for (int i = headPacketCount; i < allPackets.size(); i++) {
            byte[] data = allPackets.get(i + 1);
            ByteUtil.copyBytesInto(allThermoData, (i - headPacketCount) * PACKET_LENGTH, data);
        }

        return allThermoData;
    }

    private ArrayList<byte[]> getAllRecordFromPackets(SparseArray<byte[]> allPackets) {
        ArrayList<byte[]> records = new ArrayList<>();
        int thermoOffset = 0;

        byte[] allHeadData =  getAllHeadData(allPackets);
        if (L.isDebug) L.d("getAllRecordFromPackets: allHeadData=" + ByteUtil.toHexString(allHeadData));

        byte[] allThermoData = getAllThermoData(allPackets);
        if (L.isDebug) L.d("getAllRecordFromPackets: allThermoData=" + ByteUtil.toHexString(allThermoData));
        // Header slots are consumed in order, and each valid one takes the next slice of the
        // reading stream; counts of 3 then 5 give slices at offsets 0 (12 bytes) and 12 (20
        // bytes).
        for(int i=0; i<allHeadData.length; i+=HEAD_LENGTH) {
            int COUNT_OFFSET = 4;
            int thermoCount = ByteUtil.getUIntLessEndian(allHeadData[i + COUNT_OFFSET], allHeadData[i + COUNT_OFFSET + 1]);
            int MAGIC_OFFSET = COUNT_OFFSET + 2;
            int magic = ByteUtil.getUIntLessEndian(allHeadData[i + MAGIC_OFFSET], allHeadData[i + MAGIC_OFFSET + 1]);
            boolean isDataValid = magic == MAGIC_THERMO;
            if (L.isDebug) L.i("isDataValid=%s, thermoCount=%d, magic=%s", isDataValid, thermoCount, ByteUtil.toHexString(magic));
            // Slots without the magic value 0x3456 or with an unusable count are skipped and use
            // no reading bytes, so later slots still start at the current offset.
            if(!isDataValid||thermoCount<=0||thermoCount==0xFFFF)
                continue;

            int thermoArrayLength = THERMO_LENGTH * thermoCount;
            // If a slot asks for more bytes than remain, parsing stops and the records collected
            // so far are kept.
            if (thermoOffset < 0 || thermoArrayLength > allThermoData.length - thermoOffset) {
                if (L.isDebug) L.i("getAllRecordFromPackets: not enough thermo data, thermoOffset=%d, thermoDataLength=%d, available=%d", thermoOffset, thermoArrayLength, allThermoData.length);
                break;
            }
            int oneRecordLength = HEAD_LENGTH + thermoArrayLength;
            byte[] oneRecord = new byte[oneRecordLength];
            ByteUtil.copyBytesInto(oneRecord, 0, allHeadData, i, HEAD_LENGTH);
            ByteUtil.copyBytesInto(oneRecord, HEAD_LENGTH, allThermoData, thermoOffset, thermoArrayLength);
            if (L.isDebug) L.d("getAllRecordFromPackets: allThermoData.length=%d, thermoOffset=%d, thermoDataLength=%d, count=%d", allThermoData.length, thermoOffset, thermoArrayLength, thermoCount);
            thermoOffset += thermoArrayLength;

            records.add(oneRecord);
        }

        return records;
    }
}
