package com.elnoren.mobile.chat;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

/**
 * Hooks the hosting chat screen provides to the chat record view: attachment and menu display,
 * contact lookup and loading, list refresh and message updates, chat id access, input enabling and
 * closing. checkMessage decides whether a message belongs to this chat (every message, unless the
 * host says otherwise). The host implements the methods at the end; the others answer through them.
 */
public interface ChatRecordCallback {
    /**
     * 显示Attachment
     */
    default void showAttachment(View view, EMMessage message, Attachment attachment) {
        showMessageMenu(view, message, attachment);
    }

    /**
     * 显示菜单
     */
    default void showMessageMenu(View view, EMMessage message, String parseFrom) {
        showTextMenu(view, message, parseFrom);
    }

    /**
     * 获取联系人信息
     */
    default ContactPersonInfo getContactPerson(String fid) {
        return getPersonInfo(fid);
    }

    /**
     * 选择联系人
     */
    default void onContactSelected(ContactPersonInfo personInfo) {
        onContactClick(personInfo);
    }

    /**
     * 加载群成员
     */
    default void loadContacts(String fid, ContactCallback contactCallback) {
        loadPersonInfo(fid, contactCallback);
    }

    /**
     * 禁用输入框
     */
    default void setEditable(boolean b) {
    }

    /**
     * 检测消息是否属于此聊天
     */
    default boolean checkMessage(EMMessage message, boolean messageCumulation) {
        return true;
    }

    /**
     * 刷新聊天记录
     */
    default void refreshList() {
        notifyAdapterChanged();
    }

    /**
     * 更新聊天信息
     */
    default void updateMessage(EMMessage message, boolean refresh) {
        reloadMessage(message, refresh);
    }

    /**
     * 获取消息文本
     */
    default String getMessageText(EMMessage message) {
        return null;
    }

    /**
     * 删除会话
     */
    default void removeConversation(String conId) {
    }

    /**
     * 获取聊天ChatId
     */
    default String getCurrentChatId() {
        return null;
    }

    /**
     * 设置聊天ChatId
     */
    default void setChatId(String chatId) {
    }

    /**
     * 是否群聊
     */
    default boolean isGroupChat() {
        return false;
    }

    /**
     * 结束聊天
     */
    default void finishChat() {
    }

    /**
     * 显示错误信息
     */
    default void showError(String content) {
    }

    /**
     * 打开用户资料
     */
    void openUserInfo(String uid);

    /**
     * 群聊是否开启已读回执
     */
    default boolean isReadReceiptEnabled() {
        return false;
    }

    /**
     * 已读状态文字
     */
    default String getReadStatusText(EMMessage message) {
        return null;
    }

    /**
     * 重发消息
     */
    default void resendMessage(EMMessage message, boolean force) {
        sendMessage(message, force);
    }

    /**
     * 长按消息（attachment 可为空）
     */
    default void onItemLongClick(View view, EMMessage message, Attachment attachment) {
        showMessageMenu(view, message, attachment);
    }

    /**
     * 长按文字
     */
    default void onTextLongClick(View view, EMMessage message, String text) {
        showTextMenu(view, message, text);
    }

    /**
     * 刷新
     */
    default void refresh() {
        notifyAdapterChanged();
    }

    // What the chat screen itself answers (the room fragment implements these); the rows' calls above come
    // down to them.

    boolean sendMessage(EMMessage message, boolean resend);

    void showMessageMenu(View srcView, EMMessage message, Attachment attachment);

    void showTextMenu(View srcView, EMMessage message, String text);

    void reloadMessage(EMMessage message, boolean force);

    void notifyAdapterChanged();

    ContactPersonInfo getPersonInfo(String uid);

    void addAtUser(String uid);

    String getSenderName(EMMessage message);

    void onContactClick(ContactPersonInfo item);

    void loadPersonInfo(String uid, ContactCallback callback);

    void onSelectModeChanged(boolean selectMode);

    String getChatTitle();

    void onLinkClick(String url);

    void onHeaderClick();

    boolean isSelectMode();

}
