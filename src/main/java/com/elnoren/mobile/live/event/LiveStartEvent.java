package com.elnoren.mobile.live.event;

/**
 * A live broadcast started. Subscribers to this type also receive every subclass (EventBus
 * event inheritance), so any running voice recording is paused when a live starts.
 */
public class LiveStartEvent {
}
