/*
 * Names four states, IDLE, LOADING, SUCCESS and ERROR, with ordinals 0 to 3.
 */
package com.elnoren.reader.epub;

public enum Status {
    IDLE, LOADING, SUCCESS, ERROR
}
