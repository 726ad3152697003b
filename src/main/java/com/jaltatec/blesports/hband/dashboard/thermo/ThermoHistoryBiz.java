/*
 * Stores daily temperature history per logged-in user, at most one row per date, through the
 * inherited dao from SyncBiz. saveEntity looks up an existing row with getDataByTime. It inserts a
 * new row with user, guid, deleted and sync fields filled in, or it updates the stored readings
 * when the reading count has changed. insertDebugData builds artificial days and feeds them
 * through the same saveEntity path. One lazily created instance is shared by callers.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.ThermoHistoryEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ThermoHistoryBiz extends SyncBiz<ThermoHistoryEntity> {
    private static ThermoHistoryBiz instance;

    private ThermoHistoryBiz() {
        dao = DatabaseHelper.getHelper().getThermoHistoryDao();
    }

    /**
     * Lazy singleton with no locking; the first call creates the dao-backed instance.
     */
    public static ThermoHistoryBiz getInstance() {
        if (instance == null) {
            instance = new ThermoHistoryBiz();
        }
        return instance;
    }

    /**
     * The date string is the deduplication key, so downloading the same day again does not add a
     * second row.
     */
    public void saveEntity(ThermoHistoryEntity thermoHistoryEntity) {
        ThermoHistoryEntity query = getDataByTime(thermoHistoryEntity.getDate());
        if (query == null) {
            thermoHistoryEntity.setUser_id(LoginConfig.getUserId());
            thermoHistoryEntity.setGuid(Guid.genCompatGuid());
            thermoHistoryEntity.setDeleted(0);
            thermoHistoryEntity.setSync_status(1);
            dao.create(thermoHistoryEntity);
            if (L.isDebug) L.i("saveThermoHistoryData: create date=" + thermoHistoryEntity.getDate());
        } else {
            // The row is rewritten only when the reading count differs; an equal count with
            // different temperatures leaves the stored row unchanged.
            if (thermoHistoryEntity.getCount() != query.getCount()) {
                query.setCount(thermoHistoryEntity.getCount());
                query.setTemp_array(thermoHistoryEntity.getTemp_array());
                // Flagged with sync status 1, the same value given to newly created rows.
                query.setSync_status(1);
                dao.update(query);
            }
        }
    }

    /**
     * Returns null for a null date, for no match or when the query throws SQLException.
     */
    public ThermoHistoryEntity getDataByTime(String date) {
        if (date == null) return null;

        QueryBuilder<ThermoHistoryEntity, String> queryBuilder = dao.queryBuilder();
        ThermoHistoryEntity entity = null;
        try {
            queryBuilder.where().eq("user_id", LoginConfig.getUserId())
                    .and().eq("date", date);
            entity = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public void insertDebugData(int recordCount) {
        // Starts recordCount/2 days before today, so 10 records cover 5 days back through 4 days
        // ahead, one day per record.
        Date date = DateUtil.addDay(DateUtil.getCurrentDate(), -recordCount/2);
        for(int i=0; i<recordCount; i++) {
            String dayString = DateUtil.formatCompatDateString(date);
            ThermoHistoryEntity thermoHistoryEntity = new ThermoHistoryEntity();
            thermoHistoryEntity.setGuid(Guid.genCompatGuid());
            thermoHistoryEntity.setDeleted(0);
            thermoHistoryEntity.setSync_status(1);
            thermoHistoryEntity.setDate(dayString);
            StringBuilder tempArray = new StringBuilder();

            int count = 0;
            Random random = new Random();
            for(int j=0; j<24; j++) {
                // With k stepping by 60 this inner loop runs only for k = 0, giving 24 hourly
                // entries per day at values from 36.2 to 41.2.
                for(int k=0; k<60; k+=60) {
                    count++;
                    tempArray.append(String.format(Locale.US,"%d%s%d%s%.1f%s", j, ":", k, ":", 36.2+random.nextInt(6), ","));
                }
            }
            thermoHistoryEntity.setCount(count);
            thermoHistoryEntity.setTemp_array(tempArray.toString());

            saveEntity(thermoHistoryEntity);
            date = DateUtil.addDay(date, 1);
        }
    }
}
