package com.elnoren.mobile.live.event;

/**
 * Asks a running voice recording to pause because a live took the microphone.
 */
public class PauseRecordVoiceEvent extends LiveStartEvent {
}
