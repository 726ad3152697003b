/*
 * Parsed reply of the app version check: newest version and APK server path.
 */
package com.jaltatec.blesports.dfu.auto;

import com.jaltatec.blesports.sync.Result;

public class AppVersionResult extends Result {
    public String version;
    public String path;
}
