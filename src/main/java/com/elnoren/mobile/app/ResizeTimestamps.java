package com.elnoren.mobile.app;

/**
 * When a resizing view last grew and last shrank (System.currentTimeMillis(), 0 for never), so a
 * list can skip positioning calls that arrive right after a height change.
 */
public class ResizeTimestamps {

    public static long heightIncreasedTime = 0;

    public static long heightDecreasedTime = 0;
}
