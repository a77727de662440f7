package com.brirono.http;

import android.app.Application;

import com.brirono.http.client.HttpManager;
import com.brirono.xbs.assistant.R;

/**
 * Sets up the HTTP client once at start, against the backend address in the app's resources
 * (string server_url).
 */
public class HttpSetup {

    public static void init(Application application, boolean debug) {
        HttpManager.getInstance().init(application.getString(R.string.server_url));
    }
}
