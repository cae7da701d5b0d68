package com.elnoren.mobile.chat.event;

/**
 * The people of the conversations were loaded.
 */
public class LoadPersonFinishedEvent {
}
