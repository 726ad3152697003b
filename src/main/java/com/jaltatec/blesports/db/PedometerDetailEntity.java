package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Steps of one hour of a day.
 * hour is boxed so that 0 still counts in queryForMatching (it skips Java defaults).
 */
@DatabaseTable(tableName = "pedometer_detail")
public class PedometerDetailEntity extends SyncEntity {
    @DatabaseField
    private int step;
    @DatabaseField
    private String date;
    @DatabaseField
    private Integer hour;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHour() {
        return hour == null ? 0 : hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
