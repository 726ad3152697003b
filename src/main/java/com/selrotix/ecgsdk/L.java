package com.selrotix.ecgsdk;

import android.util.Log;

/**
 * Log output of the SDK, under the tag "EcgSDK".
 */
public class L {
    private static final String TAG = "EcgSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
