/*
 * Stores single temperature tests per logged-in user, keyed by time, and provides the conversion
 * between device parameters and degrees. saveThermoData inserts a test only when no row with the
 * same time exists. getLatest10Data and get10DataBefore read newest-first pages of ten. calcTemp
 * and calcParam convert between a device byte and degrees Celsius for both the live test screen
 * and the history parser. One lazily created instance is shared.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.ThermoTestEntity;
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

public class ThermoTestBiz extends SyncBiz<ThermoTestEntity> {
    private static ThermoTestBiz instance;

    public static ThermoTestBiz getInstance() {
        if (instance == null) {
            instance = new ThermoTestBiz();
        }
        return instance;
    }

    private ThermoTestBiz() {
        dao = DatabaseHelper.getHelper().getThermoTestDao();
    }

    /**
     * Existing rows are never overwritten; a test with a time that is already stored is silently
     * ignored.
     */
    public void saveThermoData(ThermoTestEntity thermoTestEntity) {
        ThermoTestEntity query = getThermoDataByTime(thermoTestEntity.getTime());
        if (query == null) {
            thermoTestEntity.setUser_id(LoginConfig.getUserId());
            thermoTestEntity.setGuid(Guid.genCompatGuid());
            thermoTestEntity.setDeleted(0);
            thermoTestEntity.setSync_status(1);
            dao.create(thermoTestEntity);
            if (L.isDebug) L.i("saveThermoTestData: create date=" + thermoTestEntity.getTime());
        }
    }

    /**
     * Returns null for a null time, when nothing matches or when the query fails.
     */
    public ThermoTestEntity getThermoDataByTime(String time) {
        if (time == null) return null;

        QueryBuilder<ThermoTestEntity, String> queryBuilder = dao.queryBuilder();
        ThermoTestEntity entity = null;
        try {
            queryBuilder.where().eq("user_id", LoginConfig.getUserId())
                    .and().eq("time", time);
            entity = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Newest ten by the time string, descending; returns null if the query throws, which the
     * activity checks for.
     */
    public List<ThermoTestEntity> getLatest10Data() {
        QueryBuilder<ThermoTestEntity, String> queryBuilder = dao.queryBuilder();
        List<ThermoTestEntity> result = null;
        try {
            queryBuilder.where().eq("user_id", LoginConfig.getUserId());
            // Sorting by the string works as time order only if the time format sorts the same way
            // as the times it encodes.
            queryBuilder.orderBy("time", false);
            queryBuilder.limit(10L);
            result = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Strictly earlier than the given time, so passing the oldest shown entry's time loads the
     * next page without repeating it.
     */
    public List<ThermoTestEntity> get10DataBefore(String time) {
        QueryBuilder<ThermoTestEntity, String> queryBuilder = dao.queryBuilder();
        List<ThermoTestEntity> result = null;
        try {
            queryBuilder.where().eq("user_id", LoginConfig.getUserId())
                    .and().lt("time", time);
            queryBuilder.orderBy("time", false);
            queryBuilder.limit(10L);
            result = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void insertDebugData(int count) {
        Random random = new Random();
        // One test per day starting count/2 days back, with temperatures from 32.0 to 41.9.
        Date date = DateUtil.addDay(DateUtil.getCurrentDate(), -count/2);
        for(int i=0; i<count; i++) {
            String time = DateUtil.formatCompatDateTimeString(date);
            ThermoTestEntity thermoTestEntity = new ThermoTestEntity();
            thermoTestEntity.setTime(time);
            thermoTestEntity.setTemp(32+random.nextInt(100)/10.0);
            saveThermoData(thermoTestEntity);
            date = DateUtil.addDay(date, 1);
        }
    }

    /**
     * Inverse of calcTemp; 36.5 degrees gives 365 − 250 = 115, with the fraction cut off by the
     * int cast.
     */
    public static int calcParam(float value) {
        return (int)((value*10) - 250);
    }

    /**
     * Parameter p means 25 + p/10 degrees, so 115 gives 36.5 and 255 gives 50.5.
     */
    public static double calcTemp(int param) {
        return (250+param)/10.0f;
    }
}
