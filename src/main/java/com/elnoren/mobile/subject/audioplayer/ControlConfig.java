package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * The player controls of a PlayStatus: playState 1 playing, 2 loading or paused by the page, 0
 * stopped.
 */
public class ControlConfig implements Serializable {

    private int playState;

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
