/*
 * Keeps per-activity lists of integer options in the app's SharedPreferences as comma-terminated
 * strings, keyed by activity type. A read tells three cases apart: a key never set gives the
 * defaults from R.array.item_filter, an empty string gives an empty array, and anything else is
 * parsed. checkOption clears every option key when the stored version is older than CURR_VERSION,
 * so later reads fall back to the defaults. The TYPE_ codes are shared with TrackBiz, where values
 * at or above TYPE_THRESHOLD mark lap data.
 */
package com.jaltatec.blesports.gps.track;

import android.content.SharedPreferences;
import android.util.Log;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;

public class TrackConfig {
    private static final String TAG = "TrackConfig";
    public static final int TYPE_PHONE = 10;

    public static final int TYPE_RUNNING = 0;
    public static final int TYPE_HIKING = 1;
    public static final int TYPE_CYCLING = 2;
    public static final int TYPE_SWIMMING = 3;
    public static final int TYPE_TRIATHLON = 4;
    /**
     * TrackBiz.buildLapType adds this offset to a type to mark lap data, and parseType removes it.
     */
    public static final int TYPE_THRESHOLD = 100;

    public static final String COMMA = ",";

    private static final int CURR_VERSION = 1;

    public static final String KEY_VERSION = "optionVersion";
    public static final String KEY_RUNNING_OPTION = "runningOption";
    public static final String KEY_HIKING_OPTION = "hikingOption";
    public static final String KEY_CYCLING_OPTION = "cyclingOption";
    public static final String KEY_SWIMMING_OPTION = "swimmingOption";

    private static SharedPreferences config;

    /**
     * The preferences object is fetched once and cached in the static field.
     */
    private static SharedPreferences getConfig() {
        if (config == null) {
            config = BleSportsApplication.getConfig();
        }
        return config;
    }

    /**
     * Example: a stored "1,3,5," splits to [1,3,5], because split drops the trailing empty entry.
     * A non-numeric entry throws NumberFormatException. The "" key from getOptionKey is read like
     * any other key.
     */
    public static int[] getOption(String key) {
        String str = getConfig().getString(key, null);
        if (str == null) {
            return BleSportsApplication.getInstance().getResources().getIntArray(R.array.item_filter);
        } else if (str.equals("")) {
            return new int[0];
        } else {
            String[] arrayStr = str.split(COMMA);
            int[] result = new int[arrayStr.length];

            Log.d(TAG, "getOption: str=" + str + ", array length=" + arrayStr.length);
            for (int i = 0; i < arrayStr.length; i++) {
                result[i] = Integer.parseInt(arrayStr[i]);
            }
            return result;
        }
    }

    public static int[] getOption(int type) {
        String key = getOptionKey(type);
        return getOption(key);
    }

    public static int[] getRunningOption() {
        return getOption(KEY_RUNNING_OPTION);
    }

    public static int[] getHikingOption() {
        return getOption(KEY_HIKING_OPTION);
    }

    public static int[] getRidingOption() {
        return getOption(KEY_CYCLING_OPTION);
    }

    /**
     * Each value is followed by a comma. A null or empty array stores "", which reads back as an
     * empty array rather than the defaults. apply() commits asynchronously, but later reads
     * already see the new value.
     */
    public static void setOption(String key, int[] options) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; options != null && i < options.length; i++) {
            sb.append(options[i]).append(COMMA);
        }
        getConfig().edit().putString(key, sb.toString()).apply();
    }

    public static void setRunningOption(int[] options) {
        setOption(KEY_RUNNING_OPTION, options);
    }

    public static void setHikingOption(int[] options) {
        setOption(KEY_HIKING_OPTION, options);
    }

    public static void setRidingOption(int[] options) {
        setOption(KEY_CYCLING_OPTION, options);
    }

    /**
     * A missing version reads as 0, so the first checkOption call always resets.
     */
    public static int getVersion() {
        return getConfig().getInt(KEY_VERSION, 0);
    }

    /**
     * When the stored version is below CURR_VERSION (1), one edit removes all four option keys and
     * records CURR_VERSION. After that, calls change nothing.
     */
    public static void checkOption() {
        int version = getVersion();
        if (CURR_VERSION > version) {
            getConfig().edit().remove(KEY_HIKING_OPTION).remove(KEY_RUNNING_OPTION).remove(KEY_CYCLING_OPTION).remove(KEY_SWIMMING_OPTION).putInt(KEY_VERSION, CURR_VERSION).apply();
        }
    }

    /**
     * Only the four activity types have keys; TYPE_TRIATHLON and any other value map to "".
     */
    public static String getOptionKey(int type) {
        String key;
        switch (type) {
            case TrackConfig.TYPE_RUNNING:
                key = TrackConfig.KEY_RUNNING_OPTION;
                break;
            case TrackConfig.TYPE_HIKING:
                key = TrackConfig.KEY_HIKING_OPTION;
                break;
            case TrackConfig.TYPE_CYCLING:
                key = TrackConfig.KEY_CYCLING_OPTION;
                break;
            case TrackConfig.TYPE_SWIMMING:
                key = TrackConfig.KEY_SWIMMING_OPTION;
                break;
            default:
                key = "";
        }
        return key;
    }
}
