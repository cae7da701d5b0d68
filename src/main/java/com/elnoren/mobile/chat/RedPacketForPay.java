package com.elnoren.mobile.chat;

import android.os.Parcel;

/**
 * A red packet still to be paid: the packet card plus the parameters of its payment (URL-encoded as the pay page
 * hands them back).
 */
public class RedPacketForPay extends AttRedPacket {
    private String params;

    public RedPacketForPay() {
    }

    protected RedPacketForPay(Parcel in) {
        super(in);
        params = in.readString();
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(params);
    }

    public static final Creator<RedPacketForPay> CREATOR = new Creator<RedPacketForPay>() {
        @Override
        public RedPacketForPay createFromParcel(Parcel source) {
            return new RedPacketForPay(source);
        }

        @Override
        public RedPacketForPay[] newArray(int size) {
            return new RedPacketForPay[size];
        }
    };
}
