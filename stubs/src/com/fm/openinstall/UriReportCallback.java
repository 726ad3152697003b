// Stand-in for the OpenInstall SDK: uri report callback; no service answers it.
package com.fm.openinstall;

public class UriReportCallback {
    private final OpenInstallHelper helper;

    public UriReportCallback(OpenInstallHelper helper) {
        this.helper = helper;
    }
}
