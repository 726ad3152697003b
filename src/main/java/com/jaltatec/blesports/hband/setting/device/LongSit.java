/*
 * Reads and writes the long-sit reminder's settings as static values: one packed week value, plus
 * start and end hours for a morning and an afternoon window. Every call goes straight to SPUtils
 * with nothing cached, and each getter returns its default until the first write.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.content.Context;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.SPUtils;

import java.util.List;

/**
 * Long-sit reminder settings kept through SPUtils. Page 4 has no on/off byte, so the on flag
 * lives in bit 7 of the week value (see Week), next to the days in bits 0-6.
 */
public class LongSit {

  /**
   * Taken from the application once, when the class loads.
   */
  private static final Context ctx = BleSportsApplication.getInstance();
  public static final String KEY_WEEK = "longSitWeek";
  public static final String KEY_AM_START_HOUR = "longSitAmStartHour";
  public static final String KEY_AM_END_HOUR = "longSitAmEndHour";
  public static final String KEY_PM_START_HOUR = "longSitPmStartHour";
  public static final String KEY_PM_END_HOUR = "longSitPmEndHour";

  /**
   * Days 0-4 checked and the reminder off.
   */
  private static final int DFT_WEEK = 0x1f;

  public static int getWeek() {
    return SPUtils.getInt(ctx, KEY_WEEK, DFT_WEEK);
  }

  public static boolean isOn() {
    return Week.isOn(getWeek());
  }

  /**
   * Reads the stored value, lets Week change only the on flag, and writes it back with the days
   * unchanged.
   */
  public static void setOn(boolean on) {
    SPUtils.put(ctx, KEY_WEEK, Week.setOn(on, getWeek()));
  }

  public static boolean isDayOfWeekChecked(int dayOfWeek) {
    return Week.isDayOfWeekChecked(dayOfWeek, getWeek());
  }

  /**
   * Replaces the days and keeps the on flag.
   */
  public static void setWeek(List<Integer> days) {
    // The on flag is read before the new days are written, so changing the days never switches the
    // reminder on or off.
    SPUtils.put(ctx, KEY_WEEK, Week.setWeek(Week.getWeekValue(days), isOn()));
  }

  public static String getWeekString() {
    return Week.toString(getWeek());
  }

  /**
   * With the defaults this gives "09:00-12:00", and getPmString gives "14:00-18:00".
   */
  public static String getAmString() {
    return getHoursString(getAmStartHour(), getAmEndHour());
  }

  public static String getPmString() {
    return getHoursString(getPmStartHour(), getPmEndHour());
  }

  private static String getHoursString(int startHour, int endHour) {
    return StringUtils.formatUS("%02d:00-%02d:00", startHour, endHour);
  }

  public static int getAmStartHour() {
    return SPUtils.getInt(ctx, KEY_AM_START_HOUR, 9);
  }

  /**
   * Setters store any int as given, with no check of range or of order against the other hours.
   */
  public static void setAmStartHour(int hour) {
    SPUtils.put(ctx, KEY_AM_START_HOUR, hour);
  }

  public static int getAmEndHour() {
    return SPUtils.getInt(ctx, KEY_AM_END_HOUR, 12);
  }

  public static void setAmEndHour(int hour) {
    SPUtils.put(ctx, KEY_AM_END_HOUR, hour);
  }

  public static int getPmStartHour() {
    return SPUtils.getInt(ctx, KEY_PM_START_HOUR, 14);
  }

  public static void setPmStartHour(int hour) {
    SPUtils.put(ctx, KEY_PM_START_HOUR, hour);
  }

  public static int getPmEndHour() {
    return SPUtils.getInt(ctx, KEY_PM_END_HOUR, 18);
  }

  public static void setPmEndHour(int hour) {
    SPUtils.put(ctx, KEY_PM_END_HOUR, hour);
  }
}
