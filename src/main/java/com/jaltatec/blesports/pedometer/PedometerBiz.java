/*
 * Stores and looks up per-day step totals for the signed-in user through an ORMLite DAO, which the
 * lazily built singleton puts into SyncBiz's dao field once. saveSportsData upserts a day and
 * flags it for upload, and getPedometerDataByDate reads a day while ignoring soft-deleted rows.
 * The neighbour lookups find the closest earlier or later day that has steps.
 */
package com.jaltatec.blesports.pedometer;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

/**
 * Daily step totals of the current user, one row per compact date.
 */
public class PedometerBiz extends SyncBiz<PedometerEntity> {
    private static PedometerBiz instance;

    private PedometerBiz() {
        dao = DatabaseHelper.getHelper().getPedometerDao();
    }

    public static PedometerBiz getInstance() {
        if (instance == null) {
            instance = new PedometerBiz();
        }
        return instance;
    }

    /**
     * Creates the day's row or rewrites it when the totals changed; either way it is marked for
     * upload. Distance is stored in metres.
     */
    public void saveSportsData(Date date, int second, int step) {
        String day = DateUtil.formatCompatDateString(date);
        // Passing false keeps soft-deleted rows in the lookup, so saving a day that was deleted
        // revives its existing row with the same guid instead of adding a second row.
        PedometerEntity entity = getDataByDay(day, false);
        if (entity == null) {
            entity = new PedometerEntity();
            entity.setUser_id(LoginConfig.getUserId());
            entity.setGuid(Guid.genCompatGuid());
            entity.setDate(day);
        } else if (entity.getStep() == step && entity.getSecond() == second && entity.getDeleted() == 0) {
            return;
        }
        entity.setStep(step);
        entity.setSecond(second);
        // Stride is cut to a whole number before scaling, and dividing by 100 turns step times
        // stride into metres. For example, 1000 steps with a stride of 70.6 gives 1000*70/100 =
        // 700.
        entity.setMeter((int) (1.0 * step * (int) Formula.getStride() / 100));
        entity.setKcal(Formula.getCalories(step));
        entity.setDeleted(0);
        entity.setSync_status(1);
        dao.createOrUpdate(entity);
        if (L.isDebug) {
            L.i("saveSportsData: date=%s, step=%d, second=%d", day, step, second);
        }
    }

    public PedometerEntity getPedometerDataByDate(Date date) {
        return getDataByDay(DateUtil.formatCompatDateString(date), true);
    }

    /**
     * The latest day before date that has data, or null.
     */
    public Date getPreviousDataDate(Date date) {
        return getNeighbourDate(date, false);
    }

    /**
     * The earliest day after date that has data, or null.
     */
    public Date getNextDataDate(Date date) {
        return getNeighbourDate(date, true);
    }

    private Date getNeighbourDate(Date date, boolean after) {
        SelectArg day = new SelectArg(DateUtil.formatCompatDateString(date));
        QueryBuilder<PedometerEntity, String> builder = dao.queryBuilder();
        try {
            Where<PedometerEntity, String> where = builder.where();
            where.eq("user_id", new SelectArg(LoginConfig.getUserId())).and().eq("deleted", 0).and().gt("step", 0).and();
            if (after) {
                where.gt("date", day);
            } else {
                where.lt("date", day);
            }
            // The order is ascending when looking after and descending when looking before, so the
            // first row is the nearest day. Comparing the dates as strings keeps day order because
            // every value has the same eight-digit yyyyMMdd width.
            builder.orderBy("date", after);
            PedometerEntity entity = dao.queryForFirst(builder.prepare());
            // The stored date string is parsed back with the same yyyyMMdd layout the compact
            // dates use.
            return entity == null ? null : DateUtil.parse(entity.getDate(), "yyyyMMdd");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * skipDeleted true hides soft-deleted rows for reading. False finds any row of the day, so
     * saving reuses that row instead of creating a duplicate.
     */
    private PedometerEntity getDataByDay(String day, boolean skipDeleted) {
        QueryBuilder<PedometerEntity, String> builder = dao.queryBuilder();
        try {
            Where<PedometerEntity, String> where = builder.where();
            where.eq("user_id", new SelectArg(LoginConfig.getUserId())).and().eq("date", new SelectArg(day));
            if (skipDeleted) {
                where.and().eq("deleted", 0);
            }
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
