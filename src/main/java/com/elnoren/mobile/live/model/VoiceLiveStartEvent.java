package com.elnoren.mobile.live.model;

import com.elnoren.mobile.live.event.PauseRecordVoiceEvent;

/**
 * A voice-only live started pushing.
 */
public class VoiceLiveStartEvent extends PauseRecordVoiceEvent {
}
