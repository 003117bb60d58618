// Stand-in for Getui's push SDK (a push service, not rebuilt): only a client id, kept per install.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).apply();
        }
        return id;
    }
}
