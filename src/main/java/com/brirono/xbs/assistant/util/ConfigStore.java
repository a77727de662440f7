/*
 * Reads and writes string settings in the private preferences file named config. Each call looks
 * the preferences up again through the context. Writes use apply(), which updates memory at once
 * and saves to disk in the background.
 */
package com.brirono.xbs.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings (device id, account, password, token) kept in the app's SharedPreferences.
 */
public class ConfigStore {

    private static final String NAME = "config";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getValue(Context context, String key) {
        // Returns null for a key never written, or for any key after clear().
        return prefs(context).getString(key, null);
    }

    public void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
