/*
 * Parses a finished offline transfer into fixed-size records and stores each one as a sleep
 * session or a pedometer session. The packet count picks the layout: 120 packets means 20-packet
 * records with six step values per hour, and any other count means 4-packet records with one value
 * per hour. The record's trailing magic number decides its kind, and records matching neither
 * magic are dropped. Both paths pass the same start, end and hour-step values to the sleep or
 * pedometer business singletons.
 */
package com.jaltatec.blesports.pedometer;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jaltatec.blesports.sleep.SleepBiz;
import com.jaltatec.blesports.sleep.SleepDetailBiz;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.Date;

public class OnOfflineMassDataListener extends OnPedometerMassDataListener {
	
	/**
	 * Trailing record markers; a record is saved only when its magic equals one of these two
	 * values.
	 */
	private static final int MAGIC_PEDOMETER = 0x34567890;
	private static final int MAGIC_SLEEP     = 0x45678901;
	
	@Override
	protected void allPacketsReceived(SparseArray<byte[]> rawDataArr) {
		if(L.isDebug) L.i("offline data all packets received.");
		saveOfflineData(rawDataArr);
	}

	private void saveOfflineData(SparseArray<byte[]> rawDataArr) {
		// Any other packet count, larger or smaller than 120, goes to the 4-packet parser.
		if(rawDataArr.size() == 120){
			ArrayList<Byte[]> byteArrList = getAllRecordFromPackets2(rawDataArr);
			for (Byte[] oneRecord : byteArrList) {
				saveOneRecord2(oneRecord);
			}
		}else {
			ArrayList<Byte[]> byteArrList = getAllRecordFromPackets(rawDataArr);
			for (Byte[] oneRecord : byteArrList) {
				saveOneRecord(oneRecord);
			}
		}
	}
	private void saveOneRecord(Byte[] byteArr) {
		if(L.isDebug) L.v("data=%s", ByteUtil.toHexString(byteArr));
		
		//数据格式：0-3:s2000, 4-7:e2000, 8-11:步数, 12-59:每小时步数, 60-63:magic
		int s2000 = ByteUtil.getUIntLessEndian(byteArr[0], byteArr[1], byteArr[2], byteArr[3]);
		int e2000 = ByteUtil.getUIntLessEndian(byteArr[4], byteArr[5], byteArr[6], byteArr[7]);
		// Bytes 8-11 are read twice: as one 32-bit step count for pedometer records and, in the
		// next two lines, as two 16-bit minute values for sleep records.
		int stepOrStartTime = ByteUtil.getUIntLessEndian(byteArr[8], byteArr[9], byteArr[10], byteArr[11]);
        int startMin = ByteUtil.getUIntLessEndian(byteArr[8], byteArr[9]);
        int endMin = ByteUtil.getUIntLessEndian(byteArr[10], byteArr[11]);
        // Minute values above 1440, one day, are reset to 0; 1440 itself is kept.
        if(startMin > 24*60) startMin=0;
        if(endMin > 24*60) endMin=0;
		SparseIntArray hourStepMap = getHourStepMap(byteArr);
		
		int magic = ByteUtil.getUIntLessEndian(byteArr[60], byteArr[61], byteArr[62], byteArr[63]);
		boolean isSleepData = (magic == MAGIC_SLEEP );
		boolean isPedoData  = (magic == MAGIC_PEDOMETER );
		if(L.isDebug){
			// The fixed 946684800 offset is subtracted here and before every other time conversion
			// in this class, so logged and saved times agree.
			Date date = DateUtil.getDateFromSecondOverY2k(s2000 - 946684800);
			L.e("get offline data: magic=%s, isSleepData=%s, isPedoData=%s, date=%s", 
					ByteUtil.toHexString(magic), isSleepData, isPedoData, 
					DateUtil.formatDateTimeString(date));
		}
		
		if(isSleepData){
			// A sleep record with a zero end time is skipped.
			if(e2000>0){
				int sleepStartTimeUnix = s2000 - 946684800;
				int sleepEndTimeUnix = e2000 - 946684800;
				SleepBiz.getInstance().saveSleepData(sleepStartTimeUnix, sleepEndTimeUnix,startMin,endMin);
				SleepDetailBiz.getInstance().saveSleepDetail(sleepStartTimeUnix, hourStepMap);
				if(L.isDebug){
					L.d("hourStepMap=%s", hourStepMap.toString());
				}
			}
		}else if(isPedoData){
			// Pedometer records are saved only with a non-zero step count; the record's duration
			// is its active time.
			if(stepOrStartTime > 0){
				Date recordDate = DateUtil.getDateFromSecondOverY2k(s2000 - 946684800);
				// Duration is end minus start in the record's own time units, e.g. start 1000 and
				// end 4600 give 3600.
				PedometerBiz.getInstance().saveSportsData(recordDate, e2000 - s2000, stepOrStartTime);
				PedometerDetailBiz.getInstance().savePedometerDetail(recordDate, hourStepMap);
			}
		}
	}

	/**
	 * Decodes like saveOneRecord but for the 20-packet layout: hour steps come from
	 * getHourStepMap2, and the magic sits at bytes 316-319 instead of 60-63.
	 */
	private void saveOneRecord2(Byte[] byteArr) {

		int s2000 = ByteUtil.getUIntLessEndian(byteArr[0], byteArr[1], byteArr[2], byteArr[3]);
		int e2000 = ByteUtil.getUIntLessEndian(byteArr[4], byteArr[5], byteArr[6], byteArr[7]);
		int stepOrStartTime = ByteUtil.getUIntLessEndian(byteArr[8], byteArr[9], byteArr[10], byteArr[11]);
		int startMin = ByteUtil.getUIntLessEndian(byteArr[8], byteArr[9]);
		int endMin = ByteUtil.getUIntLessEndian(byteArr[10], byteArr[11]);
		if(startMin > 24*60) startMin=0;
		if(endMin > 24*60) endMin=0;
		SparseIntArray hourStepMap = getHourStepMap2(byteArr);

		int magic = ByteUtil.getUIntLessEndian(byteArr[316], byteArr[317], byteArr[318], byteArr[319]);
		boolean isSleepData = (magic == MAGIC_SLEEP );
		boolean isPedoData  = (magic == MAGIC_PEDOMETER );
		if(L.isDebug){
			Date date = DateUtil.getDateFromSecondOverY2k(s2000 - 946684800);
			L.e("get offline data2: magic=%s, isSleepData=%s, isPedoData=%s, date=%s",
					ByteUtil.toHexString(magic), isSleepData, isPedoData,
					DateUtil.formatDateTimeString(date));
		}

		if(isSleepData){
			if(e2000>0){
				int sleepStartTimeUnix = s2000 - 946684800;
				int sleepEndTimeUnix = e2000 - 946684800;
				SleepBiz.getInstance().saveSleepData(sleepStartTimeUnix, sleepEndTimeUnix,startMin,endMin);
				SleepDetailBiz.getInstance().saveSleepDetail(sleepStartTimeUnix, hourStepMap);
			}
		}else if(isPedoData){
			if(stepOrStartTime > 0){
				Date recordDate = DateUtil.getDateFromSecondOverY2k(s2000 - 946684800);
				PedometerBiz.getInstance().saveSportsData(recordDate, e2000 - s2000, stepOrStartTime);
				PedometerDetailBiz.getInstance().savePedometerDetail(recordDate, hourStepMap);
			}
		}
	}

}
