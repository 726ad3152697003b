/*
 * Stores and queries ECG test results for the logged-in user through an ORMLite DAO taken from
 * DatabaseHelper, as a lazily created singleton. Records are looked up by the pair of user id and
 * time string. Saving skips a time that is already stored, URL updates and lookups go by that
 * pair, and the list queries return up to ten records, newest time first, optionally before a
 * given time. Static helpers turn mood and stress values into localized labels, and
 * insertDebugData fills a span of days with random records.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

import android.content.Context;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.EcgTestEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class EcgTestBiz extends SyncBiz<EcgTestEntity> {
    private static EcgTestBiz instance;

    private EcgTestBiz() {
        dao = DatabaseHelper.getHelper().getEcgTestDao();
    }

    public static EcgTestBiz getInstance() {
        // Created on the first call; the DAO is fetched once, in the constructor.
        if (instance == null) {
            instance = new EcgTestBiz();
        }
        return instance;
    }

    public void saveEcgData(EcgTestEntity ecgTest) {
        // An existing record with the same user and time wins: the new values are dropped, not
        // merged. Otherwise user id, a new guid, deleted 0 and sync status 1 are set before the
        // insert.
        EcgTestEntity ecg = getEcgDataByTime(ecgTest.getTime());
        if (ecg == null) {
            ecgTest.setUser_id(LoginConfig.getUserId());
            ecgTest.setGuid(Guid.genCompatGuid());
            ecgTest.setDeleted(0);
            ecgTest.setSync_status(1);
            dao.create(ecgTest);
            if (L.isDebug) L.i("saveEcgTestData: create date=" + ecgTest.getTime());
        }
    }

    public void updateEcgUrl(String time, String url) {
        EcgTestEntity ecg = getEcgDataByTime(time);
        // Does nothing when no record matches the time.
        if (ecg != null) {
            ecg.setUrl(url);
            dao.update(ecg);
        }
    }

    public EcgTestEntity getEcgDataByTime(String time) {
        // A null time returns null without a query; a SQLException is printed and also yields
        // null, so callers cannot tell a failure from no match.
        if (time == null) return null;
        QueryBuilder<EcgTestEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", LoginConfig.getUserId())
                    .and().eq("time", time);
            PreparedQuery<EcgTestEntity> preparedQuery = builder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<EcgTestEntity> getLatest10EcgData() {
        QueryBuilder<EcgTestEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", LoginConfig.getUserId());
            // Time is compared as a stored string, so newest-first order depends on the time
            // format sorting as text; a failure returns null, otherwise a list of at most ten.
            builder.orderBy("time", false);
            builder.limit(10L);

            PreparedQuery<EcgTestEntity> preparedQuery = builder.prepare();
            List<EcgTestEntity> ecgDatas = dao.query(preparedQuery);

            return ecgDatas;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<EcgTestEntity> get10EcgDataBefore(String time) {
        QueryBuilder<EcgTestEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", LoginConfig.getUserId())
                    .and().lt("time", time);
            builder.orderBy("time", false);
            builder.limit(10L);

            PreparedQuery<EcgTestEntity> preparedQuery = builder.prepare();
            List<EcgTestEntity> ecgDatas = dao.query(preparedQuery);

            return ecgDatas;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMood(int value) {
        Context context = BleSportsApplication.getInstance();
        String str = "--";
        // Bands run 1 to 20 calm, 21 to 40 relax, 41 to 60 balance, 61 to 80 motived, 81 to 100
        // excited; 0, negatives and anything above 100 stay "--".
        if (value > 0 && value <= 20) {
            str = context.getString(R.string.mood_calm);
        } else if (value > 20 && value <= 40) {
            str = context.getString(R.string.mood_relax);
        } else if (value > 40 && value <= 60) {
            str = context.getString(R.string.mood_balance);
        } else if (value > 60 && value <= 80) {
            str = context.getString(R.string.mood_motived);
        } else if (value > 80 && value <= 100) {
            str = context.getString(R.string.mood_excited);
        }
        return str;
    }

    public static String getStress(int value) {
        Context context = BleSportsApplication.getInstance();
        String str;
        // Only 1 to 5 have labels, from no stress up to highly; every other value gives "--".
        switch (value) {
            case 1:
                str = context.getString(R.string.stress_no);
                break;
            case 2:
                str = context.getString(R.string.stress_low);
                break;
            case 3:
                str = context.getString(R.string.stress_moderate);
                break;
            case 4:
                str = context.getString(R.string.stress_stressed);
                break;
            case 5:
                str = context.getString(R.string.stress_highly);
                break;
            default:
                str = "--";
                break;
        }
        return str;
    }

    public void insertDebugData(int days) {
        Random random = new Random();
        // Starts days/2 days back using integer division, e.g. 7 days run from 3 days ago to 3
        // days ahead, one record per day.
        Date time = DateUtil.addDay(DateUtil.getCurrentDate(), -(days/2));
        for (int i = 0; i < days; i++) {
            String date = DateUtil.formatCompatDateTimeString(time);
            EcgTestEntity ecgTest = new EcgTestEntity();
            ecgTest.setTime(date);
            // Ranges: heart rate 40 to 239, resp 20 to 49, mood 0 to 99, stress 1 to 4, HRV 1 to
            // 100, heart age 10 to 109, and LF/HF only 0 or 1 from integer division by 50.
            ecgTest.setHr(random.nextInt(200) + 40);
            ecgTest.setResp(random.nextInt(30) + 20);
            ecgTest.setMood(random.nextInt(100));
            ecgTest.setStress(random.nextInt(4) + 1);
            ecgTest.setHrv(random.nextInt(100) + 1);
            ecgTest.setHeart_age(random.nextInt(100) + 10);
            ecgTest.setLfhf(random.nextInt(100) / 50);
            // Saved through saveEcgData, so a day whose time is already stored for this user is
            // skipped.
            saveEcgData(ecgTest);
            time = DateUtil.addDay(time, 1);
        }
    }
}
