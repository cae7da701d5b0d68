package com.elnoren.library.network;

/**
 * Status of a resource that is provided to the UI.
 */
public enum Status {IDLE, LOADING, SUCCESS, ERROR}
