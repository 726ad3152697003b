/*
 * Runs the base DFU update service unchanged, naming NotificationActivity as its notification
 * target.
 */
package com.jaltatec.blesports.dfu;

import android.app.Activity;

import no.nordicsemi.old.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

  @Override
  protected Class<? extends Activity> getNotificationTarget() {
    return NotificationActivity.class;
  }
}
