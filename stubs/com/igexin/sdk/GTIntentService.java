// Stand-in for Getui's push SDK (a push service, not rebuilt): the service that the app's push
// receiver extends; PushManager starts it with each push, and it hands the push to the callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public abstract class GTIntentService extends Service {
    public static final String KIND_TRANSMIT = "transmit";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_ERROR = "error";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_CONTENT = "content";

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    public abstract void onReceiveError(Context context, String error);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String content = intent.getStringExtra(EXTRA_CONTENT);
        switch (intent.getStringExtra(EXTRA_KIND)) {
            case KIND_TRANSMIT:
                onReceiveMessageData(this, new GTTransmitMessage(content.getBytes(StandardCharsets.UTF_8)));
                break;
            case KIND_ARRIVED:
                onNotificationMessageArrived(this, new GTNotificationMessage(content));
                break;
            case KIND_CLICKED:
                onNotificationMessageClicked(this, new GTNotificationMessage(content));
                break;
            default:
                onReceiveError(this, content);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
