/*
 * Server reply holding one path on top of the common Result fields.
 */
package com.jaltatec.blesports.dfu.auto;

import com.jaltatec.blesports.sync.Result;

public class DefaultFirmwareResult extends Result {
  public String path;
}
