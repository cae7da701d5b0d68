package com.elnoren.mobile.common;

/**
 * Modes of the note list, read from its arguments; without the argument the list is in its
 * normal mode (0).
 */
public class ListModes {

    public static final String KEY_LIST_MODE = "listMode";

    /** Only notes are listed, without notebooks. */
    public static final int MODE_NOTES_ONLY = 1;

    /** On a note change the list restarts itself as a fresh list. */
    public static final int MODE_RESTART_LIST = 2;
}
