/*
 * Holds one chat message with two display flags, read by LiveChatItemView.bindTime: whether its
 * time header is shown, and how that time is formatted.
 */
package com.elnoren.mobile.live;

import com.ndk.cxim.CXIMMessage;

import java.io.Serializable;

public class LiveChatMessage implements Serializable {

    /**
     * Java serialization of this object succeeds only when the held message object is itself
     * serializable.
     */
    private CXIMMessage cximMessage;
    private boolean isShowTime = false;             // 是否显示时间
    private boolean firstTimeToday = false;         // 计算显示的时间是否是今天的时间

    public CXIMMessage getCximMessage() {
        return cximMessage;
    }

    public void setCximMessage(CXIMMessage cximMessage) {
        this.cximMessage = cximMessage;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public boolean isFirstTimeToday() {
        return firstTimeToday;
    }

    public void setFirstTimeToday(boolean firstTimeToday) {
        this.firstTimeToday = firstTimeToday;
    }
}
