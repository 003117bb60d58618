/*
 * Turns each push SDK callback into a NotifyEvent of the matching type posted on the default
 * EventBus, with transparent payloads decoded as UTF-8 text. A notification click is the one
 * exception: when nothing subscribes to NotifyEvent, the content is saved through AppPrefs and the
 * app is launched, so the click can be picked up after start.
 */
package com.zalrevio.plugin;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zalrevio.core.entity.NotifyEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

/**
 * The app's push receiver: hands each push to the page as a {@link NotifyEvent} for {@link MGtPush}.
 * A click while no web host listens is kept for the page, and opens the app.
 */
public class MPushIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        post(NotifyEvent.Type.TRANSPARENT, new String(msg.getPayload(), StandardCharsets.UTF_8));
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        post(NotifyEvent.Type.RECEIVE, msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // A post with no subscriber reaches no one, so the click would be lost; checking first
        // decides between posting and saving.
        if (EventBus.getDefault().hasSubscriberForEvent(NotifyEvent.class)) {
            post(NotifyEvent.Type.CLICKED, msg.getContent());
            return;
        }
        PrefsHelper.getPrefs(AppPrefs.class).setPushData(msg.getContent());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The context here is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveError(Context context, String error) {
        post(NotifyEvent.Type.ERROR, error);
    }

    private static void post(NotifyEvent.Type type, String content) {
        // The subscribers' thread mode decides where NotifyEvent is handled.
        EventBus.getDefault().post(new NotifyEvent(type, content));
    }
}
