package com.elnoren.video.player;

import android.os.Binder;

/**
 * What a bound series player offers its screens.
 */
public class PlayerInterface {

    private PlayerInterface() {
    }

    /** The binder of the player service; the screen reads the playing state and series from it. */
    public abstract static class PlayerBinder extends Binder {
        public abstract boolean isPlayingNow();

        public abstract String getSeriesId();
    }
}
