/*
 * Entry point that Cordova calls for each page action. execute hands the action to onExecute,
 * which subclasses override, and answers an MArgumentException with an error JSON built by
 * getErrJson; a JSONException goes back to Cordova.
 */
package com.zalrevio.core;

import android.content.Context;

import com.zalrevio.L;
import com.zalrevio.core.exception.MArgumentException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the platform plug-ins: execute hands each action to onExecute, and a wrong argument is
 * answered with an error JSON {errcode, errmsg}.
 */
public class MCordovaPlugin extends CordovaPlugin {

    /**
     * Set per instance, so each subclass logs under its own simple class name.
     */
    protected final String TAG = getClass().getSimpleName();

    public static final String ERR_CODE = "errcode";
    public static final String ERR_MSG = "errmsg";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            return onExecute(action, args, callbackContext);
        } catch (MArgumentException e) {
            // Example: MArgumentException("id") is answered with {errcode: -1, errmsg: "id"}, and
            // the action counts as handled.
            callbackContext.error(getErrJson(e.getMessage()));
            return true;
        }
    }

    /** Runs the action; false when the plug-in has no such action. */
    public boolean onExecute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException, MArgumentException {
        // With this default, execute returns false for every action.
        return false;
    }

    protected Context getContext() {
        return cordova.getActivity();
    }

    protected void callbackResult(CallbackContext callbackContext, PluginResult pluginResult) {
        // With a null context the result is dropped without notice.
        if (callbackContext != null) {
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    protected JSONObject getErrJson(String msg) {
        return getErrJson(-1, msg);
    }

    protected JSONObject getErrJson(int errCode, String msg) {
        JSONObject errJson = new JSONObject();
        try {
            errJson.put(ERR_CODE, errCode);
            errJson.put(ERR_MSG, msg);
        } catch (JSONException e) {
            // If a put fails, the failure is logged and the object is returned as far as it was
            // filled.
            L.e(TAG, "getErrJson", e);
        }
        return errJson;
    }
}
