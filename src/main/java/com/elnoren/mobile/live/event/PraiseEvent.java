package com.elnoren.mobile.live.event;

/**
 * The user praised the live.
 */
public class PraiseEvent {
}
