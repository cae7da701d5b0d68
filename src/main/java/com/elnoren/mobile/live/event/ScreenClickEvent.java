package com.elnoren.mobile.live.event;

/**
 * The live video area was tapped.
 */
public class ScreenClickEvent {
}
