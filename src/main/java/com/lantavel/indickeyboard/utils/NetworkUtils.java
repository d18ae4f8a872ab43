/*
 * Reports network connectivity through one lazily created process-wide instance. Both checks read
 * the active NetworkInfo from the context's ConnectivityManager and differ only in whether a
 * network that is still connecting counts as available.
 */
package com.lantavel.indickeyboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static NetworkUtils instance;

    /**
     * The context argument is not used here; every caller shares the single instance created on
     * the first call.
     */
    public static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    /** True when the active network is connected. */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True when the active network is connected or connecting. */
    public boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    private NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager yields null, which both checks treat as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
