/*
 * Turns the chat SDK's local conversations into ConversationInfo display items for the
 * conversation list, search screens and group pickers, and keeps those items current in the
 * background. A load pass reads all conversations through ConversationLoader and converts each one
 * with buildConversation, which fills title, time, unread count and avatars at once but builds the
 * message preview later on threadPool. The pass then merges course items, applies folders and
 * filters, and hands unknown group ids to fetchGroupsWithCallback and unknown contact ids to
 * fetchContacts. Those fetches post EventBus events so the screens reload. The single instance
 * holds shared state: pendingGroupIds prevents duplicate group fetches, an optional loadTask lets
 * a caller abort long loops by cancelling it, and the refreshing flag throttles
 * refreshUnreadBadge.
 */
package com.elnoren.mobile.chat.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.elnoren.core.AppContextHolder;
import com.elnoren.email.utils.EmailManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.bean.ConversationWrapper;
import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.event.ContactsLoadedEvent;
import com.elnoren.mobile.chat.event.ConversationContentChangedEvent;
import com.elnoren.mobile.chat.event.ConversationListChangedEvent;
import com.elnoren.mobile.chat.event.GroupContactsLoadedEvent;
import com.elnoren.mobile.chat.event.GroupListChangedEvent;
import com.elnoren.mobile.chat.event.NumberHolder;
import com.elnoren.mobile.chat.util.BatchTaskRunner;
import com.elnoren.mobile.chat.util.ConversationLoader;
import com.elnoren.mobile.chat.util.InitMessageUtil;
import com.elnoren.mobile.chat.util.NoDisturbingStore;
import com.elnoren.mobile.chat.util.PacketMessageFactory;
import com.elnoren.mobile.chat.util.ResponseCache;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.util.ExtFieldUtils;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.RemindUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SystemContactLoader;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.gartetor.task.RemoteTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for conversations.
 */
@NBSInstrumented
public class ConversationManager {
    private static final String GROUP_VERSION_PREF_KEY = "sp_chat_group_version";
    private static final int SCHEMA_VERSION = 1;
    /**
     * Number of leading entries that trimExpiredConversations never examines. Trimming starts only
     * once a list holds at least 100 more than this, so at 1,100 items.
     */
    private static final int MAX_LIST_SIZE = 1000;
    /**
     * Ninety days in milliseconds: 90 × 24 × 60 × 60 × 1000 = 7,776,000,000. The L suffix on the
     * first factor makes the whole product long arithmetic, because the result does not fit in an
     * int.
     */
    private static final long CONVERSATION_EXPIRE_MS = 90L * 24 * 60 * 60 * 1000;
    /**
     * Shared background pool for preview building, group and contact fetches, server updates,
     * phone matching and the LiveData group builders. Its three sizing arguments are passed to
     * ExecutorFactory as given.
     */
    private static Executor threadPool = ExecutorFactory.newExecutor(3, 3, 9999);
    /**
     * Used only by refreshUnreadBadge, so badge counting queues behind nothing but earlier badge
     * counts.
     */
    private static Executor singleExecutor = ExecutorFactory.newExecutor();
    /**
     * Runs the per-conversation conversion jobs of loadConversations. Each of those jobs in turn
     * submits its preview task to threadPool, so conversion and preview work are queued on
     * different executors.
     */
    private static Executor loadExecutor = ExecutorFactory.newExecutor(5, 5, 9999); //loading of conversation
    private ChatClazzCache classManager;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Optional task supplied through setLoadTask. When it is cancelled, the load, filter and
     * preview loops in this class return early with empty or null results.
     */
    private AsyncTask loadTask;
    private ConversationStore conversationCache;
    private ContactInfoLoader2 contactGroupManager;
    private ContactPersonInfoDao contactManager;
    private ConversationTopManager cacheManager;
    private ConversationFolderManager folderManager;
    private AsyncTask<String, Void, Boolean> groupJoinTask;
    /**
     * Group ids that are currently queued or being fetched by fetchGroupsWithCallback, so
     * overlapping load passes do not fetch the same group twice. Every read and write is done
     * while holding this list's own monitor, because background tasks remove ids as they finish.
     */
    private List<String> pendingGroupIds = new ArrayList<>();
    /**
     * Set while a badge count task is in flight. Together with lastRefreshTime it makes
     * refreshUnreadBadge defer calls instead of starting a second count.
     */
    private boolean refreshing = false;
    private long lastRefreshTime = 0;
    /**
     * Message 1 is the deferred retry of refreshUnreadBadge. Because the handler is bound to the
     * main looper, the retry always runs on the main thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshUnreadBadge();
            }
        }

    };
    private MessageSpeciesManager speciesManager;
    private static ConversationManager instance;

    /**
     * Creates the single instance on first use from the application context, so no Activity
     * context is kept alive by the manager. Later calls ignore their context argument.
     */
    public static ConversationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Connects the shared collaborators and opens the "chat_info" preferences. Those preferences
     * hold drafts under "message_<id>" and draft times under "message_time_<id>", as read by
     * loadDraft and buildLastMessageText.
     */
    private ConversationManager(Context context) {
        this.context = context;
        this.contactManager = ContactPersonInfoDao.getInstance(context);
        this.cacheManager = ConversationTopManager.getInstance(context);
        this.classManager = ChatClazzCache.getInstance(context);
        this.speciesManager = new MessageSpeciesManager(context);
        this.folderManager = ConversationFolderManager.getInstance(context);
        this.conversationCache = ConversationStore.getInstance(context);
        this.contactGroupManager = ContactInfoLoader2.getInstance(context);
        this.prefs = context.getSharedPreferences("chat_info",
                Context.MODE_PRIVATE);
    }

    /**
     * Delegates to ConversationTopManager.load, so pin state is read again before the next
     * sortConversationsPinned call applies it.
     */
    public void clearCache() {
        this.cacheManager.load();
    }

    /**
     * The task stored here is only read, never run. Its isCancelled state is polled by the loops
     * of this class.
     */
    public void setLoadTask(AsyncTask loadTask) {
        this.loadTask = loadTask;
    }

    /**
     * Looks only at the in-memory ContactPersonCache. A miss returns null without any database or
     * network access, which is why callers add the id to contactIds so it can be fetched later.
     */
    public static ContactPersonInfo getContactInfo(String id) {
        ContactPersonInfo contactInfo;
        if ((contactInfo = ContactPersonCache.getInstance().getPerson(id)) != null) {
            return contactInfo;
        }
        return null;
    }

    /**
     * Background contact fetch that posts ContactsLoadedEvent when any contact resolves, and takes
     * no callback.
     */
    private void prefetchContacts(List<String> ids) {
        prefetchContactsQuietly(ids, false);
    }

    /**
     * Loads and caches remote contact information for the given ids.
     *
     * @param ids the contact ids
     */
    private void prefetchContactsQuietly(List<String> ids, boolean trackTask) {
        // trackTask picks the event posted after loading: GroupContactsLoadedEvent when true and
        // ContactsLoadedEvent when false.
        fetchContacts(ids, trackTask, null);
    }

