/*
 * Carries one WeChat callback result as an immutable event posted on the default EventBus; each
 * helper fixes the type, so subscribers switch on type and then read code and data.
 */
package com.zalrevio.plugin.weixin;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调的结果（分享、授权登录、小程序），通过EventBus发给等待结果的一方
 */
public class WeixinEvent {

    public static final int TYPE_SHARE = 1;
    public static final int TYPE_AUTH = 2;
    public static final int TYPE_MINI_PROGRAM = 3;

    public final int type;
    public final int code;
    public final Object data;

    public WeixinEvent(int type, int code, Object data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public static void postShare(int code, String msg) {
        EventBus.getDefault().post(new WeixinEvent(TYPE_SHARE, code, msg));
    }

    public static void postAuth(int code, Object data) {
        EventBus.getDefault().post(new WeixinEvent(TYPE_AUTH, code, data));
    }

    public static void postMiniProgram(String extMsg) {
        // Mini-program results have no result code, so 0 is always sent and the extMsg string
        // travels as data.
        EventBus.getDefault().post(new WeixinEvent(TYPE_MINI_PROGRAM, 0, extMsg));
    }
}
