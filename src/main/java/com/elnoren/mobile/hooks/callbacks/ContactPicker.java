/*
 * Hook for the chat side of the contact screens. It opens the chat group picker, searches persons,
 * reads selected persons from a bundle, creates chats, sends a picked person through
 * closeContactPicker, submits members, counts contacts and checks for a voice call. Most default
 * methods are aliases: isInCall and isOnVoiceCall return isInVoiceCall, five names forward a
 * bundle to closeContactPicker, and startForResult calls startChatGroupPicker. openChat builds its
 * own bundle, and addMembers calls submitContact. DEFAULT returns empty lists, false and 0, and
 * does nothing in its void methods.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择器接口
 */
public interface ContactPicker {
    
    /**
     * 选择联系人
     */
    void startChatGroupPicker(Activity activity, Fragment fragment, Bundle params, int requestCode);
    
    /**
     * 加载联系人列表
     */
    List<ContactPersonInfo> search(Context context, String key);
    
    /**
     * 获取选中的联系人
     */
    ArrayList<ContactPersonInfo> getSelectedPersons(Bundle params);
    
    /**
     * 检查联系人选择器是否打开
     */
    boolean isInVoiceCall();
    
    /**
     * 打开联系人选择器
     */
    void createChat(Context context, Bundle params);
    
    /**
     * 关闭联系人选择器
     */
    void closeContactPicker(Context context, Bundle params);
    
    /**
     * 提交联系人
     */
    void submitContact(Context context, SelPersonInfo selectedPerson, String params, TaskCallback callback);
    
    /**
     * 获取联系人数量
     */
    int getContactCount(String params);
    
    /**
     * 清除联系人
     */
    void init(Context context);
    
    // Other names callers use for isInVoiceCall.
    default boolean isInCall() {
        return isInVoiceCall();
    }

    default boolean isOnVoiceCall() {
        return isInVoiceCall();
    }

    // A person chosen to be sent as a card goes to the chat page (closeContactPicker); the
    // contact screens use these names for it.
    default void onPersonPicked(Context context, Bundle bundle) {
        closeContactPicker(context, bundle);
    }

    default void onContactPicked(Context context, Bundle bundle) {
        closeContactPicker(context, bundle);
    }

    default void sendPerson(Context context, Bundle bundle) {
        closeContactPicker(context, bundle);
    }

    default void pick(Context context, Bundle bundle) {
        closeContactPicker(context, bundle);
    }

    /**
     * This start(Context, Bundle) goes to closeContactPicker, while ActivityStarter's method with
     * the same signature goes to openWithBundle.
     */
    default void start(Context context, Bundle bundle) {
        closeContactPicker(context, bundle);
    }

    /**
     * Only an alias; nothing is added to or read from the bundle here.
     */
    default void startForResult(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        startChatGroupPicker(activity, fragment, bundle, requestCode);
    }

    // A person's row opens the one-to-one chat; the chat's IM user name is the person's uid.
    default void openChat(Context context, String uid, String puid) {
        // A new bundle is made on each call and holds a single entry. puid is accepted but not
        // stored, so the implementation gets only imUsername.
        Bundle bundle = new Bundle();
        // Example: openChat(ctx, "u1", "p1") hands closeContactPicker a bundle whose
        // getString("imUsername") is "u1".
        bundle.putString("imUsername", uid);
        closeContactPicker(context, bundle);
    }

    // Members chosen for an existing group chat join it (submitContact with the group's id).
    default void addMembers(Context context, SelPersonInfo selected, String imGroupId, TaskCallback callback) {
        // The group id fills submitContact's String parameter. The callback passes through
        // unchanged, and the no-op picker never calls it.
        submitContact(context, selected, imGroupId, callback);
    }

    /**
     * 空实现
     */
    ContactPicker DEFAULT = new NoOpContactPicker();
    
    /**
     * 空实现类
     */
    class NoOpContactPicker implements ContactPicker {
        @Override
        public void startChatGroupPicker(Activity activity, Fragment fragment, Bundle params, int requestCode) {
            // no-op
        }
        
        @Override
        public List<ContactPersonInfo> search(Context context, String key) {
            // A new list on each call, so a caller can add to it without changing later results.
            return new ArrayList<>();
        }
        
        @Override
        public ArrayList<ContactPersonInfo> getSelectedPersons(Bundle params) {
            return new ArrayList<>();
        }
        
        @Override
        public boolean isInVoiceCall() {
            return false;
        }
        
        @Override
        public void createChat(Context context, Bundle params) {
            // no-op
        }
        
        @Override
        public void closeContactPicker(Context context, Bundle params) {
            // no-op
        }
        
        @Override
        public void submitContact(Context context, SelPersonInfo selectedPerson, String params, TaskCallback callback) {
            // no-op
        }
        
        @Override
        public int getContactCount(String params) {
            // Returns 0 for any parameter, including null.
            return 0;
        }
        
        @Override
        public void init(Context context) {
            // no-op
        }
    }
}
