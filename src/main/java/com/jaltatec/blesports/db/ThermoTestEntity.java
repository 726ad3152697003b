/*
 * Maps thermo_test: one row per temperature reading, the value as a double and the time as text,
 * plus SyncEntity's columns.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One temperature spot test.
 */
@DatabaseTable(tableName = "thermo_test")
public class ThermoTestEntity extends SyncEntity {
    @DatabaseField
    private double temp;
    @DatabaseField
    private String time;

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
