package com.elnoren.libhtmleditor.event;

/**
 * Posted on EventBus when the editor asks for the recorder page.
 */
public class OpenRecordEvent {
}
