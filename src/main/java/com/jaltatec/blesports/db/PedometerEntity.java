/*
 * Maps the pedometer table, one row of daily totals per date, with kcal as a double and the other
 * totals as ints.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One day's step total; date is compact (yyyyMMdd), meter is metric.
 */
@DatabaseTable(tableName = "pedometer")
public class PedometerEntity extends SyncEntity {
    @DatabaseField
    private int step;
    @DatabaseField
    private int meter;
    @DatabaseField
    private double kcal;
    /**
     * A plain int, unlike the boxed fields of the other entities, so a 0 here is skipped by
     * queryForMatching.
     */
    @DatabaseField
    private int second;
    /**
     * Fixed-width digits, so string order of this column is also day order.
     */
    @DatabaseField
    private String date;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getMeter() {
        return meter;
    }

    public void setMeter(int meter) {
        this.meter = meter;
    }

    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
