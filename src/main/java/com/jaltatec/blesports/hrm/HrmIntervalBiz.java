package com.jaltatec.blesports.hrm;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.HrmIntervalEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;

/**
 * The band's timed heart-rate (and BP) samples of the current user, one row per compact date.
 */
public class HrmIntervalBiz extends SyncBiz<HrmIntervalEntity> {
    private static HrmIntervalBiz instance;

    private HrmIntervalBiz() {
        dao = DatabaseHelper.getHelper().getHrmIntervalDao();
    }

    public static HrmIntervalBiz getInstance() {
        if (instance == null) {
            instance = new HrmIntervalBiz();
        }
        return instance;
    }

    /**
     * The band sends each day's record again on every sync; a day's row is rewritten only when
     * its sample count changed.
     */
    public void saveHrmIntervalData(Date date, int type, String bpmArray, int count) {
        String day = DateUtil.formatCompatDateString(date);
        HrmIntervalEntity entity = getHrmDataByDate(day);
        if (entity == null) {
            entity = new HrmIntervalEntity();
            entity.setUser_id(LoginConfig.getUserId());
            entity.setGuid(Guid.genCompatGuid());
            entity.setDate(day);
        } else if (entity.getCount() == count) {
            return;
        }
        entity.setType(type);
        entity.setBpm_array(bpmArray);
        entity.setCount(count);
        entity.setDeleted(0);
        entity.setSync_status(1);
        dao.createOrUpdate(entity);
        if (L.isDebug) {
            L.i("saveHrmIntervalData: date=%s, type=%d, count=%d", day, type, count);
        }
    }

    /**
     * Returns null when the day has no row or the query fails.
     */
    public HrmIntervalEntity getHrmDataByDate(String date) {
        QueryBuilder<HrmIntervalEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().eq("date", new SelectArg(date));
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
