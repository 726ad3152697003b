// Stand-in for the OpenInstall SDK: wake-up callback, hands the result to the listener.
package com.fm.openinstall;

import android.net.Uri;

import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;

public class WakeUpCallback {
    private final OpenInstallHelper helper;
    private final AppWakeUpListener listener;
    private final Uri uri;

    public WakeUpCallback(OpenInstallHelper helper, AppWakeUpListener listener, Uri uri) {
        this.helper = helper;
        this.listener = listener;
        this.uri = uri;
    }

    public void a(AppData data) {
        if (listener != null) listener.onWakeUpFinish(data);
    }
}
