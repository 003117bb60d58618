/*
 * Dispatches page actions to annotated methods by reflection and offers short replies through the
 * page's CallbackContext. MCordovaPlugin.execute calls onExecute, which walks the public methods
 * of the runtime class and invokes the first whose Action lists the action; the success and error
 * helpers then answer, with errors shaped by getErrJson.
 */
package com.zalrevio.core;

import com.zalrevio.L;
import com.zalrevio.core.annotation.Action;
import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.exception.MArgumentException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plug-ins whose actions are public methods marked with {@link Action}: an action is
 * handed to the method that names it, with (args, callbackContext); false when none does. An
 * exception the method throws, other than a JSONException or MArgumentException, is answered
 * with an error JSON.
 */
public class BaseCordovaPlugin extends MCordovaPlugin {

    @Override
    public boolean onExecute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException, MArgumentException {
        // getMethods includes inherited public methods and has no fixed order, so when two methods
        // list the same action, which of them runs is not defined.
        for (Method method : getClass().getMethods()) {
            Action annotation = method.getAnnotation(Action.class);
            if (annotation == null || !Arrays.asList(annotation.value()).contains(action)) {
                continue;
            }
            try {
                // The method must take (JSONArray, CallbackContext) in that order, because invoke
                // passes exactly these two arguments.
                method.invoke(this, args, callbackContext);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // These two are rethrown unwrapped, so execute can answer an MArgumentException
                // with an error and pass a JSONException on to Cordova.
                if (cause instanceof JSONException) throw (JSONException) cause;
                if (cause instanceof MArgumentException) throw (MArgumentException) cause;
                L.e(TAG, action, cause);
                // Example: a method that throws IllegalStateException("busy") gets the reply
                // {errcode: -1, errmsg: "busy"}; a null message becomes the text "null" through
                // String.valueOf.
                error(callbackContext, getErrJson(String.valueOf(cause.getMessage())));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // A matched action counts as handled even when it failed, so onExecute does not answer
            // false for it.
            return true;
        }
        return false;
    }

    protected void success(CallbackContext callbackContext) {
        callbackContext.success();
    }

    protected void success(CallbackContext callbackContext, String message) {
        callbackContext.success(message);
    }

    protected void success(CallbackContext callbackContext, int message) {
        callbackContext.success(message);
    }

    protected void success(CallbackContext callbackContext, boolean message) {
        // CallbackContext has no boolean success, so this result is built by hand.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    protected void success(CallbackContext callbackContext, JSONObject message) {
        callbackContext.success(message);
    }

    protected void success(CallbackContext callbackContext, JSONArray message) {
        callbackContext.success(message);
    }

    protected void error(CallbackContext callbackContext, JSONObject message) {
        callbackContext.error(message);
    }

    protected void error(CallbackContext callbackContext, String message) {
        error(callbackContext, -1, message);
    }

    protected void error(CallbackContext callbackContext, int code, String message) {
        callbackContext.error(getErrJson(code, message));
    }

    /** Sends [code, content...]; keepCallback leaves the callback open for more. */
    protected void callback(int code, CallbackContext callbackContext, boolean keepCallback, Object... content) {
        // Example: callback(2, ctx, true, "a") sends [2, "a"] with status OK and keeps the
        // callback open for later results.
        new CallbackContextWrapper(callbackContext).success(keepCallback, code, content);
    }
}
