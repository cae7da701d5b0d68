package com.elnoren.mobile.note;

import android.view.View;

/**
 * Callbacks of a row of the "common log" lists (a note of a log list). The row views raise the
 * ContentItemListener events (praise, reply, share, more); this listener passes each on to the
 * log-list name for it, so a screen overrides either name. Every callback does nothing unless
 * overridden.
 */
public interface NoteActionListener extends ContentItemListener {

    @Override
    default void onPraiseClick(NoteInfo noteInfo) {
        onPraise(noteInfo);
    }

    @Override
    default void onReplyClick(NoteInfo noteInfo) {
        onOpenReply(noteInfo);
    }

    @Override
    default void onLastReplyClick(NoteInfo noteInfo) {
        onReplyClick(noteInfo);
    }

    @Override
    default void onShareClick(NoteInfo noteInfo) {
        onForwardClick(noteInfo);
    }

    @Override
    default void onMoreClick(NoteInfo noteInfo, View view) {
        onItemPopupClick(noteInfo, view);
    }

    @Override
    default void onNoteBookClick(String noteBookCid, String noteBookName) {
        onOpenShareList(noteBookCid, noteBookName);
    }

    default void onPraise(NoteInfo noteInfo) {
    }

    default void onOpenReply(NoteInfo noteInfo) {
    }

    default void onForwardClick(NoteInfo noteInfo) {
        onForward(noteInfo);
    }

    default void onForward(NoteInfo noteInfo) {
    }

    default void onItemPopupClick(NoteInfo noteInfo, View anchorView) {
        onShowMenu(noteInfo, anchorView);
    }

    default void onShowMenu(NoteInfo noteInfo, View anchorView) {
    }

    default void onOpenShareList(String noteBookCid, String noteBookName) {
        onOpenNotebook(noteBookCid, noteBookName);
    }

    default void onOpenNotebook(String noteBookCid, String noteBookName) {
    }

    default void onOpenNotebook(NoteInfo noteInfo) {
        onOpenSharedNotebook(noteInfo);
    }

    default void onOpenSharedNotebook(NoteInfo noteInfo) {
    }

    default void onRequestAddFriend(NoteInfo noteInfo) {
        onAddFriend(noteInfo);
    }

    default void onAddFriend(NoteInfo noteInfo) {
    }

    default void onTopCreatorClick(NoteInfo noteInfo) {
        onTopContact(noteInfo);
    }

    default void onTopContact(NoteInfo noteInfo) {
    }

    default void onDeleteClick(NoteInfo noteInfo) {
        onDelete(noteInfo);
    }

    default void onDelete(NoteInfo noteInfo) {
    }

    default void onEditClick(NoteInfo noteInfo) {
        onEdit(noteInfo);
    }

    default void onEdit(NoteInfo noteInfo) {
    }

    default void onSelect(NoteInfo noteInfo) {
    }

    default void onNotebookClick(NoteInfo noteInfo) {
    }

    default void onNoteAction(NoteInfo noteInfo) {
    }
}