    /**
     * Two-stage load. First ContactPersonInfoDao.loadPersonsByUidsAsync runs, then ids still
     * absent from ContactPersonCache go through ContactInfoLoader2 in
     * syncContactGroupsWithCallback. The callback can therefore run up to twice, once per stage
     * that resolved someone. An empty id list returns at once and never calls the callback.
     */
    private void fetchContacts(List<String> ids, boolean trackTask, TaskCallback callback) {
        if (ids.isEmpty()) {
            return;
        }
        // The async work iterates this copy, so the caller can keep changing its own list, as the
        // conversion jobs do with contactIds.
        final List<String> list = new ArrayList<String>(ids);
        contactManager.loadPersonsByUidsAsync(list, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                // Splits the ids by whether the cache now knows them. For example, ids [a, b, c]
                // with only a cached after the load give count 1 and unloaded [b, c].
                List<String> unloaded = new ArrayList<String>();
                int count = 0;
                for (String id : list) {
                    if (ContactPersonCache.getInstance().getPerson(id) == null) {
                        unloaded.add(id);
                    } else {
                        count++;
                    }
                }
                // The event and callback fire only when the first stage resolved at least one id.
                // A stage that found nobody stays silent.
                if (count > 0) {
                    if (trackTask) {
                        EventBus.getDefault().post(new GroupContactsLoadedEvent());
                    } else {
                        EventBus.getDefault().post(new ContactsLoadedEvent());
                    }
                    if (null != callback) {
                        callback.onPostExecute(o);
                    }
                }
                // Always called. When unloaded is empty, syncContactGroupsWithCallback returns
                // immediately.
                syncContactGroupsWithCallback(unloaded, trackTask, callback);
            }
        }, threadPool);
    }

    /**
     * Loads conversations (chats and groups) into the given list.
     *
     * @param list     the list for conversations
     * @param keywords the keywords to filter conversations
     */
    public void loadConversations(final List<ConversationInfo> list, String keywords) {
        // Wrapped as synchronized lists because the conversion jobs run concurrently on
        // loadExecutor and each job may append ids to these lists.
        List<String> genericGroupIds = Collections.synchronizedList(new ArrayList<String>());
        List<String> contactIds = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversations;
        // An exception is treated like an empty result, so the retry below gets its chance.
        try {
            conversations = ConversationLoader.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            conversations = null;
        }
        if (null == conversations) {
            conversations = new ArrayList<ConversationWrapper>();
        }
        // When nothing is in memory, the SDK is asked to load every conversation from its local
        // store and the list is read again. This second read is not inside a try, so its
        // exceptions reach the caller.
        if (conversations.isEmpty()) {
            // try init conversations.
            EMClient.getInstance().chatManager().loadAllConversations();
            conversations = ConversationLoader.loadAll();
        }
        if (null == conversations) {
            return;
        }
        // Reloads GroupListManager's group list before any conversion job starts.
        GroupListManager.getInstance().reload();
        // filterEmail just means keywords were given. It decides whether folded items stay in the
        // list and whether the keyword filter runs below.
        boolean keywordEmpty = TextUtils.isEmpty(keywords);
        boolean filterEmail = !keywordEmpty;

        // load all conversations by multi-threads
        if (conversations.size() > 0) {
            // Sized to the number of conversations. The onDone callback of each job wakes the
            // thread that waits on list below.
            BatchTaskRunner taskRunner = new BatchTaskRunner(conversations.size());
            for (final ConversationWrapper conversation : conversations) {
                // Cancellation stops queuing new jobs and returns without merging. Jobs already
                // queued still run and may still add to list.
                if (loadTask != null && loadTask.isCancelled()) {
                    return;
                }
                taskRunner.execute(new BatchTaskRunner.TaskCallback() {
                    @Override
                    public void onRun() {
                        // Names the worker thread so these jobs can be told apart in thread dumps
                        // and logs.
                        Thread.currentThread().setName("conversation_list_loadhelper");
                        ConversationInfo info = toConversationInfo(conversation, genericGroupIds, contactIds);
                        // Null means buildConversation skipped the conversation, for example a
                        // chat room, an empty conversation, an uncached group or a course group.
                        if (null != info && info.getType() > 0) {
                            list.add(info);
                        }
                    }

                    @Override
                    public void onDone() {
                        // notify waiter thread
                        synchronized (list) {
                            Log.d("ConversationManager", "list_conversation.notifyAll():");
                            list.notifyAll();
                        }
                    }
                }, loadExecutor);
            }

            // Waits at most 10 seconds. Checking isFinished while holding the same lock that
            // onDone uses means a run that already completed is not waited on. After a timeout or
            // an interruption the method goes on with whatever items exist by then.
            synchronized (list) {
                if (!taskRunner.isFinished()) {
                    try {
                        list.wait(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Conversion skipped course groups because loadCourse was false, so they are built here.
        // Each one is merged by id, replacing any item with the same id or else appending it.
        mergeConversations(list, buildCourseConversations(conversations, genericGroupIds, contactIds));
        // Without keywords, items claimed by a folder are removed and only the folder items
        // represent them. With keywords, claimed items stay so the filter can still match them,
        // and the folder items are added as well.
        applyFolders(list, !filterEmail);
        if (filterEmail) {
            // filterConversations never returns null, so the null check is only defensive. The
            // list is cleared and refilled so the caller's reference keeps its identity.
            List<ConversationInfo> subList = filterConversations(list, keywords, false);
            list.clear();
            if (null != subList) {
                list.addAll(subList);
            }
        }
        // synchronize group information
        fetchGroups(genericGroupIds);

        // load contacts information
        prefetchContacts(contactIds);
    }

    /**
     * Merges the items of the given list into the conversation list.
     *
     * @param list the conversation list
     * @param jobs the jobs to merge
     */
    private void mergeConversations(List<ConversationInfo> list, List<ConversationInfo> jobs) {
        // Each job is merged one at a time, so a later job with the same id replaces an earlier
        // one.
        for (int i = 0; i < jobs.size(); i++) {
            upsertConversation(list, jobs.get(i));
        }
    }

    /**
     * Inserts the conversation item into the list, replacing any existing item with the same id.
     *
     * @param list the conversation list
     * @param job  the job to insert
     */
    private void upsertConversation(List<ConversationInfo> list, ConversationInfo job) {
        // A null job is ignored. Null entries already in list are skipped during the scan.
        if (null == job) {
            return;
        }

        for (int j = 0; j < list.size(); j++) {
            ConversationInfo jj = list.get(j);
            if (null == jj) {
                continue;
            }
            // Ids are compared with TextUtils.equals, so two null ids count as a match.
            if (TextUtils.equals(job.getId(), jj.getId())) {
                // Removing and then inserting at j keeps the replaced item at its old position. A
                // job with no match is appended at the end.
                list.remove(j);
                list.add(j, job);
                return;
            }
        }
        list.add(job);
    }

    /**
     * Collects the ids of the group conversations.
     *
     * @param list the conversation list
     * @return the generic group ids
     */
    private List<String> collectGroupIds(List<ConversationInfo> list) {
        List<String> groupIds = new ArrayList<String>();
        for (ConversationInfo info : list) {
            if (info.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
                groupIds.add(info.getId());
            }
        }
        return groupIds;
    }

    /**
     * Appends the group conversations owned by the current user that match the keywords.
     *
     * @param list     the conversation list
     * @param keywords the keywords to filter conversations
     */
    public void appendConversations(final List<ConversationInfo> list, String keywords) {
        // Runs on the calling thread. Unlike searchConversations, the raw SDK conversations are
        // narrowed by keyword before they are converted.
        List<String> genericGroupIds = new ArrayList<String>();
        List<String> contactIds = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversations = null;
        try {
            conversations = ConversationLoader.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == conversations || conversations.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(keywords)) {
            // Returns null when the input is empty or loadTask was cancelled. In both cases
            // nothing is appended.
            conversations = filterChatsByKeyword(conversations, keywords);
            if (null == conversations) {
                return;
            }
        }
        for (ConversationWrapper conversation : conversations) {
            // filterType 2 keeps only groups owned by the current account. One-to-one chats always
            // come back null because filterType is not 0.
            ConversationInfo info = buildConversation(conversation, genericGroupIds, contactIds,
                    false, 2);
            if (null != info && info.getType() > 0) {
                // Items typed as course conversations are never appended by this method.
                if (info.getType() != ConversationInfo.TYPE_CHAT_COURSE) {
                    list.add(info);
                }
            }
        }
        fetchGroups(genericGroupIds);
        prefetchContacts(contactIds);
    }

    /**
     * Loads the group conversations into the given list, filtered by keywords.
     *
     * @param list     the conversation list
     * @param keywords the keywords to filter conversations
     */
    public void searchConversations(final List<ConversationInfo> list, String keywords) {
        // Converts with filterType 1, which keeps every non-course group and drops one-to-one
        // chats. The keyword filter then runs on the converted items.
        List<String> genericGroupIds = new ArrayList<String>();
        List<String> contactIds = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversations = null;
        try {
            conversations = ConversationLoader.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == conversations || conversations.isEmpty()) {
            return;
        }
        boolean keywordEmpty = TextUtils.isEmpty(keywords);
        boolean filterSubList = !keywordEmpty;
        for (ConversationWrapper conversation : conversations) {
            ConversationInfo info = buildConversation(conversation, genericGroupIds, contactIds, false, 1);
            if (null != info && info.getType() > 0) {
                if (info.getType() != ConversationInfo.TYPE_CHAT_COURSE) {
                    list.add(info);
                }
            }
        }
        // With keywords, folded items stay in place so the filter below can match them.
        applyFolders(list, !filterSubList);
        if (filterSubList) {
            List<ConversationInfo> subList = filterConversations(list, keywords, false);
            list.clear();
            // filterConversations returns a non-null list on every path, so no null check is
            // needed.
            list.addAll(subList);
        }
        fetchGroups(genericGroupIds);
        prefetchContacts(contactIds);
    }

    /**
     * Loads the one-to-one conversations into the given list.
     *
     * @param list the conversation list
     */
    public void loadSingleChatConversations(List<ConversationInfo> list) {
        // Runs synchronously. Items come back with titles and times, but each preview is filled in
        // later by a task on threadPool.
        List<String> genericGroupIds = new ArrayList<String>();
        List<String> contactIds = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> conversations = null;
        try {
            conversations = ConversationLoader.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == conversations) {
            return;
        }
        for (ConversationWrapper conversation : conversations) {
            // Only non-group conversations are converted. filterType 0 in toConversationInfo lets
            // one-to-one chats through.
            if (!conversation.isGroup()) {
                ConversationInfo info = toConversationInfo(conversation, genericGroupIds, contactIds);
                if (null != info && info.getType() > 0) {
                    if (info.getType() != ConversationInfo.TYPE_CHAT_COURSE) {
                        list.add(info);
                    }
                }
            }
        }//end for each

        fetchGroups(genericGroupIds);
        prefetchContacts(contactIds);
    }

    /**
     * Converts the given conversation (chat history) to a display item.
     *
     * @param conversation    the conversation
     * @param genericGroupIds the group ids to fetch
     * @return the conversation info
     */
    private ConversationInfo toConversationInfo(ConversationWrapper conversation,
            List<String> genericGroupIds, List<String> contactIds) {
        // loadCourse false and filterType 0 keep every one-to-one chat and every group that is not
        // a course group.
        return buildConversation(conversation, genericGroupIds, contactIds,
                false, 0);
    }

    /**
     * Converts the given conversation to a display item.
     *
     * @param conversation    the conversation
     * @param genericGroupIds the group ids to fetch
     * @param contactIds      the contact ids to fetch
     * @param loadCourse      true to keep course groups
     * @param filterType      0 for all conversations, 1 for groups only, 2 for groups owned by the current user
     * @return the conversation info or null if it is filtered out
     */
    private ConversationInfo buildConversation(final ConversationWrapper conversation,
            List<String> genericGroupIds, List<String> contactIds, boolean loadCourse, final int filterType) {
        // Chat rooms never become list items.
        if (conversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
            return null;
        }
        // The ConversationInfo cached for this id is reused, so repeated loads update the same
        // object the screen may already hold. A new item is cached before any field is set, so it
        // stays cached even when this call later returns null.
        ConversationInfo info = ConversationCache.getInstance().getConversation(conversation.getConversationId());
        if (null == info) {
            info = new ConversationInfo();
            info.setId(conversation.getConversationId());
            ConversationCache.getInstance().cacheConversation(info);
        }
        final EMMessage lastMessage = conversation.getLastMessage();
        // A conversation with no messages is dropped, although its cached item remains.
        if (null == lastMessage) {
            return null;
        }

        // The last message time is what the list shows and what sorting falls back on.
        info.setLastMsgTime(lastMessage.getMsgTime());
        // Do-not-disturb state
        if (isNoDisturbChat(conversation)) {
            info.setNoDisturbing(true);
        }
        info.setUnReadCount(conversation.getUnreadCount());
        // Any stored member list for this conversation marks the item as mentioning the current
        // user.
        if (hasAtMe(info.getId())) {
            info.setAtMe(true);
        }
        final ConversationInfo target = info;
        // The preview needs draft lookups and sender name resolution, so it is built on
        // threadPool. When it is ready, the task writes it into the shared item and posts
        // ConversationContentChangedEvent, so the item's content may still be empty when this
        // method returns.
        AsyncTask<Void, Void, Void> lastMessageTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Spannable preview = buildLastMessageText(conversation, contactIds, target);
                target.setContent(preview);
                EventBus.getDefault().post(new ConversationContentChangedEvent());
                return null;
            }

        };
        lastMessageTask.executeOnExecutor(threadPool);
        if (lastMessageTask.isCancelled()) {
            return null;
        }
        // The group type is set before any filtering, so a cached item keeps the group type even
        // if it is filtered out below.
        if (conversation.isGroup()) {
            info.setType(ConversationInfo.TYPE_CHAT_GOURP);
            GroupWrapper group = ChatManager.getCachedGroupInfo(conversation.getConversationId());
            // A group with no unread messages but a red point from RedPointManager gets showNum 0.
            if (info.getUnReadCount() == 0 && RedPointManager.getInstance(context).hasRedPoint(info.getId())) {
                info.setShowNum(0);
            }
            // An uncached group gets a placeholder title and is queued for fetching, but it is
            // left out of this pass. The later fetch posts ConversationListChangedEvent so the
            // list can be loaded again.
            if (null == group) {
                info.setTitle("未命名");
                if (null != genericGroupIds) {
                    genericGroupIds.add(conversation.getConversationId());
                }
                return null;
            }
            // filterType 2 compares the owner with the current account's uid.
            if (filterType == 2) {
                // Only groups owned by the current user
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                if (!group.getOwner().equals(uid)) {
                    return null;
                }
            }
            // Course groups are built separately by buildCourseConversations, so they are skipped
            // here unless loadCourse is true.
            if (!loadCourse && isCourseGroup(group)) {
                return null;
            }
            if (shouldHideGroup(group, info)) {
                return null;
            }

            // Returns up to four avatar URLs. Members without a cached contact get a null slot and
            // are queued in contactIds.
            List<String> listPics = buildGroupAvatars(group, contactIds);
            info.setListPic(listPics);
            info.setTitle(getGroupTitle(group));
            // The group is refetched when the cached member data looks incomplete: no member list,
            // a count of 0, or a count other than list size plus one while fewer than four members
            // are listed. For example, count 6 with 3 listed members refetches, count 4 with 3
            // listed does not, and count 10 with 5 listed does not because 5 is not below 4.
            int memberCount = group.getMemberCount();
            if (null == group.getMembers() ||
                    memberCount == 0 ||
                    (memberCount != group.getMembers().size() + 1 && group.getMembers().size() < 4)) {
                if (null != genericGroupIds) {
                    genericGroupIds.add(conversation.getConversationId());
                }
            }
        } else {
            // One-to-one chats are kept only when filterType is 0.
            if (filterType != 0) {
                return null;
            }
            info.setType(ConversationInfo.TYPE_CHAT_SINGLE);
            // The lookup uses the in-memory cache only, so it never blocks on the database.
            ContactPersonInfo contactInfo = getContactInfo(conversation.getConversationId());
            if (null != contactInfo) {
                info.setPic(contactInfo.getPic());
                info.setTitle(contactInfo.getShowName(context));
            } else {
                // Until the contact is fetched, the raw conversation id is the title. The contains
                // check keeps each id in contactIds at most once.
                info.setTitle(conversation.getConversationId());
                if (!contactIds.contains(conversation.getConversationId())) {
                    contactIds.add(conversation.getConversationId());
                }
            }
        }
        return info;
    }

    /**
     * Determines whether the given chat has been ignored.
     *
     * @param conversation the conversation
     * @return true if the chat is ignored
     */
    private boolean isNoDisturbChat(ConversationWrapper conversation) {
        // Groups are checked against the stored no-disturb group list, one-to-one chats against
        // the chat list. A null list means not muted.
        if (conversation.isGroup()) {
            List<String> groups = NoDisturbingStore.getNoDisturbingGroups();
            if (groups != null && groups.contains(conversation.getConversationId())) {
                return true;
            }
            // When isSpecialGroup matches, the muted state is written to NoDisturbingStore, so
            // later checks find it in the stored list.
            if (isSpecialGroup(conversation.getConversationId())) {
                NoDisturbingStore.setNoDisturbing(context, conversation.getConversationId(), true);
                return true;
            }
            return false;
        } else {
            List<String> chats = NoDisturbingStore.getNoDisturbingChats();
            if (chats != null && chats.contains(conversation.getConversationId())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Determines whether the given chat has been ignored.
     *
     * @param isGroup   true if the chat is group chat
     * @param toChatUsername the user/group id
     * @return true if the chat is ignored
     */
    public static boolean isNoDisturbed(boolean isGroup, String toChatUsername) {
        // The same lookups as isNoDisturbChat, but with no special group case and no writes to the
        // store.
        if (isGroup) {
            List<String> groups = NoDisturbingStore.getNoDisturbingGroups();
            if (groups != null && groups.contains(toChatUsername)) {
                return true;
            }
            return false;
        } else {
            List<String> chats = NoDisturbingStore.getNoDisturbingChats();
            if (chats != null && chats.contains(toChatUsername)) {
                return true;
            }
            return false;
        }
    }

    /**
     * A saved draft takes priority over the last message. As side effects, msgStatus, the draft
     * flag and cacheMsgTime are set on info. Returns null when loadTask is cancelled, without
     * changing info.
     */
    private Spannable buildLastMessageText(final ConversationWrapper conversation, List<String> contactIds, final ConversationInfo info) {
        Spannable preview;
        if (loadTask != null && loadTask.isCancelled()) {
            return null;
        }
        preview = loadDraft(conversation.getConversationId());
        // The status defaults to SUCCESS. Only a last message sent by this user overrides it, so
        // received messages never show a pending or failed status.
        info.setMsgStatus(EMMessage.Status.SUCCESS.ordinal());
        if (null == preview) {
            EMMessage lastMessage = conversation.getLastMessage();

            if (null != lastMessage) {
                if (lastMessage.direct() == EMMessage.Direct.SEND) {
                    info.setMsgStatus(lastMessage.status().ordinal());
                }
            }
            preview = buildMessagePreview(lastMessage, contactIds);
            info.setDraft(false);
            // 0 means no draft time. With a draft, the time comes from "message_time_<id>" and
            // also defaults to 0 when missing.
            info.setCacheMsgTime(0);
        } else {
            info.setDraft(true);
            info.setCacheMsgTime(prefs.getLong(
                    "message_time_" + conversation.getConversationId(), 0));
        }
        return preview;
    }

    /**
     * Precedence is the voice-call flag, then a chatMessageTip id, then the message body type.
     * Group messages other than tips get the sender's name or raw id as a prefix. Returns null for
     * a null message, an init message, cancellation, or a null result.
     */
    public Spannable buildMessagePreview(EMMessage lastMessage, List<String> contactIds) {
        if (lastMessage == null) {
            return null;
        }
        // Messages recognised by InitMessageUtil produce no preview.
        if (InitMessageUtil.isInitMessage(lastMessage)) {
            return null;
        }

        EMMessage.Type type = lastMessage.getType();
        CharSequence content = null;
        // Tip messages are shown without the sender's name
        boolean tipMessage = false;
        boolean textMessage = false;
        // Does message tip can parsed by client,if has chatMessageTip,use it show preview message
        final String packetId = lastMessage.getStringAttribute("chatMessageTip", null);
        boolean attChatCall = lastMessage.getBooleanAttribute("attChatCall", false);
        // The voice-call flag wins over every other kind of content.
        if(attChatCall){
            content = new StringBuilder()
                    .append("[")
                    .append(AppContextHolder.getString(R.string.attach_voice_call))
                    .append("]").toString();
        } else if (!TextUtils.isEmpty(packetId)) {
            // A cache miss returns null at once and shows an empty preview for now. When the
            // asynchronous fetch finishes, ConversationListChangedEvent makes the list rebuild
            // with the tip text.
            ChatMessageTip tip = ResponseCache.getInstance().fetchAsync(packetId, ChatMessageTip.class, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    EventBus.getDefault().post(new ConversationListChangedEvent());
                }
            });
            if (tip == null) {
                content = "";
            } else {
                content = tip.getShowMsg(context, true);
            }
            tipMessage = true;
        } else {
            switch (type) {
                case TXT:
                    // A text message that carries temp_video_path is shown with a video label
                    // instead of its text.
                    String tempVideoPath = lastMessage.getStringAttribute(
                            "temp_video_path", null);
                    // For videos
                    if (!TextUtils.isEmpty(tempVideoPath)) {
                        content = "[视频]";
                        break;
                    }

                    // Gets additional information
                    JSONObject attachInfo = null;
                    // Any HyphenateException while reading the attribute is swallowed. attachInfo
                    // then stays null and the message is handled as plain text.
                    try {
                        attachInfo = lastMessage.getJSONObjectAttribute(
                                "attachment");
                    } catch (HyphenateException e) {
                    }

                    // If it's additional information
                    if (null != attachInfo && attachInfo.length() != 0) {
                        int attachmentType = attachInfo.optInt("attachmentType");
                        if (attachmentType == Attachment.TYPE_SHARE_TEACHER_SCREEN) {
                            content = ((EMTextMessageBody) lastMessage.getBody()).getMessage();
                            break;
                        } else {
                            // Displays the category of information
                            content = "[" + Attachment.getTypeStr(attachmentType, attachInfo) + "]";
                            break;
                        }
                    }

                    // Only this path sets textMessage, which enables the 60-character limit.
                    EMTextMessageBody body = (EMTextMessageBody) lastMessage
                            .getBody();
                    content = body.getMessage();
                    textMessage = true;
                    break;
                case IMAGE:
                    // If size is greater than 0,then is gif
                    long fileSize = lastMessage.getLongAttribute("gifFileSize", 0);
                    if (fileSize > 0) {
                        content = context.getString(R.string.gif_photo);
                    } else {
                        content = context.getString(R.string.pcenter_replyme_photo);
                    }
                    break;
                case VOICE:
                    // A transcript stored in voiceToText replaces the generic voice label.
                    content = lastMessage.getStringAttribute("voiceToText", null);
                    if (content == null) {
                        content = context.getString(R.string.pcenter_replyme_voice);
                    }
                    break;
                case FILE:
                    content = "[" + "文件" + "]";
                    break;
                default:
                    // Other message types leave content null.
                    content = null;
                    break;
            }
        }
        // Cancellation is checked again before the contact database lookup.
        if (loadTask != null && loadTask.isCancelled()) {
            return null;
        }
        // If is group chat will append name to content
        ContactPersonInfo contactInfo = contactManager.getPersonByUid(lastMessage.getFrom());
        // Tips are excluded because their text is already complete without a sender name.
        if (lastMessage.getChatType() == EMMessage.ChatType.GroupChat && !tipMessage) {
            // Fetch the name that will show in message content on UI
            if (null != contactInfo) {
                content = contactInfo.getShowName(context) + ":" + content;
            } else {
                String id = lastMessage.getFrom();
                // Messages from "course_user_id" get no prefix, and that id is never queued for a
                // contact fetch.
                if (!"course_user_id".equals(id)) {
                    content = lastMessage.getFrom() + ":" + content;
                    if (!contactIds.contains(id)) {
                        contactIds.add(id);
                    }
                }
            }
        }
        if (content == null) {
            return null;
        }
        Spannable span;
        if (textMessage) {
            // The prefix is added before the cut, so it counts toward the limit. For example, a
            // 75-character result keeps characters 0 to 59. Only String content is cut.
            if (content instanceof String && content.length() > 60) {
                content = ((String) content).substring(0, 60);
            }
            span = new SpannableString(content);
        } else {
            // Tip text is turned into its display Spannable by
            // PacketMessageFactory.linkRedPacketText.
            if (tipMessage && content instanceof String) {
                span = PacketMessageFactory.linkRedPacketText((String) content);
            } else {
                span = new SpannableString(content);
            }
        }
        return span;
    }

    /**
     * Retrieve draft message content.
     *
     * @param id the conversation id
     * @return returns message information for saved draft
     */
    private Spannable loadDraft(String id) {
        // A missing key yields the empty default, which means no draft. Drafts longer than 60
        // characters are cut the same way as text previews.
        String draft = prefs.getString("message_" + id, "");
        if (TextUtils.isEmpty(draft)) {
            return null;
        }
        if (draft.length() > 60) {
            draft = draft.substring(0, 60);
        }
        return new SpannableStringBuilder(draft);
    }

    /**
     * Whether there is information coming to me.
     *
     * @param username chat id
     */
    private boolean hasAtMe(String username) {
        // Only checks whether the list is non-empty. Its entries are never examined.
        ChatManager chatManager = ChatManager.getInstance(context.getApplicationContext());
        List<String> atMes = chatManager.getStoredMembers(username);
        if (null != atMes && !atMes.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the given group is for courses.
     *
     * @param group the group
     * @return true if it is course group
     */
    public static boolean isCourseGroup(EMGroup group) {
        return isCourseGroup(new GroupWrapper(group));
    }

    /**
     * Determines whether the given group is for courses.
     *
     * @param group the group
     * @return true if it is course group
     */
    public static boolean isCourseGroup(GroupWrapper group) {
        // Parses the groupType field from the group description with ExtFieldUtils. Only the exact
        // string "101" gives true, and a null group or empty description gives false.
        if (null == group) {
            return false;
        }
        String description = group.getDescription();
        if (!TextUtils.isEmpty(description)) {
            String groupType = ExtFieldUtils.getField(description, "groupType");
            return "101".equals(groupType);
        }
        return false;
    }

    /**
     * Determines whether the given group should be hidden.
     *
     * @param id the group id
     * @return true if the group should be hidden
     */
    private static boolean isSpecialGroup(String id) {
        // A group missing from the cache is never special.
        GroupWrapper group = ChatManager.getCachedGroupInfo(id);
        if (null != group) {
            return shouldHideGroup(group, null);
        }
        return false;
    }

    /**
     * Determines whether the given group is a community group.
     */
    public static boolean isCommunityGroup(EMGroup group) {
        return isCommunityGroup(new GroupWrapper(group));
    }

    /**
     * Same parsing as isCourseGroup, but it matches the exact string "103".
     */
    public static boolean isCommunityGroup(GroupWrapper group) {
        if (null == group) {
            return false;
        }
        String description = group.getDescription();
        if (!TextUtils.isEmpty(description)) {
            String groupType = ExtFieldUtils.getField(description, "groupType");
            return "103".equals(groupType);
        }
        return false;
    }

    /**
     * Builds avatars of the group members.
     *
     * @param group      the group
     * @param contactIds the contact ids to fetch if matching make not found
     * @return the avatars for the first 4 members of group
     */
    public List<String> buildGroupAvatars(GroupWrapper group, List<String> contactIds) {
        // Uses the memory cache for contact lookups, because localOnly is false.
        return buildGroupAvatars(group, contactIds, false);
    }

    /**
     * Builds avatars of the group members.
     *
     * @param group      the group
     * @param contactIds the contact ids to fetch if matching make not found
     * @return the avatars for the first 4 members of group
     */
    public List<String> buildGroupAvatars(EMGroup group, List<String> contactIds) {
        return buildGroupAvatars(new GroupWrapper(group), contactIds, false);
    }

    /**
     * Builds avatars of the group members.
     *
     * @param group      the group
     * @param contactIds the contact ids to fetch if matching make not found
     * @return the avatars for the first 4 members of group
     */
    public List<String> buildGroupAvatars(EMGroup group, List<String> contactIds, boolean localOnly) {
        return buildGroupAvatars(new GroupWrapper(group), contactIds, localOnly);
    }

    /**
     * Builds avatars for the generic group members.
     *
     * @param group      the group
     * @param contactIds the contact ids
     * @param localOnly  if true the avatars will be loaded from local database only
     * @return the avatars for the first 4 members of generic group
     */
    public List<String> buildGroupAvatars(GroupWrapper group, List<String> contactIds,
            boolean localOnly) {
        // A null member list gives null, which convertGroups treats as a reason to fetch the
        // group.
        List<String> members = group.getMembers();
        if (null == members) {
            return null;
        }
        // The loop runs up to memberCount, not the list size, so slots past the listed members are
        // filled with null. It stops at four entries. For example, count 10 with members [owner,
        // a] gives [ownerPic, aPic, null, null], count 2 with 5 listed gives two entries, and
        // count 0 gives an empty list.
        int max = group.getMemberCount();
        // Puts the owner first by inserting into the list that getMembers returned, if the owner
        // is not in it yet.
        if (!members.contains(group.getOwner())) {
            members.add(0, group.getOwner());
        }
        List<String> listPics = new ArrayList<String>();
        for (int i = 0; i < max; i++) {
            if (i >= members.size()) {
                listPics.add(null);
            } else {
                String id = members.get(i);
                ContactPersonInfo contactInfo;
                // localOnly reads the contact database. Otherwise only the memory cache is used,
                // which can miss and queue the id.
                if (localOnly) {
                    contactInfo = contactManager.getPersonByUid(id);
                } else {
                    contactInfo = getContactInfo(id);
                }
                if (null != contactInfo) {
                    listPics.add(contactInfo.getPic());
                } else {
                    listPics.add(null);
                    // contactIds may be null. When it is given, each id is added once.
                    if (null != contactIds) {
                        if (!contactIds.contains(id)) {
                            contactIds.add(id);
                        }
                    }
                }
            }
            if (listPics.size() == 4) {
                break;
            }
        }
        return listPics;
    }

    /**
     * Gets the title of group.
     *
     * @param group the group
     * @return the title
     */
    public String getGroupTitle(EMGroup group) {
        // A null EMGroup gives null here, while the GroupWrapper overload passes its argument
        // straight on.
        if (null == group) {
            return null;
        }
        return getGroupName(new GroupWrapper(group), false);
    }

    /**
     * Gets the title of group.
     *
     * @param group the group
     * @return the title
     */
    public String getGroupTitle(GroupWrapper group) {
        return getGroupName(group, false);
    }

    /**
     * Get the group chat name. When user hasn't set the group chat name, the name list of group members will be produced.
     *
     * @param group     the group
     * @param localOnly whether load from local or not
     * @return returns default group name
     */
    public String getGroupName(EMGroup group, boolean localOnly) {
        return getGroupName(new GroupWrapper(group), localOnly);
    }

    /**
     * Gets the group title.
     *
     * @param group the group
     * @return the group title
     */
    public String getGroupName(GroupWrapper group, boolean localOnly) {
        // When ChatManager.isValidGroupName returns false, the stored name is returned unchanged.
        // Only when it returns true is a name composed from member names.
        if (!ChatManager.isValidGroupName(group)) {
            return group.getGroupName();
        }

        List<String> members = group.getMembers();
        if (null == members) {
            // The placeholder title is used when the group has no member list.
            return "未命名";
        }
        if (!members.contains(group.getOwner())) {
            members.add(0, group.getOwner());
        }
        // Iterates a copy, leaving the member list with the owner inserted at the front.
        List<String> listPics = new ArrayList<>(members);
        StringBuilder groupName = new StringBuilder();
        int max = 0;
        // Joins resolved display names with "、", skipping members without contact info. The loop
        // stops after four names, or right after a name found at index 9 or later. For example, if
        // names resolve only at indices 2, 10 and 11, the result is name2、name10.
        for (int i = 0; i < listPics.size(); i++) {
            String id = listPics.get(i);
            ContactPersonInfo contactInfo;
            if (localOnly) {
                contactInfo = contactManager.getPersonByUid(id);
            } else {
                contactInfo = getContactInfo(id);
            }
            if (null != contactInfo) {
                groupName.append(contactInfo.getShowName(context))
                        .append("、");
                max += 1;
                if (max == 4) {
                    break;
                }
                if (i > 8) {
                    break;
                }
            }
        }
        if (groupName.length() == 0) {
            return "未命名";
        }
        // Removes the trailing separator. "..." is added when the list, owner included, has more
        // than four entries, however many names resolved.
        groupName.deleteCharAt(groupName.length() - 1);
        if (listPics.size() > 4) {
            groupName.append("...");
        }
        return groupName.toString();
    }

    /**
     * Converts the contact to display item.
     *
     * @param person the contact information
     * @return the display item
     */
    public ConversationInfo toConversation(ContactPersonInfo person) {
        // The item describes a person rather than a chat, so time and unread count are 0, and the
        // school name, when present, is the content.
        if (null == person) {
            return null;
        }
        ConversationInfo info = new ConversationInfo();
        info.setId(person.getUid());
        info.setPic(person.getPic());
        info.setLastMsgTime(0);
        info.setUnReadCount(0);
        info.setTitle(person.getShowName(context));
        if (!TextUtils.isEmpty(person.getSchoolname())) {
            info.setContent(new SpannableString(person.getSchoolname()));
        }

        // type is checked before cata and the first match wins. For example, type 14 with cata 17
        // becomes TYPE_MY_ATTENTION_PERSON.
        if (person.getType() == 11) {
            info.setType(ConversationInfo.TYPE_PERSON_SERACH);
        } else if (person.getType() == 14) {
            info.setType(ConversationInfo.TYPE_MY_ATTENTION_PERSON);
        } else if (person.getCata() == 1
                || person.getCata() == 16) {
            info.setType(ConversationInfo.TYPE_PERSON_IN_UNIT_CONTACT);
        } else if (person.getCata() == 17) {
            info.setType(ConversationInfo.TYPE_PERSON_IN_SELF_CONTACT);
        } else {
            info.setType(ConversationInfo.TYPE_PERSON);
        }

        return info;
    }

    /**
     * Converts the group to display item.
     *
     * @param group      the group
     * @param contactIds the contact ids
     * @return the display item
     */
    public ConversationInfo toGroupConversation(GroupWrapper group, List<String> contactIds) {
        // Builds a group item from group metadata alone, without any message data. myGroup is set
        // when the owner equals the current account's uid.
        if (null == group) {
            return null;
        }
        String title = getGroupTitle(group);
        List<String> listPics = buildGroupAvatars(group, contactIds);
        ConversationInfo info = new ConversationInfo();
        info.setId(group.getGroupId());
        info.setListPic(listPics);
        info.setLastMsgTime(0);
        info.setUnReadCount(0);
        info.setTitle(title);
        info.setType(ConversationInfo.TYPE_CHAT_GOURP);
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (group.getOwner().equals(uid)) {
            info.setMyGroup(true);
        }
        return info;
    }

    /**
     * Filters conversations.
     *
     * @param list     the conversation list
     * @param keywords the keywords
     * @return the conversations list
     */
    public List<ConversationInfo> filterConversations(List<ConversationInfo> list, String keywords, boolean myGroups) {
        // With empty keywords the input itself is returned, not a copy. Otherwise a new list of
        // matches is returned, so the result is never null.
        if (null == list) {
            list = new ArrayList<ConversationInfo>();
        }
        List<ConversationInfo> jobs = new ArrayList<ConversationInfo>();
        if (TextUtils.isEmpty(keywords)) {
            return list;
        }

        if (null == list || list.isEmpty()) {
            return jobs;
        }

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        for (ConversationInfo job : list) {
            // Cancellation returns the matches found so far.
            if (loadTask != null && loadTask.isCancelled()) {
                return jobs;
            }
            // Course and folder items have no SDK conversation, so they match on their own title.
            if (job.getType() == ConversationInfo.TYPE_CHAT_COURSE
                || job.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
                if (!TextUtils.isEmpty(job.getTitle())
                        && job.getTitle().contains(keywords)) {
                    jobs.add(job);
                }
                continue;
            }
            // Other items are matched against SDK state, and an item with no SDK conversation is
            // dropped.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(job.getId());
            if (conversation == null) {
                continue;
            }
            if (conversation.isGroup()) {
                GroupWrapper group = ChatManager.getCachedGroupInfo(conversation.conversationId());
                if (null == group) {
                    continue;
                }
                if (myGroups && !group.getOwner().equals(uid)) {
                    continue;
                }
                // Groups match only when their stored name is non-empty and contains the keywords,
                // case-sensitively. Names composed from members are not searched.
                if (!(!TextUtils.isEmpty(group.getGroupName())
                        && group.getGroupName().contains(keywords))) {
                    continue;
                }
                jobs.add(job);
            } else {
                // myGroups excludes every one-to-one chat.
                if (myGroups) {
                    continue;
                }
                // One-to-one chats match on the contact's display name from the database. A
                // contact that is not found drops the chat.
                ContactPersonInfo friend = contactManager.getPersonByUid(conversation.conversationId());
                if (null == friend) {
                    continue;
                }
                String name = friend.getShowName(context);
                if (!(name != null && name.contains(keywords))) {
                    continue;
                }
                jobs.add(job);
            }
        }

        return jobs;
    }

    /** Filters the list in place as filterConversations does (no keywords keep every conversation). */
    public void applyFilter(List<ConversationInfo> list, String keywords) {
        List<ConversationInfo> filtered = filterConversations(list, keywords, false);
        // Compares identity: with empty keywords, filtered is the same list, and clearing it
        // before addAll would empty it.
        if (list != null && filtered != list) {
            list.clear();
            list.addAll(filtered);
        }
    }

    /**
     * Filters the given jobs by searching the last message.
     *
     * @param jobs     the conversation list
     * @param keywords the keywords
     * @return a list of results
     */
    public List<ConversationInfo> searchByLastMessage(List<ConversationInfo> jobs,
            String keywords) {
        // Returns the input with empty keywords. Returns null for empty input or on cancellation,
        // and otherwise a new list.
        if (TextUtils.isEmpty(keywords)) {
            return jobs;
        }

        if (null == jobs || jobs.isEmpty()) {
            return null;
        }
        List<ConversationInfo> result = new ArrayList<ConversationInfo>();
        for (ConversationInfo job : jobs) {
            if (loadTask != null && loadTask.isCancelled()) {
                return null;
            }
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(job.getId());
            if (conversation == null) {
                continue;
            }
            EMMessage lastMessage = conversation.getLastMessage();
            if (null == lastMessage) {
                continue;
            }
            // Only text last messages are searched. Their body is cast to EMTextMessageBody.
            if (lastMessage.getType() != EMMessage.Type.TXT) {
                continue;
            }
            String content = ((EMTextMessageBody) lastMessage.getBody()).getMessage();
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            // Skip messages with attachments
            String attach = lastMessage.getStringAttribute("attachment", null);
            if (!TextUtils.isEmpty(attach)) {
                continue;
            }

            if (!content.contains(keywords)) {
                continue;
            }
            result.add(job);
        }
        return result;
    }

    public List<ConversationWrapper> filterChatsByKeyword(List<ConversationWrapper> conversations,
            String keywords) {
        // generic false lets both groups and one-to-one chats match.
        return filterChats(conversations, keywords, false);
    }

    /**
     * Filters the conversations.
     *
     * @param conversations the conversations
     * @param keywords      the keywords
     * @return the conversations matching keywords
     */
    public List<ConversationWrapper> filterChats(List<ConversationWrapper> conversations,
            String keywords, boolean generic) {
        // Empty keywords return the input. Empty input or cancellation returns null.
        if (TextUtils.isEmpty(keywords)) {
            return conversations;
        }

        if (null == conversations || conversations.isEmpty()) {
            return null;
        }

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        List<ConversationWrapper> results = new ArrayList<ConversationWrapper>();
        // Contacts matching the keywords are searched once and reused for every unnamed group.
        List<ContactPersonInfo> friends = contactManager.searchPersonsGrouped(keywords);
        for (ConversationWrapper conversation : conversations) {
            if (loadTask != null && loadTask.isCancelled()) {
                return null;
            }
            // Named groups match on their name. Unnamed groups match when any member id equals the
            // uid of a contact from the keyword search. For example, if keywords "Li" find a
            // contact with uid 42, an unnamed group whose members include "42" is selected.
            if (conversation.isGroup()) {
                GroupWrapper group = ChatManager
                        .getCachedGroupInfo(conversation.getConversationId());
                if (null == group) {
                    continue;
                }
                // With generic true, only groups owned by the current account are kept and
                // one-to-one chats are skipped.
                if (generic && !group.getOwner().equals(uid)) {
                    continue;
                }
                if (!TextUtils.isEmpty(group.getGroupName())) {
                    if (group.getGroupName().contains(keywords)) {
                        results.add(conversation);
                    }
                } else {
                    List<String> members = group.getMembers();
                    if (null != members && !members.isEmpty()) {
                        if (null == friends || friends.isEmpty()) {
                            continue;
                        }
                        for (String filterId : members) {
                            if (loadTask != null && loadTask.isCancelled()) {
                                return null;
                            }
                            boolean isMatching = false;
                            for (ContactPersonInfo friend : friends) {
                                if (filterId.equals(friend.getUid())) {
                                    results.add(conversation);
                                    isMatching = true;
                                    break;
                                }
                            }
                            if (isMatching) {
                                break;
                            }
                        }
                    }
                }
            } else {
                if (generic) {
                    continue;
                }
                // Uses the memory cache, unlike filterConversations, which reads the contact
                // database.
                ContactPersonInfo friend = getContactInfo(conversation.getConversationId());
                if (null == friend) {
                    continue;
                }
                String name = friend.getShowName(context);
                if (!(name != null && name.contains(keywords))) {
                    continue;
                }
                results.add(conversation);
            }
        }
        return results;
    }

    /**
     * Collects the conversations that are matching keywords.
     *
     * @param conversations the conversations to filter
     * @param keywords      the keyword
     * @param results       a list for results
     */
    private void collectMatchingConversations(List<EMConversation> conversations,
            String keywords, List<EMConversation> results) {
        for (EMConversation conversation : conversations) {
            EMMessage lastMessage = conversation.getLastMessage();
            if (null == lastMessage) {
                continue;
            }
            if (lastMessage.getType() != EMMessage.Type.TXT) {
                continue;
            }
            String content = ((EMTextMessageBody) lastMessage.getBody()).getMessage();
            if (null == content) {
                continue;
            }
            if (!content.contains(keywords)) {
                continue;
            }
            results.add(conversation);
        }
    }

    /**
     * Searches the contacts that are matching keyword.
     *
     * @param keywords the keyword
     * @return a list of contacts
     */
    public List<ContactPersonInfo> searchContacts(String keywords) {
        // Matches one-to-one chat titles against the keywords. Titles are contact names, or raw
        // ids when the contact is unknown. Matches come back as lightweight contacts in
        // sortConversations order, each with type 19 and lastReadTime set to the last message
        // time.
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        List<ConversationInfo> conversations = new ArrayList<ConversationInfo>();
        // Loading also triggers background group and contact fetches for the converted chats.
        loadSingleChatConversations(conversations);
        List<ConversationInfo> conversations2 = new ArrayList<ConversationInfo>();
        for (ConversationInfo info : conversations) {
            if (!TextUtils.isEmpty(info.getTitle()) && info.getTitle().contains(keywords)) {
                conversations2.add(info);
            }
        }
        if (!conversations2.isEmpty()) {
            sortConversations(conversations2);
            for (ConversationInfo info : conversations2) {
                ContactPersonInfo contact = new ContactPersonInfo();
                contact.setUid(info.getId());
                contact.setName(info.getTitle());
                contact.setType(19);
                contact.setLastReadTime(info.getLastMsgTime());
                list.add(contact);
            }
        }
        return list;
    }

    /**
     * Sorts the given conversations.
     *
     * @param list the conversation list
     */
    public void sortConversations(List<ConversationInfo> list) {
        // Without top, folder items get no special priority.
        sortConversationsPinned(list, false);
    }

    /**
     * Sorts the conversations.
     *
     * @param list the conversations list
     * @param top  true to put items of type 21 first
     */
    public void sortConversationsPinned(List<ConversationInfo> list, boolean top) {
        // Fetch the top pin information from cache.
        cacheManager.applyTops(list);

        // Sort by type, pin state and message time.
        Comparator<ConversationInfo> sortComparator = new Comparator<ConversationInfo>() {
            // Pin values are applied to the items by applyTops just before the sort.
            @Override
            public int compare(ConversationInfo lhs, ConversationInfo rhs) {
                return compareConversations(lhs, rhs);
            }

            // The first rule that differs decides the order. With top, folder items come first.
            // Then contacts, to-do and notice items. Then higher getTop values, then newer
            // lastSortTime. For two group items only, ids shorter than 18 characters come before
            // longer ones, then the larger numeric id, then reverse string order. Anything else
            // compares as 0.
            int compareConversations(ConversationInfo lhs, ConversationInfo rhs) {
                if (top && lhs.getType() != rhs.getType()) {
                    if (lhs.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
                        return -1;
                    } else if (rhs.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
                        return 1;
                    }
                }
                if (lhs.getType() == ConversationInfo.TYPE_CONTACTS) {
                    return -1;
                } else if (rhs.getType() == ConversationInfo.TYPE_CONTACTS) {
                    return 1;
                }
                if (lhs.getType() == ConversationInfo.TYPE_TO_DO) {
                    return -1;
                } else if (rhs.getType() == ConversationInfo.TYPE_TO_DO) {
                    return 1;
                }
                if (lhs.getType() == ConversationInfo.TYPE_NOTICE) {
                    return -1;
                } else if (rhs.getType() == ConversationInfo.TYPE_NOTICE) {
                    return 1;
                }
                if (lhs.getTop() != rhs.getTop()) {
                    return lhs.getTop() > rhs.getTop() ? -1 : 1;
                } else {
                    if (lhs.getLastSortTime() != rhs.getLastSortTime()) {
                        // This line is reached only with unequal times, so it is a plain
                        // newest-first order.
                        return lhs.getLastSortTime() >= rhs.getLastSortTime() ? -1 : 1;
                    }
                    if (lhs.getType() == ConversationInfo.TYPE_CHAT_GOURP &&
                            rhs.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
                        String id0 = lhs.getId();
                        String id1 = rhs.getId();
                        // Position the group to the bottom
                        if (id0.length() >= 18 && id1.length() < 18) {
                            return 1;
                        }
                        if (id0.length() < 18 && id1.length() >= 18) {
                            return -1;
                        }
                        if (!(lhs.getId().equals(rhs.getId()))) {
                            try {
                                long i0 = Long.parseLong(lhs.getId());
                                long i1 = Long.parseLong(rhs.getId());
                                if (i0 != i1) {
                                    return i0 >= i1 ? -1 : 1;
                                }
                            } catch (Exception e) {
                            }
                            // Ids that do not parse as long fall back to descending string order.
                            return rhs.getId().compareTo(lhs.getId());
                        }
                    }
                }
                return 0;
            }
        };
        // Use the legacy merge sort, which tolerates comparators that break the contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(list, sortComparator);

        // Adjust the placement, so that the top entries can be in valid position.
        int position = 0;
        // Counts the pinned items at the head of the list. The count stops at the first item that
        // is not pinned.
        for (int i = 0; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            if (info.getTop() > 0) {
                position++;
            } else {
                break;
            }
        }
        // Special items are kept within the first position + 20 slots. A list no longer than that
        // stays exactly as sorted. For example, 2 pinned items give max 22.
        int max = position + 20;
        if (list.size() <= max) {
            return;
        }
        // Move items of types 3, 15, 22 and 23 that lie beyond the threshold up to it.
        SparseArray<ConversationInfo> activities = new SparseArray<ConversationInfo>();
        // Collects notice, mail, remind and task items after the pinned block. SparseArray keeps
        // their indexes in ascending order.
        for (int i = position; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            if (info.getType() == ConversationInfo.TYPE_NOTICE ||
                    info.getType() == ConversationInfo.TYPE_MAIL ||
                    info.getType() == ConversationInfo.TYPE_REMIND ||
                    info.getType() == ConversationInfo.TYPE_TASK) {
                activities.put(i, info);
            }
        }
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            // The size matching items are packed into the last slots before max. For example, with
            // max 22 and 3 items, the targets are 19, 20 and 21. An item already at or before its
            // target stays where it is. With more than max items the targets start at index 0.
            int expectedIndex = Math.max(max - size, 0) + i;
            if (activities.keyAt(i) > expectedIndex) {
                ConversationInfo info = activities.valueAt(i);
                // Items are moved in ascending index order. Moving an item from index k to an
                // earlier slot shifts only the entries between the two, so the stored indexes of
                // later matches stay valid.
                list.remove(info);
                list.add(expectedIndex, info);
            }
        }

        // Move items of type 22 closer to the pinned entries.
        position += 5;
        activities.clear();
        // This pass scans the whole list, pinned block included. A remind item already at or
        // before its target is not moved.
        for (int i = 0; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            if (info.getType() == ConversationInfo.TYPE_REMIND) {
                activities.put(i, info);
            }
        }
        size = activities.size();
        for (int i = 0; i < size; i++) {
            // When more than position items of type 22 exist, the targets start at index 0
            // instead of going negative.
            int expectedIndex = Math.max(position - size, 0) + i;
            if (activities.keyAt(i) > expectedIndex) {
                ConversationInfo info = activities.valueAt(i);
                list.remove(info);
                list.add(expectedIndex, info);
            }
        }
    }

    /**
     * Sorts the list of conversation by ids.
     */
    public void sortConversationsById(List<ConversationInfo> list) {
        // Uses the same id order as the group tie-break in sortConversationsPinned. Ids shorter
        // than 18 characters come first, then the larger numeric value, then reverse string order.
        Comparator<ConversationInfo> sortComparator = new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo lhs, ConversationInfo rhs) {
                return compareById(lhs, rhs);
            }

            int compareById(ConversationInfo lhs, ConversationInfo rhs) {
                String id0 = lhs.getId();
                String id1 = rhs.getId();
                // Position the group to the bottom
                if (id0.length() >= 18 && id1.length() < 18) {
                    return 1;
                }
                if (id0.length() < 18 && id1.length() >= 18) {
                    return -1;
                }

                if (!(lhs.getId().equals(rhs.getId()))) {
                    try {
                        long i0 = Long.parseLong(lhs.getId());
                        long i1 = Long.parseLong(rhs.getId());
                        if (i0 != i1) {
                            return i0 >= i1 ? -1 : 1;
                        }
                    } catch (Exception e) {
                    }
                    return rhs.getId().compareTo(lhs.getId());
                }
                return 0;
            }
        };
        // Use the legacy merge sort, which tolerates comparators that break the contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // The list is sorted in place, and the property set above switches the sort to the legacy
        // merge sort.
        Collections.sort(list, sortComparator);
    }

    /**
     * Sorts the list of group by ids.
     *
     * @param groups the groups to sort
     */
    public void sortGroupsById(List<GroupWrapper> groups) {
        // Applies the id order of sortConversationsById to group ids. buildGroupConversations runs
        // it before converting groups.
        Comparator<GroupWrapper> sortComparator = new Comparator<GroupWrapper>() {
            @Override
            public int compare(GroupWrapper lhs, GroupWrapper rhs) {
                return compareGroups(lhs, rhs);
            }

            int compareGroups(GroupWrapper lhs, GroupWrapper rhs) {
                String id0 = lhs.getGroupId();
                String id1 = rhs.getGroupId();
                // Position the group to the bottom
                if (id0.length() >= 18 && id1.length() < 18) {
                    return 1;
                }
                if (id0.length() < 18 && id1.length() >= 18) {
                    return -1;
                }

                if (!(lhs.getGroupId().equals(rhs.getGroupId()))) {
                    try {
                        long i0 = Long.parseLong(lhs.getGroupId());
                        long i1 = Long.parseLong(rhs.getGroupId());
                        if (i0 != i1) {
                            return i0 >= i1 ? -1 : 1;
                        }
                    } catch (Exception e) {
                    }
                    return rhs.getGroupId().compareTo(lhs.getGroupId());
                }
                return 0;
            }
        };
        // Use the legacy merge sort, which tolerates comparators that break the contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(groups, sortComparator);
    }

    /**
     * Deletes chat conversations beyond the first 1000 that are older than 90 days, once the list is large.
     *
     * @param list the conversations
     */
    public void trimExpiredConversations(List<ConversationInfo> list) {
        // Does nothing below 1,100 items. For example, a 1,150-item list examines items from index
        // 1000 to the end, and the first 1,000 are never touched.
        if (list.size() < MAX_LIST_SIZE + 100) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        for (int i = MAX_LIST_SIZE; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            // Only chat, group and course items can expire. Folders, species and other entries are
            // kept.
            if (info.getType() == ConversationInfo.TYPE_CHAT_SINGLE ||
                    info.getType() == ConversationInfo.TYPE_CHAT_GOURP ||
                    info.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
                // A lastMsgTime of 0 means unknown and never expires.
                if (info.getLastMsgTime() != 0) {
                    if (currentTime - info.getLastMsgTime() > CONVERSATION_EXPIRE_MS) {
                        EMClient.getInstance().chatManager().deleteConversation(info.getId(), false);
                        list.remove(i);
                        // Deleting shifts the next item into slot i, so i is stepped back to check
                        // it.
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Persists the cached top information.
     *
     * @param info the conversation
     */
    public void persistTopState(ConversationInfo info) {
        // A non-negative top value calls removeTop and a negative value calls addTop.
        if (info.getTop() >= 0) {
            cacheManager.removeTop(info);
        } else {
            cacheManager.addTop(info);
        }
    }

    /**
     * Counts unread messages and posts the total as a NumberHolder event. A call made while a
     * count is running, or within 300 ms of the last one, cancels any pending retry and schedules
     * one retry 300 ms later. For example, three calls 100 ms apart leave a single retry.
     */
    public void refreshUnreadBadge() {
        long time = System.currentTimeMillis();
        if (refreshing || (time - lastRefreshTime < 300)) {
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessageDelayed(1, 300);
            return;
        }
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // onPreExecute runs on the thread that calls executeOnExecutor, before any
                // background work starts.
                refreshing = true;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                List<ConversationWrapper> conversations = null;
                try {
                    conversations = ConversationLoader.loadAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int count = 0;
                if (null != conversations && !conversations.isEmpty()) {
                    List<String> genericGroupIds = new ArrayList<String>();
                    for (ConversationWrapper conversation : conversations) {
                        // Chat rooms and muted conversations add nothing to the badge.
                        if (conversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
                            continue;
                        }
                        // Skip do-not-disturb conversations
                        if (isNoDisturbChat(conversation)) {
                            continue;
                        }
                        // Uncached groups still count their unread messages, and their ids are
                        // collected for fetching.
                        if (conversation.isGroup()) {
                            GroupWrapper group = ChatManager.getCachedGroupInfo(conversation.getConversationId());
                            if (null == group) {
                                genericGroupIds.add(conversation.getConversationId());
                            }
                        }

                        if (conversation.getUnreadCount() > 0) {
                            count += conversation.getUnreadCount();
                        }
                    }
                    // Fetched from the background thread. The group fetch task is started on
                    // threadPool from here.
                    fetchGroups(genericGroupIds);
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                // The total is the SDK unread count, plus unread message species, plus unread
                // email when an email species exists.
                refreshing = false;
                lastRefreshTime = System.currentTimeMillis();
                count += speciesManager.getTotalNoRead();
                if (speciesManager.hasEmailSpecies()) {
                    count += EmailManager.getInstance(context).getUnreadCount();
                }
                EventBus.getDefault().post(new NumberHolder(count));
                // Also calls ChatClazzCache.getClazzes and ignores its return value.
                classManager.getClazzes();
            }

        };
        task.executeOnExecutor(singleExecutor);
    }

    /**
     * Fetches the group information.
     *
     * @param genericGroupIds the group ids
     */
    private void fetchGroups(List<String> genericGroupIds) {
        // The non-promotion path posts ConversationListChangedEvent and keeps no cancellable
        // reference.
        fetchGroupsQuietly(genericGroupIds, false);
    }

    /**
     * Fetches the group information quietly.
     *
     * @param list            the group ids
     * @param promotionGroups true to post group list events and keep the task cancellable
     */
    private void fetchGroupsQuietly(List<String> list, boolean promotionGroups) {
        fetchGroupsWithCallback(list, promotionGroups, null);
    }

    /**
     * Fetches the group information with callbacks.
     *
     * @param list            the group ids
     * @param promotionGroups true to post group list events and keep the task cancellable
     */
    private void fetchGroupsWithCallback(List<String> list, final boolean promotionGroups,
            final TaskCallback callback) {
        if (null == list || list.isEmpty()) {
            return;
        }
        // Changes the caller's list: ids already pending are removed from it, and the rest are
        // registered as pending. For example, [g1, g2] with g2 pending leaves [g1], and only g1 is
        // fetched. Iterating backwards keeps the indexes valid while removing.
        synchronized (pendingGroupIds) {
            for (int i = list.size() - 1; i >= 0; i--) {
                String id = list.get(i);
                if (pendingGroupIds.contains(id)) {
                    list.remove(i);
                } else {
                    pendingGroupIds.add(id);
                }
            }
        }
        // Nothing left means every id is already being fetched elsewhere.
        if (list.isEmpty()) {
            return;
        }
        // The filtered caller list is iterated in the background, so the caller must not change it
        // after this call.
        final List<String> groupIds = list;
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                int count = 0;
                for (String id : groupIds) {
                    try {
                        // Waits 30 ms before each fetch. After cancellation, the remaining ids are
                        // only cleared from pending and not fetched.
                        Thread.sleep(30);
                        if (isCancelled()) {
                            synchronized (pendingGroupIds) {
                                pendingGroupIds.remove(id);
                            }
                            continue;
                        }
                        // Each fetched group is saved locally through ChatManager before counting.
                        EMGroup group = ChatManager.fetchGroup(id);
                        if (null != group) {
                            ChatManager.saveGroup(group);
                            count++;
                        }
                        // Fires the event and callback whenever count is a multiple of 20, which
                        // includes 0. For example, with 45 groups all fetched, they fire after the
                        // 20th and 40th saves and once more in onPostExecute.
                        if (count % 20 == 0) {
                            if (promotionGroups) {
                                EventBus.getDefault().post(new GroupListChangedEvent());
                            } else {
                                EventBus.getDefault().post(new ConversationListChangedEvent());
                            }

                            if (null != callback) {
                                callback.onPostExecute(true);
                            }
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // For SDK error codes 605, 602 and 600 the local conversation is deleted
                        // through ChatManager. Other failures are only logged.
                        if (e.getErrorCode() == 605 ||
                                e.getErrorCode() == 602 ||
                                e.getErrorCode() == 600) {
                            // The group can no longer be fetched, so the local conversation is deleted
                            ChatManager.deleteChatConversation(context, id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every attempt that was not cancelled, whether it succeeded or
                    // failed, so a later load can queue the id again.
                    synchronized (pendingGroupIds) {
                        pendingGroupIds.remove(id);
                    }
                }
                return count > 0;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The final event and callback fire only when at least one group was saved.
                if (success) {
                    if (promotionGroups) {
                        EventBus.getDefault().post(new GroupListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new ConversationListChangedEvent());
                    }

                    if (null != callback) {
                        callback.onPostExecute(success);
                    }
                }
            }

        };
        task.executeOnExecutor(threadPool);
        // Only promotion-group tasks are kept, and a newer one replaces the reference, so
        // cancelGroupFetch reaches the latest of them.
        if (promotionGroups) {
            groupJoinTask = task;
        }
    }

    /**
     * Cancels the group-fetching task.
     */
    public void cancelGroupFetch() {
        // cancel(false) does not interrupt the task. The loop notices cancellation at its next
        // isCancelled check after a 30 ms sleep.
        if (groupJoinTask != null && !groupJoinTask.isCancelled()) {
            groupJoinTask.cancel(false);
        }
    }

    /**
     * Updates group content.
     *
     * @param groupId  the group id
     * @param spzt     the spzt value
     * @param callback the callback for the result
     */
    private void updateGroupOnServer(final String groupId, final String spzt, final TaskCallback callback) {
        // Sends the locally stored group name and max user count together with spzt to the update
        // URL. A JSON reply with result 1 counts as success, after which the group is fetched
        // again and saved. A missing local group, an empty reply, other result values, and JSON or
        // SDK errors all give false.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    EMGroup group = ChatManager.getLocalGroup(groupId);
                    if (null == group) {
                        return false;
                    }
                    String url = ApiUrls.updateChatGroupInfoUrl(groupId, group.getGroupName(), spzt,
                            group.getMaxUserCount());
                    String result = NetworkUtils.fetchString(url);
                    if (TextUtils.isEmpty(result)) {
                        return false;
                    }
                    JSONObject json = NBSJSONObjectInstrumentation.init(result);
                    int r = json.optInt("result", 0);
                    if (r != 1) {
                        return false;
                    }
                    group = ChatManager.fetchGroup(groupId);
                    ChatManager.saveGroup(group);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The callback receives the Boolean result on the main thread through
                // onPostExecute.
                if (null != callback) {
                    callback.onPostExecute(success);
                }
            }

        };
        task.executeOnExecutor(threadPool);
    }

    /**
     * Updates group basic information.
     *
     * @param command  the command to update group
     * @param callback the callback for the result
     */
    public void updateGroupInfo(String groupId, JSONObject command, TaskCallback callback) {
        // Removes courseInfo.imageUrl from the caller's JSON object itself, then serializes the
        // command as spzt. A null command sends an empty spzt.
        String spzt = "";
        if (command != null) {
            JSONObject courseInfo = command.optJSONObject("courseInfo");
            if (courseInfo != null) {
                courseInfo.remove("imageUrl");
            }
            spzt = command instanceof JSONObject ?
                    NBSJSONObjectInstrumentation.toString(command) : command.toString();
        }
        updateGroupOnServer(groupId, spzt, callback);
    }

    /**
     * Loads contact information.
     *
     * @param callback the callback for results
     */
    public void loadContactList(final TaskCallback callback) {
        // Reads device contacts with SystemContactLoader. A non-empty list is passed to
        // matchContactsByPhone, which then answers the callback. Any other result gives the
        // callback null.
        SystemContactLoader contactLoader = new SystemContactLoader(context);
        contactLoader.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                if (null != callback) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof List) {
                    List<ContactPersonInfo> contacts = (List<ContactPersonInfo>) result;
                    if (!contacts.isEmpty()) {
                        matchContactsByPhone(contacts, callback);
                        return;
                    }
                }
                if (null != callback) {
                    callback.onPostExecute(null);
                }
            }
        });
        contactLoader.execute(new String[0]);
    }

    /**
     * Loads users matching contacts by phones.
     *
     * @param contacts the contacts to match
     * @param callback the callback for results
     */
    public void matchContactsByPhone(final List<ContactPersonInfo> contacts,
            final TaskCallback callback) {
        // Sends every phone that parses as a long, as a JSON array in the "phones" parameter. With
        // no contacts or no parseable phone, the method returns without calling the callback. For
        // example, "12-34" throws NumberFormatException and is skipped.
        String url = ApiUrls.getUserStatusUrl(1);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        if (null == contacts || contacts.isEmpty()) {
            return;
        }
        // Generate a collection of call numbers
        JSONArray phones = new JSONArray();
        for (ContactPersonInfo info : contacts) {
            try {
                if (!TextUtils.isEmpty(info.getPhone())) {
                    phones.put(Long.parseLong(info.getPhone()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (phones.length() == 0) {
            return;
        }
        nameValuePairs.add(new BasicNameValuePair("phones", phones instanceof JSONArray ?
                NBSJSONArrayInstrumentation.toString(phones) : phones.toString()));
        // Access to data on the server
        RemoteTask<ContactPersonInfo> task = new RemoteTask<>(this.context, url, nameValuePairs,
                ContactPersonInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // The reply is cast to TMsgList. Results other than 1, and persons with a status
                // other than 1, produce no items.
                TMsgList list = (TMsgList) result;
                List<ContactPersonInfo> persons = list.getMsg();
                List<ConversationInfo> list2 = new ArrayList<ConversationInfo>();
                if (list.getResult() == 1 && null != persons) {
                    for (ContactPersonInfo person : persons) {
                        if (person.getStatus() != 1) { // not register
                            continue;
                        }
                        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                        // The first device contact whose phone matches this person through
                        // StringUtils.matchPhone is removed from the caller's list, so each device
                        // contact pairs with at most one server person. A match on the current
                        // user is removed too, but no item is made for it.
                        for (int i = 0; i < contacts.size(); i++) {
                            ContactPersonInfo info = contacts.get(i);
                            if (TextUtils.isEmpty(info.getPhone())
                                    || !StringUtils.matchPhone(info.getPhone(), person.getPhone())) {
                                continue;
                            }
                            // Exclude themselves
                            contacts.remove(i);
                            if (person.getUid().equals(uid)) {
                                continue;
                            }
                            // The item is typed TYPE_SYS_PERSON, and its content is the
                            // phone-contact label followed by the device contact's name.
                            ConversationInfo conversation = toConversation(person);
                            conversation.setType(ConversationInfo.TYPE_SYS_PERSON);
                            conversation.setContent(new SpannableString(context
                                    .getString(R.string.message_phone_contact) + info.getName()));
                            list2.add(conversation);
                            break;
                        }
                    }
                }
                if (null != callback) {
                    callback.onPostExecute(list2);
                }
            }
        });
        task.executeOnExecutor(threadPool);
    }

    /**
     * filter course from the given conversations.
     *
     * @param conversations list of conversations
     * @return a list of course conversations
     */
    public List<ConversationWrapper> filterCourseChats(
            List<ConversationWrapper> conversations) {
        // Returns a new empty list on cancellation or empty input. Only groups in the cache whose
        // description marks them as course groups are kept.
        List<ConversationWrapper> jobs = new ArrayList<ConversationWrapper>();
        if (null == conversations || conversations.isEmpty()) {
            return jobs;
        }

        // find all course conversations
        for (ConversationWrapper conversation : conversations) {
            if (loadTask != null && loadTask.isCancelled()) {
                return new ArrayList<ConversationWrapper>();
            }
            if (conversation.isGroup()) {
                GroupWrapper group = ChatManager
                        .getCachedGroupInfo(conversation.getConversationId());
                if (isCourseGroup(group)) {
                    jobs.add(conversation);
                }
            }
        }
        return jobs;
    }

    /**
     * Build course conversation.
     *
     * @param conversations course conversations
     * @return converted course ConversationInfo list
     */
    public List<ConversationInfo> buildCourseConversations(List<ConversationWrapper> conversations,
            List<String> genericGroupIds, List<String> contactIds) {
        // A course chat with a class in ChatClazzCache is built from that class, and the item's
        // JSON is stored in the conversation's ext field. Otherwise the item stored there earlier
        // is refreshed. Only when none is stored is the item built generically with loadCourse
        // true.
        List<ConversationInfo> jobs = new ArrayList<>();
        conversations = filterCourseChats(conversations);
        // display course information
        for (ConversationWrapper conversation : conversations) {
            if (loadTask != null && loadTask.isCancelled()) {
                return new ArrayList<>();
            }
            if (conversation.getLastMessage() == null) continue;

            ConversationInfo info = null;
            Clazz clazz = classManager.getClazzByChatId(conversation.getConversationId());
            // local class information
            if (clazz != null && clazz.course != null) {
                info = buildClassConversation(conversation, clazz, contactIds);
                // buildClassConversation returns null only when there is no course or no last
                // message, and both are ruled out above, so toJsonStr is never called on null.
                conversation.setExtField(info.toJsonStr());
            } else {
                // cache on local database
                info = ConversationInfo.fromJsonStr(conversation.getExtField());
                if (info == null) {
                    info = buildConversation(conversation, genericGroupIds, contactIds, true, 0);
                } else {
                    info = fillConversationInfo(conversation, info);
                }
            }
            if (info != null) {
                jobs.add(info);
            }
        }
        return jobs;
    }

    /**
     * Refreshes a stored course item in place with the time, unread count, course icon, class name
     * as content and the muted flag. No message preview is built here. Returns null without a last
     * message.
     */
    public ConversationInfo fillConversationInfo(ConversationWrapper conversation, ConversationInfo info) {
        // get last message and update time and unread count
        EMMessage lastMessage = conversation.getLastMessage();
        if (null == lastMessage) {
            return null;
        }
        info.setLastMsgTime(lastMessage.getMsgTime());
        info.setUnReadCount(conversation.getUnreadCount());
        // set course icon for unknown list item
        info.setImageResourse(R.drawable.resource_course_logo);
        // show the class name as content
        ChatCourseInfo chatCourseInfo = info.getChatCourseInfo();
        if (null != chatCourseInfo && !TextUtils.isEmpty(chatCourseInfo.getClazzName())) {
            info.setContent(new SpannableString(chatCourseInfo.getClazzName()));
        }
        // Do-not-disturb state
        if (isNoDisturbChat(conversation)) {
            info.setNoDisturbing(true);
        }
        return info;
    }

    /**
     * Build class conversations.
     *
     * @param conversation the course conversation
     * @param clazz        the class
     * @param contactIds   the contact ids to fetch
     * @return the conversation info or null if the class has no course or no message
     */
    public ConversationInfo buildClassConversation(ConversationWrapper conversation, Clazz clazz, List<String> contactIds) {
        // The id comes from the class's chat id, not the conversation id.
        ConversationInfo info = new ConversationInfo();
        info.setType(ConversationInfo.TYPE_CHAT_COURSE);
        // set course icon for unknown list item
        info.setImageResourse(R.drawable.resource_course_logo);
        // start fill information for list item
        info.setId(clazz.chatid);
        if (clazz.course != null) {
            info.setTitle(clazz.course.name);

            // get last message and update time and unread count
            final EMMessage lastMessage = conversation.getLastMessage();
            if (null == lastMessage) {
                return null;
            }
            ChatCourseInfo chatCourseInfo = toChatCourseInfo(clazz);
            info.setChatCourseInfo(chatCourseInfo);
            info.setLastMsgTime(lastMessage.getMsgTime());
            info.setUnReadCount(conversation.getUnreadCount());
            // Teachers see the class name, and everyone else sees the last message preview.
            // isTeacher comes from clazz.state being 1.
            if (chatCourseInfo.isTeacher()) {
                info.setContent(new SpannableString(clazz.name));
            } else {
                // message tip
                Spannable preview = buildLastMessageText(conversation, contactIds, info);
                info.setContent(preview);
            }
            // Do-not-disturb state
            if (isNoDisturbChat(conversation)) {
                info.setNoDisturbing(true);
            }
            return info;
        }
        return null;
    }

    /**
     * Requires clazz.course to be non-null, because its fields are read unconditionally.
     */
    public static ChatCourseInfo toChatCourseInfo(Clazz clazz) {
        ChatCourseInfo info = new ChatCourseInfo();
        info.setIsTeacher(clazz.state == 1 ? true : false);
        info.setChatid(clazz.chatid);
        info.setClassid(clazz.id);
        info.setCourseid(clazz.course.id);
        info.setTeacherfactor(clazz.course.teacherfactor);
        info.setCoursename(clazz.course.name);
        info.setBbsid(clazz.bbsid);
        info.setImageUrl(clazz.course.imageurl);
        info.setClassscore(clazz.classscore);
        info.setClazzName(clazz.name);
        return info;
    }

    /**
     * Returns the LiveData at once. A background run filters GroupListManager's groups and may
     * post several lists as groups and contacts load. When filtering returns null, nothing is
     * posted.
     */
    public LiveData<List<ConversationInfo>> observeGroups(final String keywords, final boolean ignoreCourse) {
        final MutableLiveData<List<ConversationInfo>> data = new MutableLiveData<>();
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                List<GroupWrapper> groups = GroupListManager.getInstance().getGroups();
                if (ignoreCourse) {
                    // Removes course groups from the list that getGroups returned, changing that
                    // list itself.
                    removeCourseGroups(groups);
                }
                List<GroupWrapper> list = filterGroupsByKeyword(groups, keywords);
                buildGroupConversations(list, data);
            }

        });
        return data;
    }

    public List<GroupWrapper> filterGroupsByKeyword(List<GroupWrapper> groups, String keywords) {
        // Matches the group name first, then unnamed or non-matching groups by member ids against
        // a contact keyword search. Empty keywords return the input, and empty input or
        // cancellation returns null.
        if (TextUtils.isEmpty(keywords)) {
            return groups;
        }

        if (null == groups || groups.isEmpty()) {
            return null;
        }

        List<GroupWrapper> results = new ArrayList<GroupWrapper>();
        List<ContactPersonInfo> friends = contactManager.searchPersonsGrouped(keywords);
        for (GroupWrapper group : groups) {
            if (loadTask != null && loadTask.isCancelled()) {
                return null;
            }
            if (!TextUtils.isEmpty(group.getGroupName()) && group.getGroupName().contains(keywords)) {
                results.add(group);
                continue;
            }
            List<String> members = group.getMembers();
            if (null != members && !members.isEmpty()) {
                if (null == friends || friends.isEmpty()) {
                    continue;
                }
                for (String filterId : members) {
                    if (loadTask != null && loadTask.isCancelled()) {
                        return null;
                    }
                    boolean isMatching = false;
                    for (ContactPersonInfo friend : friends) {
                        if (filterId.equals(friend.getUid())) {
                            results.add(group);
                            isMatching = true;
                            break;
                        }
                    }
                    if (isMatching) {
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Iterates backwards so removals do not shift the indexes still to be visited.
     */
    private void removeCourseGroups(List<GroupWrapper> list) {
        if (null != list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                GroupWrapper group = list.get(i);
                if (isCourseGroup(group)) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * With refreshAll, groups are reloaded from the SDK store and the server and GroupListManager
     * is refreshed first. Any failure posts null and stops the run.
     */
    public LiveData<List<ConversationInfo>> refreshGroupsLive(final boolean refreshAll, final boolean ignoreCourse) {
        final MutableLiveData<List<ConversationInfo>> data = new MutableLiveData<>();
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                if (refreshAll) {
                    try {
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                        GroupListManager.getInstance().reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        data.postValue(null);
                        return;
                    }
                }
                List<GroupWrapper> groups = GroupListManager.getInstance().getGroups();
                if (ignoreCourse) {
                    removeCourseGroups(groups);
                }
                buildGroupConversations(groups, data);
            }

        });
        return data;
    }

    /**
     * Synchronous conversion that still starts the background group and contact fetches, with no
     * LiveData to update.
     */
    public List<ConversationInfo> toConversations(List<GroupWrapper> groups) {
        return buildGroupConversations(groups, null);
    }

    /**
     * Sorts groups in place by id, converts them, and posts the first list. Groups with null
     * avatars or a member count of 0 are fetched, and when that fetch reports, the list is
     * rebuilt, posted, and its newly seen contacts are fetched, rebuilding again. Contacts missing
     * from the first pass are fetched in parallel with their own rebuild, so observers can receive
     * several lists.
     */
    public List<ConversationInfo> buildGroupConversations(final List<GroupWrapper> groups,
            final MutableLiveData<List<ConversationInfo>> data) {
        if (null == groups) {
            return null;
        }
        sortGroupsById(groups);
        List<String> groupIds = new ArrayList<String>();
        final List<String> contactIds = new ArrayList<String>();
        List<ConversationInfo> list = convertGroups(groups, groupIds, contactIds);
        fetchGroupsWithCallback(groupIds, true, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (null != data) {
                    final List<String> contactIds2 = new ArrayList<String>();
                    List<ConversationInfo> list2 = convertGroups(groups, null, contactIds2);
                    data.postValue(list2);

                    fetchContacts(contactIds2, true, new TaskCallbackAdapter() {
                        @Override
                        public void onPostExecute(Object result) {
                            if (null != data) {
                                List<ConversationInfo> list3 = convertGroups(groups, null, contactIds);
                                data.postValue(list3);
                            }
                        }
                    });
                }
            }
        });
        fetchContacts(contactIds, true, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (null != data) {
                    List<ConversationInfo> list2 = convertGroups(groups, null, contactIds);
                    data.postValue(list2);
                }
            }
        });
        if (null != data) {
            // postValue keeps only the latest pending value, so a rebuilt list posted before the
            // main thread dispatches replaces this first one.
            data.postValue(list);
        }
        return list;
    }

    /**
     * Uses the cached wrapper for each group when there is one, and sets each item's showNum to
     * the member count. Group ids are collected when avatars are null or the member count is 0.
     * Null collectors are replaced so callers can pass null.
     */
    private List<ConversationInfo> convertGroups(List<GroupWrapper> groups, List<String> groupIds2,
            List<String> contactIds2) {
        if (null == groups) {
            return null;
        }
        if (null == groupIds2) {
            groupIds2 = new ArrayList<String>();
        }
        if (null == contactIds2) {
            contactIds2 = new ArrayList<String>();
        }

        List<ConversationInfo> list = new ArrayList<ConversationInfo>();
        for (GroupWrapper group : groups) {
            GroupWrapper cached = ChatManager.getCachedGroupInfo(group.getGroupId());
            if (null != cached) {
                group = cached;
            }
            ConversationInfo item = toGroupConversation(group, contactIds2);
            if (item != null) {
                item.setShowNum(group.getMemberCount());
                list.add(item);
                if (null == item.getListPic() || group.getMemberCount() == 0) {
                    if (null != groupIds2) {
                        groupIds2.add(group.getGroupId());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Loads contact information for the given ids.
     *
     * @param contactIds the contact ids
     */
    private void syncContactGroups(List<String> contactIds, boolean promotionGroups) {
        syncContactGroupsWithCallback(contactIds, promotionGroups, null);
    }

    /**
     * Loads contact information for the given ids.
     *
     * @param contactIds the contact ids
     * @param callback   the callback to run when execution is done
     */
    private void syncContactGroupsWithCallback(List<String> contactIds, final boolean promotionGroups,
            final TaskCallback callback) {
        // Loads persons through ContactInfoLoader2. A null result posts nothing and skips the
        // callback. promotionGroups picks between GroupContactsLoadedEvent and
        // ContactsLoadedEvent.
        if (null == contactIds || contactIds.isEmpty()) {
            return;
        }
        contactGroupManager.loadPersons(contactIds, new TaskCallbackAdapter() {

            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }
                if (promotionGroups) {
                    EventBus.getDefault().post(new GroupContactsLoadedEvent());
                } else {
                    EventBus.getDefault().post(new ContactsLoadedEvent());
                }
                if (null != callback) {
                    callback.onPostExecute(result);
                }
            }

        });
    }

    /**
     * Applies fold components on list.
     *
     * @param list       the list to apply fold components
     * @param skipFolded true to skip the folded items
     */
    private void applyFolders(List<ConversationInfo> list, boolean skipFolded) {
        if (null == list) {
            return;
        }

        // Folder state is cleared first so items claimed in an earlier pass are not counted again.
        folderManager.reset();
        for (int i = 0; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            // Items the folder manager claims are removed only when skipFolded is true. The index
            // is stepped back after each removal so the next item is not skipped.
            if (folderManager.collect(info)) {
                if (skipFolded) {
                    list.remove(i);
                    i--;
                }
            }
        }
        // add message folders
        list.addAll(folderManager.getFolderItems());
    }

    /**
     * Mark the reading status as read on local database.
     */
    public void markAllAsRead() {
        // For every SDK conversation, sends a read acknowledgement when it has unread messages and
        // marks it read. Then clears species and email unread state.
        Collection<EMConversation> conversations = EMClient.getInstance().chatManager()
                .getAllConversations().values();
        for (EMConversation conversation : conversations) {
            markConversationRead(conversation);
        }
        speciesManager.clearAllNoRead();
        EmailManager.getInstance(context).markAllRead();
    }

    /**
     * Gets the list of message species.
     *
     * @return the list of species
     */
    public List<ConversationInfo> getMessageSpeciesList() {
        // The inbox entry always comes first and is typed TYPE_NOTICE.
        List<MessageSpecies> speciesList = speciesManager.getSpeciesList();
        List<ConversationInfo> list = new ArrayList<ConversationInfo>();
        // First generate an inbox fixed message species
        ConversationInfo info2 = new ConversationInfo();
        info2.setTitle(context.getString(R.string.in_box)); // 收件箱
        info2.setImageResourse(R.drawable.icon_in_box);
        info2.setType(ConversationInfo.TYPE_NOTICE);
        MessageSpecies notice = speciesManager.getNoticeSpecies();
        // A notice species id of 0 is replaced by a random UUID, so that entry's id changes on
        // every call.
        if (notice.getId() != 0) {
            info2.setId(notice.getId() + "");
        } else {
            info2.setId(UUID.randomUUID().toString());
        }
        info2.setUnReadCount(notice.getNoRead());
        info2.setLastMsgTime(notice.getUpdateTime());
        list.add(info2);
        // Then the other message species
        if (null == speciesList || speciesList.isEmpty()) {
            return list;
        }
        // Iterates a copy of the species list.
        speciesList = new ArrayList<MessageSpecies>(speciesList);
        for (MessageSpecies ms : speciesList) {
            if (null != ms) {
                // Species with a total count of 0 are not listed.
                if (ms.getAllCount() == 0) {
                    continue;
                }
                ConversationInfo info = new ConversationInfo();
                info.setId(ms.getId() + "");
                info.setPic(ms.getLogo());
                info.setTitle(ms.getName());
                info.setShowNum(ms.getShowNum());
                if (!TextUtils.isEmpty(ms.getSubtitle())) {
                    info.setContent(new SpannableString(ms.getSubtitle()));
                }
                info.setUnReadCount(ms.getNoRead());
                info.setLastMsgTime(ms.getUpdateTime());
                // Species type 1 is keyed by its unique id and shown as TYPE_MESSAGE_SPECIES. Type
                // 7 takes its unread count and time from EmailManager. Type 13 takes the reminder
                // count, plus the first unread reminder's text and time when one loads. Types 7
                // and 13 also write their count back into the species.
                info.setType(ConversationInfo.convertFromMessageSpeciesType(ms.getType()));
                info.setTagObj2(ms);
                if (ms.getType() == 1) {
                    info.setId(ms.getUniqueId());
                    info.setType(ConversationInfo.TYPE_MESSAGE_SPECIES);
                } else if (ms.getType() == 7) {
                    int read = EmailManager.getInstance(context).getUnreadCount();
                    info.setUnReadCount(read);
                    info.setLastMsgTime(EmailManager.getInstance(context).getLastTime());
                    ms.setNoRead(read);
                } else if (ms.getType() == 13) {
                    ms.setNoRead(speciesManager.getReminderCount());
                    info.setUnReadCount(speciesManager.getReminderCount());
                    RemindBean remind = null;
                    try {
                        remind = RemindUtils.getFirstUnread(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (remind != null) {
                        info.setContent(new SpannableString(remind.getRemindContent()));
                        info.setLastMsgTime(remind.getCreatTime());
                    }
                }
                // Items whose converted type is not positive are left out.
                if (info.getType() > 0) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Sorts the list of contacts in descendant order by last reading time.
     *
     * @param contacts the contacts
     */
    public void sortContactsByReadTime(List<ContactPersonInfo> contacts) {
        // Not a full sort. Each contact with a one-to-one chat gets that chat's last message time
        // and type 19, then moves before the first contact whose lastReadTime is not greater.
        // Contacts without a chat stay where they are. For example, times [5, 0, 9] where the
        // third has a chat at 9 become [9, 5, 0].
        if (null == contacts || contacts.isEmpty()) {
            return;
        }

        // Load all conversations from local database
        ArrayList<ConversationInfo> list = new ArrayList<>();
        loadSingleChatConversations(list);
        if (null != contacts) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactPersonInfo contact = contacts.get(i);
                // takeSingleChat removes the found item, so each chat is matched to at most one
                // contact.
                ConversationInfo conversation = takeSingleChat(list, contact.getUid());
                if (null != conversation) {
                    contact.setLastReadTime(conversation.getLastMsgTime());
                    for (int j = 0; j < contacts.size(); j++) {
                        if (contacts.get(j).getLastReadTime() <= contact.getLastReadTime()) {
                            contact.setType(19);
                            contacts.remove(i);
                            contacts.add(j, contact);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes one-to-one chat information from the given conversations.
     *
     * @param list the conversation list
     * @param id   the chat id
     * @return the conversation information or null if it is not found
     */
    private ConversationInfo takeSingleChat(List<ConversationInfo> list, String id) {
        // Returns the first one-to-one item with this id and removes it from the list. An empty id
        // returns null.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            if (info.getType() == ConversationInfo.TYPE_CHAT_SINGLE && id.equals(info.getId())) {
                list.remove(i);
                return info;
            }
        }
        return null;
    }

    public void markConversationRead(EMConversation conversation) {
        // Send a read acknowledgement for the unread messages
        int unreadCount = conversation.getUnreadMsgCount();
        // The unread count is read before the messages are marked read, because the
        // acknowledgement carries it.
        sendReadAck(conversation, unreadCount);
        // Set all the messages in the conversation to read
        conversation.markAllMessagesAsRead();
    }

    /**
     * Sends a read acknowledgement command for the conversation.
     *
     * @param conversation the conversation
     * @param unreadCount  the number of unread messages from sender on current device
     */
    public void sendReadAck(EMConversation conversation, int unreadCount) {
        // An unread count of 0 sends nothing.
        if (0 == unreadCount)
            return;

        // Builds a CMD_READ_ACK command addressed to the current user's own account as a
        // one-to-one chat. It carries the unread count, the last message's id and time, the
        // conversation id, and type 1 for group chats or 0 otherwise.
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Set message extension to designate message type
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_READ_ACK");
        cmdMsg.addBody(cmdBody);
        cmdMsg.setTo(EMClient.getInstance().getCurrentUser());
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        //attachment
        cmdMsg.setAttribute("unreadCount", unreadCount);
        EMMessage lastMessage = conversation.getLastMessage();
        cmdMsg.setAttribute("messageId", lastMessage.getMsgId());
        cmdMsg.setAttribute("timestamp", lastMessage.getMsgTime());
        cmdMsg.setAttribute(
                "conversationId",
                conversation.conversationId());
        int type = conversation.getType() == EMConversation.EMConversationType.GroupChat ? 1 :
                0;
        cmdMsg.setAttribute(
                "conversationType", type);
        // 发送消息
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Builds the display item of the given group conversation.
     *
     * @param id the conversation id
     * @return the conversation information
     */
    public ConversationInfo getGroupConversation(String id) {
        // Builds one group item synchronously, including its preview, unlike buildConversation,
        // which builds the preview on threadPool. Returns null when the SDK has no such group
        // conversation or the group is not cached.
        EMConversation emc = EMClient.getInstance().chatManager().getConversation(id,
                EMConversation.EMConversationType.GroupChat);
        if (null == emc) {
            return null;
        }
        ConversationWrapper conversation = new ConversationWrapper(emc);
        ConversationInfo info = new ConversationInfo();
        info.setId(id);
        info.setType(ConversationInfo.TYPE_CHAT_GOURP);
        if (isNoDisturbChat(conversation)) {
            info.setNoDisturbing(true);
        }
        info.setUnReadCount(conversation.getUnreadCount());
        EMMessage lastMessage = conversation.getLastMessage();
        if (hasAtMe(info.getId())) {
            info.setAtMe(true);
        }
        final List<String> contactIds = Collections.synchronizedList(new ArrayList<String>());
        final List<String> genericGroupIds = Collections.synchronizedList(new ArrayList<String>());
        GroupWrapper group = ChatManager.getCachedGroupInfo(emc.conversationId());
        if (group != null) {
            List<String> listPics = buildGroupAvatars(group, contactIds);
            info.setListPic(listPics);
            info.setTitle(getGroupTitle(group));
            // Uses the same completeness check as buildConversation before queueing a refetch of
            // the group.
            int memberCount = group.getMemberCount();
            if (null == group.getMembers() ||
                    memberCount == 0 ||
                    (memberCount != group.getMembers().size() + 1 && group.getMembers().size() < 4)) {
                if (null != genericGroupIds) {
                    genericGroupIds.add(emc.conversationId());
                }
            }
            // Without a last message, the item keeps no time and no preview.
            if (lastMessage != null) {
                info.setLastMsgTime(lastMessage.getMsgTime());
                Spannable preview = buildLastMessageText(conversation, contactIds, info);
                info.setContent(preview);
            }
            fetchGroups(genericGroupIds);
            // load contacts information
            prefetchContacts(contactIds);
        } else {
            info.setTitle("未命名");
            if (null != genericGroupIds) {
                genericGroupIds.add(emc.conversationId());
            }
            return null;
        }
        return info;
    }

    /**
     * Determines whether the group should be hidden from the list.
     *
     * @param group GroupWrapper instance
     * @param info  ConversationInfo instance
     */
    private static boolean shouldHideGroup(GroupWrapper group, ConversationInfo info) {
        return false;
    }
}
