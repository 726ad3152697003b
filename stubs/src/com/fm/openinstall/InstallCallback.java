// Stand-in for the OpenInstall SDK: install-data callback, hands the result to the listener.
package com.fm.openinstall;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;

public class InstallCallback {
    private final OpenInstallHelper helper;
    private final AppInstallListener listener;

    public InstallCallback(OpenInstallHelper helper, AppInstallListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    public void a(AppData data) {
        if (listener != null) listener.onInstallFinish(data);
    }
}
