package com.elnoren.mobile.note;

/**
 * The name the note list uses for NotePraiseStateNotifier; its static getInstance() is inherited,
 * so both names reach the same notifier.
 */
public class NoteStateNotifier extends NotePraiseStateNotifier {
    private NoteStateNotifier() {
    }
}
