package com.elnoren.mobile.chat;

/**
 * The server's pay status of a red packet ("msg" of the pay-status answer): payStatus 1 is paid, anything else
 * unpaid.
 */
public class RedPacketPayStatusInfo {
    private int payStatus;

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
