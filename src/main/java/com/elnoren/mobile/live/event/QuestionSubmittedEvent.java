/*
 * Empty class with no fields; an instance carries nothing beyond its type.
 */
package com.elnoren.mobile.live.event;

public class QuestionSubmittedEvent {
}
