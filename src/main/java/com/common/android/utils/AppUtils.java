/*
 * Turns JSON text into objects, reusing one shared Gson instance for every call.
 */
package com.common.android.utils;

import com.google.gson.Gson;

public class AppUtils {
    private static final Gson gson = new Gson();

    /**
     * Parses JSON into the given class; a null or empty string gives null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
