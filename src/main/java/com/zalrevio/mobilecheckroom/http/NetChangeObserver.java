package com.zalrevio.mobilecheckroom.http;

/**
 * <p>
 * Description: 网络改变时的观察者，提供给需要获取网络监听消息的类继承。
 * </p>
 */
public class NetChangeObserver {

    /**
     * 网络连接
     */
    public void onConnect(NetWorkUtil.NetType type) {
    }

    /**
     * 无网
     */
    public void onDisConnect() {
    }
}
