package com.zalrevio.plugin.weixin;

/**
 * 微信分享结果的本地广播以本类的全名为action，extra "code"为结果码
 */
public class ShareHandler {
}
