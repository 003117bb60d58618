package com.zalrevio.mobilecheckroom.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager service, which is null when the device is
 * offline. The checks below treat a missing service or network as not connected.
 */
public class NetWorkUtil {

    public enum NetType {
        wifi, CMNET, CMWAP, noneNet
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** True when a network is connected. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True when a network is there and usable. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be available while it is not yet connected, so both checks are needed.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static NetType getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetType.noneNet;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.wifi;
        }
        String extra = info.getExtraInfo();
        // For example, extra info of "CMNET" in any case gives CMNET. Any other connected network
        // that is not Wi-Fi, including one with null extra info, falls through to CMWAP.
        if (extra != null && extra.toLowerCase().equals("cmnet")) {
            return NetType.CMNET;
        }
        return NetType.CMWAP;
    }
}
