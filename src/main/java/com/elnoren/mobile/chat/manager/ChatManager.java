package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.library.network.web.CookieHelper;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.chat.bean.GroupExtInfo;
import com.elnoren.mobile.chat.event.ConversationUpdateEvent;
import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.util.ChatGroupCache;
import com.gartetor.task.TaskCallback;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Façade over the IM SDK for the chat screens: the IM session, groups (local copy, fetch from the server, flags
 * kept in the group's extension), saving messages locally without sending them, and deleting conversations.
 */
public class ChatManager {
    /** Error code handed to a login callback when the IM session is not open. */
    public static final int ERROR_NOT_LOGGED_IN = 201;
    /** Name a group shows until it is given one. */
    public static final String UNNAMED_GROUP = "未命名";

    private static ChatManager instance;

    /** Groups fetched or saved in this run, by id; the SDK's own copy is asked first. */
    private static final Map<String, EMGroup> savedGroups = new ConcurrentHashMap<>();
    private static final Map<String, GroupWrapper> groupInfoCache = new ConcurrentHashMap<>();

    private final Context context;
    /** The IM user whose login is under way. */
    private volatile String loggingIn;
    /** The app session the IM user logged in with. */
    private volatile String imSession;
    /** Callers who asked while the login was under way, with whether they want everything loaded. */
    private final Map<EMCallBack, Boolean> waitingCallbacks = new ConcurrentHashMap<>();

    private ChatManager(Context context) {
        this.context = context;
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens the chat data of the IM session, logging the account's IM user in first when it is not: with loadAll, the SDK's groups and conversations are loaded. The
     * callback hears onSuccess when the session is open, onError otherwise.
     */
    public void loginChat(final EMCallBack callBack, final boolean loadAll) {
        final EMClient client = EMClient.getInstance();
        AccountManager accounts = AccountManager.getInstance();
        String uid = accounts.isGuest() ? null : accounts.getCurrentAccount().getUid();
        // The IM user is the account's uid; the IM service takes the app's login session as its token, so a new
        // session logs in again.
        final String session = CookieHelper.getCookie("http://" + ApiUrls2.mcDomain + "/");
        if (!TextUtils.isEmpty(uid) && (!uid.equals(client.getCurrentUser()) || !TextUtils.equals(session, imSession))) {
            if (uid.equals(loggingIn)) {
                if (callBack != null) {
                    waitingCallbacks.put(callBack, loadAll);
                    if (!uid.equals(loggingIn) && waitingCallbacks.remove(callBack) != null) {
                        loginChat(callBack, loadAll);
                    }
                }
                return;
            }
            loggingIn = uid;
            // Listening before the login, so the messages that waited for the user are heard too.
            client.chatManager().removeMessageListener(conversationUpdater);
            client.chatManager().addMessageListener(conversationUpdater);
            client.loginWithToken(uid, session, new EMCallBack() {
                @Override
                public void onSuccess() {
                    loggingIn = null;
                    imSession = session;
                    loginChat(callBack, loadAll);
                    for (EMCallBack waiting : waitingCallbacks.keySet()) {
                        Boolean waitingLoadAll = waitingCallbacks.remove(waiting);
                        if (waitingLoadAll != null) {
                            loginChat(waiting, waitingLoadAll);
                        }
                    }
                    EventBus.getDefault().post(new ConversationUpdateEvent());
                }

                @Override
                public void onError(int code, String error) {
                    loggingIn = null;
                    if (callBack != null) {
                        callBack.onError(code, error);
                    }
                    for (EMCallBack waiting : waitingCallbacks.keySet()) {
                        if (waitingCallbacks.remove(waiting) != null) {
                            waiting.onError(code, error);
                        }
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            return;
        }
        if (!client.isLoggedInBefore()) {
            if (callBack != null) {
                callBack.onError(ERROR_NOT_LOGGED_IN, "IM session is not open");
            }
            return;
        }
        if (loadAll) {
            client.groupManager().loadAllGroups();
            client.chatManager().loadAllConversations();
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /** Reloads the conversations of the open IM session. */
    public void refresh() {
        loginChat(null, true);
    }

    /** Messages that arrive change the conversation list, so the lists showing it reload, and are notified. */
    private static final EMMessageListener conversationUpdater = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            EventBus.getDefault().post(new ConversationUpdateEvent());
            if (instance != null) { // and the user hears of them (not of muted chats; a notification when away)
                com.elnoren.mobile.chat.util.NotificationHelper.getInstance(instance.context).notifyNewMessages(messages);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /** Members who mentioned the current user in the given chat and are not read yet. */
    public List<String> getStoredMembers(String chatId) {
        return AtMeGroupManager.getInstance(context).getMembers(chatId);
    }

    /** The local copy of a group, or null. */
    public static EMGroup getLocalGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group == null) {
            group = savedGroups.get(groupId);
        }
        return group;
    }

    /** The local copy of a group, wrapped, or null. */
    public static GroupWrapper getGroup(String groupId) {
        EMGroup group = getLocalGroup(groupId);
        return group == null ? null : new GroupWrapper(group);
    }

    /** The wrapped local copy of a group, kept until the group is saved or fetched again; null when there is none. */
    public static GroupWrapper getCachedGroupInfo(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        GroupWrapper cached = groupInfoCache.get(groupId);
        EMGroup group = getLocalGroup(groupId);
        if (cached == null || (group != null && cached.getGroup() != group)) {
            if (group != null) {
                cached = new GroupWrapper(group);
                groupInfoCache.put(groupId, cached);
            }
        }
        return cached;
    }

    /** The group as the IM server has it now. */
    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    /** Keeps the group as the local copy; its cached wrapper is dropped. */
    public static void saveGroup(EMGroup group) {
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            return;
        }
        savedGroups.put(group.getGroupId(), group);
        groupInfoCache.remove(group.getGroupId());
        ChatGroupCache.getInstance().remove(group.getGroupId());
    }

    /**
     * Fetches the group in the background, with save also keeping it locally; the callback hears the group, or null
     * when the fetch failed.
     */
    public static void fetchGroupAsync(final String groupId, final boolean save, final TaskCallback callback) {
        new AsyncTask<Void, Void, EMGroup>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected EMGroup doInBackground(Void... voids) {
                try {
                    EMGroup group = fetchGroup(groupId);
                    if (save) {
                        saveGroup(group);
                    }
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EMGroup group) {
                if (callback != null) {
                    callback.onPostExecute(group);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True when the group has no name of its own (none, or the placeholder), so callers build one from its
     * members.
     */
    public static boolean isValidGroupName(EMGroup group) {
        return group == null || isPlaceholderName(group.getGroupName());
    }

    public static boolean isValidGroupName(GroupWrapper group) {
        return group == null || isPlaceholderName(group.getGroupName());
    }

    private static boolean isPlaceholderName(String name) {
        return TextUtils.isEmpty(name) || UNNAMED_GROUP.equals(name);
    }

    /** Joining needs the owner's approval (group extension). */
    public static boolean isVerifyRequired(EMGroup group) {
        return group != null && ext(group).isNeedVerify();
    }

    /** Only the owner may speak (group extension). */
    public static boolean isSilentGroup(EMGroup group) {
        return group != null && ext(group).isSilent();
    }

    /** Members may join by the group's QR code (group extension). */
    public static boolean isQrCodeEnabled(EMGroup group) {
        return group != null && ext(group).isShowQRCode();
    }

    private static GroupExtInfo ext(EMGroup group) {
        GroupExtInfo ext = new GroupExtInfo();
        ext.loadFromGroup(group);
        return ext;
    }

    /** Stores the message in its conversation without sending it. */
    public static void saveMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(getChatTarget(message), type, true);
        conversation.insertMessage(message);
    }

    /** Stores the message without sending it, read or unread as given. */
    public static void saveMessageWithUnread(EMMessage message, boolean unread) {
        if (message == null) {
            return;
        }
        message.setUnread(unread);
        saveMessage(message);
    }

    /** The conversation a message belongs to: the group for group messages, otherwise the other person. */
    public static String getChatTarget(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.Chat || message.direct() == EMMessage.Direct.SEND) {
            return message.getTo();
        }
        return message.getFrom();
    }

    /** Removes the conversation and its messages. */
    public static boolean deleteChatConversation(Context context, String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        groupInfoCache.remove(conversationId);
        return EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }

    /** Removes the conversation from the list; its messages stay. */
    public static boolean deleteConversation(Context context, String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        return EMClient.getInstance().chatManager().deleteConversation(conversationId, false);
    }
}
