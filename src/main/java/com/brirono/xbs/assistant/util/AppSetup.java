package com.brirono.xbs.assistant.util;

import android.content.Context;
import android.os.StrictMode;

/**
 * App-wide setup at start. A debug build reports slow work on the main thread to the log.
 */
public class AppSetup {

    public static void init(Context context, boolean debug) {
        if (debug) {
            StrictMode.enableDefaults();
        }
    }
}
