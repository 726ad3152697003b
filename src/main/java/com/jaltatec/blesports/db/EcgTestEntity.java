/*
 * Maps the ecg_test table: each row holds a test's result values as ints, lfhf as a double, and a
 * report url and time as text, next to the guid, owner and sync columns that SyncEntity adds.
 * ORMLite reads and writes the annotated fields directly, so the accessors serve only app code.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ECG test with its averaged indexes and report url.
 */
@DatabaseTable(tableName = "ecg_test")
public class EcgTestEntity extends SyncEntity {
    @DatabaseField
    private int hr;
    @DatabaseField
    private int mood;
    @DatabaseField
    private int resp;
    @DatabaseField
    private int stress;
    @DatabaseField
    private int hrv;
    /**
     * The column is named after the field, so renaming the field renames the column and old rows
     * stop mapping.
     */
    @DatabaseField
    private int heart_age;
    @DatabaseField
    private double lfhf;
    @DatabaseField
    private String url;
    /**
     * Stored as text, so sorting by this column is string order.
     */
    @DatabaseField
    private String time;

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public int getResp() {
        return resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getHrv() {
        return hrv;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public int getHeart_age() {
        return heart_age;
    }

    public void setHeart_age(int heart_age) {
        this.heart_age = heart_age;
    }

    public double getLfhf() {
        return lfhf;
    }

    public void setLfhf(double lfhf) {
        this.lfhf = lfhf;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
