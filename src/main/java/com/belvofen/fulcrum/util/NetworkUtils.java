/*
 * Reports whether the device has a connected active network and whether that network is Wi-Fi,
 * both from the ConnectivityManager's active NetworkInfo.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * True when the active, connected network is Wi-Fi.
     */
    public static boolean isUsingWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Other transports, such as mobile data or Ethernet, give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, or no ConnectivityManager, the result is null, and both checks
        // then return false.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
