/*
 * Sends contact-group requests to the server through MsgRequestTask and ListRequestTask: syncing a
 * group's members, deleting a group, loading a group's members and loading the friend groups. Each
 * method wraps the caller's TaskCallback in its own and relays onPreExecute and onUpdateProgress
 * unchanged. On completion it may show a toast, then passes on either the result code or the whole
 * response. The static friendGroups list is shared by all instances; loadFriendGroups replaces it
 * on success and mergeFriendGroups updates it in place. The context used for URLs, tasks and
 * toasts comes from ContextHolder.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ContextHolder;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.MsgRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ContactService extends ContextHolder {

    /**
     * Null until loadFriendGroups succeeds or mergeFriendGroups runs.
     */
    public static List<FriendGroup> friendGroups;

    public ContactService(Context context) {
        super(context);
    }

    /**
     * The uid comparison removes each matched entry from oldMembers, so a list passed in is
     * changed by this call, and whatever stays in it is the deletion set. Example: old [a, b, c]
     * and new [b, d] give add "d," and delete "a,c,", each uid followed by a comma. newMembers
     * must not be null. A uid that appears twice in it matches an old member only once, so the
     * second copy lands in the add list.
     */
    public void syncGroupMembers(final String groupId, List<ContactPersonInfo> oldMembers,
                                 final List<ContactPersonInfo> newMembers,
                                 final TaskCallback callback) {
        /**
         * 将当前已选择的成员和群组原有成员进行比对，生成插入列表和删除列表
         */
        final StringBuilder addStringBuilder = new StringBuilder();
        final StringBuilder deleteStringBuilder = new StringBuilder();
        // A null old list means every selected contact is added and nothing is deleted.
        if (oldMembers == null) {
            oldMembers = new ArrayList<ContactPersonInfo>();
        }
        for (ContactPersonInfo selected : newMembers) {
            boolean flag = false;
            for (int i = 0; i < oldMembers.size(); i++) {
                ContactPersonInfo originalContact = oldMembers.get(i);
                if (selected.getUid().equals(originalContact.getUid())) {
                    flag = true;
                    oldMembers.remove(i);
                    break;
                }
            }
            if (!flag) {
                addStringBuilder.append(selected.getUid()).append(",");
            }
        }
        for (ContactPersonInfo leftContact : oldMembers) {
            deleteStringBuilder.append(leftContact.getUid()).append(",");
        }

        // Nothing to add or delete: result 1 is reported at once and no request is sent.
        if (addStringBuilder.length() == 0 && deleteStringBuilder.length() == 0) {
            if (callback != null) {
                callback.onPostExecute(1);
            }
            return;
        }

        String requestUrl = ApiUrls.getUpdateGroupMembersUrl(context, groupId, addStringBuilder.toString(), deleteStringBuilder.toString());
        new MsgRequestTask<String>(context, requestUrl, String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                TMsg<String> response = (TMsg<String>) result;
                showResultMessage(response);
                if (callback != null) {
                    // The caller receives the server's result code, not the TMsg itself.
                    callback.onPostExecute(response.getResult());
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (callback != null) {
                    callback.onUpdateProgress(result);
                }
            }
        }).execute();
    }

    public void deleteGroup(final String groupId, final TaskCallback callback) {
        String requestUrl = ApiUrls.getDeleteGroupUrl(context, groupId);
        new MsgRequestTask<String>(context, requestUrl, String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                TMsg<String> response = (TMsg<String>) result;
                showResultMessage(response);
                if (callback != null) {
                    callback.onPostExecute(response.getResult());
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (callback != null) {
                    callback.onUpdateProgress(result);
                }
            }
        }).execute();
    }

    public void loadContacts(String groupId, final TaskCallback callback) {
        String requestUrl = ApiUrls.getGroupMembersUrl(context, groupId, 1, 99999);
        new ListRequestTask<ContactPersonInfo>(context, requestUrl, ContactPersonInfo.class, new TaskCallback() {

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                // Unlike the other requests, the caller gets the whole TDataList; a result of 0
                // also shows its error message as a toast.
                TDataList<ContactPersonInfo> response = (TDataList<ContactPersonInfo>) result;
                if (response.getResult() == 0) {
                    ToastUtils2.show(context, response.getErrorMsg());
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (callback != null) {
                    callback.onUpdateProgress(result);
                }
            }
        }).execute();
    }

    public void loadFriendGroups(final TaskCallback callback) {
        String requestUrl = ApiUrls.getFriendGroupsUrl(context, 1, 99999);
        new ListRequestTask<FriendGroup>(context, requestUrl, FriendGroup.class, new TaskCallback() {

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                TDataList<FriendGroup> response = (TDataList<FriendGroup>) result;
                // friendGroups is replaced only on result 1 with a non-null list; otherwise the
                // previous list stays.
                if (response.getResult() == 1 && response.getData().getList() != null) {
                    friendGroups = response.getData().getList();
                }
                if (callback != null) {
                    // Only the result code is passed on; the groups themselves are read from
                    // friendGroups.
                    callback.onPostExecute(response.getResult());
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (callback != null) {
                    callback.onUpdateProgress(result);
                }
            }
        }).execute();
    }

    /**
     * For each incoming group, one stored group equal to it by FriendGroup.equals is removed, then
     * all incoming groups are appended, so they replace the old copies and move to the end.
     * Example: stored [A, B] and incoming [B2, C], with B2 equal to B, give [A, B2, C].
     */
    public static void mergeFriendGroups(List<FriendGroup> groups) {
        if (friendGroups == null) {
            friendGroups = new ArrayList<FriendGroup>();
        }
        for (FriendGroup group : groups) {
            if (friendGroups.contains(group)) {
                friendGroups.remove(group);
            }
        }
        friendGroups.addAll(groups);
    }

    /**
     * Result 1 shows the server message and result 0 its error message, each only when non-empty;
     * any other case shows nothing.
     */
    private void showResultMessage(TMsg<String> response) {
        if (response.getResult() == 1 && !TextUtils.isEmpty(response.getMsg())) {
            ToastUtils2.show(context, response.getMsg());
        } else if (response.getResult() == 0 && !TextUtils.isEmpty(response.getErrorMsg())) {
            ToastUtils2.show(context, response.getErrorMsg());
        }
    }

}
