/*
 * Initialises the AppIntegrate SDK with an app id and secret taken from string resources. When the
 * app was opened from the cloud assistant, it sends the launched user's info to the web layer. The
 * callback from registerCloudAssistant is kept in a static field. Both that call and every
 * onResume run getAsycUser, which acts only when the callback exists and CloudAssistantActivity
 * has set its launch flag. The flag is cleared on use, so each launch is handled once, and the
 * launch intent is rebuilt from a parcel saved in preferences.
 */
package com.zalrevio.plugin;

import android.content.Intent;
import android.os.Parcel;

import com.zalrevio.AppIntegrate;
import com.zalrevio.callback.UserCallBack;
import com.zalrevio.L;
import com.zalrevio.core.MCordovaPlugin;
import com.zalrevio.core.exception.MArgumentException;
import com.zalrevio.mobilecheckroom.util.PrefsUtils;
import com.zalrevio.core.utils.BuildEnv;
import com.zalrevio.core.utils.ResFinder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCloudAssistant extends MCordovaPlugin {

  private static final String TAG = "MCloudAssistant";

  /**
   * Static, so the last registered callback is shared by all instances and outlives the plugin
   * object that stored it.
   */
  private static CallbackContext mCallbackContext;
  private final String ACTION_REGISTER_CLOUDASSISTANT = "registerCloudAssistant";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

    String id = ResFinder.string(getContext(), "myzs_appid");
    String secret = ResFinder.string(getContext(), "myzs_appsecret");

    // Each resource holds either one value or four values joined by colons. Any other count on
    // either side leaves both raw strings unsplit, colons included.
    String[] ids = id.split(":");
    String[] secrets = secret.split(":");
    if (ids.length == 1 && secrets.length == 1) {
      // 单一配置
      id = ids[0];
      secret = secrets[0];
    } else if (ids.length == 4 && secrets.length == 4) {
      // 按构建环境取对应配置
      int index = BuildEnv.index();
      id = ids[index];
      secret = secrets[index];
    }

    AppIntegrate.init(getContext(), id, secret);
    L.d(TAG, "MCloudAssistant初始化成功");
  }

  @Override
  public boolean onExecute(String action, JSONArray args, CallbackContext callbackContext) throws
      JSONException, MArgumentException {
    boolean b = false;
    if (action.equals(ACTION_REGISTER_CLOUDASSISTANT)) {
      // The callback is stored before the check, so a launch that is already flagged is answered
      // right away. Otherwise the next onResume answers it.
      this.mCallbackContext = callbackContext;
      getAsycUser();
      b = true;
    }

    return b;
  }

  @Override
  public void onResume(boolean multitasking) {
    super.onResume(multitasking);
    // Resuming after the cloud assistant opened the app is the second trigger, for the case where
    // registration came first.
    getAsycUser();

  }

  private void getAsycUser() {
    try {
      if (this.mCallbackContext != null && CloudAssistantActivity.isFromCloudAssistantLaunch) {
        // 从云助手中打开网页

        CloudAssistantActivity.isFromCloudAssistantLaunch = false;
        Parcel parcel = PrefsUtils.getParcelableObject(getContext(), "yzsLaunchIntent");
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        int statusCode = AppIntegrate.parseScheme(intent);
        L.d(TAG, "statusCode:" + statusCode);
        // Only intents whose data host is "yzs" are answered. Other launches send nothing to the
        // callback.
        if (intent.getData() != null && "yzs".equalsIgnoreCase(intent.getData().getHost())) {
          if (statusCode == AppIntegrate.SINGLE_APP_LOGIN) {
            //单应用登录
            AppIntegrate.getUserInfo(new UserCallBack() {
              @Override
              public void onResult(JSONObject userInfo) {
                try {
                  JSONObject passMessageJson = AppIntegrate.getPassMessage();
                  JSONObject resultJson = new JSONObject();
                  resultJson.put("userInfo", userInfo);
                  resultJson.put("passMessage", passMessageJson);
                  PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,resultJson);
                  // Keeping the callback lets later launches deliver their results through it
                  // again.
                  pluginResult.setKeepCallback(true);
                  callbackResult(MCloudAssistant.this.mCallbackContext,pluginResult);
                } catch (Exception e) {
                  // Failure results do not set keepCallback, unlike the success path.
                  PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,"获取相关信息失败:" + e.getMessage());
                  callbackResult(MCloudAssistant.this.mCallbackContext,pluginResult);
                }
              }
            });
          } else {
            // 解析参数出现错误
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,"云助手启动参数解析失败,statusCode:" + statusCode);
            callbackResult(this.mCallbackContext,pluginResult);
          }
        }
      }

    } catch (Exception e) {
      // Any exception is only logged, including one from a missing or unreadable parcel. The
      // concatenation turns a null message into the text null.
      L.d(TAG, e.getMessage() + "");
    }
  }
}
