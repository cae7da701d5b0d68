package com.elnoren.video.document;

/**
 * Broadcast actions the series audio player listens for: pause (also sent by the notification's
 * control button) and resume.
 */
public class PlayerActions {
    public static final String ACTION_PAUSE = "com.elnoren.video.action.PLAYER_PAUSE";
    public static final String ACTION_RESUME = "com.elnoren.video.action.PLAYER_RESUME";

    private PlayerActions() {
    }
}
