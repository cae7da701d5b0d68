/*
 * Routes contact and chat-group actions to the chat module: it opens the group chat picker for a
 * result, creates or joins a chat group from picked people, starts the create-chat and chatting
 * screens with caller bundles, and queries the chat SDK. Each method hands off at once to a
 * manager, utility or screen, and the class keeps no state of its own.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.chat.manager.ChatContactUtils;
import com.elnoren.mobile.chat.manager.ChatGroupCreator;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.GroupChatPickerFragment;
import com.elnoren.mobile.hooks.callbacks.ContactPicker;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

public class ChatBridge implements ContactPicker {
    @Override
    public void startChatGroupPicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        // Returns without launching when no activity can be resolved; when a fragment is given it
        // stays the launcher so it receives the result.
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            FragmentLauncher.startFragmentForResult(fragment, GroupChatPickerFragment.class, args, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(activity, GroupChatPickerFragment.class, args, requestCode);
        }
    }

    @Override
    public void submitContact(Context context, SelPersonInfo selPersonInfo, String classId, TaskCallback callback) {
        ChatGroupCreator chatGroupCreator = new ChatGroupCreator(context, selPersonInfo, callback);
        // A null or empty classId creates a new group from the selection; any other value joins
        // that group instead, using the same creator and callback.
        if (TextUtils.isEmpty(classId)) {
            chatGroupCreator.createGroup();
        } else {
            chatGroupCreator.joinGroupById(classId);
        }
    }

    @Override
    public ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args) {
        return ChatContactUtils.getSelectedContacts(args);
    }

    @Override
    public void createChat(Context context, Bundle args) {
        Intent intent = new Intent(context, CreateChatOrAddMemberActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public void closeContactPicker(Context context, Bundle args) {
        // Copies all of args into the intent and starts the chatting screen; like createChat, no
        // result is requested.
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public void init(Context context) {
        // Readies the chat service by logging in to it (refresh).
        ChatManager.getInstance(context).refresh();
    }

    @Override
    public boolean isInVoiceCall() {
        // A voice call is on while a voice call manager instance is active.
        return VoiceCallManager.isInstanceActive();
    }

    @Override
    public List<ContactPersonInfo> search(Context context, String groupId) {
        return ConversationManager.getInstance(context).searchContacts(groupId);
    }

    @Override
    public int getContactCount(String groupId) {
        // Returns the unread message count of the group conversation with this id, or 0 when the
        // SDK has no such conversation; a group with 3 unread messages yields 3.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            return conversation.getUnreadMsgCount();
        }
        return 0;
    }
}
