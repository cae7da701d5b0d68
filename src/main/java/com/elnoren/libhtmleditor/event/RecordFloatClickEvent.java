package com.elnoren.libhtmleditor.event;

/**
 * Posted on EventBus when the floating record window is clicked.
 */
public class RecordFloatClickEvent {
}
