// Stand-in for the OpenInstall SDK: wake-up listener.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public interface AppWakeUpListener {
    void onWakeUpFinish(AppData data);
}
