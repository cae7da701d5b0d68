/*
 * Caches a per-message list of group members' read info, keyed by message id. On a cache miss it
 * first parses the JSON stored in the message's "msgReadUserInfoList" attribute. If that is
 * missing, it builds a fresh list from the group's members. Newly built lists go into the cache
 * right away and are written back to the message on a shared background executor, so later runs
 * can parse the attribute instead of rebuilding.
 */
package com.elnoren.mobile.chat.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.app.BoundedCache;
import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.ConversationManager2;
import com.elnoren.mobile.common.ExecutorFactory;
import com.gartetor.common.GsonProvider;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;
import java.util.concurrent.Executor;

public class MsgReadStatusManager extends BoundedCache<String, MsgReadUsers> {
    private static MsgReadStatusManager instance;
    private static final Executor executor = ExecutorFactory.newExecutor();

    protected MsgReadStatusManager(int max_size, int retain_num) {
        super(max_size, retain_num);
    }

    public static MsgReadStatusManager getInstance() {
        if (instance == null) {
            // These are passed to BoundedCache as max_size and retain_num.
            instance = new MsgReadStatusManager(2000, 1500);
        }
        return instance;
    }


    /**
     * On a cache miss the message is looked up in the SDK's local store. If it is unknown, an
     * empty MsgReadUsers is returned without being cached, so a later call tries again.
     */
    public MsgReadUsers getMsgReadUsers(String msgId) {
        MsgReadUsers msgReadUsers = get(msgId);
        if (msgReadUsers != null) {
            return msgReadUsers;
        }

        EMMessage emMessage = EMClient.getInstance().chatManager().getMessage(msgId);
        if (emMessage != null) {
            return loadMsgReadUsers(msgId, emMessage);
        }
        return new MsgReadUsers();
    }

    public MsgReadUsers getMsgReadUsers(EMMessage emMessage) {
        return loadMsgReadUsers(emMessage.getMsgId(), emMessage);
    }

    /**
     * Lookup order is cache, then stored JSON attribute, then a rebuild through storeReadUsers,
     * which puts the result into the cache itself. If storeReadUsers stops early (CMD message, no
     * group info, read status off, no members), an empty list is cached so repeat lookups stop
     * there.
     */
    public MsgReadUsers loadMsgReadUsers(String msgId, EMMessage emMessage) {
        MsgReadUsers msgReadUsers = get(msgId);
        if (msgReadUsers != null) {
            return msgReadUsers;
        }

        String strMsgReadUserInfos = emMessage.getStringAttribute("msgReadUserInfoList", null);
        if (!TextUtils.isEmpty(strMsgReadUserInfos)) {
            msgReadUsers = GsonProvider.getGson().fromJson(strMsgReadUserInfos, new TypeToken<MsgReadUsers>() {
            }.getType());
            put(msgId, msgReadUsers);
        } else {
            storeReadUsers(emMessage);
            msgReadUsers = get(msgId);
        }

        if (msgReadUsers == null) {
            msgReadUsers = new MsgReadUsers();
            put(msgId, msgReadUsers);
        }

        return msgReadUsers;
    }

    /** A message the user just sent: in a group chat, every other member starts as not having read it. */
    public void addSentMessage(EMMessage message) {
        if (message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
            storeReadUsers(message);
        }
    }

    public void storeReadUsers(EMMessage emMessage) {
        if (emMessage.getType() == EMMessage.Type.CMD) {
            return;
        }

        String groupId = emMessage.conversationId();
        GroupWrapper groupInfo = ConversationManager2.getInstance().getGroupInfo(groupId);
        if (groupInfo == null) {
            return;
        }

        if (!groupInfo.getGroupExt().isShowReadStatus()) {
            return;
        }

        List<String> memberUids = groupInfo.getMembers();
        if (memberUids == null || memberUids.isEmpty()) {
            return;
        }

        // The owner is appended and the current user is removed, so the current user is never
        // tracked as a reader. List.remove(Object) drops only the first matching element.
        memberUids.add(groupInfo.getOwner());
        memberUids.remove(EMClient.getInstance().getCurrentUser());

        MsgReadUsers readUsers = new MsgReadUsers();
        for (String uid : memberUids) {
            // Only the uid is set; every other field of each entry keeps its default, meaning not
            // yet read.
            MsgReadUserInfo msgReadUserInfo = new MsgReadUserInfo();
            msgReadUserInfo.setFromUid(uid);
            readUsers.add(msgReadUserInfo);
        }

        // Caching happens before the background save, so lookups see the list at once. The
        // AsyncTask later serialises this same object and updates the message through the SDK.
        put(emMessage.getMsgId(), readUsers);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                emMessage.setAttribute("msgReadUserInfoList", GsonProvider.getGson().toJson(readUsers));
                EMClient.getInstance().chatManager().updateMessage(emMessage);
                return null;
            }
        }.executeOnExecutor(executor);
    }


}
