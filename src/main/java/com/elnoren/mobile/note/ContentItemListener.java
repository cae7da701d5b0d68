/*
 * All members are default methods, so an implementer overrides only the callbacks its screen
 * raises and inherits empty bodies for the rest. Boolean members default to false, and canEdit and
 * canPreviewImage default to "not allowed". Many names are overloaded by parameter type: content
 * versus feed clicks, text versus image items, feed entries versus notes. An override must match
 * the exact signature it targets. Overriding one overload does not cover the others, and a
 * misspelled override compiles silently unless it carries @Override.
 */
package com.elnoren.mobile.note;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;

/**
 * Callbacks from note content views (text and image items of the editor and the detail body) and
 * from feed items (a dynamic entry or a note of a log list). Every screen handles only the events
 * its views raise, so each method does nothing (or reports "not handled") unless overridden.
 */
public interface ContentItemListener {

    // Content of the editor and of the detail body.

    default void onContentChanged() {
    }

    /**
     * Overloaded by onContentClick(DynamicDataInfo, View) for feed items. Overriding this form
     * does not catch feed clicks.
     */
    default void onContentClick() {
    }

    /**
     * A listener that does not override this reports every content long click as not consumed.
     */
    default boolean onContentLongClick() {
        return false;
    }

    default void onItemsChanged() {
    }

    default void onBlankClick() {
    }

    default boolean onBlankLongClick() {
        return false;
    }

    default void onBlankStateChanged() {
    }

    default void onEditStart() {
    }

    default void onPositionSelected(int position) {
    }

    default void onDeleteAtStart(int position) {
    }

    /**
     * The default of false means a screen that does not override this reports its content as not
     * editable.
     */
    default boolean canEdit() {
        return false;
    }

    /**
     * Overloaded by the NoteImage form below. Java picks the overload from the static type of the
     * first argument, so a bare null argument would not compile without a cast.
     */
    default void onItemClick(NoteText text, int position) {
    }

    /**
     * Same overload pairing as onItemClick, with false meaning not consumed unless overridden.
     */
    default boolean onItemLongClick(NoteText text, int position) {
        return false;
    }

    default void onNoteClick(NoteText text, int position) {
    }

    default void onTextClick(NoteText text, int position) {
    }

    default void onTextItemClick(NoteText text, int position) {
    }

    default void onTextEditClick(NoteText text, int position) {
    }

    default boolean onTextLongClick(NoteText text, int position) {
        return false;
    }

    /**
     * The image counterpart of onItemClick(NoteText, int); an implementer that handles both kinds
     * of item overrides both.
     */
    default void onItemClick(NoteImage image, int position) {
    }

    default boolean onItemLongClick(NoteImage image, int position) {
        return false;
    }

    default void onImageClick(NoteImage image, int position) {
    }

    default void onImageItemClick(NoteImage image, int position) {
    }

    default void onImageEditClick(NoteImage image, int position) {
    }

    default boolean onImageLongClick(NoteImage image, int position) {
        return false;
    }

    /**
     * Returns false unless overridden, so the image menu click counts as not consumed.
     */
    default boolean onImageMenuClick(NoteImage image, int position) {
        return false;
    }

    default void onImagePreview(NoteImage image, int position) {
    }

    /**
     * Unless overridden, every image reports that no preview is possible.
     */
    default boolean canPreviewImage(NoteImage image, int position) {
        return false;
    }

    default void onImageDelete(NoteImage image, int position) {
    }

    /**
     * Takes only a position, unlike onImageDelete, which also receives the NoteImage.
     */
    default void onImageDeleteClick(int position) {
    }

    // Items of a feed (dynamic entries).

    default void onContentClick(DynamicDataInfo info, View sourceView) {
    }

    /**
     * Like every feed callback here, it receives the whole DynamicDataInfo entry and does nothing
     * unless overridden.
     */
    default void onAddFriendClick(DynamicDataInfo info) {
    }

    default void onAddFriend(DynamicDataInfo info) {
    }

    default void onAttentionClick(DynamicDataInfo info) {
    }

    default void onAddAttention(DynamicDataInfo info) {
    }

    default void onCircleClick(DynamicDataInfo info) {
    }

    default void onOpenCircle(DynamicDataInfo info) {
    }

