package com.elnoren.mobile.live.event;

/**
 * The streamer float window started pushing.
 */
public class LivePushStartedEvent extends PauseRecordVoiceEvent {
}
