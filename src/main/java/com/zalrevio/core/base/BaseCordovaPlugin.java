/*
 * Another plug-in base: it keeps the Cordova activity at initialize and wraps each action's
 * CallbackContext in a CallbackContextWrapper before handing it to the abstract onExecute.
 */
package com.zalrevio.core.base;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the plug-ins that answer through a {@link CallbackContextWrapper}.
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {

    protected Activity activity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Used by runOnUiThread and subclasses; null until initialize has run.
        activity = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A new wrapper per call, so no state is carried between actions.
        return onExecute(action, args, new CallbackContextWrapper(callbackContext));
    }

    protected abstract boolean onExecute(String action, JSONArray args, CallbackContextWrapper contextCallback)
            throws JSONException;

    protected void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
