/*
 * Classifies the device's active connection into the five type codes and answers whether it is
 * connected or mobile. Each public method asks ConnectivityManager afresh through
 * getActiveNetwork, so results follow the current state. A missing connectivity service counts the
 * same as no network.
 */
package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state of the active connection. Types: 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 no network.
 */
public final class NetworkUtils {

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_NONE = 5;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; callers treat both as
        // disconnected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than mobile, such as Ethernet as well as Wi-Fi, is reported as
        // TYPE_WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            // Every mobile subtype not listed above counts as 3G, including unknown ones; for
            // example NETWORK_TYPE_UMTS gives TYPE_3G.
            default:
                return TYPE_3G;
        }
    }
}
