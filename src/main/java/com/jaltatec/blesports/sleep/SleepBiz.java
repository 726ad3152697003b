package com.jaltatec.blesports.sleep;

import android.util.SparseIntArray;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sleep records of the current user, keyed by start (device seconds, read the way the offline
 * parser reads them). A record belongs to the day its start falls in when the day begins at
 * Constants.SLEEP_BEGIN_HOUR (20:00 of the day before). wake/bad/good are minutes.
 */
public class SleepBiz extends SyncBiz<SleepEntity> {
    private static final int SECONDS_PER_DAY = 24 * 3600;
    private static SleepBiz instance;

    private SleepBiz() {
        dao = DatabaseHelper.getHelper().getSleepDao();
    }

    public static SleepBiz getInstance() {
        if (instance == null) {
            instance = new SleepBiz();
        }
        return instance;
    }

    /**
     * startMin/endMin are the minutes of day the device saw sleep begin and end; the rest of the
     * record counts as awake. All sleep is first counted as light (bad); saveSleepQuality splits it.
     */
    public void saveSleepData(int start, int end, int startMin, int endMin) {
        SleepEntity entity = getSleepByStart(start);
        if (entity == null) {
            entity = new SleepEntity();
            entity.setUser_id(LoginConfig.getUserId());
            entity.setGuid(Guid.genCompatGuid());
            entity.setStart(start);
        } else if (entity.getEnd() == end) {
            return;
        }
        int total = (end - start) / 60;
        int asleep = (startMin == 0 && endMin == 0) ? total : (endMin - startMin + 24 * 60) % (24 * 60);
        asleep = Math.min(asleep, total);
        entity.setEnd(end);
        entity.setDate(DateUtil.formatCompatDateString(toDate(start - Constants.SLEEP_BEGIN_HOUR * 3600)));
        entity.setWake(total - asleep);
        entity.setBad(asleep);
        entity.setGood(0);
        entity.setDeleted(0);
        entity.setSync_status(1);
        dao.createOrUpdate(entity);
        if (L.isDebug) {
            L.i("saveSleepData: date=%s, start=%d, minutes=%d, asleep=%d", entity.getDate(), start, total, asleep);
        }
    }

    /**
     * Hours of the record without movement count as deep (good) sleep, the others as light:
     * the asleep minutes are split in that ratio.
     */
    void saveSleepQuality(int start, SparseIntArray hourStepMap) {
        SleepEntity entity = getSleepByStart(start);
        if (entity == null) {
            return;
        }
        int asleep = entity.getGood() + entity.getBad();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(start));
        Date endDate = toDate(entity.getEnd());
        int hours = 0;
        int quietHours = 0;
        do {
            hours++;
            if (hourStepMap.get(calendar.get(Calendar.HOUR_OF_DAY)) == 0) {
                quietHours++;
            }
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } while (calendar.getTime().before(endDate));
        int good = asleep * quietHours / hours;
        if (good != entity.getGood()) {
            entity.setGood(good);
            entity.setBad(asleep - good);
            entity.setSync_status(1);
            dao.update(entity);
        }
    }

    /**
     * The sleep of the day; several records of one day are summed into one.
     */
    public SleepEntity getSleepDataByDate(Date date) {
        List<SleepEntity> list = getSleepListByDate(date);
        if (list.isEmpty()) {
            return null;
        }
        SleepEntity sum = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            SleepEntity entity = list.get(i);
            sum.setEnd(entity.getEnd());
            sum.setWake(sum.getWake() + entity.getWake());
            sum.setBad(sum.getBad() + entity.getBad());
            sum.setGood(sum.getGood() + entity.getGood());
        }
        return sum;
    }

    List<SleepEntity> getSleepListByDate(Date date) {
        QueryBuilder<SleepEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().eq("date", new SelectArg(DateUtil.formatCompatDateString(date)))
                    .and().eq("deleted", 0);
            builder.orderBy("start", true);
            return dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * First and last second (device seconds) a sleep start of the day can have.
     */
    public int[] getStartEndSecond(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, Constants.SLEEP_BEGIN_HOUR);
        int min = (int) ((calendar.getTimeInMillis() - toDate(0).getTime()) / 1000);
        return new int[]{min, min + SECONDS_PER_DAY - 1};
    }

    private SleepEntity getSleepByStart(int start) {
        QueryBuilder<SleepEntity, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(LoginConfig.getUserId()))
                    .and().eq("start", new SelectArg(start));
            return dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Date toDate(int second) {
        return DateUtil.getDateFromSecondOverY2k(second);
    }
}
