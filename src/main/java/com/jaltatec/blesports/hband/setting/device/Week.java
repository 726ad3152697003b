/*
 * Encodes an alarm's days as a bit mask. Bit i marks day i, in the same order as the week string
 * array, and bit 7 (0x80) marks the alarm as on. The helpers build a mask from day indices, test a
 * single day or the on flag, set or clear that flag, and turn the checked days into names.
 */
package com.jaltatec.blesports.hband.setting.device;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;

import java.util.List;

public class Week {

    private static final int MASK_ON = 0x80;

    /**
     * Loaded once when the class is initialised, so the application instance must already exist.
     */
    public static final String[] weekNames = BleSportsApplication.getInstance().getResources().getStringArray(R.array.week);

    public static String toString(int weekValue) {
        StringBuilder sb = new StringBuilder();
        // Each checked day's name gets a trailing space; value 5 (bits 0 and 2) yields names 0 and
        // 2, each followed by a space, and 0 yields "".
        for (int i = 0; i < weekNames.length; i++) {
            if (isDayOfWeekChecked(i, weekValue)) {
                sb.append(weekNames[i]);
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * 根据星期的集合，得到每一天对应一个 bit 的 int 值
     * @param weeks 星期的下标集合，例如下标 0 和 4 得到 17
     */
    public static int getWeekValue(List<Integer> weeks){
        int result = 0x00;
        for (int week : weeks) {
            // Repeated indices change nothing, and an empty list gives 0.
            result = result | (1 << week);
        }
        return result;
    }

    public static int setWeek(int weekValue, boolean alarmClockOn) {
        // Forwards to setOn with the arguments in the opposite order.
        return setOn(alarmClockOn,weekValue);
    }

    /**
     * 对于一个 7 位二进制的数值类型的闹钟星期对象，获取一周的第几天是开启的
     * @param dayOfWeek  星期的第几天
     * @param weekValue  一个 7 位二进制的星期数值
     * @return true表示该天的闹钟是开启的
     */
    public static boolean isDayOfWeekChecked(int dayOfWeek, int weekValue) {
        // Shift binds tighter than &, so this tests (1 << dayOfWeek) & weekValue.
        return (1 << dayOfWeek & weekValue ) > 0;
    }

    public static boolean isOn(int weekValue) {
        return (weekValue & MASK_ON) > 0;
    }

    public static int setOn(boolean alarmClockOn, int weekValue){
        if (alarmClockOn) {
            return weekValue | MASK_ON;
        }
        // 0x7f clears the on flag and every higher bit, keeping only the seven day bits; 0x85
        // becomes 0x05.
        return weekValue & 0x7f;
    }
}
