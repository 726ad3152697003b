/*
 * Maps the sleep table, one row per sleep, keyed by the inherited guid rather than by start; date
 * is a text column filled by callers.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One sleep record: start/end in device seconds, wake/bad/good in minutes.
 * start is boxed so that 0 still counts in queryForMatching (it skips Java defaults).
 */
@DatabaseTable(tableName = "sleep")
public class SleepEntity extends SyncEntity {
    @DatabaseField
    private Integer start;
    /**
     * A plain int, so unlike start a 0 here cannot be matched by queryForMatching.
     */
    @DatabaseField
    private int end;
    @DatabaseField
    private String date;
    /**
     * Each of the three minute totals is its own int column.
     */
    @DatabaseField
    private int wake;
    @DatabaseField
    private int bad;
    @DatabaseField
    private int good;

    /**
     * An unset start reads as 0, so callers cannot tell it from a stored 0.
     */
    public int getStart() {
        return start == null ? 0 : start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWake() {
        return wake;
    }

    public void setWake(int wake) {
        this.wake = wake;
    }

    public int getBad() {
        return bad;
    }

    public void setBad(int bad) {
        this.bad = bad;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }
}
