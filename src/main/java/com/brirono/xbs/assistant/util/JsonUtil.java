/*
 * Wraps one shared default Gson for both directions; with default settings, toJson leaves null
 * fields out.
 */
package com.brirono.xbs.assistant.util;

import com.google.gson.Gson;

/**
 * Json to beans and back, with Gson.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
