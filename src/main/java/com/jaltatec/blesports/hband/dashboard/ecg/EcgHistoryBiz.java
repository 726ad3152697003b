/*
 * Stores and reads ECG history records for the logged-in user, using the second value as a
 * per-user key. saveEcgData inserts a record only when none exists for that second, filling in
 * user id, guid, deleted 0 and sync status 1. getEcgBySecond and getLatestEcgData query by user.
 * insertDebugData creates random daily records through the same save path. The inherited dao is
 * set in the private constructor from the shared DatabaseHelper.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.EcgHistoryEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class EcgHistoryBiz extends SyncBiz<EcgHistoryEntity> {

    private static EcgHistoryBiz instance = null;

    private EcgHistoryBiz() {
        dao = DatabaseHelper.getHelper().getEcgHistoryDao();
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static EcgHistoryBiz getInstance() {
        if (instance == null) {
            instance = new EcgHistoryBiz();
        }
        return instance;
    }


    public void saveEcgData(EcgHistoryEntity entity) {
        EcgHistoryEntity source = getEcgBySecond(entity.getSecond());
        // An existing record for the same user and second is left unchanged, so repeated saves of
        // one second are ignored, not updated. getEcgBySecond also returns null on an SQL error,
        // which lets the insert go ahead.
        if (source == null) {
            entity.setUser_id(LoginConfig.getUserId());
            entity.setGuid(Guid.genCompatGuid());
            entity.setDeleted(0);
            entity.setSync_status(1);

            dao.create(entity);
            if (L.isDebug) {
                L.d("save ecg data, second=%d", entity.getSecond());
            }
        }
    }

    public EcgHistoryEntity getEcgBySecond(int second) {
        QueryBuilder<EcgHistoryEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", LoginConfig.getUserId())
                    .and().eq("second", second);
            // Returns the first matching row, or null if none matches.
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最新的ECG数据
     */
    public List<EcgHistoryEntity> getLatestEcgData(long limit) {
        QueryBuilder<EcgHistoryEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", LoginConfig.getUserId());
            // Sorts by second in descending order so the newest come first, and limit caps the
            // count; for example, limit 7 returns the seven most recent. Returns null, not an
            // empty list, on an SQL error.
            builder.orderBy("second", false);
            builder.limit(limit);
            return dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void insertDebugData(int total) {
        Random random = new Random();
        Date date = DateUtil.getCurrentDate();
        // Starts total/2 days back with one record per day. With total 10, records run from 5 days
        // ago to 4 days ahead; with total 7, from 3 days ago to 3 days ahead.
        date = DateUtil.addDay(date, -total / 2);
        for (int i = 0; i < total; i++) {
            // Converts milliseconds to epoch seconds, which also serve as the record's key.
            int second = (int) (date.getTime() / 1000);
            EcgHistoryEntity entity = new EcgHistoryEntity();
            entity.setSecond(second);
            // Random values: hrv 0 to 299, stress and mood 0 to 99.
            entity.setHrv(random.nextInt(300));
            entity.setStress(random.nextInt(100));
            entity.setMood(random.nextInt(100));
            saveEcgData(entity);
            date = DateUtil.addDay(date, 1);
        }
    }


}
