package com.jaltatec.blesports.hband.setting.device;

import android.content.Context;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.SPUtils;

import java.util.List;

/**
 * One of the band's three alarms (index 1..3), kept through SPUtils under keys ending in the
 * index. The stored week value holds the days in bits 0-6 and the on flag in bit 7 (see Week),
 * which is the byte parameter page 3 sends.
 */
public class Alarm {

  private static final Context ctx = BleSportsApplication.getInstance();
  public static final String KEY_WEEK = "alarmWeek";
  public static final String KEY_HOUR = "alarmHour";
  public static final String KEY_MINUTE = "alarmMinute";

  private final int alarmIndex;

  public Alarm(int alarmIndex) {
    this.alarmIndex = alarmIndex;
  }

  public int getAlarmIndex() {
    return alarmIndex;
  }

  public boolean isOn() {
    return Week.isOn(getWeek(alarmIndex));
  }

  public void setOn(boolean on) {
    SPUtils.put(ctx, KEY_WEEK + alarmIndex, Week.setOn(on, getWeek(alarmIndex)));
  }

  public boolean isDayOfWeekChecked(int dayOfWeek) {
    return Week.isDayOfWeekChecked(dayOfWeek, getWeek(alarmIndex));
  }

  /**
   * Replaces the days and keeps the on flag.
   */
  public void setWeek(List<Integer> days) {
    SPUtils.put(ctx, KEY_WEEK + alarmIndex, Week.setWeek(Week.getWeekValue(days), isOn()));
  }

  public int getHour() {
    return getHour(alarmIndex);
  }

  public void setHour(int hour) {
    SPUtils.put(ctx, KEY_HOUR + alarmIndex, hour);
  }

  public int getMinute() {
    return getMinute(alarmIndex);
  }

  public void setMinute(int minute) {
    SPUtils.put(ctx, KEY_MINUTE + alarmIndex, minute);
  }

  /**
   * Row text, e.g. "07:30 Mon Tue ".
   */
  @Override
  public String toString() {
    return StringUtils.formatUS("%02d:%02d ", getHour(), getMinute()) + Week.toString(getWeek(alarmIndex));
  }

  private static int getWeek(int index) {
    return SPUtils.getInt(ctx, KEY_WEEK + index, 0);
  }

  private static int getHour(int index) {
    return SPUtils.getInt(ctx, KEY_HOUR + index, 8);
  }

  private static int getMinute(int index) {
    return SPUtils.getInt(ctx, KEY_MINUTE + index, 0);
  }

  public static int getWeek1() {
    return getWeek(1);
  }

  public static int getHour1() {
    return getHour(1);
  }

  public static int getMinute1() {
    return getMinute(1);
  }

  public static int getWeek2() {
    return getWeek(2);
  }

  public static int getHour2() {
    return getHour(2);
  }

  public static int getMinute2() {
    return getMinute(2);
  }

  public static int getWeek3() {
    return getWeek(3);
  }

  public static int getHour3() {
    return getHour(3);
  }

  public static int getMinute3() {
    return getMinute(3);
  }
}
