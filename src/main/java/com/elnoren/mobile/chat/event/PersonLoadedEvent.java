package com.elnoren.mobile.chat.event;

/**
 * The people of the conversations were loaded; the lists redraw (those that hear LoadPersonFinishedEvent too).
 */
public class PersonLoadedEvent extends LoadPersonFinishedEvent {
}
