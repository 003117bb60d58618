/*
 * Builds notifications and posts them through NotificationManager. The id names the notification,
 * so a later send with the same id replaces it and cancel(id) removes it; it is also the
 * PendingIntent request code.
 */
package com.zalrevio.core.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.net.URISyntaxException;

/**
 * The app's local notifications. A tap opens the intent URI (scheme) given, or starts the app
 * when there is none.
 */
public class NotificationController {

    public static void send(Context context, String scheme, int id, String ticker, String title, String content) {
        Intent intent = null;
        if (scheme != null) {
            try {
                // A malformed URI falls back to the app's launch intent, like a null one.
                intent = Intent.parseUri(scheme, 0);
            } catch (URISyntaxException e) {
                intent = null;
            }
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Pinning the package keeps the intent from resolving to another app's activity.
        intent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT with the id as request code gives each id its own intent, whose
        // extras are updated when the same id is sent again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager(context).notify(id, builder.build());
    }

    /** Removes all the app's notifications. */
    public static void cancel(Context context) {
        manager(context).cancelAll();
    }

    public static void cancel(Context context, int id) {
        manager(context).cancel(id);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
