/*
 * Reports whether the device has an active network that is connected.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク接続の確認(ACCESS_NETWORK_STATE が必要)
 */
public class UtilNetworkInfo {

    public boolean isAvailableConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false, and so does a network that is still connecting, since
        // only isConnected counts.
        return info != null && info.isConnected();
    }
}
