/*
 * Keeps the user's profile, exercise targets, unit choice, bike dimensions and paired-device
 * details in the application's SharedPreferences, exposed as static get and save pairs with
 * built-in defaults. Body measurements and distance targets are stored twice, once metric and once
 * imperial. Reads pick the copy that matches the current unit, and writes convert the entered
 * value from that unit, so the unit must be stored before any value entered in it. Two flags
 * record that user info or targets changed and still need syncing, and most profile and
 * daily-target setters raise them. ParameterVO objects bundle these settings, read through
 * getParameterPage1 and getParameterPage2 and written back through saveParameterPage1 and
 * saveParameterPage2, while the firmware and hardware strings are mapped to a feature level and to
 * a default firmware entry.
 */
package com.jaltatec.blesports.setting;

import android.content.SharedPreferences;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.UnitConverter;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.util.Calendar;

/**
 * All members are static; the only shared state is the cached preferences handle.
 */
public class SettingConfig {

    /**
     * Target type codes; each number is also the suffix of its per-type key, so 1 maps to
     * targetValue1 (calories) through 4 to targetValue4 (minutes), which saveTarget(int,int)
     * relies on when it builds the key by concatenation.
     */
    public static final int TARGET_TYPE_CALORIES = 1;
    public static final int TARGET_TYPE_DISTANCE = 2;
    public static final int TARGET_TYPE_PACE = 3;
    public static final int TARGET_TYPE_MINUTE = 4;

    public static final String EXTRA_SETTING_TYPE = "extra_wheel_type";
    public static final String EXTRA_SETTING_VALUE = "extra_wheel_value";

    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_STRIDE = "stride";
    public static final String KEY_TARGET_TYPE = "targetType";
    public static final String KEY_TARGET_VALUE = "targetValue";
    public static final String KEY_CALORIES = "targetValue1";
    public static final String KEY_DISTANCE = "targetValue2";
    public static final String KEY_PACE = "targetValue3";
    public static final String KEY_MINUTE = "targetValue4";
    /**
     * Distance has two keys: targetValue2 holds the metric value and targetValue5 the imperial
     * one; no TARGET_TYPE_ constant is 5.
     */
    public static final String KEY_DISTANCE_IMPERIAL = "targetValue5";
    public static final String KEY_UNIT = "unit";
    public static final String KEY_HEIGHT_IMPERIAL = "heightImperial";
    public static final String KEY_WEIGHT_IMPERIAL = "weightImperial";
    public static final String KEY_STRIDE_IMPERIAL = "strideImperial";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_MODEL = "model";
    public static final String KEY_HARDWARE = "hardware";
    public static final String KEY_FIRMWARE = "firmware";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_HRM_MINUTE = "hrmMinute";
    public static final String KEY_HRM_INTERVAL = "hrmInterval";
    public static final String KEY_TIMEZONE = "timezone";
    public static final String KEY_BIKE_PERIMETER = "bikePerimeter";
    public static final String KEY_BIKE_CRANK = "bikeCrank";
    public static final String KEY_USERINFO_SYNC_NEED = "userInfoSyncNeed";
    public static final String KEY_USERINFO_LAST_MODIFIED = "userInfoLastModified";
    public static final String KEY_TARGET_SYNC_NEED = "targetSyncNeed";
    public static final String KEY_TARGET_LAST_MODIFIED = "targetLastModified";
    public static final String KEY_AGE = "age";
    public static final String KEY_PHSICAL_TYPE = "phsicalType";
    /**
     * The once-only keys mirror the daily target keys with the same numeric suffixes, so
     * saveTargetOnce(int,int) can build them the same way.
     */
    public static final String KEY_TARGET_TYPE_ONCE = "targetTypeOnce";
    public static final String KEY_TARGET_VALUE_ONCE = "targetValueOnce";
    public static final String KEY_CALORIES_ONCE = "targetValueOnce1";
    public static final String KEY_DISTANCE_ONCE = "targetValueOnce2";
    public static final String KEY_PACE_ONCE = "targetValueOnce3";
    public static final String KEY_MINUTE_ONCE = "targetValueOnce4";
    public static final String KEY_DISTANCE_IMPERIAL_ONCE = "targetValueOnce5";
    public static final String KEY_FUNCTION_FLAG = "functionFlag";
    public static final String KEY_PAIRED_DEVICE_NAME = "pairedDeviceName";
    public static final String KEY_PAIRED_DEVICE_ADDRESS = "pairedDeviceAddress";


    public static final int INTERVAL_HRM_INTERVAL = 5;

    public enum TargetType {
        DAILY, ONCE
    }

