/*
 * Supplies empty connect and disconnect callbacks for network state changes, which subclasses
 * override.
 */
package com.zalrevio.checkroom.mobilecheckroom.http;

/**
 * Description:网络连接状态对象
 */
public class NetChangeObserver {
    public void onConnect(NetWorkUtil.NetType type) {

    }
    public void onDisConnect() {
    }
}
