package com.elnoren.video.core;

/**
 * The name the app's start-up uses for com.elnoren.video.common.VideoBroadcastActions; its static
 * members are inherited.
 */
public class VideoBroadcastActions extends com.elnoren.video.common.VideoBroadcastActions {
    private VideoBroadcastActions() {
    }
}
