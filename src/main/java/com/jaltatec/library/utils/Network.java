/*
 * Checks for an active, connected network through ConnectivityManager, with a variant that also
 * shows a short toast when there is none.
 */
package com.jaltatec.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network state.
 */
public class Network {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as disconnected; one that is present but not
        // connected also gives false.
        return info != null && info.isConnected();
    }

    /**
     * Same as isConnected, and tells the user when there is no network.
     */
    public static boolean isConnectedToast(Context context) {
        boolean connected = isConnected(context);
        if (!connected) {
            // The message comes from the library's string resources; the result is returned either
            // way.
            Toast.makeText(context, R.string.libutils_network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
