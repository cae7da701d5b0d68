package com.elnoren.mobile.live;

/**
 * Thrown by the live player, replay and controller when they are used wrongly: missing live parameters, or a
 * lifecycle call before start.
 */
public class LiveException extends Exception {

    public LiveException(String message) {
        super(message);
    }
}
