// Stand-in for the OpenInstall SDK: gets the path of the copied APK (null on failure).
package com.fm.openinstall.listener;

public interface GetUpdateApkListener {
    void onGetFinish(String apkFile);
}
