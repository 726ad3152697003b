package com.jaltatec.blesports.dfu.auto;

import com.jaltatec.blesports.BleSportsApplication;

/**
 * The firmware version the user chose to skip, in the "setting" preferences.
 */
public class DfuConfig {
  private static final String KEY_IGNORE_VERSION = "ignoreVersion";

  /**
   * null forgets the skipped version.
   */
  public static void saveIgnoreVersion(String version) {
    BleSportsApplication.getConfig().edit().putString(KEY_IGNORE_VERSION, version).apply();
  }

  public static boolean isIgnoreVersion(String version) {
    return version != null && version.equals(BleSportsApplication.getConfig().getString(KEY_IGNORE_VERSION, null));
  }
}
