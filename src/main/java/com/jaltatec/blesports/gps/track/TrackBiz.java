/*
 * A lazily created singleton that saves, looks up and formats recorded workout tracks through the
 * ORMLite DAO held in the inherited dao field. Every query is limited to the row owner
 * LoginConfig.getUserId(). Deletion is soft: it sets deleted to 1, and saving again under the same
 * start time brings the row back. Both paths set sync_status to 1. The listing and navigation
 * queries skip deleted rows and sort on the start string. The display helpers switch stored metric
 * values to imperial units whenever SettingConfig.isMetric() is false. Static helpers turn the
 * mode bit flags below into TrackConfig type codes, and add or strip TrackConfig.TYPE_THRESHOLD to
 * mark lap data.
 */
package com.jaltatec.blesports.gps.track;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.TrackEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.Guid;
import com.jaltatec.library.utils.UnitConverter;
import com.jaltatec.library.utils.trinea.RandomUtils;
import com.jaltatec.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TrackBiz extends SyncBiz<TrackEntity> {
    public static final String COMMA = ",";
    public static final String SPACE = " ";

    /**
     * Bit flags that combine in a track's mode field; getType tests them in the order triathlon,
     * cycling, swimming, and treats anything else as running.
     */
    public static final int FLAG_MODE_PEDOMETER = 1 << 0;    // 1
    public static final int FLAG_MODE_GPS = 1 << 1;           // 2
    public static final int FLAG_MODE_HRM = 1 << 2;           // 4
    public static final int FLAG_MODE_CYCLING = 1 << 3;       // 8
    public static final int FLAG_MODE_SWIMMING = 1 << 4;      // 16
    public static final int FLAG_MODE_TRIATHLON = 1 << 5;     // 32


    /**
     * Takes the track DAO from the DatabaseHelper singleton; every query method below depends on
     * this field.
     */
    private TrackBiz() {
        dao = DatabaseHelper.getHelper().getTrackDao();
    }

    private static TrackBiz instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TrackBiz getInstance() {
        if (instance == null) {
            instance = new TrackBiz();
        }
        return instance;
    }

    /**
     * Deduplicates by start time among the current user's rows, deleted ones included. A new row
     * gets the user id, a fresh guid, deleted 0 and sync_status 1, is inserted, and is returned. A
     * stored row is revived or renamed and returned. Null means an identical live track already
     * exists. On update only name, deleted and sync_status change; the other fields of the
     * incoming track are ignored.
     */
    public TrackEntity saveTrackData(TrackEntity track) {
        TrackEntity old = getTrackDataByStartTime(track.getStart());
        if (old == null) {
            track.setUser_id(LoginConfig.getUserId());
            track.setGuid(Guid.genCompatGuid());
            track.setDeleted(0);
            track.setSync_status(1);
            dao.create(track);
            if (L.isDebug) {
                L.i("insert Track Data: one track saved, start=" + track.getStart());
            }
            return track;
        } else {
            // The null check comes before equals to avoid a NullPointerException. Example: stored
            // "Run", live, incoming "Run" returns null; incoming "Ride", or a stored row that is
            // deleted, takes the update branch.
            if (old.getDeleted() == 1 || old.getName() == null || old.getName().equals("null") || !old.getName().equals(track.getName())) {
                // stored track is deleted or its name differs: revive it with the new name
                old.setName(track.getName());
                old.setSync_status(1);
                old.setDeleted(0);
                dao.update(old);
                if (L.isDebug) {
                    L.i("update Track Data: start time=%s, old name=%s, new name=%s", track.getStart(), old.getName(), track.getName());
                }
                return old;
            } else {
                // track already exists in app
                return null;
            }
        }
    }

    /**
     * Also true for soft-deleted tracks, because the lookup ignores the deleted column.
     */
    public boolean isStartTimeExist(String startTime) {
        TrackEntity track = getTrackDataByStartTime(startTime);
        return track != null;
    }

    /**
     * Both strings are parsed as compact yyyyMMddHHmmss; if either fails the result is 0. Example:
     * two stamps 30 minutes apart give 1,800,000 ms, cast to int, then 1800 s.
     */
    private int getSecond(String startTime, String endTime) {
        if (L.isDebug) {
            L.d("getSecond: start=" + startTime + ", end=" + endTime);
        }
        Date start = DateUtil.parse(startTime, "yyyyMMddHHmmss");
        Date end = DateUtil.parse(endTime, "yyyyMMddHHmmss");
        if (start == null || end == null) {
            return 0;
        } else {
            return (int) (end.getTime() - start.getTime()) / 1000;
        }
    }

    /**
     * Wall-clock span from start to end, formatted by DateUtil; this differs from the
     * active-seconds helpers below.
     */
    private String getTime(String startTime, String endTime) {
        int second = getSecond(startTime, endTime);

        return DateUtil.formatTimeFromSecond(second);
    }


    public String getTime(TrackEntity track) {
        return getTime(track.getStart(), track.getEnd());
    }

    /**
     * Metres to kilometres, then miles for imperial. Example: 2500 m gives 2.5 km, converted by
     * kmToMileDouble when not metric.
     */
    public float getKmOrMile(TrackEntity track) {
        float km = track.getMeter() / 1000f;
        boolean isMetric = SettingConfig.isMetric();
        if (!isMetric) {
            return (float) UnitConverter.kmToMileDouble(km);
        } else {
            return km;
        }
    }

    /**
     * Whole metres, or yards via metre2YardNoRound for imperial units.
     */
    public static int getDistance(TrackEntity track) {
        int meter = track.getMeter();
        if (!SettingConfig.isMetric()) { // yards for Imperial units
            return UnitConverter.metre2YardNoRound(meter);
        } else { // meter for Metric units
            return meter;
        }
    }

    /**
     * Integer division first drops everything below 100 m, so 2570 m gives 25, then 2.5 km.
     * Imperial multiplies that by KM_TO_MILE.
     */
    public float getDistance(int meter) {
        int hundredMeters = meter / 100;
        float distance = hundredMeters / 10f;
        if (!SettingConfig.isMetric()) {
            if (L.isDebug) {
                L.d("getDistance: unit is imperial");
            }
            distance = (float) (distance * UnitConverter.KM_TO_MILE);
        }
        return distance;
    }

    public static int getCalories(TrackEntity track) {
        return track.getKcal();
    }

    /**
     * Active seconds per km, or per mile for imperial, formatted as mm:ss. A zero distance returns
     * "--" rather than dividing by zero. Example: 1800 s over 6000 m gives 300 s per km.
     */
    public String getPace(TrackEntity track) {
        double km = track.getMeter() / 1000.0;
        if (!SettingConfig.isMetric()) {
            km = UnitConverter.kmToMileDouble(km);
        }
        double pace = 0.0;
        if (km == 0) {
            return "--";
        }
        pace = track.getActive_sec() / km;

        return DateUtil.formatMMssFromSecond((int) pace);
    }

    /**
     * String.split drops trailing empty strings, so "80,90,88,87," yields four entries: 345 / 4 =
     * 86 after integer division. Entries that fail to parse are logged and skipped; if none parse
     * the result is 0.
     */
    public int getAverageBpm(TrackEntity track) {
        String bpmArrayStr = track.getBpm_array();
        String[] bpmArray = bpmArrayStr.split(COMMA);
        int totalBpm = 0;
        int count = 0;
        for (int i = 0; bpmArray != null && i < bpmArray.length; i++) {
            try {
                totalBpm += Integer.parseInt(bpmArray[i]);
                count++;
            } catch (Exception e) {
                L.e("getAverageBpm: bpmArray[" + i + "]=" + bpmArray[i] + ", not a number!!!!!!!!!");
            }
        }
        if (count == 0) {
            return 0;
        } else {
            return totalBpm / count;
        }
    }

    /**
     * Same parsing as getAverageBpm but with floats. An empty string splits to [""], which fails
     * to parse, so the result is 0. The average is converted to yards for imperial units.
     */
    public float getAverageAltitude(TrackEntity track) {
        String altitudeArrayStr = track.getAltitude_array();
        String[] altitudeArray = altitudeArrayStr.split(COMMA);
        if (null == altitudeArray || 0 == altitudeArray.length) {
            return 0;
        }

        float totalAlti = 0;
        int count = 0;
        float res = 0.0f;
        for (int i = 0; altitudeArray != null && i < altitudeArray.length; i++) {
            try {
                totalAlti += Float.parseFloat(altitudeArray[i]);
                count++;
            } catch (Exception e) {
                if (L.isDebug) {
                    L.e("getAverageAltitude: altitudeArray[" + i + "]=" + altitudeArray[i] + ", not a number!!!!!!!!!");
                }
            }
        }
        if (count == 0) {
            return 0;
        } else {
            res = totalAlti / count;
        }

        boolean isMetric = SettingConfig.isMetric();
        if (!isMetric) { // yd for Imperial units
            return (float)UnitConverter.metre2Yard(res);
        } else { // m for Metric units
            return res;
        }
    }

    /**
     * Active seconds (not the start-to-end span) formatted as hours and minutes.
     */
    public static String getWorkoutTime(TrackEntity track) {
        int second = track.getActive_sec();
        return DateUtil.formatHHmmFromSecond(second);
    }

    public String getWorkoutTimeHHMMSS(TrackEntity track) {
        int second = track.getActive_sec();
        return DateUtil.formatTimeFromSecond(second);
    }

    /**
     * Stored speed, converted by kmToMileDouble for imperial. The result has one decimal place;
     * Locale.US keeps the separator a dot in every locale. The min and avg variants follow the
     * same steps.
     */
    public String getMaxSpeed(TrackEntity track) {
        double speed = track.getSpeed_max();
        if (!SettingConfig.isMetric()) {
            speed = UnitConverter.kmToMileDouble(speed);
        }
        return String.format(Locale.US, "%.1f", speed);
    }

    public String getMinSpeed(TrackEntity track) {
        double speed = track.getSpeed_min();
        if (!SettingConfig.isMetric()) {
            speed = UnitConverter.kmToMileDouble(speed);
        }
        return String.format(Locale.US, "%.1f", speed);
    }

    public String getAvgSpeed(TrackEntity track) {
        double speed = track.getSpeed_avg();
        if (!SettingConfig.isMetric()) {
            speed = UnitConverter.kmToMileDouble(speed);
        }
        return String.format(Locale.US, "%.1f", speed);
    }

    /**
     * Vertical speeds are formatted without any unit conversion.
     */
    public String getVerticalMaxSpeed(TrackEntity track) {
        double v = track.getV_speed_max();
        return String.format(Locale.US, "%.1f", v);
    }

    public String getVerticalMinSpeed(TrackEntity track) {
        double v = track.getV_speed_min();
        return String.format(Locale.US, "%.1f", v);
    }

    public String getVerticalAvgSpeed(TrackEntity track) {
        double v = track.getV_speed_avg();
        return String.format(Locale.US, "%.1f", v);
    }

    /**
     * The first nonzero target wins, checked in the order kcal, km, minute, step; with no target
     * the result is "N/A". The result is the localized today_target text followed by the percent
     * reached, truncated. Example: target_kcal 500 and kcal 250 give "(50%)". Surpassed targets
     * give values above 100%.
     */
    public String getTarget(TrackEntity track) {
        int type = -1;
        if (track.getTarget_kcal() != 0) {
            type = SettingConfig.TARGET_TYPE_CALORIES;
        } else if (track.getTarget_km() != 0) {
            type = SettingConfig.TARGET_TYPE_DISTANCE;
        } else if (track.getTarget_minute() != 0) {
            type = SettingConfig.TARGET_TYPE_MINUTE;
        } else if (track.getTarget_step() != 0) {
            type = SettingConfig.TARGET_TYPE_PACE;
        } else {
            return "N/A";
        }
        BleSportsApplication app = BleSportsApplication.getInstance();
        int num = 0;
        String unit = "";
        double top = 0;
        double full = 0;
        switch (type) {
            case SettingConfig.TARGET_TYPE_CALORIES:
                num = track.getTarget_kcal();
                unit = app.getString(R.string.kcal);
                top = track.getKcal();
                full = num;
                break;
            case SettingConfig.TARGET_TYPE_DISTANCE:
                num = track.getTarget_km();
                if (SettingConfig.isMetric()) {
                    unit = app.getString(R.string.km);
                } else {
                    // Only the displayed number becomes whole miles via kmToMile; it is an int, so
                    // it is rounded by that call.
                    num = UnitConverter.kmToMile(num);
                    unit = app.getString(R.string.mi);
                }
                // Example: 2500 m against a 5 km target gives 0.5, so 50%.
                top = track.getMeter() / 1000.0;
                // the percent compares kilometres with kilometres, whatever unit num is shown in
                full = track.getTarget_km();
                break;
            case SettingConfig.TARGET_TYPE_PACE:
                num = track.getTarget_step();
                unit = app.getString(R.string.pace);
                top = track.getStep();
                full = num;
                break;
            case SettingConfig.TARGET_TYPE_MINUTE:
                num = track.getTarget_minute();
                unit = app.getString(R.string.minute);
                // Example: 1800 active seconds is 30.0 minutes; against a 60-minute target that
                // gives 50%.
                top = track.getActive_sec() / 60.0;
                full = num;
                break;
            default:
                break;
        }
        double percent = 0;
        if (num != 0) {
            percent = top / full;
        }
        // The (int) cast truncates, so 0.999 shows as 99%.
        return app.getString(R.string.today_target, num, unit) + "(" + (int) (percent * 100) + "%)";
    }

    public String getAscent(TrackEntity track) {
        // m
        if (L.isDebug) {
            L.d("getAscent: ascent=" + track.getArea());
        }
        // Ascent is read from the area field as metres. It is converted to yards for imperial and
        // shown as a truncated whole number; getDescent does the same with perimeter.
        double ascent = track.getArea();
        if (!SettingConfig.isMetric()) {
            ascent = UnitConverter.metre2Yard(ascent);
        }
        return String.format(Locale.US, "%d", (int) ascent);
    }

    public String getDescent(TrackEntity track) {
        // m
        double descent = track.getPerimeter();
        if (!SettingConfig.isMetric()) {
            descent = UnitConverter.metre2Yard(descent);
        }
        return String.format(Locale.US, "%d", (int) descent);
    }


    /**
     * Exact match on the start string, deleted rows included. A SQLException is printed and
     * returns null, the same as not found.
     */
    public TrackEntity getTrackDataByStartTime(String startTime) {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .eq("start", startTime);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nearest later live track. start is compared as text, so this is chronological only while
     * every start string uses the same fixed-width digit format.
     */
    public TrackEntity getNextGpsData(String startTime) {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .gt("start", startTime)
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", true);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getNextGpsData, but also filtered by the type column.
     */
    public TrackEntity getNextGpsDataByType(String startTime, int type) {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .gt("start", startTime)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", true);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Descending order makes the first row the closest earlier live track.
     */
    public TrackEntity getPreviousGpsData(String startTime) {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .lt("start", startTime)
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", false);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closest earlier live track of the given type; null when there is none or on error.
     */
    public TrackEntity getPreviousGpsDataByType(String startTime, int type) {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .lt("start", startTime)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", false);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Newest live track by start, or null when the user has none.
     */
    public TrackEntity getLatestTrackData() {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", false);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Newest live track of one type; type values here are the stored column values, which may
     * include the TYPE_THRESHOLD offset.
     */
    public TrackEntity getLatestTrackDataByType(int type) {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", false);
            return dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** descending order by start time */
    public List<TrackEntity> findAll() {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        List<TrackEntity> result = new ArrayList<>();
        try {
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", false);
            // On a SQLException the initial empty list is returned, so callers never receive null.
            result = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<String[]> getAllStartTime() {
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();
        List<String[]> result = new ArrayList<>();
        try {
            // Each raw row holds the columns start, type, mode and name as strings, in that order;
            // rows come newest first.
            qb.selectRaw("start", "type", "mode", "name");
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .eq("deleted", 0);
            qb.orderBy("start", false);
            for (String[] row : qb.queryRaw()) {
                result.add(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Builds a random track that starts 0–59 s after now and lasts 0–7199 s, then goes through
     * saveTrackData, so a start-time collision only renames the stored row. mode is a bit index: 3
     * gives 1 << 3, the cycling flag. Coordinates are "lat lon" pairs with SPACE inside a pair and
     * COMMA after each pair.
     */
    public void insertRandomDebugData(int mode) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        int startSecond = (int) DateUtil.getCurrentSecondOverY2k() + random.nextInt(60);
        int endSecond = startSecond + random.nextInt(7200);

        String strStart = DateUtil.getCompatDateTimeStringFromSecondOverY2k(startSecond);
        String strEnd = DateUtil.getCompatDateTimeStringFromSecondOverY2k(endSecond);

        TrackEntity entity = new TrackEntity();
        for (int i = 0; i < 10; i++) {
            sb.append(random.nextInt(2000)).append(COMMA);
        }
        entity.setAltitude_array(sb.toString());
        // The builder is reused for the next list, so it must be emptied first.
        sb.setLength(0);
        for (int i = 0; i < 10; i++) {
            sb.append(random.nextInt(160)).append(COMMA);
        }
        entity.setBpm_array(sb.toString());
        sb.setLength(0);
        for (int i = 0; i < 10; i++) {
            double lat = 29.89923 + random.nextDouble() * 0.05;
            double lon = 116.327428 + random.nextDouble() * 0.05;
            sb.append(String.format(Locale.US, "%.6f", lat)).append(SPACE).append(String.format(Locale.US, "%.6f", lon)).append(COMMA);
        }
        entity.setCoordinate_array(sb.toString());
        entity.setDeleted(0);
        entity.setGuid(Guid.genCompatGuid());
        entity.setSync_status(1);
        entity.setEnd(strEnd);
        entity.setStart(strStart);
        entity.setStep(random.nextInt(10000));

        entity.setMode(1 << mode);

        entity.setCadence_avg(random.nextInt(3));
        entity.setCadence_max(random.nextInt(10));
        entity.setName(RandomUtils.getRandomLetters(5));
        entity.setMeter(random.nextInt(2000));
        entity.setActive_sec(random.nextInt(4000));
        entity.setSpeed_avg(random.nextDouble());
        entity.setSpeed_max(random.nextDouble());
        entity.setKcal(random.nextInt(3000));

        saveTrackData(entity);
    }

    /**
     * Fixed one-hour track with type 0 (TYPE_RUNNING) and no name. getTrackName therefore falls
     * back to the start time. A second call within the same second hits the null-name branch of
     * saveTrackData.
     */
    public void insertDebugData() {
        String startStr = DateUtil.formatCompatDateTimeString(DateUtil.getCurrentDate());
        int endSecond = (int) DateUtil.getCurrentSecondOverY2k() + 3600;
        String endStr = DateUtil.getCompatDateTimeStringFromSecondOverY2k(endSecond);
        TrackEntity entity = new TrackEntity();
        entity.setAltitude_array("100,101,102,103");
        entity.setBpm_array("80,90,88,87");
        entity.setCoordinate_array("39.93923 116.357428,39.91923 116.327428,39.89923 116.347428,39.89923 116.367428,39.91923 116.387428");
        entity.setDeleted(0);
        entity.setGuid(Guid.genCompatGuid());
        entity.setSync_status(1);
        entity.setEnd(endStr);
        entity.setStart(startStr);

        entity.setType(0);

        saveTrackData(entity);
    }

    /**
     * Writes the entity as given; unlike deleteTrack it leaves sync_status untouched.
     */
    public void updateTrack(TrackEntity track) {
        dao.update(track);
    }

    /**
     * The row stays in the table but drops out of every query filtered on deleted = 0.
     */
    public void deleteTrack(TrackEntity track) {
        // soft delete: mark as deleted and pending sync
        track.setDeleted(1);
        track.setSync_status(1);
        dao.update(track);
    }

    /**
     * Counts the current user's live tracks with exactly this name. A SQLException leaves count at
     * 0, so the answer is false.
     */
    public boolean isTrackNameExist(String newName) {
        int count = 0;
        QueryBuilder<TrackEntity, String> qb = dao.queryBuilder();

        try {
            qb.setCountOf(true);
            qb.where().eq("user_id", LoginConfig.getUserId())
                    .and()
                    .eq("name", newName)
                    .and()
                    .eq("deleted", 0);
            count = (int) dao.countOf(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (count != 0);
    }

    /**
     * A null track gives an empty name.
     */
    public static String getTrackName(TrackEntity track) {
        if (track == null) {
            return "";
        }
        return getTrackName(track.getName(), track.getStart());
    }

    /**
     * A title that parses as yy/MM/dd HH:mm:ss is reformatted by formatDateTimeString; any other
     * title is used verbatim. A null title, or the literal "null", falls back to the compact start
     * time.
     */
    public static String getTrackName(String title, String compatStartTime) { // title == yy/MM/dd HH:mm:ss
        String name;
        if (title != null && !title.equals("null")) {
            Date date = DateUtil.parse(title, "yy/MM/dd HH:mm:ss");
            if (date == null) { // title is not a date, use it as is
                name = title;
            } else {
                name = DateUtil.formatDateTimeString(date);
            }
        } else {
            name = DateUtil.toDateTimeString(compatStartTime);
        }
        if (L.isDebug) {
            L.d("getTrackName: title=%s, compatStartTime=%s, name=%s", title, compatStartTime, name);
        }
        return name;
    }

    /**
     * Adds TYPE_THRESHOLD once; values already at or above it are returned unchanged. Example: 2
     * becomes 102, parseType(102) gives 2, and hasLapData(102) is true.
     */
    public static int buildLapType(int type) {
        if (type >= TrackConfig.TYPE_THRESHOLD) {
            return type;
        }
        return TrackConfig.TYPE_THRESHOLD + type;
    }

    public static boolean isTriathlon(int mode) {
        return (mode & FLAG_MODE_TRIATHLON) > 0;
    }

    /**
     * A mode with both the triathlon and cycling bits counts as triathlon. TYPE_HIKING is never
     * returned.
     */
    public static int getType(int mode) {
        int type ;
        if ((mode & FLAG_MODE_TRIATHLON) > 0) {
            type = TrackConfig.TYPE_TRIATHLON;
        } else if ((mode & FLAG_MODE_CYCLING) > 0) {
            type = TrackConfig.TYPE_CYCLING;
        } else if ((mode & FLAG_MODE_SWIMMING) > 0) {
            type = TrackConfig.TYPE_SWIMMING;
        } else {
            type = TrackConfig.TYPE_RUNNING;
        }
        return type;
    }

    /**
     * Triathlon falls through to the default, orangered; the resource id is resolved to a color
     * int through the application resources.
     */
    public static int getTrackColor(int mode) {
        int colorResId ;
        int type = getType(mode);
        switch (type) {
            case TrackConfig.TYPE_RUNNING:
                colorResId = R.color.red;
                break;
            case TrackConfig.TYPE_CYCLING:
                colorResId = R.color.green;
                break;
            case TrackConfig.TYPE_SWIMMING:
                colorResId = R.color.blue;
                break;
            default:
                colorResId = R.color.orangered;
        }
        return BleSportsApplication.getInstance().getResources().getColor(colorResId);
    }

    public static boolean hasLapData(int type) {
        return type >= TrackConfig.TYPE_THRESHOLD;
    }

    public static int parseType(int type) {
        if (type >= TrackConfig.TYPE_THRESHOLD) {
            return type - TrackConfig.TYPE_THRESHOLD;
        }
        return type;
    }
}
