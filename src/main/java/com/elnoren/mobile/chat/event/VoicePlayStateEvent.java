package com.elnoren.mobile.chat.event;

/**
 * A voice message started or stopped playing.
 */
public class VoicePlayStateEvent {
}