    /**
     * getFirmware199 can yield every value here except UNKNOWN.
     */
    public enum Firmware199 {
        UNKNOWN, NO_HRM, HRM, TIMER_HRM, DYNAMIC_HRM, UV, V5
    }

    /**
     * Cached preferences handle shared by every accessor; filled lazily on first use by getConfig.
     */
    private static SharedPreferences config;

    /**
     * Fetches the application's preferences once and reuses them, so the application must be able
     * to supply them before the first setting is read or written.
     */
    private static SharedPreferences getConfig() {
        if (config == null) {
            config = BleSportsApplication.getConfig();
        }
        return config;
    }

    /**
     * Nothing in this class sets this flag back to false; the profile setters and saveUnit only
     * ever set it to true.
     */
    public static boolean isUserInfoSyncNeeded() {
        return getConfig().getBoolean(KEY_USERINFO_SYNC_NEED, false);
    }

    public static void saveUserInfoSyncNeeded(boolean value) {
        getConfig().edit().putBoolean(KEY_USERINFO_SYNC_NEED, value).apply();
    }

    /**
     * Stores only the metric stride; unlike savePhisical it neither updates the imperial stride
     * nor raises the user-info sync flag, so the two stride copies can differ after this call.
     */
    public static void saveStride(int stride) {
        getConfig().edit().putInt(KEY_STRIDE, stride).apply();
    }

    /**
     * Returns an empty string when no timestamp has been saved.
     */
    public static String getUserInfoLastModified() {
        return getConfig().getString(KEY_USERINFO_LAST_MODIFIED, "");
    }

    public static void saveUserInfoLastModified(String time) {
        getConfig().edit().putString(KEY_USERINFO_LAST_MODIFIED, time).apply();
    }

    /**
     * Raised by the daily target setters and by a unit change; the once-only target setters leave
     * it alone.
     */
    public static boolean isTargetSyncNeeded() {
        return getConfig().getBoolean(KEY_TARGET_SYNC_NEED, false);
    }

    public static void saveTargetSyncNeeded(boolean value) {
        getConfig().edit().putBoolean(KEY_TARGET_SYNC_NEED, value).apply();
    }

    public static String getTargetLastModified() {
        return getConfig().getString(KEY_TARGET_LAST_MODIFIED, "");
    }

    public static void saveTargetLastModified(String time) {
        getConfig().edit().putString(KEY_TARGET_LAST_MODIFIED, time).apply();
    }

    /**
     * Birthday strings use eight digits, year first: characters 0-4 are the year, 4-6 the month
     * and 6-8 the day, as getBirthdayWithHyphen and saveBirthday slice them.
     */
    public static final String DFT_BIRTHDAY = "19700101";

    public static String getBirthday() {
        return getConfig().getString(KEY_BIRTHDAY, DFT_BIRTHDAY);
    }

