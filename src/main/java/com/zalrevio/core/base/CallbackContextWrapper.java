/*
 * Wraps one CallbackContext and adds reply forms it lacks: booleans, results that keep the
 * callback open, and coded arrays. A kept callback lets the page receive several results from one
 * call, while the plain forms close it after one. Every coded reply is built by codeArray, which
 * puts the code first and then each argument as given.
 */
package com.zalrevio.core.base;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's callback with the answer forms the plug-ins use: plain results, results that keep
 * the callback open, and coded results sent as [code, args...].
 */
public class CallbackContextWrapper {

    private final CallbackContext callbackContext;

    public CallbackContextWrapper(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void sendPluginResult(PluginResult result) {
        callbackContext.sendPluginResult(result);
    }

    private void send(PluginResult result, boolean keepCallback) {
        // The flag travels with this result, so it must be set before sending; false ends the
        // callback.
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }

    public void success() {
        callbackContext.success();
    }

    public void success(String message) {
        callbackContext.success(message);
    }

    public void success(String message, boolean keepCallback) {
        send(new PluginResult(PluginResult.Status.OK, message), keepCallback);
    }

    public void success(boolean value) {
        // Like the other plain forms, this closes the callback after one result.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }

    public void success(JSONObject message) {
        callbackContext.success(message);
    }

    public void success(JSONArray message) {
        callbackContext.success(message);
    }

    public void success(JSONArray message, boolean keepCallback) {
        send(new PluginResult(PluginResult.Status.OK, message), keepCallback);
    }

    /** Sends [code, args...]. */
    public void success(boolean keepCallback, int code, Object... args) {
        send(new PluginResult(PluginResult.Status.OK, codeArray(code, args)), keepCallback);
    }

    public void error(String message) {
        callbackContext.error(message);
    }

    /** Sends the error [code, message]. */
    public void error(int code, String message) {
        // Example: error(5, "bad") sends the error [5, "bad"] and closes the callback.
        error(code, message, false);
    }

    /** Sends the error [code, args...]. */
    public void error(int code, Object content, boolean keepCallback) {
        // content is always passed as one element, so a JSONArray given here yields [code, [...]]
        // rather than a flat list.
        send(new PluginResult(PluginResult.Status.ERROR, codeArray(code, content)), keepCallback);
    }

    private static JSONArray codeArray(int code, Object... args) {
        JSONArray array = new JSONArray();
        array.put(code);
        // A null args array, as in success(keep, code, (Object[]) null), yields just [code].
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        return array;
    }
}
