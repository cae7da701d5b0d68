package com.elnoren.mobile.chat;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

/**
 * Hooks the hosting chat screen provides to the chat record view: attachment and menu display,
 * contact lookup and loading, list refresh and message updates, chat id access, input enabling and
 * closing. checkMessage decides whether a message belongs to this chat.
 */
public interface ChatRecordCallback {
    /**
     * 显示Attachment
     */
    void showAttachment(View view, EMMessage message, Attachment attachment);

    /**
     * 显示菜单
     */
    void showMessageMenu(View view, EMMessage message, String parseFrom);

    /**
     * 获取联系人信息
     */
    ContactPersonInfo getContactPerson(String fid);

    /**
     * 选择联系人
     */
    void onContactSelected(ContactPersonInfo personInfo);

    /**
     * 加载群成员
     */
    void loadContacts(String fid, ContactCallback contactCallback);

    /**
     * 禁用输入框
     */
    void setEditable(boolean b);

    /**
     * 检测消息是否属于此聊天
     */
    boolean checkMessage(EMMessage message, boolean messageCumulation);

    /**
     * 刷新聊天记录
     */
    void refreshList();

    /**
     * 更新聊天信息
     */
    void updateMessage(EMMessage message, boolean refresh);

    /**
     * 获取消息文本
     */
    String getMessageText(EMMessage message);

    /**
     * 删除会话
     */
    void removeConversation(String conId);

    /**
     * 获取聊天ChatId
     */
    String getCurrentChatId();

    /**
     * 设置聊天ChatId
     */
    void setChatId(String chatId);

    /**
     * 是否群聊
     */
    boolean isGroupChat();

    /**
     * 结束聊天
     */
    void finishChat();

    /**
     * 显示错误信息
     */
    void showError(String content);

    /**
     * 打开用户资料
     */
    void openUserInfo(String uid);

    /**
     * 群聊是否开启已读回执
     */
    boolean isReadReceiptEnabled();

    /**
     * 已读状态文字
     */
    String getReadStatusText(EMMessage message);

    /**
     * 重发消息
     */
    void resendMessage(EMMessage message, boolean force);

    /**
     * 长按消息（attachment 可为空）
     */
    void onItemLongClick(View view, EMMessage message, Attachment attachment);

    /**
     * 长按文字
     */
    void onTextLongClick(View view, EMMessage message, String text);

    /**
     * 刷新
     */
    void refresh();

}
