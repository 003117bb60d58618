// Stand-in for Getui's push SDK (a push service, not rebuilt): a client id kept per install, and the
// app's push receiver, which deliver() (standing for the push server) starts with each push.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> receiver;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> receiver) {
        this.receiver = receiver;
    }

    /** A push from the server: kind is one of GTIntentService's KIND_ values. */
    public void deliver(String kind, String content) {
        context.startService(new Intent(context, receiver)
                .putExtra(GTIntentService.EXTRA_KIND, kind)
                .putExtra(GTIntentService.EXTRA_CONTENT, content));
    }

    /**
     * Here an id is made up on the first call and stored, so it is never null; Getui's SDK gives
     * the id its server assigned, which is null until registered.
     */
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
