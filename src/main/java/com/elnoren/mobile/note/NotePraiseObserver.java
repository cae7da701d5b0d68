package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

/**
 * An observer of NotePraiseStateNotifier that only follows praise: a note's praise changed on
 * some screen, and a praise request started or ended there.
 */
public abstract class NotePraiseObserver extends NoteNotifier {

    public abstract void onPraiseChanged(NoteInfo info, NotifyFrom from);

    public abstract void onPraisingChanged(boolean isPraising, NotifyFrom from);

    @Override
    public void onNoteNotified(NoteInfo notedBean, NotifyFrom from) {
        onPraiseChanged(notedBean, from);
    }

    @Override
    public void onSyncNotified(boolean praising, NotifyFrom from) {
        onPraisingChanged(praising, from);
    }
}
