/*
 * Keeps per-hour step counts of the signed-in user. savePedometerDetail writes one day's
 * hour-to-steps map as one row per hour, and getHourStepMapByDate rebuilds that map from the live
 * rows. Rows are matched by user, compact date and hour, so saving the same hour again updates its
 * row instead of adding one.
 */
package com.jaltatec.blesports.pedometer;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.PedometerDetailEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Hourly steps of the current user, one row per compact date and hour.
 */
public class PedometerDetailBiz extends SyncBiz<PedometerDetailEntity> {
    private static PedometerDetailBiz instance;

    private PedometerDetailBiz() {
        dao = DatabaseHelper.getHelper().getPedometerDetailDao();
    }

    public static PedometerDetailBiz getInstance() {
        if (instance == null) {
            instance = new PedometerDetailBiz();
        }
        return instance;
    }

    /**
     * Each hour of the map gets its row created, or rewritten when its steps changed.
     */
    public void savePedometerDetail(Date date, SparseIntArray hourStepMap) {
        String day = DateUtil.formatCompatDateString(date);
        // Each hour costs one lookup and at most one write. Hours missing from the map keep
        // whatever row they already have; they are neither zeroed nor deleted.
        for (int i = 0; i < hourStepMap.size(); i++) {
            int hour = hourStepMap.keyAt(i);
            int step = hourStepMap.valueAt(i);
            PedometerDetailEntity entity = getDetail(day, hour);
            if (entity == null) {
                entity = new PedometerDetailEntity();
                entity.setUser_id(LoginConfig.getUserId());
                entity.setGuid(Guid.genCompatGuid());
                entity.setDate(day);
                entity.setHour(hour);
            } else if (entity.getStep() == step && entity.getDeleted() == 0) {
                // An hour is skipped only when its steps match and its row is live. A soft-deleted
                // row with equal steps is revived and flagged for upload again.
                continue;
            }
            entity.setStep(step);
            entity.setDeleted(0);
            entity.setSync_status(1);
            dao.createOrUpdate(entity);
        }
    }

    /**
     * Returns an empty map when the day has no live rows or the query fails. SparseIntArray.get
     * then reports 0 steps for any hour that is absent.
     */
    public SparseIntArray getHourStepMapByDate(Date date) {
        SparseIntArray hourStepMap = new SparseIntArray();
        QueryBuilder<PedometerDetailEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().eq("date", new SelectArg(DateUtil.formatCompatDateString(date)))
                    .and().eq("deleted", 0);
            List<PedometerDetailEntity> list = dao.query(builder.prepare());
            for (PedometerDetailEntity entity : list) {
                hourStepMap.put(entity.getHour(), entity.getStep());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hourStepMap;
    }

    private PedometerDetailEntity getDetail(String day, int hour) {
        QueryBuilder<PedometerDetailEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().eq("date", new SelectArg(day))
                    .and().eq("hour", new SelectArg(hour));
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
