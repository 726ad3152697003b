package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ECG history point at a 1970 second.
 * second is boxed so that 0 still counts in queryForMatching (it skips Java defaults).
 */
@DatabaseTable(tableName = "ecg_history")
public class EcgHistoryEntity extends SyncEntity {
    @DatabaseField
    private Integer second;
    @DatabaseField
    private int mood;
    @DatabaseField
    private int stress;
    @DatabaseField
    private int hrv;

    public int getSecond() {
        return second == null ? 0 : second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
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
}
