package com.elnoren.mobile.note.model;

/**
 * Posted on EventBus when note lists should reload; it carries nothing.
 */
public class NoteRefreshEvent {
}
