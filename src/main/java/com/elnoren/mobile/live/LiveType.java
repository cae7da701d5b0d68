/*
 * Maps each live mode to the integer code returned by getType.
 */
package com.elnoren.mobile.live;

/**
 * 直播类型
 */
public enum LiveType {

    STREAM(0), PLAY(1), REPLAY(2);

    private int type;

    LiveType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
