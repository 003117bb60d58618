/*
 * Sets up the MagicWindowSDK when Cordova initializes the plugin and answers a single action,
 * registerCallback, with how the app was opened. Initialization enables SDK logging outside
 * release builds, sets the channel from PackerNg and turns on automatic sessions. registerCallback
 * returns the launch intent's data URI when one is present. Otherwise it calls MLink.checkYYB and
 * replies only from onSuccess; onFailed merely logs, so that path finishes without any reply to
 * the caller.
 */
package com.zalrevio.plugin;

import android.content.Context;
import android.net.Uri;

import cn.magicwindow.MLink;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.YYBCallback;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.utils.SystemHelper;
import com.zalrevio.library_packer_ng.PackerNg;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class MagicWindowPlugin extends BaseCordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        MWConfiguration config = new MWConfiguration(activity);
        //非正式版本开启日志
        config.setLogEnable(!SystemHelper.isRelease(activity));
        config.setChannel(PackerNg.getChannel(activity));
        MagicWindowSDK.initSDK(config);
        //打开会话监听
        Session.setAutoSession(APPContext.get());
    }

    @Override
    protected boolean onExecute(String actionStr, JSONArray params, CallbackContextWrapper contextCallback) throws JSONException {
        boolean flag = true;
        // The action name is matched case-insensitively, and every other name makes onExecute
        // return false.
        if ("registerCallback".equalsIgnoreCase(actionStr)) {
            Uri uri = activity.getIntent().getData();
            if (uri == null) {
                MLink.getInstance(activity).checkYYB(new YYBCallback() {
                    @Override
                    public void onFailed(Context context) {
                        //正常打开
                        Timber.d("正常打开");
                    }

                    @Override
                    public void onSuccess() {
                        contextCallback.success(true,1,"应用宝打开");
                    }
                });
            }else {
                // A data URI on the launching intent is returned directly as its string form.
                contextCallback.success(uri.toString(),true);
            }
        } else {
            flag = false;
        }
        return flag;
    }
}
