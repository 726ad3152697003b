/*
 * Stores the heart-rate, blood-pressure and temperature alarm settings in shared preferences, as
 * static getter and setter pairs with one key per value. Each getter returns a fixed default when
 * its key has never been written. Each setter writes at once, so no state is kept beyond the
 * preferences themselves.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.content.Context;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.utils.zhy.SPUtils;

public class HrmConfig {


  /**
   * Captured once when the class is first loaded, and every accessor uses this same context
   * afterwards. The application instance must therefore exist before any method here is first
   * called.
   */
  private static final Context ctx = BleSportsApplication.getInstance();
  public static final String KEY_IS_HRM_ALARM_ON = "isHrmAlarmOn";
  public static final String KEY_HRM_ALARM_VALUE = "hrmAlarmValue";
  public static final String KEY_SBP_ALARM_VALUE = "sbpAlarmValue";
  /**
   * The key strings are what is stored. Changing one makes values saved under the old spelling
   * unreachable, and reads fall back to the defaults.
   */
  public static final String KEY_DBP_ALARM_VALUE = "dpbAlarmvalue";
  public static final String KEY_IS_BP_ALARM_ON = "isBpAlarmOn";

  public static final String KEY_IS_TEMP_WARN_ON = "isTempWarnOn";
  public static final String KEY_TEMP_WARN_VALUE = "tempWarnValue";
  public static final String KEY_IS_TEMP_ALARM_ON = "isTempAlarmOn";
  public static final String KEY_TEMP_ALARM_VALUE = "tempAlarmValue";

  public static final String KEY_TEMP_INTERVAL = "tempInterval";

  /**
   * Every on/off switch here defaults to false, so an alarm stays off until a setter stores true.
   */
  public static boolean isHrmAlarmOn() {
    return SPUtils.getBoolean(ctx, KEY_IS_HRM_ALARM_ON, false);
  }

  // hrm
  public static void setHrmAlarmValue(int value) {
    SPUtils.put(ctx, KEY_HRM_ALARM_VALUE, value);
  }

  public static int getHrmAlarmValue() {
    // Defaults to 120 while unset; likewise 140 and 90 for the two blood-pressure values below.
    return SPUtils.getInt(ctx, KEY_HRM_ALARM_VALUE, 120);
  }

  public static void setSbpAlarmValue(int value) {
    SPUtils.put(ctx, KEY_SBP_ALARM_VALUE, value);
  }

  public static int getSbpAlarmValue() {
    return SPUtils.getInt(ctx, KEY_SBP_ALARM_VALUE, 140);
  }

  public static void setDbpAlarmValue(int value) {
    SPUtils.put(ctx, KEY_DBP_ALARM_VALUE, value);
  }

  public static int getDbpAlarmValue() {
    return SPUtils.getInt(ctx, KEY_DBP_ALARM_VALUE, 90);
  }

  public static void setHrmAlarmOn(boolean value) {
    SPUtils.put(ctx, KEY_IS_HRM_ALARM_ON, value);
  }

  public static void setBpAlarmOn(boolean value) {
    SPUtils.put(ctx, KEY_IS_BP_ALARM_ON, value);
  }

  public static boolean isBpAlarmOn() {
    return SPUtils.getBoolean(ctx, KEY_IS_BP_ALARM_ON, false);
  }

  //temp

  public static boolean isTempWarnOn() {
    return SPUtils.getBoolean(ctx, KEY_IS_TEMP_WARN_ON, false);
  }

  public static void setTemWarnOn(boolean value) {
    SPUtils.put(ctx, KEY_IS_TEMP_WARN_ON, value);
  }

  public static void setTempWarnValue(float value) {
    SPUtils.put(ctx, KEY_TEMP_WARN_VALUE, value);
  }


  public static float getTempWarnValue() {
    // Stored as a float and defaults to 37.3 while unset; the alarm value below defaults to 38.0.
    return SPUtils.getFloat(ctx, KEY_TEMP_WARN_VALUE, 37.3f);
  }

  public static boolean isTempAlarmOn() {
    return SPUtils.getBoolean(ctx, KEY_IS_TEMP_ALARM_ON, false);
  }

  public static void setTemAlarmOn(boolean value) {
    SPUtils.put(ctx, KEY_IS_TEMP_ALARM_ON, value);
  }

  public static void setTempAlarmValue(float value) {
    SPUtils.put(ctx, KEY_TEMP_ALARM_VALUE, value);
  }

  public static float getTempAlarmValue() {
    return SPUtils.getFloat(ctx, KEY_TEMP_ALARM_VALUE, 38.0f);
  }

  public static void setTempInterval(int value) {
    SPUtils.put(ctx, KEY_TEMP_INTERVAL, value);
  }

  public static int getTempInterval() {
    // Defaults to 0 while unset.
    return SPUtils.getInt(ctx, KEY_TEMP_INTERVAL, 0);
  }
}
