package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open note screens (list, detail, feeds) that a note's praise changed or that a praise
 * request is running, so each screen updates its copy and does not send a second request.
 * {@code from} names the screen that sends; observers skip their own notices.
 */
public class NotePraiseStateNotifier {
    private static NotePraiseStateNotifier instance;

    private final List<NoteNotifier> observers = new ArrayList<>();

    protected NotePraiseStateNotifier() {
    }

    public static synchronized NotePraiseStateNotifier getInstance() {
        if (instance == null) {
            instance = new NotePraiseStateNotifier();
        }
        return instance;
    }

    public synchronized void registerObserver(NoteNotifier observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(NoteNotifier observer) {
        observers.remove(observer);
    }

    private synchronized List<NoteNotifier> snapshot() {
        return new ArrayList<>(observers);
    }

    /** The note's praise state or count changed. */
    public void notifyPraiseChanged(NoteInfo noteInfo, NotifyFrom from) {
        for (NoteNotifier observer : snapshot()) {
            observer.onNoteNotified(noteInfo, from);
        }
    }

    public void notifyNoteChanged(NoteInfo noteInfo, NotifyFrom from) {
        notifyPraiseChanged(noteInfo, from);
    }

    public void updatePraiseState(NoteInfo noteInfo, NotifyFrom from) {
        notifyPraiseChanged(noteInfo, from);
    }

    public void notifyState(NoteInfo noteInfo, NotifyFrom from) {
        notifyPraiseChanged(noteInfo, from);
    }

    /** A praise request for the note started (true) or ended (false). */
    public void notifyPraising(boolean praising, NotifyFrom from, NoteInfo noteInfo) {
        for (NoteNotifier observer : snapshot()) {
            observer.onSyncNotified(praising, from);
            observer.onNoteSyncResult(praising, from, noteInfo);
        }
    }

    public void notifyPraiseState(boolean praising, NotifyFrom from, NoteInfo noteInfo) {
        notifyPraising(praising, from, noteInfo);
    }

    public void notifyPraiseInProgress(boolean praising, NotifyFrom from, NoteInfo noteInfo) {
        notifyPraising(praising, from, noteInfo);
    }

    public void notifyState(boolean praising, NotifyFrom from, NoteInfo noteInfo) {
        notifyPraising(praising, from, noteInfo);
    }
}
