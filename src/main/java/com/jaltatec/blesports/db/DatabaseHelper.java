/*
 * Opens one SQLite file through ORMLite and creates a table for each class in TABLES that is still
 * missing, both when the file is first made and whenever the version changes. Callers reach it
 * through the lazily built static helper and ask it for typed DAOs, whose methods throw unchecked
 * exceptions in place of SQLException.
 */
package com.jaltatec.blesports.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaltatec.blesports.BleSportsApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's single database; each dao is created once and cached by ORMLite.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "blesports.db";
    /**
     * Raising this runs onUpgrade, which only creates missing tables; tables already present are
     * left as they are, so new fields on an existing entity get no column.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A class left out of this list gets no table from onCreate or onUpgrade, so a DAO for it
     * would fail on first use.
     */
    private static final Class<?>[] TABLES = {
            PedometerEntity.class, PedometerDetailEntity.class, SleepEntity.class, SleepDetailEntity.class,
            HrmIntervalEntity.class, HrmTestEntity.class, EcgTestEntity.class, EcgHistoryEntity.class,
            ThermoTestEntity.class, ThermoHistoryEntity.class, TrackEntity.class, UserEntity.class};

    private static DatabaseHelper helper;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling at once still build one helper; it is built on the
     * application object, not on any activity.
     */
    public static synchronized DatabaseHelper getHelper() {
        if (helper == null) {
            helper = new DatabaseHelper(BleSportsApplication.getInstance());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    /**
     * onCreate and onUpgrade cannot throw SQLException, so a failure is rethrown unchecked and the
     * database open fails.
     */
    private void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every DAO uses String as its id type, matching the guid primary key declared in SyncEntity.
     */
    public RuntimeExceptionDao<PedometerEntity, String> getPedometerDao() {
        return getRuntimeExceptionDao(PedometerEntity.class);
    }

    public RuntimeExceptionDao<PedometerDetailEntity, String> getPedometerDetailDao() {
        return getRuntimeExceptionDao(PedometerDetailEntity.class);
    }

    public RuntimeExceptionDao<SleepEntity, String> getSleepDao() {
        return getRuntimeExceptionDao(SleepEntity.class);
    }

    public RuntimeExceptionDao<SleepDetailEntity, String> getSleepDetailDao() {
        return getRuntimeExceptionDao(SleepDetailEntity.class);
    }

    public RuntimeExceptionDao<HrmIntervalEntity, String> getHrmIntervalDao() {
        return getRuntimeExceptionDao(HrmIntervalEntity.class);
    }

    public RuntimeExceptionDao<HrmTestEntity, String> getHrmTestDao() {
        return getRuntimeExceptionDao(HrmTestEntity.class);
    }

    public RuntimeExceptionDao<EcgTestEntity, String> getEcgTestDao() {
        return getRuntimeExceptionDao(EcgTestEntity.class);
    }

    public RuntimeExceptionDao<EcgHistoryEntity, String> getEcgHistoryDao() {
        return getRuntimeExceptionDao(EcgHistoryEntity.class);
    }

    public RuntimeExceptionDao<ThermoTestEntity, String> getThermoTestDao() {
        return getRuntimeExceptionDao(ThermoTestEntity.class);
    }

    public RuntimeExceptionDao<ThermoHistoryEntity, String> getThermoHistoryDao() {
        return getRuntimeExceptionDao(ThermoHistoryEntity.class);
    }

    public RuntimeExceptionDao<TrackEntity, String> getTrackDao() {
        return getRuntimeExceptionDao(TrackEntity.class);
    }

    public RuntimeExceptionDao<UserEntity, String> getUserDao() {
        return getRuntimeExceptionDao(UserEntity.class);
    }
}
