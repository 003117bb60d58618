/*
 * One shared Gson, which is thread-safe, parses JSON into the given class.
 */
package com.zalrevio.core.utils;

import com.google.gson.Gson;

public class GsonInit {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
