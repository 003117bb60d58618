/*
 * Holds the app's WeChat open platform AppID, read through appId.
 */
package com.zalrevio.plugin;

/**
 * 微信开放平台的应用信息
 */
public class WeixinPlugin {

    /** 微信开放平台的AppID（占位值，真实的AppID不在仓库中） */
    private static final String APP_ID = "wx0000000000000000";

    public static String appId() {
        return APP_ID;
    }
}
