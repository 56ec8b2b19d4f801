/*
 * Reports whether the active network is connected or available, looking it up afresh from
 * ConnectivityManager on each call; a missing service or no active network gives false.
 */
package com.pelvelor.wear;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the active network that ConnectivityManager reports.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here covers both a missing ConnectivityManager and no active network, so each
        // caller needs only one null check.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
