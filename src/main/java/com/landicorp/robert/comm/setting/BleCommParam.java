package com.landicorp.robert.comm.setting;

/**
 * BLE link settings: how many times to try a connect, how long one try may take (seconds), and the largest write
 * (MTU, 0 for the link's own).
 */
public class BleCommParam {

    private int connectNum = 5;
    private int connectOutTime = 6;
    private int mtu = 0;

    public BleCommParam() {
    }

    public BleCommParam(int connectNum, int connectOutTime, int mtu) {
        this.connectNum = connectNum;
        this.connectOutTime = connectOutTime;
        this.mtu = mtu;
    }

    public int XCP_getConnectNum() {
        return connectNum;
    }

    public int XCP_getConnectOutTime() {
        return connectOutTime;
    }

    public int XCP_getMtu() {
        return mtu;
    }
}
