package com.elnoren.mobile.live.event;

/**
 * The live screen is being left; the players pause or hand over to the float window.
 */
public class CloseLiveEvent {
}
