/*
 * Does the same as NotificationController.cancel(Context), but with a null check on the service.
 */
package com.zalrevio.core.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotifyHelper {

    /**
     * Removes the app's notifications from the status bar, and with them the launcher badge.
     */
    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then nothing is done.
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
