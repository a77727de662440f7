/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field, then initialises the app utilities, the HTTP layer and the Baidu map SDK, passing
 * false to the first two.
 */
package com.brirono.xbs.assistant.base;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.brirono.http.HttpSetup;
import com.brirono.xbs.assistant.util.AppSetup;

public class App extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppSetup.init(appContext, false);
        HttpSetup.init(this, false);
        SDKInitializer.initialize(appContext);
    }

}