    /**
     * Inserts hyphens into the stored eight-digit form, so the default 19700101 becomes
     * 1970-01-01; a stored string shorter than six characters makes substring throw.
     */
    public static String getBirthdayWithHyphen() {
        String birthday = getBirthday();
        return birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6);
    }

    /**
     * Also derives and stores the age from the year alone: for DFT_BIRTHDAY the year 1970 gives
     * MAX_YEAR - 1970, which equals DFT_AGE. Month and day are ignored, and a birthday whose first
     * four characters are not digits makes parseInt throw after the birthday itself has already
     * been written.
     */
    public static void saveBirthday(String birthday) {
        getConfig().edit().putString(KEY_BIRTHDAY, birthday).apply();
        String years = birthday.substring(0, 4);
        int age = MAX_YEAR - Integer.parseInt(years);
        saveAge(age);
        // Only writes the flag when it is still false, avoiding a redundant preference write.
        if (!isUserInfoSyncNeeded()) {
            saveUserInfoSyncNeeded(true);
        }
    }

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int DFT_GENDER = GENDER_MALE;
    public static final int TYPE_GENDER = 10;

    public static int getGender() {
        return getConfig().getInt(KEY_GENDER, GENDER_MALE);
    }

    public static void saveGender(int gender) {
        getConfig().edit().putInt(KEY_GENDER, gender).apply();
        if (!isUserInfoSyncNeeded()) {
            saveUserInfoSyncNeeded(true);
        }
    }

    public static final int DFT_HRM_MINUTE = 15;
    public static final int DFT_HRM_INTERVAL = 0;

    /**
     * Bounds for the heart-rate minute and interval settings; the setters in this class do not
     * enforce them.
     */
    public static final int MAX_HRM_MINUTE = 240;
    public static final int MIN_HRM_MINUTE = 1;
    public static final int MAX_HRM_INTERVAL = 120;
    public static final int MIN_HRM_INTERVAL = 0;

    public static int getHrmMinute() {
        return getConfig().getInt(KEY_HRM_MINUTE, DFT_HRM_MINUTE);
    }

    public static void saveHrmMinute(int hrmMinute) {
        getConfig().edit().putInt(KEY_HRM_MINUTE, hrmMinute).apply();
    }

    public static int getHrmInterval() {
        return getConfig().getInt(KEY_HRM_INTERVAL, DFT_HRM_INTERVAL);
    }

    public static void saveHrmInterval(int hrmInterval) {
        getConfig().edit().putInt(KEY_HRM_INTERVAL, hrmInterval).apply();
    }

    public static final int WHEEL_HRM_MINUTE = 1;
    public static final int WHEEL_BIRTHDAY = 2;
    public static final int WHEEL_AGE = 3;
    public static final int WHEEL_HRM_TIMER = 4;


    public static final int INIT_YEAR = 1970;
    public static final int MIN_YEAR = 1900;
    /**
     * Read from the clock once when the class loads, so it stays fixed for the life of the
     * process; saveBirthday computes ages against it.
     */
    public static final int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR);
    public static final int MIN_MONTH = 1;
    public static final int MAX_MONTH = 12;
    public static final int MIN_DAY = 1;
    public static final int MAX_DAY = 31;

    /**
     * Equals MAX_YEAR minus 1970, matching the age saveBirthday derives from DFT_BIRTHDAY.
     */
    public static final int DFT_AGE = Calendar.getInstance().get(Calendar.YEAR) - INIT_YEAR;
    public static final int MAX_AGE = 120;
    public static final int MIN_AGE = 5;
    public static final int TYPE_AGE = 9;

    public static final int TYPE_TIME_ZONE = 11;
    public static final int DFT_TIMEZONE = 0;

    public static int getAge() {
        return getConfig().getInt(KEY_AGE, DFT_AGE);
    }

    public static void saveAge(int age) {
        getConfig().edit().putInt(KEY_AGE, age).apply();
    }

    public static int getTimeZone() {
        return getConfig().getInt(KEY_TIMEZONE, DFT_TIMEZONE);
    }

    public static void saveTimeZone(int timeZone) {
        getConfig().edit().putInt(KEY_TIMEZONE, timeZone).apply();
    }

    public static final int DFT_BIKE_PERIMETER = 1500;
    public static final int TYPE_BIKE_PERIMETER = 13;

    public static int getBikePerimeter() {
        return getConfig().getInt(KEY_BIKE_PERIMETER, DFT_BIKE_PERIMETER);
    }

    public static void saveBikePerimeter(int perimeter) {
        getConfig().edit().putInt(KEY_BIKE_PERIMETER, perimeter).apply();
    }

    public static final int DFT_BIKE_CRANK = 150;
    public static final int TYPE_BIKE_CRANK = 14;

    /**
     * The default is an int but the crank is read and stored as a float, so the default comes back
     * as 150.0.
     */
    public static float getBikeCrank() {
        return getConfig().getFloat(KEY_BIKE_CRANK, DFT_BIKE_CRANK);
    }

    public static void saveBikeCrank(float crank) {
        getConfig().edit().putFloat(KEY_BIKE_CRANK, crank).apply();
    }

    public static final int UNIT_METRIC = 0;
    public static final int UNIT_IMPERAL = 1;
    public static final int DFT_UNIT = UNIT_METRIC;
    public static final int TYPE_UNIT = 8;

    public static boolean isMetric() {
        return getUnit() == UNIT_METRIC;
    }

    public static int getUnit() {
        return getConfig().getInt(KEY_UNIT, DFT_UNIT);
    }

    /**
     * Returns which physical value was last recorded by savePhisical, one of 5, 6 or 7, defaulting
     * to height.
     */
    public static int getPhsicalType() {
        return getConfig().getInt(KEY_PHSICAL_TYPE, PHSICAL_TYPE_HEIGHT);
    }

    /**
     * Raises both sync flags only when the unit actually changes. The comparison must run before
     * saveUnitNoSync writes the new unit, or getUnit would already return it and no flag would be
     * set.
     */
    public static void saveUnit(int unit) {
        if (!isUserInfoSyncNeeded() && unit != getUnit()) {
            saveUserInfoSyncNeeded(true);
        }
        if (!isTargetSyncNeeded() && unit != getUnit()) {
            saveTargetSyncNeeded(true);
        }
        saveUnitNoSync(unit);
    }

    /**
     * Writes the unit without touching either sync flag.
     */
    public static void saveUnitNoSync(int unit) {
        getConfig().edit().putInt(KEY_UNIT, unit).apply();
    }

    public static final int DFT_HEIGHT = 180;
    public static final int DFT_HEIGHT_IMPERIAL = 70;
    /**
     * Physical types 5 to 7 share one number space with the TYPE_ codes 8 to 14 in this class;
     * savePhisical stores a type only if it lies in 5..7.
     */
    public static final int PHSICAL_TYPE_WEIGHT = 6;
    public static final int PHSICAL_TYPE_HEIGHT = 5;
    public static final int PHSICAL_TYPE_STRIDE = 7;
    public static final int DFT_PHSICAL_TYPE = PHSICAL_TYPE_HEIGHT;


    /**
     * Each of these three returns the metric or imperial copy depending on the stored unit, so a
     * value saved under one unit is read back already converted after the unit changes.
     */
    public static int getHeight() {
        return isMetric() ? getHeightMetric() : getHeightImperial();
    }

    public static int getWeight() {
        return isMetric() ? getWeightMetric() : getWeightImperial();
    }

    public static int getStride() {
        return isMetric() ? getStrideMetric() : getStrideImperial();
    }

    public static final int DFT_WEIGHT = 70;
    public static final int DFT_WEIGHT_IMPERIAL = 154;

    public static final int DFT_STRIDE = 50;
    public static final int DFT_STRIDE_IMPERIAL = 19;


    public static int getHeightMetric() {
        return getConfig().getInt(KEY_HEIGHT, DFT_HEIGHT);
    }

    public static int getWeightMetric() {
        return getConfig().getInt(KEY_WEIGHT, DFT_WEIGHT);
    }

    public static int getStrideMetric() {
        return getConfig().getInt(KEY_STRIDE, DFT_STRIDE);
    }

    public static int getHeightImperial() {
        return getConfig().getInt(KEY_HEIGHT_IMPERIAL, DFT_HEIGHT_IMPERIAL);
    }

    public static int getWeightImperial() {
        return getConfig().getInt(KEY_WEIGHT_IMPERIAL, DFT_WEIGHT_IMPERIAL);
    }

    public static int getStrideImperial() {
        return getConfig().getInt(KEY_STRIDE_IMPERIAL, DFT_STRIDE_IMPERIAL);
    }

    /**
     * Daily targets default to the pace type (3), whose default value is DFT_PACE, 10000.
     */
    public static final int DFT_TARGET_TYPE = TARGET_TYPE_PACE;

    public static int getTargetType() {
        return getConfig().getInt(KEY_TARGET_TYPE, DFT_TARGET_TYPE);
    }

    public static final int DFT_CALORIES = 200;

    public static int getTargetKcal() {
        return getConfig().getInt(KEY_CALORIES, DFT_CALORIES);
    }

    public static final int DFT_DISTANCE = 3;
    public static final int DFT_DISTANCE_IMPERIAL = 2;

    public static int getTargetDistance() {
        return isMetric() ? getTargetDistanceMetric() : getTargetDistanceImperial();
    }

    public static int getTargetDistanceMetric() {
        return getConfig().getInt(KEY_DISTANCE, DFT_DISTANCE);
    }

    public static final int DFT_PACE = 10000;
    public static final int DFT_MINUTE = 60;

    public static int getTargetMinute() {
        return getConfig().getInt(KEY_MINUTE, DFT_MINUTE);
    }

    public static int getTargetPace() {
        return getConfig().getInt(KEY_PACE, DFT_PACE);
    }

    public static int getTargetDistanceImperial() {
        return getConfig().getInt(KEY_DISTANCE_IMPERIAL, DFT_DISTANCE_IMPERIAL);
    }

    /**
     * Returns the value for the stored daily target type: for type 2 with the imperial unit it
     * reads targetValue5, so with nothing saved it returns 2; any other type, for example 0,
     * yields 0.
     */
    public static int getTargetValue() {
        int targetType = getTargetType();
        if (targetType == TARGET_TYPE_CALORIES) {
            return getTargetKcal();
        } else if (targetType == TARGET_TYPE_DISTANCE) {
            return isMetric() ? getTargetDistanceMetric() : getTargetDistanceImperial();
        } else if (targetType == TARGET_TYPE_PACE) {
            return getTargetPace();
        } else if (targetType == TARGET_TYPE_MINUTE) {
            return getTargetMinute();
        } else {
            return 0;
        }
    }

    /**
     * Page 1 supplies every field except the bike perimeter and crank, which are copied from page
     * 2; page 2's unit is not copied, since both pages read the same stored unit.
     */
    public static ParameterVO getPedometerParameter() {
        ParameterVO vo1 = getParameterPage1();
        ParameterVO vo2 = getParameterPage2();

        vo1.setBikePerimeter(vo2.getBikePerimeter());
        vo1.setBikeCrank(vo2.getBikeCrank());

        return vo1;
    }

    /**
     * Values come back in the current unit, and both target values are resolved through their
     * stored types.
     */
    public static ParameterVO getParameterPage1() {
        ParameterVO vo = new ParameterVO();
        vo.setHeight(getHeight());
        vo.setStride(getStride());
        vo.setTargetType(getTargetType());
        vo.setTargetValue(getTargetValue());
        vo.setUnit(getUnit());
        vo.setWeight(getWeight());
        vo.setAge(getAge());
        vo.setGender(getGender());
        vo.setTimeZone(getTimeZone());
        vo.setHrmInterval(getHrmInterval());

        vo.setTargetTypeOnce(getTargetTypeOnce());
        vo.setTargetValueOnce(getTargetValueOnce());
        return vo;
    }

    public static ParameterVO getParameterPage2() {
        ParameterVO vo = new ParameterVO();
        vo.setUnit(getUnit());
        vo.setBikePerimeter(getBikePerimeter());
        vo.setBikeCrank(getBikeCrank());
        return vo;
    }

    // Both the metric and the imperial value are stored, converted from the current unit.
    public static void saveHeight(int heightValue) {
        int height = heightValue;
        int heightImperial;
        // The value arrives in the current unit: metric input is kept as centimetres and converted
        // for the imperial copy, while imperial input is kept as inches and converted back for the
        // metric copy.
        if (isMetric()) {
            heightImperial = UnitConverter.cmToInchNoRound(heightValue);
        } else {
            height = UnitConverter.inchToCmNoRound(heightValue);
            heightImperial = heightValue;
        }
        // Both copies go through one editor, so they are written together.
        getConfig().edit().putInt(KEY_HEIGHT, height).putInt(KEY_HEIGHT_IMPERIAL, heightImperial).apply();

        if (!isUserInfoSyncNeeded()) {
            saveUserInfoSyncNeeded(true);
        }
    }

    /**
     * Same scheme as saveHeight with kilograms and pounds: under the metric unit DFT_WEIGHT 70 is
     * stored as is, and its pound conversion goes into the imperial copy.
     */
    public static void saveWeight(int weightValue) {
        int weight = weightValue;
        int weightImperial;
        if (isMetric()) {
            weightImperial = UnitConverter.kgToPoundNoRound(weightValue);
        } else {
            weight = UnitConverter.poundToKgNoRound(weightValue);
            weightImperial = weightValue;
        }
        getConfig().edit().putInt(KEY_WEIGHT, weight).putInt(KEY_WEIGHT_IMPERIAL, weightImperial).apply();

        if (!isUserInfoSyncNeeded()) {
            saveUserInfoSyncNeeded(true);
        }
    }

    /**
     * Writes height, weight and stride in both units through a single editor, converting from the
     * current unit as saveHeight does; stride uses the same centimetre-inch conversion as height.
     */
    public static void savePhisical(int phsicalType, int heightValue, int weightValue, int strideValue) {
        int height = heightValue;
        int heightImperial;
        int weight = weightValue;
        int weightImperial;
        int stride = strideValue;
        int strideImperial;
        if (isMetric()) {
            heightImperial = UnitConverter.cmToInchNoRound(heightValue);
            weightImperial = UnitConverter.kgToPoundNoRound(weightValue);
            strideImperial = UnitConverter.cmToInchNoRound(strideValue);
        } else {
            height = UnitConverter.inchToCmNoRound(heightValue);
            weight = UnitConverter.poundToKgNoRound(weightValue);
            stride = UnitConverter.inchToCmNoRound(strideValue);
            heightImperial = heightValue;
            weightImperial = weightValue;
            strideImperial = strideValue;
        }
        SharedPreferences.Editor editor = getConfig().edit();

        // Only a valid physical type (height, weight or stride) is remembered
        if (phsicalType >= PHSICAL_TYPE_HEIGHT && phsicalType <= PHSICAL_TYPE_STRIDE) {
            editor.putInt(KEY_PHSICAL_TYPE, phsicalType);
        }

        editor.putInt(KEY_HEIGHT, height).putInt(KEY_HEIGHT_IMPERIAL,
                heightImperial).putInt(KEY_WEIGHT, weight).putInt(KEY_WEIGHT_IMPERIAL,
                weightImperial).putInt(KEY_STRIDE, stride).putInt(KEY_STRIDE_IMPERIAL,
                strideImperial)
                .apply();

        if (!isUserInfoSyncNeeded()) {
            saveUserInfoSyncNeeded(true);
        }
    }

    /**
     * Sets the daily target type and every daily target value at once; only distance depends on
     * the unit and gets both copies, while pace, minutes and calories are stored unchanged.
     */
    public static void saveTarget(int targetType, int targetPace, int targetKcal, int targetMinute, int targetDistance) {
        int distance = targetDistance;
        int distanceImperial;
        if (isMetric()) {
            distanceImperial = UnitConverter.kmToMileNoRound(targetDistance);
        } else {
            distance = UnitConverter.mileToKmNoRound(targetDistance);
            distanceImperial = targetDistance;
        }
        getConfig().edit().putInt(KEY_TARGET_TYPE, targetType).
                putInt(KEY_DISTANCE, distance).putInt(KEY_DISTANCE_IMPERIAL, distanceImperial).
                putInt(KEY_PACE, targetPace).putInt(KEY_MINUTE,
                targetMinute).putInt(KEY_CALORIES, targetKcal).
                apply();
        if (!isTargetSyncNeeded()) {
            saveTargetSyncNeeded(true);
        }
    }

    /**
     * Updates the type and only the value for that type. Distance is stored in both units; any
     * other type writes targetValue followed by the type number, so type 3 writes targetValue3,
     * the same key as KEY_PACE.
     */
    public static void saveTarget(int targetType, int targetValue) {
        if (targetType == TARGET_TYPE_DISTANCE) {
            int distance = targetValue;
            int distanceImperial;
            if (isMetric()) {
                distanceImperial = UnitConverter.kmToMileNoRound(targetValue);
            } else {
                distance = UnitConverter.mileToKmNoRound(targetValue);
                distanceImperial = targetValue;
            }
            getConfig().edit().putInt(KEY_TARGET_TYPE, targetType).
                    putInt(KEY_DISTANCE, distance).putInt(KEY_DISTANCE_IMPERIAL, distanceImperial).
                    apply();
        } else {
            String key = "targetValue" + targetType;
            getConfig().edit().putInt(KEY_TARGET_TYPE, targetType).
                    putInt(key, targetValue).
                    apply();
        }
        if (!isTargetSyncNeeded()) {
            saveTargetSyncNeeded(true);
        }
    }

    /**
     * Page 1 and page 2 both call saveUnit with the same unit; the second call finds it unchanged
     * and raises no flags.
     */
    public static void savePedometerParamter(ParameterVO vo) {
        saveParameterPage1(vo);
        saveParameterPage2(vo);
    }

    /**
     * current is read before anything is written, so getDifference compares the incoming values
     * with the stored ones, and its result tells savePhisical which physical type to remember.
     * saveUnit runs before savePhisical and saveTarget because those convert their input by the
     * unit stored when they run; apply updates the in-memory preferences at once, so the new unit
     * is already visible to them.
     */
    public static void saveParameterPage1(ParameterVO vo) {
        ParameterVO current = getPedometerParameter();
        int phsicalType = current.getDifference(vo);
        saveUnit(vo.getUnit());
        savePhisical(phsicalType, vo.getHeight(), vo.getWeight(), vo.getStride());
        saveTarget(vo.getTargetType(), vo.getTargetValue());
        saveAge(vo.getAge());
        saveGender(vo.getGender());
        saveTimeZone(vo.getTimeZone());
        saveHrmInterval(vo.getHrmInterval());
        saveTargetOnce(vo.getTargetTypeOnce(), vo.getTargetValueOnce());

    }

    /**
     * Writes the unit and the bike dimensions; the bike values get no unit conversion.
     */
    public static void saveParameterPage2(ParameterVO vo) {
        saveUnit(vo.getUnit());
        saveBikePerimeter(vo.getBikePerimeter());
        saveBikeCrank(vo.getBikeCrank());
    }

    /**
     * The default device code is 199, so isDevice199 holds until another device is saved.
     */
    public static final int DFT_DEVICE = 199;

    public static int getDevice() {
        return getConfig().getInt(KEY_DEVICE, DFT_DEVICE);
    }

    public static void saveDevice(int device) {
        getConfig().edit().putInt(KEY_DEVICE, device).apply();
    }

    /**
     * Checks thresholds from the highest down and keeps the first match, so their order matters: a
     * version that compareVersion ranks at or above 5 is V5, else at or above 4 is UV, and so on
     * down to 1 for NO_HRM. A version ranked below 1 keeps the HRM starting value, as does null.
     */
    public static Firmware199 getFirmware199() {
        String firmwareValue = getFirmwareVersion();
        if (L.isDebug) {
            L.i("device firmware version=%s", firmwareValue);
        }
        Firmware199 firmware = Firmware199.HRM;
        if (firmwareValue == null) {
            return Firmware199.HRM;
        } else if (StringUtils.compareVersion(firmwareValue, "5") >= 0) {
            firmware = Firmware199.V5;
        } else if (StringUtils.compareVersion(firmwareValue, "4") >= 0) {
            firmware = Firmware199.UV;
        } else if (StringUtils.compareVersion(firmwareValue, "3") >= 0) {
            firmware = Firmware199.DYNAMIC_HRM;
        } else if (StringUtils.compareVersion(firmwareValue, "2.4.15") >= 0) {
            firmware = Firmware199.TIMER_HRM;
        } else if (StringUtils.compareVersion(firmwareValue, "2") >= 0) {
            firmware = Firmware199.HRM;
        } else if (StringUtils.compareVersion(firmwareValue, "1") >= 0) {
            firmware = Firmware199.NO_HRM;
        }
        return firmware;
    }

    /**
     * Builds a lookup key from the device code, the hardware version and the first character of
     * the firmware version, joined by colons; for device 199, an empty hardware version and
     * firmware 2.4.15 the key is 199::2. When the map has no such key, the entry under default is
     * returned.
     */
    public static String getDefaultFirmware() {
        String firmware;
        String firmwareValue = getFirmwareVersion();

        // Only the major version digit is part of the lookup key
        if (firmwareValue.length() > 0) {
            // The length check keeps substring from throwing when no firmware version has been
            // saved, which leaves the last part of the key empty.
            firmwareValue = firmwareValue.substring(0, 1);
        }

        String key = StringUtils.formatUS("%d:%s:%s", getDevice(), getHardwareVersion(), firmwareValue);

        String newFirmware = Constants.FIRMWARE_MAP.get(key);
        if (newFirmware == null) {
            firmware = Constants.FIRMWARE_MAP.get("default");
        } else {
            firmware = newFirmware;
        }
        return firmware;

    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getFirmwareVersion() {
        return getConfig().getString(KEY_FIRMWARE, "");
    }

    public static void saveFirmwareVersion(String firmwareVersion) {
        getConfig().edit().putString(KEY_FIRMWARE, firmwareVersion).apply();
    }

    public static String getModel() {
        return getConfig().getString(KEY_MODEL, "");
    }

    public static void saveModel(String model) {
        getConfig().edit().putString(KEY_MODEL, model).apply();
    }

    /**
     * Case-insensitive match against one fixed model string; an unset model is empty and never
     * matches.
     */
    public static boolean isModelF7922() {
        return getModel().equalsIgnoreCase("F7922");
    }

    public static String getHardwareVersion() {
        return getConfig().getString(KEY_HARDWARE, "");
    }

    public static void saveHardwareVersion(String hardwareVersion) {
        getConfig().edit().putString(KEY_HARDWARE, hardwareVersion).apply();
    }

    public static boolean isDevice199() {
        return getDevice() == 199;
    }

    public static boolean isDevice353() {
        return getDevice() == 353;
    }

    public static boolean isDevice198() {
        return getDevice() == 198;
    }

    /**
     * Returns null, not an empty string, when no device has been paired.
     */
    public static String getPairedDeviceName() {
        return getConfig().getString(KEY_PAIRED_DEVICE_NAME, null);
    }

    public static void savePairedDeviceName(String deviceName) {
        getConfig().edit().putString(KEY_PAIRED_DEVICE_NAME, deviceName).apply();
    }

    public static String getPairedDeviceAddress() {
        return getConfig().getString(KEY_PAIRED_DEVICE_ADDRESS, null);
    }

    public static void savePairedDeviceAddress(String deviceAddress) {
        getConfig().edit().putString(KEY_PAIRED_DEVICE_ADDRESS, deviceAddress).apply();
    }

    /**
     * Treats a device as bonded whenever any address is stored, including an empty one; saving
     * null through savePairedDeviceAddress removes the key and makes this false again.
     */
    public static boolean isBondDevice() {
        return null != getPairedDeviceAddress();
    }

    public static final int TYPE_HRM_INTERVAL = 12;

    /**
     * Once-only targets have their own defaults: the pace type with 5000, or 20 calories, a
     * distance of 1 in either unit, or 30 minutes.
     */
    public static final int DFT_TARGET_TYPE_ONCE = TARGET_TYPE_PACE;

    public static final int DFT_CALORIES_ONCE = 20;
    public static final int DFT_DISTANCE_ONCE = 1;
    public static final int DFT_DISTANCE_IMPERIAL_ONCE = 1;
    public static final int DFT_PACE_ONCE = 5000;
    public static final int DFT_MINUTE_ONCE = 30;


    /**
     * Same as the five-value saveTarget but for the once-only keys, and it does not raise the
     * target sync flag.
     */
    public static void saveTargetOnce(int targetType, int targetPace, int targetKcal, int targetMinute, int targetDistance) {

        int distance = targetDistance;
        int distanceImperial;
        if (isMetric()) {
            distanceImperial = UnitConverter.kmToMileNoRound(targetDistance);
        } else {
            distance = UnitConverter.mileToKmNoRound(targetDistance);
            distanceImperial = targetDistance;
        }
        getConfig().edit().putInt(KEY_TARGET_TYPE_ONCE, targetType).
                putInt(KEY_DISTANCE_ONCE, distance).putInt(KEY_DISTANCE_IMPERIAL_ONCE, distanceImperial).
                putInt(KEY_PACE_ONCE, targetPace).putInt(KEY_MINUTE_ONCE,
                targetMinute).putInt(KEY_CALORIES_ONCE, targetKcal).
                apply();
    }

    /**
     * Non-distance types write targetValueOnce followed by the type number, so type 4 writes
     * targetValueOnce4, the KEY_MINUTE_ONCE key; no sync flag is raised.
     */
    public static void saveTargetOnce(int targetType, int targetValue) {
        if (targetType == TARGET_TYPE_DISTANCE) {
            int distance = targetValue;
            int distanceImperial;
            if (isMetric()) {
                distanceImperial = UnitConverter.kmToMileNoRound(targetValue);
            } else {
                distance = UnitConverter.mileToKmNoRound(targetValue);
                distanceImperial = targetValue;
            }
            getConfig().edit().putInt(KEY_TARGET_TYPE_ONCE, targetType).
                    putInt(KEY_DISTANCE_ONCE, distance).putInt(KEY_DISTANCE_IMPERIAL_ONCE, distanceImperial).
                    apply();
        } else {
            String key = "targetValueOnce" + targetType;
            getConfig().edit().putInt(KEY_TARGET_TYPE_ONCE, targetType).
                    putInt(key, targetValue).
                    apply();
        }
    }

    public static int getTargetTypeOnce() {
        return getConfig().getInt(KEY_TARGET_TYPE_ONCE, DFT_TARGET_TYPE_ONCE);
    }

    public static int getTargetKcalOnce() {
        return getConfig().getInt(KEY_CALORIES_ONCE, DFT_CALORIES_ONCE);
    }


    public static int getTargetDistanceOnce() {
        return isMetric() ? getTargetDistanceMetricOnce() : getTargetDistanceImperialOnce();
    }

    public static int getTargetDistanceMetricOnce() {
        return getConfig().getInt(KEY_DISTANCE_ONCE, DFT_DISTANCE_ONCE);
    }

    public static int getTargetMinuteOnce() {
        return getConfig().getInt(KEY_MINUTE_ONCE, DFT_MINUTE_ONCE);
    }

    public static int getTargetPaceOnce() {
        return getConfig().getInt(KEY_PACE_ONCE, DFT_PACE_ONCE);
    }

    public static int getTargetDistanceImperialOnce() {
        return getConfig().getInt(KEY_DISTANCE_IMPERIAL_ONCE, DFT_DISTANCE_IMPERIAL_ONCE);
    }

    /**
     * Mirrors getTargetValue over the once-only keys, returning 0 for any type other than 1 to 4.
     */
    public static int getTargetValueOnce() {
        int targetTypeOnce = getTargetTypeOnce();
        if (targetTypeOnce == TARGET_TYPE_CALORIES) {
            return getTargetKcalOnce();
        } else if (targetTypeOnce == TARGET_TYPE_DISTANCE) {
            return isMetric() ? getTargetDistanceMetricOnce() : getTargetDistanceImperialOnce();
        } else if (targetTypeOnce == TARGET_TYPE_PACE) {
            return getTargetPaceOnce();
        } else if (targetTypeOnce == TARGET_TYPE_MINUTE) {
            return getTargetMinuteOnce();
        } else {
            return 0;
        }
    }

    /**
     * Order matters: the unit is set to metric first, so the following height and weight are taken
     * as centimetres and kilograms and converted for their imperial copies. Stride goes through
     * saveStride, so only its metric copy is reset. The birthday call also resets the age, and
     * these calls leave the user-info sync flag raised.
     */
    public static void saveDefaultSetting() {
        saveUnit(UNIT_METRIC);
        saveHeight(DFT_HEIGHT);
        saveWeight(DFT_WEIGHT);
        saveStride(DFT_STRIDE);
        saveGender(GENDER_MALE);
        saveBirthday(DFT_BIRTHDAY);
        LoginConfig.setNickName("Android");
    }

    /**
     * Returns 0 when no flag has been saved.
     */
    public static int getFuctionFlag() {
        return getConfig().getInt(KEY_FUNCTION_FLAG, 0);
    }

    public static void saveFunctionFlag(int functionFlag) {
        getConfig().edit().putInt(KEY_FUNCTION_FLAG, functionFlag).apply();
    }

    /**
     * Checks a given unit code rather than the stored one.
     */
    public static boolean isMetric(int unit) {
        return unit == UNIT_METRIC;
    }


}
