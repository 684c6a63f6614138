/*
 * Answers whether Wi-Fi or mobile data is connected by asking ConnectivityManager for the
 * NetworkInfo of that one network type.
 */
package com.lanronia.ponticradio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kinds of network are connected, so playback can respect the mobile-data setting.
 */
public class NetworkUtility {

    public static boolean isWifiAvailable(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileDataAvailable(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int networkType) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when the device has no network of that type, which counts as not
        // connected, as does a network that is present but still connecting.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
        return networkInfo != null && networkInfo.isConnected();
    }
}
