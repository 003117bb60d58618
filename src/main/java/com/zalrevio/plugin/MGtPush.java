/*
 * Bridges push notifications to the web layer. Actions arrive by name in onExecute.
 * addEventListener stores its callback as the single channel for later events, and it first
 * replays any push data saved in AppPrefs, then clears it so that data is sent only once.
 * NotifyEvent posts on EventBus are received on the main thread between initialize and onDestroy
 * and forwarded through the stored callback with a numeric kind. The other actions return the push
 * client id, clear notifications or open the system auto-start screen.
 */
package com.zalrevio.plugin;

import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.entity.NotifyEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.NotifyHelper;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.core.utils.SystemHelper;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGtPush extends BaseCordovaPlugin {

    /**
     * Names must match the action strings exactly, since valueOf is case-sensitive.
     */
    enum Action {
        addEventListener,
        getBindInfo,
        clearPushBadgeNumber,
        autoStartManager
    }


    /**
     * Only the latest addEventListener callback is kept; a new registration replaces the old one.
     */
    private CallbackContextWrapper eventContextCallback;
    private AppPrefs appPrefs;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        EventBus.getDefault().register(this);
        appPrefs = PrefsHelper.getPrefs(AppPrefs.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initialize, so EventBus stops holding and calling this
        // plugin.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean onExecute(String actionStr, JSONArray params, CallbackContextWrapper callbackContext) throws JSONException {
        Action action;
        try {
            // An unknown name throws here and is answered with false; every known action returns
            // true.
            action = Action.valueOf(actionStr);
        } catch (IllegalArgumentException e) {
            return false;
        }
        switch (action) {
            case addEventListener: {
                eventContextCallback = callbackContext;
                String pushData = appPrefs.getPushData();
                if (!TextUtils.isEmpty(pushData)) {
                    eventContextCallback.success(true, 2, pushData);
                    // Cleared after delivery so the stored data is not replayed on the next
                    // registration. It is sent with kind 2, the same kind as a clicked event.
                    appPrefs.setPushData("");
                }
                break;
            }
            case getBindInfo: {
                JSONObject message = new JSONObject();
                message.put("clientId", PushManager.getInstance().getClientid(activity));
                callbackContext.success(message);
                break;
            }
            case clearPushBadgeNumber: {
                NotifyHelper.clearNotification(cordova.getActivity());
                callbackContext.success();
                break;
            }
            case autoStartManager: {
                SystemHelper.jumpStartInterface(cordova.getActivity());
                callbackContext.success();
                break;
            }
        }

        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Events that arrive before any listener registers are dropped, not queued.
        if (eventContextCallback == null || event == null) {
            return;
        }

        switch (event.type) {
            case ERROR:
                // Kinds sent are 1 for received, 2 for clicked and 3 for transparent, while errors
                // go through error with 4.
                eventContextCallback.error(4, event.content, true);
                break;
            case CLICKED:
                eventContextCallback.success(true, 2, event.content);
                break;
            case RECEIVE:
                eventContextCallback.success(true, 1, event.content);
                break;
            case TRANSPARENT:
                eventContextCallback.success(true, 3, event.content);
                break;
        }
    }

}
