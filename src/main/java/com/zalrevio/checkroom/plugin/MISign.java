/*
 * Bridges the page's "openSign" action to the native signing screen and returns the signature file
 * path to the page. onExecute starts SignActivity for result under SIGN_CODE, and onActivityResult
 * answers through the plugin's success or error callback; on success it also calls a global page
 * function with the path.
 */
package com.zalrevio.checkroom.plugin;

import android.app.Activity;
import android.content.Intent;

import com.zalrevio.checkroom.minspector.SignActivity;
import com.zalrevio.core.MResultCordovaPlugin;
import com.zalrevio.core.exception.MArgumentException;

import org.json.JSONArray;
import org.json.JSONException;

public class MISign extends MResultCordovaPlugin {
    /**
     * Prefix of the JavaScript URL that onActivityResult builds; the signed file path is appended
     * as a quoted argument.
     */
    public static final String func_onfinish_callback = "javascript:MISign.onFinishSign";

    /**
     * Request code that ties the SignActivity result back to this plugin; results with any other
     * code are ignored.
     */
    public static final int SIGN_CODE = 95938;

    private void startSign() {
        Intent i = new Intent();
        i.setClass(cordova.getActivity(), SignActivity.class);
        if (cordova != null) {
            cordova.startActivityForResult(this,i, SIGN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled signing screen answers the page with an error.
        if (resultCode == Activity.RESULT_OK && requestCode == SIGN_CODE) {
            if (intent != null) {
                // The path is read from the "signPath" extra and sent twice: as the callback
                // result and as the argument of MISign.onFinishSign. For example, "/x/s.png" gives
                // "javascript:MISign.onFinishSign('/x/s.png')".
                String signPath = intent.getExtras().getString("signPath");
                success(signPath);
                String onFinishJsCallback = func_onfinish_callback + "('" + signPath + "')";
                webView.loadUrl(onFinishJsCallback);

            } else {
                error("签名失败");
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == SIGN_CODE) {
            error("已取消");
        }
    }

    @Override
    public boolean onExecute(String action, JSONArray args) throws JSONException, MArgumentException {
        boolean result = false;
        // Only "openSign" is handled; any other action returns false.
        if ("openSign".equals(action)) {
            args.getString(0);
            startSign();
            result = true;
        }
        return result;
    }
}
