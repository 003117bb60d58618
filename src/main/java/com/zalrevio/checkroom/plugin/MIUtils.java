/*
 * Cordova plugin that stores, reads and clears problem filter settings in DiagramOperateCache.
 * Each entry is keyed per tenant, user and batch room through getKey. execute maps the action name
 * to the Action enum and dispatches to executeAction, which parses the arguments and answers
 * through the callback context.
 */
package com.zalrevio.checkroom.plugin;

import android.text.TextUtils;

import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.core.L;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIUtils extends CordovaPlugin {
    private static final String TAG = "MIUtils";
    private enum Action {
        getCachedProblemFilters, updateCachedProblemFilters, deleteCachedProblemFilters
    }

    /**
     * Builds the cache key as tenantCode, userCode and batchRoomId joined by underscores. For
     * example, "T1", "U2" and "B3" give "T1_U2_B3". Throws JSONException when either field is
     * missing from optionObj.
     */
    public static String getKey(String batchRoomId, JSONObject optionObj) throws JSONException {
        String tenantCode = optionObj.getString("tenantCode");
        String userCode = optionObj.getString("userCode");
        String key = tenantCode + "_" + userCode + "_" + batchRoomId;

        return key;
    }

    @Override
    public boolean execute(String actionAsString, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Action action;

        try {
            // The action string must match an enum constant exactly, case included. An unknown
            // name returns false, which tells Cordova the action is not supported.
            action = Action.valueOf(actionAsString);
        } catch (IllegalArgumentException e) {
            L.e(TAG, "invalid action"+ actionAsString);
            return false;
        }

        try {
            executeAction(action, args, callbackContext);
        } catch (JSONException e) {
            L.e(TAG, "unexpected error", e);
            callbackContext.error("JSONException:" + e.toString());
        }

        return true;
    }

    private void executeAction (Action action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        L.d(TAG, "action:"+ action);

        switch (action){
            case getCachedProblemFilters:
                // The arguments are [batchRoomId, options].
                String batchRoomId = args.getString(0);
                JSONObject optionObj = args.getJSONObject(1);
                String key = MIUtils.getKey(batchRoomId, optionObj);
                String value = DiagramOperateCache.getCacheByKey(cordova.getActivity().getApplicationContext(), key);
                L.d(TAG, "key:"+ key +", value:" + value);
                // A missing or empty cache entry answers with an empty string instead of a JSON
                // object. Callers must accept either shape.
                if (!TextUtils.isEmpty(value)) {
                    JSONObject obj = new JSONObject(value);
                    callbackContext.success(obj);
                } else {
                    callbackContext.success("");
                }
                break;
            case updateCachedProblemFilters:
                // The arguments are [batchRoomId, filters, options]. The options come third here,
                // but second for getCachedProblemFilters.
                batchRoomId = args.getString(0);
                JSONObject valueJson = args.getJSONObject(1);
                optionObj = args.getJSONObject(2);
                key = MIUtils.getKey(batchRoomId, optionObj);
                L.d(TAG, "key:"+ key +", value:" + valueJson);
                DiagramOperateCache.putCacheString(cordova.getActivity().getApplicationContext(), key, valueJson.toString());
                callbackContext.success();
                break;
            case deleteCachedProblemFilters:
                // Ignores its arguments and calls deleteAll rather than removing a single key.
                DiagramOperateCache.deleteAll(cordova.getActivity().getApplicationContext());
                callbackContext.success();
                break;
        }
    }
}
