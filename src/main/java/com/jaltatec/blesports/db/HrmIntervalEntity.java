/*
 * Maps hrm_interval, one row per day with every sample packed into the bpm_array text and the
 * sample count stored beside it.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One day's timed heart-rate samples, "h:m:bpm[:sbp:dbp[:spo2]]," each; type 1 carries BP.
 */
@DatabaseTable(tableName = "hrm_interval")
public class HrmIntervalEntity extends SyncEntity {
    @DatabaseField
    private int type;
    /**
     * Each entry ends in a comma, so a non-empty string ends in one too.
     */
    @DatabaseField
    private String bpm_array;
    /**
     * Kept apart from bpm_array, so whoever appends a sample must update both.
     */
    @DatabaseField
    private int count;
    @DatabaseField
    private String date;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBpm_array() {
        return bpm_array;
    }

    public void setBpm_array(String bpm_array) {
        this.bpm_array = bpm_array;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
