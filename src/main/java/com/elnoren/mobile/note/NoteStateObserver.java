package com.elnoren.mobile.note;

/**
 * An observer registered with NotePraiseStateNotifier; it overrides the NoteNotifier callbacks it
 * needs.
 */
public class NoteStateObserver extends NoteNotifier {
}
