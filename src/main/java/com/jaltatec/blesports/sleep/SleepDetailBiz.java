/*
 * Keeps per-hour movement counts of each sleep for the signed-in user, keyed by sleep start and
 * hour, and reads them back summed per hour for one day. saveSleepDetail upserts one row per hour,
 * finding any old row through getDetail, then hands the same map to SleepBiz. getHourStepMapByDate
 * takes the day's sleep starts from SleepBiz and fetches their live rows with a single IN query.
 */
package com.jaltatec.blesports.sleep;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.SleepDetailEntity;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.Guid;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hourly movement during each sleep, one row per sleep start and hour of day.
 */
public class SleepDetailBiz extends SyncBiz<SleepDetailEntity> {
    private static SleepDetailBiz instance;

    private SleepDetailBiz() {
        dao = DatabaseHelper.getHelper().getSleepDetailDao();
    }

    public static SleepDetailBiz getInstance() {
        if (instance == null) {
            instance = new SleepDetailBiz();
        }
        return instance;
    }

    /**
     * Saves the hours of the sleep that began at start, then lets SleepBiz split it into deep and
     * light sleep.
     */
    public void saveSleepDetail(int start, SparseIntArray hourStepMap) {
        for (int i = 0; i < hourStepMap.size(); i++) {
            int hour = hourStepMap.keyAt(i);
            int step = hourStepMap.valueAt(i);
            // getDetail ignores the deleted flag, so a soft-deleted row for the same start and
            // hour is reused and revived rather than duplicated.
            SleepDetailEntity entity = getDetail(start, hour);
            if (entity == null) {
                entity = new SleepDetailEntity();
                entity.setUser_id(LoginConfig.getUserId());
                entity.setGuid(Guid.genCompatGuid());
                entity.setStart(start);
                entity.setHour(hour);
            } else if (entity.getStep() == step && entity.getDeleted() == 0) {
                continue;
            }
            entity.setStep(step);
            entity.setDeleted(0);
            entity.setSync_status(1);
            dao.createOrUpdate(entity);
        }
        // Runs once after the loop, even when the map is empty or every hour was skipped.
        SleepBiz.getInstance().saveSleepQuality(start, hourStepMap);
    }

    /**
     * Hour of day to movement over all sleeps of the day.
     */
    public SparseIntArray getHourStepMapByDate(Date date) {
        SparseIntArray hourStepMap = new SparseIntArray();
        List<SelectArg> starts = new ArrayList<>();
        for (SleepEntity sleep : SleepBiz.getInstance().getSleepListByDate(date)) {
            starts.add(new SelectArg(sleep.getStart()));
        }
        // With no sleeps on the date, no query is built and an empty map is returned.
        if (starts.isEmpty()) {
            return hourStepMap;
        }
        QueryBuilder<SleepDetailEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().in("start", starts)
                    .and().eq("deleted", 0);
            for (SleepDetailEntity entity : dao.query(builder.prepare())) {
                // SparseIntArray.get yields 0 for an absent hour, so the steps of several sleeps
                // add up; for example, hour 23 with 10 and 5 gives 15.
                hourStepMap.put(entity.getHour(), hourStepMap.get(entity.getHour()) + entity.getStep());
            }
        } catch (SQLException e) {
            // On a query failure, the hours summed so far (possibly none) are returned.
            e.printStackTrace();
        }
        return hourStepMap;
    }

    private SleepDetailEntity getDetail(int start, int hour) {
        QueryBuilder<SleepDetailEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().eq("start", new SelectArg(start))
                    .and().eq("hour", new SelectArg(hour));
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null means either no row or a failed query; in both cases saveSleepDetail creates a new
        // row with a fresh guid.
        return null;
    }
}
