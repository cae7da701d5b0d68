package com.elnoren.mobile.chat.event;

/**
 * The people of the conversations were loaded; the lists redraw.
 */
public class PersonLoadedEvent {
}
