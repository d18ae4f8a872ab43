package com.lantavel.indickeyboard.utils;

import android.content.Context;

public class Constants {
    /** Middle piece of the download token (SplashActivity); a placeholder value. */
    public static String tokenPart = "000";
    public static int currentScreen;
    public static int themeTab;

    /**
     * Delegates to the stateless NetworkUtils singleton: true only when the active network reports
     * connected, not while it is still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.getInstance(context).isNetworkAvailable(context);
    }
}
