/*
 * Maps thermo_history, one row per day with all temperature samples packed into temp_array and
 * their number kept in count.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One day's temperature samples, "h:m:t.t," each.
 */
@DatabaseTable(tableName = "thermo_history")
public class ThermoHistoryEntity extends SyncEntity {
    @DatabaseField
    private String date;
    /**
     * Stored apart from temp_array, so a writer adding a sample must update both.
     */
    @DatabaseField
    private int count;
    @DatabaseField
    private String temp_array;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTemp_array() {
        return temp_array;
    }

    public void setTemp_array(String temp_array) {
        this.temp_array = temp_array;
    }
}
