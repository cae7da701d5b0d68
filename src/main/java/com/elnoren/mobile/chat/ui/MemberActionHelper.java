package com.elnoren.mobile.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallbackAdapter;
import com.hyphenate.chat.EMGroup;

/**
 * The owner's actions on one member of a group chat: the member's standing is read again from the IM service
 * (a member who left comes back as null), then a menu offers to make the member a manager or to cancel that.
 */
public class MemberActionHelper {
    /** The manager level of a group chat's manager (its owner's is 5). */
    public static final int MANAGER = 3;

    public interface MemberActionListener {
        /** The member as the group now holds it (its manager level set), or null if no longer a member. */
        void onMemberSelected(ContactPersonInfo member);

        void onSetManager(ContactPersonInfo member);

        void onCancelManager(ContactPersonInfo member);
    }

    private final Context context;
    private final MemberActionListener listener;

    public MemberActionHelper(Context context, MemberActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void selectMember(String groupId, final ContactPersonInfo member) {
        ChatManager.fetchGroupAsync(groupId, true, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                EMGroup group = (EMGroup) result;
                if (group == null || !group.getMembers().contains(member.getUid())) {
                    listener.onMemberSelected(null);
                    return;
                }
                member.setManager(group.getAdminList().contains(member.getUid()) ? MANAGER : 0);
                listener.onMemberSelected(member);
            }
        });
    }

    /** One item: cancel the manager's standing, or make the member a manager. */
    public void showActions(final ContactPersonInfo member) {
        final boolean manager = member.getManager() == MANAGER;
        String item = context.getString(manager ? R.string.topiclist_code_notasadmin : R.string.topiclist_code_asadmin);
        new AlertDialog.Builder(context).setTitle(member.getShowName())
                .setItems(new String[]{item}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (manager) {
                            listener.onCancelManager(member);
                        } else {
                            listener.onSetManager(member);
                        }
                    }
                }).show();
    }
}
