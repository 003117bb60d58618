/*
 * Receives callbacks from the WeChat OpenSDK after a share, login or mini-program launch, and
 * turns each one into an event for the plugin layer. The activity builds an IWXAPI with the
 * plugin's app id and hands it every incoming intent, and the SDK then calls back into onResp.
 * onResp picks a branch by response type and posts the matching WeixinEvent. For shares it also
 * sends a local broadcast with the code. It always finishes itself afterwards.
 */
package com.zalrevio.mobilecheckroom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.ShareHandler;
import com.zalrevio.plugin.weixin.WeixinEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  private static final int RETURN_MSG_TYPE_LOGIN = 1;
  private static final int RETURN_MSG_TYPE_LAUNCH_MINIPROGRAM = 19;

  private IWXAPI wxapi;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The API object is created only here, so onNewIntent relies on onCreate having run first.
    wxapi = WXAPIFactory.createWXAPI(this, WeixinPlugin.appId());
    wxapi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replacing the stored intent keeps getIntent in step with the intent just handled when the
    // activity is reused.
    setIntent(intent);
    wxapi.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    // Incoming requests are only logged: nothing is posted and the activity is not finished here.
    Timber.e("onReq() called with: req = [ %s ]", req.toString());
  }

  @Override
  public void onResp(BaseResp baseResp) {
    // The default label comes first but still only matches types other than the login and
    // mini-program constants, so every other response type is handled as a share result.
    switch (baseResp.getType()) {
      default:
        // 其余类型均按分享结果处理
        switch (baseResp.errCode) {
          // Share outcomes map to 0 for success, 999 for cancel and -1 for denial. Any other error
          // code is posted as is but broadcast as -1.
          case BaseResp.ErrCode.ERR_OK:
            WeixinEvent.postShare(0, "分享成功");
            sendBroadcast(0);
            break;
          case BaseResp.ErrCode.ERR_USER_CANCEL:
            WeixinEvent.postShare(999, "取消分享");
            sendBroadcast(999);
            break;
          case BaseResp.ErrCode.ERR_AUTH_DENIED: {
            WeixinEvent.postShare(-1, "分享失败");
            sendBroadcast(-1);
            break;
          }
          default: {
            Timber.e("code:%s,message:%s", baseResp.errCode, baseResp.errStr);
            WeixinEvent.postShare(baseResp.errCode, baseResp.errStr);
            sendBroadcast(-1);
          }
          break;
        }
        break;
      case RETURN_MSG_TYPE_LOGIN:
        // The cast assumes every login-type response is a SendAuth.Resp.
        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        switch (resp.errCode) {
          case BaseResp.ErrCode.ERR_OK:
            JSONObject result = new JSONObject();
            try {
              result.put("code", resp.code);
              result.put("state", resp.state);
              result.put("lang", resp.lang);
              result.put("country", resp.country);
            } catch (JSONException e) {
              e.printStackTrace();
            }

            WeixinEvent.postAuth(0, result);
            break;
          case BaseResp.ErrCode.ERR_USER_CANCEL:
            WeixinEvent.postAuth(999, "取消授权");
            break;
          case BaseResp.ErrCode.ERR_AUTH_DENIED: {
            WeixinEvent.postAuth(-1, "拒绝授权");
            break;
          }
          default: {
            Timber.e("code:%s,message:%s", resp.errCode, resp.errStr);
            WeixinEvent.postAuth(resp.errCode, resp.errStr);
          }
          break;
        }
        break;
      case RETURN_MSG_TYPE_LAUNCH_MINIPROGRAM:
        WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
        WeixinEvent.postMiniProgram(launchMiniProResp.extMsg);
        break;
    }
    // Finishing after every response means the activity does not stay open once a result has been
    // posted, whichever branch ran.
    finish();
  }

  /**
   * Listeners registered for the ShareHandler canonical class name as the action read the result
   * from the "code" extra. Login and mini-program results never go through this path.
   */
  private void sendBroadcast(int code) {
    LocalBroadcastManager
        .getInstance(this)
        .sendBroadcast(new Intent(ShareHandler.class.getCanonicalName()).putExtra("code", code));
  }
}
