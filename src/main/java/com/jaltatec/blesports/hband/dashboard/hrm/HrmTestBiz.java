/*
 * Reads and writes heart-rate test records through the ORMLite dao supplied by DatabaseHelper,
 * with every query and insert scoped to LoginConfig's current user id. Type 0 holds heart-rate
 * results, as the activity saves them, and the Bp and Spo2 methods use types 1 and 2. saveData
 * deduplicates by time. The latest-10 and before-time queries together page through history newest
 * first, ten at a time.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class HrmTestBiz extends SyncBiz<HrmTestEntity> {
    private static HrmTestBiz instance;

    private HrmTestBiz() {
        dao = DatabaseHelper.getHelper().getHrmTestDao();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static HrmTestBiz getInstance() {
        if (instance == null)
            instance = new HrmTestBiz();
        return instance;
    }

    public void saveData(HrmTestEntity data) {
        // The lookup matches user and time only, not type, so an existing record of any type with
        // the same time string makes this call a no-op.
        HrmTestEntity exist = getDataByTime(data.getTime());
        if (exist == null) {
            data.setUser_id(LoginConfig.getUserId());
            data.setGuid(Guid.genCompatGuid());
            data.setDeleted(0);
            data.setSync_status(1);
            // user_id, guid, deleted and sync_status are filled here, so callers only set the
            // measurement fields, the type and the time.
            dao.create(data);

            if (L.isDebug) {
                L.i("saveHrmTestData: create date=" + data.getTime());
            }
        }
    }

    public HrmTestEntity getDataByTime(String time) {
        QueryBuilder<HrmTestEntity, String> builder = dao.queryBuilder();
        try {
            Where<HrmTestEntity, String> where = builder.where();
            where.eq("user_id", LoginConfig.getUserId()).and().eq("time", time);
            PreparedQuery<HrmTestEntity> preparedQuery = builder.prepare();
            // Returns the first match or null; a SQLException also yields null, which saveData
            // treats as no existing record.
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<HrmTestEntity> getLatest10BpData() {
        return getLatest10Data(1);
    }

    public List<HrmTestEntity> getLatest10HrmData() {
        return getLatest10Data(0);
    }

    public List<HrmTestEntity> getLatest10Spo2Data() {
        return getLatest10Data(2);
    }

    private List<HrmTestEntity> getLatest10Data(int type) {
        QueryBuilder<HrmTestEntity, String> builder = dao.queryBuilder();
        try {
            Where<HrmTestEntity, String> where = builder.where();
            where.eq("user_id", LoginConfig.getUserId()).and().eq("type", type);
            // Sorts on the stored time strings, descending; index 0 is the newest as far as those
            // strings sort in time order.
            builder.orderBy("time", false);
            builder.limit(10L);
            PreparedQuery<HrmTestEntity> preparedQuery = builder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<HrmTestEntity> get10BpDataBefore(String time) {
        return get10DataBefore(time, 1);
    }


    public List<HrmTestEntity> get10HrmDataBefore(String time) {
        return get10DataBefore(time, 0);
    }

    public List<HrmTestEntity> get10Spo2DataBefore(String time) {
        return get10DataBefore(time, 2);
    }

    private List<HrmTestEntity> get10DataBefore(String time, int type) {
        QueryBuilder<HrmTestEntity, String> builder = dao.queryBuilder();
        try {
            // The filter keeps records strictly earlier than time: passing the oldest shown
            // record's time fetches the next page, and other records with that exact time are not
            // returned.
            Where<HrmTestEntity, String> where = builder.where();
            where.eq("user_id", LoginConfig.getUserId()).and().eq("type", type).and().lt("time", time);
            builder.orderBy("time", false);
            builder.limit(10L);
            PreparedQuery<HrmTestEntity> preparedQuery = builder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void insertDebugData(int count, int type) {
        Random random = new Random();
        Date currentDate = DateUtil.getCurrentDate();
        // Records start count/2 days ago, one per day; count 10 gives days -5 through +4 around
        // now, each at the current time of day.
        Date startDate = DateUtil.addDay(currentDate, -count / 2);
        Date curDate = startDate;
        for (int i = 0; i < count; i++) {
            String date = DateUtil.formatCompatDateTimeString(curDate);
            HrmTestEntity data = new HrmTestEntity();
            data.setTime(date);
            // Ranges: bpm 40 to 239, sbp 101 to 200, dbp 30 to 99, spo2 60 to 99.
            data.setBpm(40 + random.nextInt(200));
            data.setSbp(101 + random.nextInt(100));
            data.setDbp(30 + random.nextInt(70));
            data.setSpo2(60 + random.nextInt(40));
            data.setType(type);
            // Goes through saveData, so a day whose time string already exists is skipped.
            saveData(data);
            curDate = DateUtil.addDay(curDate, 1);
        }
    }
}
