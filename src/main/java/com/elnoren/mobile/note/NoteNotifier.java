/*
 * Base notifier whose six callbacks for note updates, sync state and sync results all have empty
 * bodies. A subclass overrides only the events it cares about and ignores the rest.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

public class NoteNotifier {

    public void onNoteUpdated(NoteInfo notedBean) {

    }

    public void onSyncChanged(boolean syncing) {

    }

    public void onNoteChanged() {

    }

    public void onNoteNotified(NoteInfo notedBean, NotifyFrom from) {

    }

    public void onNoteSyncResult(boolean result, NotifyFrom from, NoteInfo noteInfo) {

    }

    public void onSyncNotified(boolean notywithAttach, NotifyFrom from) {

    }

}
