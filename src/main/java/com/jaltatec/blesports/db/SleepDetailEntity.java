package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Movement of one hour of the sleep that began at start.
 * start/hour are boxed so that 0 still counts in queryForMatching (it skips Java defaults).
 */
@DatabaseTable(tableName = "sleep_detail")
public class SleepDetailEntity extends SyncEntity {
    @DatabaseField
    private Integer start;
    @DatabaseField
    private int step;
    @DatabaseField
    private Integer hour;

    public int getStart() {
        return start == null ? 0 : start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getHour() {
        return hour == null ? 0 : hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
