/*
 * Maps hrm_test: one row per spot reading, with type choosing which of the numeric columns hold
 * its result and time kept as text.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One spot test; type 0 heart rate, 1 BP, 2 SpO2.
 */
@DatabaseTable(tableName = "hrm_test")
public class HrmTestEntity extends SyncEntity {
    @DatabaseField
    private int type;
    /**
     * Fields the row's type does not use stay at 0 unless a caller sets them, since they are plain
     * ints.
     */
    @DatabaseField
    private int bpm;
    @DatabaseField
    private int sbp;
    @DatabaseField
    private int dbp;
    @DatabaseField
    private int spo2;
    /**
     * A text column, so any query ordering or comparing on it works on strings.
     */
    @DatabaseField
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
