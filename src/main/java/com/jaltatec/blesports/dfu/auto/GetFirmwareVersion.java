package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;

/**
 * The newest-firmware query of the connected band's model. The shared instance keeps the
 * application context, not the activity that first asked.
 */
public class GetFirmwareVersion extends GetDfuVersion {

  private static GetFirmwareVersion instance;

  private GetFirmwareVersion(Activity activity) {
    super(activity.getApplicationContext());
  }

  public static GetFirmwareVersion getInstance(Activity activity) {
    if (instance == null) {
      instance = new GetFirmwareVersion(activity);
    }
    return instance;
  }
}
