// Stand-in for the cloud assistant's sign-in SDK (not rebuilt): the query parameters of the link
// the assistant opened the app with stand for the signed-in user ("passMessage" holds a JSON text).
package com.zalrevio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrevio.callback.UserCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIntegrate {
    public static final int SINGLE_APP_LOGIN = 10000002;
    public static final int PARSE_FAILED = 10000001;

    private static Uri launchUri;

    public static void init(Context context, String appId, String appSecret) {
    }

    public static int parseScheme(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            return PARSE_FAILED;
        }
        launchUri = uri;
        return SINGLE_APP_LOGIN;
    }

    public static void getUserInfo(UserCallBack callBack) {
        JSONObject userInfo = new JSONObject();
        try {
            for (String name : launchUri.getQueryParameterNames()) {
                if (!"passMessage".equals(name)) {
                    userInfo.put(name, launchUri.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callBack.onResult(userInfo);
    }

    public static JSONObject getPassMessage() throws JSONException {
        String passMessage = launchUri.getQueryParameter("passMessage");
        return passMessage == null ? new JSONObject() : new JSONObject(passMessage);
    }
}
