package com.jaltatec.blesports.antilost;

import com.jaltatec.blesports.BleSportsApplication;

/**
 * Anti-lost settings in the "setting" preferences.
 */
public class AntiLostConfig {
    private static final String KEY_ANTI_LOST_ALARM = "antiLostAlarm";

    /**
     * Whether the phone watches the link's signal and alarms when the band gets too far away.
     */
    public static boolean isAntiLostAlarmOn() {
        return BleSportsApplication.getConfig().getBoolean(KEY_ANTI_LOST_ALARM, false);
    }
}
