// Stand-in for the OpenInstall SDK: request hub; no network, so each request answers at once with no data.
package com.fm.openinstall.a;

import android.content.Context;
import android.net.Uri;

import com.fm.openinstall.b_2;
import com.fm.openinstall.c_2;
import com.fm.openinstall.d_2;
import com.fm.openinstall.e_2;

public class f {
    private static final f instance = new f();
    private String appKey;
    private Context context;

    public static f a() {
        return instance;
    }

    public void a(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context.getApplicationContext();
    }

    public void a(e_2 callback) {
    }

    public void a(String uri, d_2 callback) {
    }

    public void a(c_2 callback, long timeout) {
        callback.a(null);
    }

    public void a(Uri uri, com.fm.openinstall.b.a config, b_2 callback) {
        callback.a(null);
    }
}
