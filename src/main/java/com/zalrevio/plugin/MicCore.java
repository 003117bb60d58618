/*
 * A JavaScript bridge that keeps one long-lived callback open and forwards native CoreEvent
 * broadcasts to it, besides storing a few flags in AppPrefs and rewriting asset URIs. Page code
 * calls "connect" to register the callback and "close" to drop it. Between those calls, every
 * CoreEvent posted on the EventBus reaches onCoreEvent on the main thread and goes to the page as
 * an array. initialize must register with the EventBus before any event can arrive, and onDestroy
 * unregisters so the bus stops holding the plugin.
 */
package com.zalrevio.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.entity.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PrefsHelper;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MicCore extends BaseCordovaPlugin {
    public static final String REMAP = "/app_web";

    private enum Action {
        connect, close, keepScreenOn, sentryLogSwitch, saveBusiness, stopSplashMonitor
    }

    /**
     * Written by onExecute and read by onCoreEvent on the main thread, so it is volatile to make a
     * connect or close visible across threads.
     */
    private volatile CallbackContextWrapper activeCallback;
    private AppPrefs appPrefs;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        EventBus.getDefault().register(this);
        appPrefs = PrefsHelper.getPrefs(AppPrefs.class);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean onExecute(String actionName, JSONArray params, final CallbackContextWrapper contextCallback) throws JSONException {
        Action action;
        try {
            // Action names must match the enum constants exactly; an unknown name returns false so
            // Cordova treats the action as not handled.
            action = Action.valueOf(actionName);
        } catch (IllegalArgumentException e) {
            return false;
        }

        switch (action) {
            case connect:
                // A second connect replaces the earlier callback, so only the latest caller
                // receives events. It is answered with the same true flag that onCoreEvent uses
                // for each forwarded event.
                this.activeCallback = contextCallback;
                contextCallback.success("connect success!", true);
                break;
            case close:
                // After close, events are only logged and dropped until the next connect.
                activeCallback = null;
                contextCallback.success("close connection!");
                break;
            case keepScreenOn:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // View changes must run on the UI thread. A missing argument counts as
                        // false and clears the flag.
                        webView.getView().setKeepScreenOn(params.optBoolean(0, false));
                        contextCallback.success();
                    }
                });
                break;
            case sentryLogSwitch:
                // The stored value is the inverse of the argument: true turns Sentry off, and a
                // missing argument turns it on.
                appPrefs.setOpenSentry(!params.optBoolean(0, false));
                JSONObject sentryParams = params.optJSONObject(1);
                if (sentryParams != null) {
                    appPrefs.setSentryInfo(sentryParams.optBoolean("info_switch_on", false));
                }
                contextCallback.success();
                break;
            case saveBusiness:
                appPrefs.setBusinessID(params.optString(0));
                contextCallback.success();
                break;
            case stopSplashMonitor:
                // The argument is also inverted here, so true stops the splash monitor and a
                // missing value leaves it on.
                appPrefs.setOpenSplash(!params.optBoolean(0, false));
                contextCallback.success();
                break;
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoreEvent(CoreEvent event) {
        // Copied into a local so a close on another thread between the null check and the success
        // call cannot cause a null dereference.
        CallbackContextWrapper activeCallback = this.activeCallback;
        if (activeCallback == null) {
            Timber.e("activeCallback is null");
            return;
        }
        JSONArray result = new JSONArray();
        // The code always comes first, then the args in order; code 3 with args {"a", 5} gives
        // [3,"a",5].
        result.put(event.code);
        if (event.args != null) {
            for (Object arg : event.args)
                result.put(arg);
        }
        activeCallback.success(result, true);
    }

    /**
     * 将/app_web重新映射为file://
     */
    @Override
    public Uri remapUri(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path) && path.startsWith(REMAP)) {
            return Uri.parse("file://" + path.replaceFirst(REMAP, ""));
        }
        return super.remapUri(uri);
    }
}
