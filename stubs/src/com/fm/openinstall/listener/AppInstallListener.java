// Stand-in for the OpenInstall SDK: install-data listener.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public interface AppInstallListener {
    void onInstallFinish(AppData data);
}
