/*
 * Holds a snapshot of connectivity: whether the device is online, plus the connection type code.
 */
package com.tallatix.android.model;

/**
 * 当前网络状态：是否联网及连接类型（ConnectivityManager.TYPE_*，未联网时为 -1）
 */
public class NetworkInfo {

    private boolean connectToNetwork;
    /**
     * The initializer runs before either constructor, so the no-argument constructor keeps -1. The
     * two-argument constructor replaces it with whatever value it is given.
     */
    private int type = -1;

    public NetworkInfo() {
    }

    public NetworkInfo(boolean connectToNetwork, int type) {
        this.connectToNetwork = connectToNetwork;
        this.type = type;
    }

    public boolean isConnectToNetwork() {
        return connectToNetwork;
    }

    public void setConnectToNetwork(boolean connectToNetwork) {
        this.connectToNetwork = connectToNetwork;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
