/*
 * Hook that builds Attachment objects from notes, note info, conversations, resources, cloud
 * files, groups and notebooks, and that forwards, shares and opens them. Five default methods
 * (startForResult, launch, openFlowers, onContactSelected and open) pass their arguments unchanged
 * to forwardContact, so implementing that one method covers every contact-screen entry point.
 * CallbackRegistry returns the same instance from getAttachmentFactory, getContactCallback and
 * getProfileLauncher. DEFAULT builds nothing: its from-methods return null, onActivityResult
 * returns false and the other methods do nothing.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.callback.AttachmentsProvider;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

public interface AttachmentFactory {

    /**
     * 从笔记对象创建附件
     *
     * @param context        上下文
     * @param note           笔记对象
     * @param currentAccount 当前账号
     * @return 创建的附件
     */
    Attachment fromNote(Context context, Note note, Account currentAccount);

    /**
     * 从单个笔记信息创建附件
     */
    Attachment fromNoteInfo(Context context, NoteInfo note);

    /**
     * 从会话信息创建附件
     */
    Attachment fromConversation(ConversationInfo conversation);

    /**
     * 从资源创建附件
     */
    Attachment fromResource(Resource resource, Account currentAccount);

    /**
     * 从云盘文件创建附件
     */
    Attachment fromCloudFile(CloudDiskFile1 file);

    /**
     * 从群组创建附件
     */
    Attachment fromGroup(Group group);

    /**
     * 从笔记本创建附件
     */
    Attachment fromNoteBook(NoteBook noteBook);

    // share

    /**
     * 分享会话
     */
    void forwardConversation(Activity activity, ConversationInfo conversation);

    /**
     * 分享联系人卡片
     */
    void forwardContact(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle,
                          int requestCode);

    /**
     * 分享联系人资料
     */
    void shareUserProfile(Context context, UserProfile userProfile);

    /**
     * 设置附件提供器
     *
     * @param provider 附件提供器
     */
    void setAttachmentsProvider(AttachmentsProvider provider);

    /**
     * 处理页面返回结果
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent intent);

    // send
    /**
     * 发送附件
     *
     * @param context    上下文
     * @param attachment 资源
     */
    void openAttachment(Context context, Attachment attachment);

    // Names the contact screens use for forwardContact: the picked person receives what the
    // screen's arguments carry.
    default void startForResult(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        // Arguments keep their order, with requestCode last. With DEFAULT, this alias and the four
        // below it do nothing.
        forwardContact(activity, fragment, person, bundle, requestCode);
    }

    default void launch(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        forwardContact(activity, fragment, person, bundle, requestCode);
    }

    default void openFlowers(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        forwardContact(activity, fragment, person, bundle, requestCode);
    }

    default void onContactSelected(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        forwardContact(activity, fragment, person, bundle, requestCode);
    }

    /**
     * Overriding one alias changes only that name. Overriding forwardContact changes all five
     * aliases at once.
     */
    default void open(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        forwardContact(activity, fragment, person, bundle, requestCode);
    }

    AttachmentFactory DEFAULT = new NoOpAttachmentFactory();

    class NoOpAttachmentFactory implements AttachmentFactory {

        @Override
        public Attachment fromNote(Context context, Note note, Account currentAccount) {
            // Callers must handle null: when DEFAULT is registered, none of the seven from-methods
            // builds an attachment for any input.
            return null;
        }

        @Override
        public Attachment fromNoteInfo(Context context, NoteInfo note) {
            return null;
        }

        @Override
        public Attachment fromConversation(ConversationInfo conversationInfo) {
            return null;
        }

        @Override
        public Attachment fromResource(Resource resource, Account currentAccount) {
            return null;
        }

        @Override
        public Attachment fromCloudFile(CloudDiskFile1 cloudDiskFile1) {
            return null;
        }

        @Override
        public Attachment fromGroup(Group group) {
            return null;
        }

        @Override
        public Attachment fromNoteBook(NoteBook noteBook) {
            return null;
        }

        @Override
        public void forwardConversation(Activity activity, ConversationInfo conversationInfo) {
            // no-op
        }

        @Override
        public void forwardContact(Activity activityRef, Fragment fragmentRef, ContactPersonInfo fromContact, Bundle param, int type) {
            // no-op
        }

        @Override
        public void shareUserProfile(Context context, UserProfile userProfile) {
            // no-op
        }

        /**
         * The provider is discarded, and nothing in DEFAULT ever reads it back.
         */
        @Override
        public void setAttachmentsProvider(AttachmentsProvider provider) {
            // no-op
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Returns false for every request and result code, so no result is reported as handled
            // here.
            return false;
        }

        @Override
        public void openAttachment(Context context, Attachment attachment) {
            // no-op
        }

    };
}
