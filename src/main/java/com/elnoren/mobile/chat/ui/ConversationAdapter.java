package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;

/**
 * What the chat pickers hear from their conversation rows (GroupChatAdapter, ConversationSelectAdapter). Each
 * picker answers only the events its list raises; the rest do nothing.
 */
public final class ConversationAdapter {

    private ConversationAdapter() {
    }

    public interface ConversationSelectListener {
        /** The row's dismiss/quit button: the picker asks before leaving or dismissing the group chat. */
        default void confirmExitGroup(ConversationInfo info) {
            showQuitOrDisbandDialog(info);
        }

        default void showQuitOrDisbandDialog(ConversationInfo info) {
        }

        default void onConversationDeleted(ConversationInfo info) {
        }

        default void onConversationStateChanged(ConversationInfo info, boolean on) {
        }

        default void onFolderSelected(ConversationFolder folder) {
        }

        default void onConversationPinned(ConversationInfo info) {
        }

        default void onConversationUnpinned(ConversationInfo info) {
        }

        default void onConversationMuted(ConversationInfo info) {
        }

        default void onConversationUnmuted(ConversationInfo info) {
        }

        default void onConversationRead(ConversationInfo info) {
        }

        default void onConversationLongPressed(ConversationInfo info) {
        }

        default void onConversationRemoved(ConversationInfo info) {
        }

        default void onConversationChanged(ConversationInfo info, boolean isDestroy) {
        }

        default void onConversationHidden(ConversationInfo info) {
        }

        default void onConversationSelected(ConversationInfo info) {
        }

        default void onConversationClick(ConversationInfo info) {
        }

        default void onConversationToggle(ConversationInfo info, boolean enable) {
        }

        default void onConversationLongClick(ConversationInfo info) {
        }

        default void onConversationDelete(ConversationInfo info) {
        }

        default void onAvatarClick(ConversationInfo info) {
        }

        default void onConversationRemove(ConversationInfo info) {
        }

        /** A folder row was opened. */
        default void onFolderClick(ConversationFolder folder) {
        }

        /** The picked chats are confirmed. */
        default void onConfirmSelected() {
        }
    }
}