    default void onCommentClick(DynamicDataInfo info) {
    }

    default void onDeleteClick(DynamicDataInfo info) {
    }

    default void onDelete(DynamicDataInfo info) {
    }

    default void onEditNoteClick(DynamicDataInfo info) {
    }

    default void onEditClick(DynamicDataInfo info) {
    }

    default void onEdit(DynamicDataInfo info) {
    }

    default void onFollowGroupClick(DynamicDataInfo info) {
    }

    default void onFollowClick(DynamicDataInfo info) {
    }

    default void onSpecialAttentionClick(DynamicDataInfo info) {
    }

    default void onToggleFocus(DynamicDataInfo info) {
    }

    default void onValidateFriendClick(DynamicDataInfo info) {
    }

    default void onNotebookClick(DynamicDataInfo info) {
    }

    default void onOwnNotebookClick(DynamicDataInfo info) {
    }

    default void onOpenNotebook(DynamicDataInfo info) {
    }

    default void onOpenOwnNoteBook(DynamicDataInfo info) {
    }

    /**
     * Overloaded by onPraiseClick(NoteInfo) for notes. The same name serves feed entries and
     * notes, so each must be overridden separately.
     */
    default void onPraiseClick(DynamicDataInfo info) {
    }

    default void onPraise(DynamicDataInfo info) {
    }

    default void onPraiseDynamic(DynamicDataInfo info) {
    }

    default void onRemoveClick(DynamicDataInfo info) {
    }

    default void onHide(DynamicDataInfo info) {
    }

    default void onShowHide(DynamicDataInfo info) {
    }

    /**
     * Overloaded by onReplyClick(NoteInfo); a feed screen and a note list override different
     * members.
     */
    default void onReplyClick(DynamicDataInfo info) {
    }

    default void onReply(DynamicDataInfo info) {
    }

    default void onOpenReply(DynamicDataInfo info) {
    }

    /**
     * Overloaded by onShareClick(NoteInfo), which is a separate override.
     */
    default void onShareClick(DynamicDataInfo info) {
    }

    default void onForwardClick(DynamicDataInfo info) {
    }

    default void onForward(DynamicDataInfo info) {
    }

    default void onSourceClick(DynamicDataInfo info) {
    }

    default void onOpenSource(DynamicDataInfo info) {
    }

    default void onOpenDynamicSource(DynamicDataInfo info) {
    }

    default void onOpenClick(DynamicDataInfo info) {
    }

    default void onOpenContent(DynamicDataInfo info) {
    }

    default void onExtraAction(DynamicDataInfo info) {
    }

    /**
     * Three onMoreClick forms exist: this one, one with the anchor View, and one taking a NoteInfo
     * with a View. Each must be overridden on its own.
     */
    default void onMoreClick(DynamicDataInfo info) {
    }

    /**
     * The View parameter is passed along with the entry; overriding this form does not cover the
     * one-argument form.
     */
    default void onMoreClick(DynamicDataInfo info, View view) {
    }

    default void onMore(DynamicDataInfo info, View view) {
    }

    default void onShowPopupMenu(DynamicDataInfo info, View view) {
    }

    // Notes of a list and notebooks.

    default void onNoteInfoClick(NoteInfo noteInfo) {
    }

    /**
     * The NoteInfo overload of the feed's onPraiseClick; only note lists raise this form.
     */
    default void onPraiseClick(NoteInfo noteInfo) {
    }

    default void onPraiseNote(NoteInfo noteInfo) {
    }

    default void onReplyClick(NoteInfo noteInfo) {
    }

    default void onLastReplyClick(NoteInfo noteInfo) {
    }

    default void onShareClick(NoteInfo noteInfo) {
    }

    /**
     * Carries the anchor View like the feed version, but with a NoteInfo in place of a
     * DynamicDataInfo.
     */
    default void onMoreClick(NoteInfo noteInfo, View view) {
    }

    /**
     * The notebook arrives as its cid string and name rather than as an object.
     */
    default void onNoteBookClick(String noteBookCid, String noteBookName) {
    }

    default void onOpenNoteBook(String noteBookCid, String noteBookName) {
    }

    default void onOpenShareNoteList(String noteBookCid, String noteBookName) {
    }
}
