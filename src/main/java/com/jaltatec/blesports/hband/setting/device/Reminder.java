/*
 * Holds per-app notification reminder settings: an on/off switch plus a daily time window in
 * minutes since midnight. They are kept in shared preferences under keys made from the package
 * name and a suffix. A constructed Reminder loads its three values once, and each setter changes
 * the field and writes the preference together. The static methods read the preferences directly,
 * so they see changes made through any instance. shouldRemind combines the app's switch with the
 * window stored for PKG_ALL, and a separate do-not-disturb flag is stored under its own key.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.content.Context;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.SPUtils;

import java.util.Calendar;

public class Reminder {


  /**
   * An app with nothing stored counts as on, with a window of 540 to 1380 minutes, which
   * formatTime shows as 9:00~23:00.
   */
  public static final boolean DFT_IS_ON = true;
  /**
   * Package name whose window shouldRemind uses for every app.
   */
  public static final String PKG_ALL = "all";
  public static final int DFT_START_MINUTE = 9 * 60;
  public static final int DFT_END_MINUTE = 23 * 60;

  private static Context ctx = BleSportsApplication.getInstance();

  /**
   * A fixed key, not derived from a package name, so there is one do-not-disturb flag for all
   * apps; it defaults to false.
   */
  public static final String DO_NOT_DISTURB = "donotDisturb";

  public static void setDoNotDisturb(boolean isOn) {
    SPUtils.put(ctx, DO_NOT_DISTURB, isOn);
  }

  public static boolean isDoNotDisturbOn() {
    return SPUtils.getBoolean(ctx, DO_NOT_DISTURB, false);
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public int getImgId() {
    return imgId;
  }

  public void setImgId(int imgId) {
    this.imgId = imgId;
  }

  public int getNameId() {
    return nameId;
  }

  public void setNameId(int nameId) {
    this.nameId = nameId;
  }

  public boolean isOn() {
    return isOn;
  }

  public void setOn(boolean on) {
    // Persisted at once, so getIsOn(packageName) and shouldRemind see the new value immediately.
    isOn = on;
    SPUtils.put(ctx, getKeyIsOn(), isOn);
  }

  public int getStartMinuteInDay() {
    return startMinuteInDay;
  }

  public void setStartMinuteInDay(int startMinuteInDay) {
    this.startMinuteInDay = startMinuteInDay;
    // Expects minutes since midnight, e.g. 9 * 60 + 30 = 570 for 9:30.
    SPUtils.put(ctx, getKeyStartMinute(), startMinuteInDay);
  }

  public int getEndMinuteInDay() {
    return endMinuteInDay;
  }

  public void setEndMinuteInDay(int endMinuteInDay) {
    this.endMinuteInDay = endMinuteInDay;
    SPUtils.put(ctx, getKeyEndMinute(), endMinuteInDay);
  }

  private boolean isOn;
  private int startMinuteInDay;
  private int endMinuteInDay;
  private String packageName;

  /**
   * imgId and nameId live only in memory; unlike the switch and the window, they are never written
   * to preferences.
   */
  private int imgId;

  private int nameId;


  public static Reminder getAllTimeReminder() {
    return new Reminder(PKG_ALL);
  }

  /**
   * The icon and name ids are 0 when a Reminder is built this way.
   */
  public Reminder(String packageName) {
    this(packageName, 0, 0);
  }

  public Reminder(String packageName, int imgId, int nameId) {
    this.packageName = packageName;
    this.imgId = imgId;
    this.nameId = nameId;
    initSetting();
  }


  /**
   * Called from the constructor, so a new Reminder reflects whatever is stored at that moment.
   * Later writes made through another instance are not picked up.
   */
  private void initSetting() {
    isOn = getIsOn(packageName);
    startMinuteInDay = getStartMinuteInDay(packageName);
    endMinuteInDay = getEndMinuteInDay(packageName);
  }

  public static boolean getIsOn(String packageName) {
    return SPUtils.getBoolean(ctx, getKeyIsOn(packageName), DFT_IS_ON);
  }

  public static int getStartMinuteInDay(String packageName) {
    return SPUtils.getInt(ctx, getKeyStartMinute(packageName), DFT_START_MINUTE);
  }

  public static int getEndMinuteInDay(String packageName) {
    return SPUtils.getInt(ctx, getKeyEndMinute(packageName), DFT_END_MINUTE);
  }


  public static String getKeyIsOn(String packageName) {
    // Each key is the package name plus a suffix, e.g. "com.whatsapp_isOn". A null name gives
    // "null_isOn" here, while the instance versions below throw instead.
    return packageName + "_isOn";
  }

  /**
   * Used by the setters, so a value is never stored under a key built from a missing name.
   */
  public String getKeyIsOn() {
    if (packageName == null) {
      throw new IllegalStateException("packageName cant be null");
    }
    return getKeyIsOn(packageName);
  }

  public static String getKeyStartMinute(String packageName) {
    return packageName + "_startMinute";
  }

  public String getKeyStartMinute() {
    if (packageName == null) {
      throw new IllegalStateException("packageName cant be null");
    }
    return getKeyStartMinute(packageName);
  }

  public static String getKeyEndMinute(String packageName) {
    return packageName + "_endMinute";
  }

  public String getKeyEndMinute() {
    if (packageName == null) {
      throw new IllegalStateException("packageName cant be null");
    }
    return getKeyEndMinute(packageName);
  }


  /**
   * True only when the app's reminder is on and the current local minute lies in the reminder
   * window (the one of PKG_ALL, which the band gets too), with both ends inclusive. When it is off,
   * the window is never read.
   */
  public static boolean shouldRemind(String pkgName) {
    BleSportsApplication ctx = BleSportsApplication.getInstance();
    boolean isOn = SPUtils.getBoolean(ctx, getKeyIsOn(pkgName), DFT_IS_ON);
    if (L.isDebug) {
      L.d("pkgName=%s, isOn=%s", pkgName, isOn);
    }
    if (isOn) {
      int startTime = SPUtils.getInt(ctx, getKeyStartMinute(PKG_ALL), DFT_START_MINUTE);
      int endTime = SPUtils.getInt(ctx, getKeyEndMinute(PKG_ALL), DFT_END_MINUTE);
      if (L.isDebug) {
        L.d("remind time=%s", formatTime(startTime, endTime));
      }

      Calendar calendar = Calendar.getInstance();
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int min = calendar.get(Calendar.MINUTE);
      int curTime = hour * 60 + min;
      int span = endTime - startTime;
      // Example: with start 1320 (22:00) and end 420 (7:00), span is -900. 60 (1:00) falls in the
      // window through curTime <= endTime, while 720 (12:00) does not. Equal start and end give
      // span 0 and match only that minute.
      if (span >= 0) {
        return (curTime >= startTime && curTime <= endTime);
      } else {
        // span crosses midnight
        return (curTime >= startTime || curTime <= endTime);
      }
    }
    return false;

  }

  /**
   * Example: 545 and 1380 split into 9 h 5 min and 23 h 0 min and format as "9:05~23:00". Hours
   * are not padded; minutes are padded to two digits.
   */
  public static String formatTime(int startTime, int endTime) {
    int startHour = getHour(startTime);
    int startMin = getMinute(startTime);
    int endHour = getHour(endTime);
    int endMin = getMinute(endTime);
    return StringUtils.formatUS("%d:%02d~%d:%02d", startHour, startMin, endHour, endMin);
  }

  /**
   * Minutes since midnight are split by 60, e.g. 1385 gives hour 23 and minute 5.
   */
  private static int getMinute(int time) {
    return time % 60;
  }

  private static int getHour(int time) {
    return time / 60;
  }


  public String getTimeSpan() {
    return formatTime(startMinuteInDay, endMinuteInDay);
  }

  public int getStartHour() {
    return getHour(startMinuteInDay);
  }

  public int getStartMinute() {
    return getMinute(startMinuteInDay);
  }

  public int getEndHour() {
    return getHour(endMinuteInDay);
  }

  public int getEndMinute() {
    return getMinute(endMinuteInDay);
  }

  /**
   * Package names that can serve as packageName, each giving its own set of preference keys.
   */
  public static final String PKG_FACEBOOK = "com.facebook.katana";
  public static final String PKG_TWITTER = "com.twitter.android";
  public static final String PKG_WHATSAPP = "com.whatsapp";
  public static final String PKG_LINE = "jp.naver.line.android";
  public static final String PKG_WECHAT = "com.tencent.mm";
  public static final String PKG_QQ = "com.tencent.mobileqq";
  public static final String PKG_KAKOTALK = "com.kakao.talk";
  public static final String PKG_INSTAGRAM = "com.instagram.android";
  public static final String PKG_SKYPE = "com.skype.rover";
  public static final String PKG_HANGOUTS = "com.google.android.talk";
  public static final String PKG_SNAPCHAT = "com.snapchat.android";
  public static final String PKG_SMS = "com.android.SMS";
  public static final String PKG_CALL = "com.android.phone";

  public static final String PKG_RESET = "com.android.reset";

}
