package com.elnoren.video.cache;

/**
 * The name the course list uses for com.elnoren.video.common.VideoBroadcastActions; its static
 * members are inherited.
 */
public class VideoBroadcastActions extends com.elnoren.video.common.VideoBroadcastActions {
    private VideoBroadcastActions() {
    }
}
