// Stand-in for the OpenInstall SDK: copies the installed APK to the target file and reports its path (null on failure).
package com.fm.openinstall.d;

import com.fm.openinstall.listener.GetUpdateApkListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class d extends Thread {
    private final String src, dst;
    private final GetUpdateApkListener listener;

    public d(String src, String dst, GetUpdateApkListener listener) {
        this.src = src;
        this.dst = dst;
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            if (com.fm.openinstall.f.b.a) com.fm.openinstall.f.b.c("copy apk failed: " + e);
            listener.onGetFinish(null);
            return;
        }
        listener.onGetFinish(dst);
    }
}
