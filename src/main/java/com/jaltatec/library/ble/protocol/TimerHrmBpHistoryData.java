package com.jaltatec.library.ble.protocol;

import java.util.Date;
import java.util.List;

/**
 * Timed heart-rate (dataType 0) or heart-rate plus blood-pressure (dataType 1) history, one record
 * per measuring period. hrmBpString holds "h:m:v," or "h:m:v:sys:dia," entries, with ":spo2" after
 * dia when the watch has SpO2.
 */
public class TimerHrmBpHistoryData extends AData
{
    public List<OneRecord> recordList;

    public static class OneRecord
    {
        public int dataType;
        public Date date;
        public String hrmBpString;
        public int sampleCount;
    }
}
