/*
 * One OkHttpClient is shared, so all requests use the same connection pool and threads.
 */
package com.zalrevio.core.http;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Requests of the platform plug-ins, over okhttp3.
 */
public class OkHttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /** GETs the URL in the background; the callback runs on okhttp's thread. */
    public static void getAsync(String url, Callback callback) {
        // Returns at once; the response or failure arrives only through the callback.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
