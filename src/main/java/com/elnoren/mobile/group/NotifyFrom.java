package com.elnoren.mobile.group;

/**
 * Which screen sent a praise or topic change, so that a screen can skip the changes it sent itself.
 */
public enum NotifyFrom {
    TOPICLIST,
    TOPICBODY
}
