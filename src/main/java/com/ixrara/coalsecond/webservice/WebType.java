/*
 * Both checks read the active network from ConnectivityManager, which is null when there is none,
 * so each then returns false. networkStatusOK also needs it to be connected; isWifi only compares
 * its type with TYPE_WIFI.
 */
package com.ixrara.coalsecond.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class WebType {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * 当前有已连接的网络
     */
    public static boolean networkStatusOK(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是Wi-Fi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
