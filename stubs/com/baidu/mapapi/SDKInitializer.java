package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's initializer: it only keeps the application context, which the
 * geocoder stand-in needs for Android's own Geocoder.
 */
public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The context kept by initialize, or null before it was called.
     */
    public static Context getContext() {
        return appContext;
    }
}
