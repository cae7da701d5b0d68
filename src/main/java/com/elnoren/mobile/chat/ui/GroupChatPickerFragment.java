/*
 * Shows the user's chat groups as a pickable list. Depending on its arguments it forwards content,
 * returns chosen conversations, opens a chat, or collects a multi-selection for creating a chat.
 * Groups come from the Hyphenate client and GroupListManager into allGroups. ConversationManager
 * turns them into ConversationInfo rows for GroupChatAdapter. Loading and refreshing run as
 * AsyncTasks on one single-thread executor, so a refresh queued by a load runs after it. allGroups
 * is shared with those background threads and is copied or edited under a lock on the fragment.
 * EventBus registration in onAttach and unregistration in onDestroy bound the event-driven
 * refreshes, which a Handler message throttles.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.bus.ConversationSelectedEvent;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.bean.IndexedText;
import com.elnoren.mobile.chat.event.ConversationChangedEvent;
import com.elnoren.mobile.chat.event.PersonLoadedEvent;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.ForwardTask;
import com.elnoren.mobile.chat.manager.GroupListManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.gartetor.common.ImageItem;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupChatPickerFragment extends SearchableListFragment implements ConversationAdapter.ConversationSelectListener {
    /**
     * Request code for CreateChatOrAddMemberActivity; an OK result makes this screen finish with
     * an empty OK result.
     */
    public static final int REQUEST_CREATE_CHAT = 5;
    /**
     * Request code for GroupMemberSelectFragment, opened for one group in multi-select mode; an OK
     * result is passed straight through to this screen's caller.
     */
    public static final int REQUEST_PICK_MEMBERS = 65316;
    /**
     * Handler message that triggers refreshList; callers remove any pending copy before posting,
     * so at most one delayed refresh is queued.
     */
    private static final int MSG_REFRESH = 1;
    /**
     * Request code for ShareToChatActivity, whose result carries the edited "content" text and
     * "selectedBmp" images to forward.
     */
    private static final int REQUEST_SHARE_TO_CHAT = 8;
    /**
     * Request code for MyChatGroupSearchActivity, opened from the search bar with this fragment's
     * arguments.
     */
    private static final int DEFAULT_FLAG = 1;
    /**
     * Static, so it is shared by every instance in the process: only the first successful
     * empty-keyword load goes to the server, and later loads read GroupListManager's cached
     * groups. It is cleared only after that server load succeeds, so a failed load retries the
     * server next time.
     */
    private static boolean needLoadFromServer = true;
    /**
     * The same list object is handed to the adapter in onAttach, so it is cleared and refilled in
     * place, never replaced.
     */
    private List<ConversationInfo> displayList;
    /**
     * Null until the first load finishes, and loadConversations skips an empty-keyword load once
     * it is non-null. After a keyword search it holds only the filtered groups.
     */
    private List<GroupWrapper> allGroups;
    private GroupChatAdapter adapter;
    /**
     * One thread runs load and refresh tasks in submission order. onDestroy shuts it down, after
     * which the isShutdown checks skip any new task.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler;
    /**
     * True from a refresh's onPreExecute to its onPostExecute; a refresh requested meanwhile is
     * pushed 500 ms later instead of overlapping.
     */
    private boolean isLoading = false;
    /**
     * Set when a refresh finishes; the event handlers compare against it to throttle refreshes.
     */
    private long lastRefreshTime = 0;
    private ConversationManager chatManager;
    /**
     * Read from the arguments in forwardToConversation and reused by forwardContent after the
     * share screen returns.
     */
    private ArrayList<ForwardPictureInfo> pictureList;
    /**
     * Last keyword passed to search(). The reload button retries with it, and the empty-list tip
     * text depends on whether it is empty.
     */
    private String searchKeyword2;
    /**
     * Conversations checked so far, capped at maxSelectCount. onAttach may swap in the list from
     * the arguments so the caller's earlier selection shows as checked.
     */
    private ArrayList<ConversationInfo> selectedConversations = new ArrayList<>();
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Multi-select mode from "choiceModel"; forced off when maxSelectCount is 1.
     */
    private boolean isChoiceMode = false;
    /**
     * From "onlyChoicePerson": group rows get no checkboxes and the done button is hidden, though
     * choice mode still changes how taps behave.
     */
    private boolean isOnlyPersonChoice = false;
    /**
     * Conversation chosen before ShareToChatActivity opened; onActivityResult forwards the edited
     * content to it.
     */
    private ConversationInfo pendingShareInfo;
    /**
     * Cap used by toggleSelection. Defaults to 30, and a positive "maxcount" argument overrides
     * it.
     */
    private int maxSelectCount = 30;

    /**
     * Value of EXTRA_FROM. It selects the behaviour of taps, confirmSelection,
     * onConversationPicked and onActivityResult; it stays 0 when there are no arguments.
     */
    private int pickMode;

    /**
     * Reads the arguments, then builds the refresh Handler and the adapter. onActivityCreated uses
     * both, so this must run first. Registering with EventBus here means events can arrive before
     * the views exist.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        chatManager = ConversationManager.getInstance(this.activity);
        displayList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            pickMode = getArguments().getInt(CommonCodes.EXTRA_FROM);
            isChoiceMode = getArguments().getBoolean("choiceModel", false);
            isOnlyPersonChoice = getArguments().getBoolean("onlyChoicePerson", false);
            selectedConversations = getArguments().getParcelableArrayList("selectedItems");
            selectedPersons = getArguments().getParcelableArrayList("selectedPersonItems");
            // A fresh list is written back into the arguments so later readers of the same bundle,
            // such as the search and member screens, see this exact list.
            if (selectedConversations == null) {
                selectedConversations = new ArrayList<>();
                bundle.putParcelableArrayList("selectedItems", selectedConversations);
            }
            if (selectedPersons == null) {
                selectedPersons = new ArrayList<>();
                bundle.putParcelableArrayList("selectedPersonItems", selectedPersons);
            }
            // getInt returns 0 when "maxcount" is absent, so only a positive value replaces the
            // default. For example, maxcount 1 turns choice mode off, and a tap then selects that
            // one conversation and confirms at once.
            int count = getArguments().getInt("maxcount");
            if (count > 0) {
                maxSelectCount = count;
            }
            if (maxSelectCount == 1) {
                isChoiceMode = false;
            }
        }
        // Created during a lifecycle callback, so it is bound to the main looper, and delayed
        // refreshes from any event thread run refreshList on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH) {
                    refreshList();
                }
            }
        };
        adapter = new GroupChatAdapter(activity, displayList);
        // Checkboxes appear only when multi-select includes groups.
        adapter.setCheckable(isChoiceMode && !isOnlyPersonChoice);
        adapter.setCheckedConversations(selectedConversations);
        adapter.setConversationListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleView.setText(activity.getString(R.string.pcenter_notes_group_addmember_MyGrouChat));
        // The done button is hidden when only persons are chosen here, since group rows cannot be
        // checked.
        if (isChoiceMode) {
            if (isOnlyPersonChoice) {
                titleBar.rightButton.setVisibility(View.GONE);
            } else {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            }
            updateSelectionCount();
        }
        // Retrying after a failed load reuses the last search keyword, or loads the full list when
        // there was none.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadConversations(searchKeyword2);
            }
        });
        // With no search callback the fragment is its own screen: its search bar opens a separate
        // search activity with the same arguments, and the full list loads now. With a callback
        // the host drives loading through search() and the title bar is hidden.
        if (searchListener == null) {
            showSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyChatGroupSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, DEFAULT_FLAG);
                }
            });
            // A null keyword loads the full list, or does nothing if allGroups is already loaded.
            loadConversations((String) null);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Swipe actions on rows are enabled only when browsing, not when forwarding, picking a
        // conversation or selecting several.
        if (pickMode == CommonCodes.FROM_FORWARD || pickMode == CommonCodes.FROM_SELECT_CONVERSATION || isChoiceMode) {
            // do nothing
        } else {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_ITEM);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null checks below skip positions that hold no ConversationInfo.
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                if (isChoiceMode) {
                    // When selecting conversations, a tap flips the checkbox first, and
                    // toggleSelection reads that new state.
                    if (pickMode == CommonCodes.FROM_SELECT_CONVERSATION) {
                        if (item != null) {
                            GropChatItemView cellView = (GropChatItemView) view;
                            cellView.selectBox.setChecked(!cellView.selectBox.isChecked());
                            toggleSelection(item, cellView);
                        }
                    } else {
                        // In other choice modes a tap on an already-selected group deselects it by
                        // id. A tap on an unselected group opens member selection for that group
                        // instead of checking it.
                        if (item == null) {
                            return;
                        }
                        // 已经选中，就取消
                        for (int i = 0; i < selectedConversations.size(); i++) {
                            if (item.getId().equals(selectedConversations.get(i).getId())) {
                                GropChatItemView cellView = (GropChatItemView) view;
                                cellView.selectBox.setChecked(!cellView.selectBox.isChecked());
                                toggleSelection(item, cellView);
                                return;
                            }
                        }
                        Intent intent22 = new Intent(activity,
                                GroupMemberSelectFragment.class);
                        // imGroupName is written into this fragment's own arguments, which also
                        // carry the selection lists to the member screen.
                        Bundle bundle2 = getArguments();
                        bundle2.putString("imGroupName", item.getId());
                        intent22.putExtras(bundle2);
                        ActivityLauncher.launchFragmentForResult(GroupChatPickerFragment.this, intent22,
                                REQUEST_PICK_MEMBERS);
                    }
                } else {
                    // Outside choice mode a tap acts on the row at once, and other screens are
                    // told through ConversationSelectedEvent.
                    if (item != null) {
                        onConversationPicked(item);
                        EventBus.getDefault().post(new ConversationSelectedEvent(getContext()));
                    }
                }
            }
        });
        // Taps on a checkbox take the same path as row taps in select-conversation mode.
        adapter.setCheckListener(new GroupChatAdapter.CheckClickListener() {
            @Override
            public void onCheckClick(ConversationInfo item, GropChatItemView cellView) {
                toggleSelection(item, cellView);
            }
        });
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Expects the checkbox to be toggled already: unchecked removes the first entry with the same
     * id, and checked adds the item unless the cap is reached. For example, with the cap at 30 and
     * 30 chosen, checking another resets its box, shows a toast and leaves the count at 30.
     */
    private void toggleSelection(ConversationInfo item, GropChatItemView cellView) {
        if (!cellView.isChecked()) {
            for (int i = 0; i < selectedConversations.size(); i++) {
                String id = selectedConversations.get(i).getId();
                if (item.getId().equals(id)) {
                    selectedConversations.remove(i);
                    break;
                }
            }
        } else {
            if (selectedConversations.size() >= maxSelectCount) {
                ToastUtils2.showText(activity, "\u76ee\u524d\u6700\u591a\u53ea\u652f\u6301"
                        + maxSelectCount + "\u4e2a\u9009\u9879\u54e6");
                cellView.selectBox.setChecked(false);
                return;
            } else {
                selectedConversations.add(item);
            }
        }
        updateSelectionCount();
    }


    /**
     * Runs on the posting thread. An IndexedText with index 1 and a non-empty id drops that group
     * from allGroups and refreshes the list.
     */
    @Subscribe
    public void loadChatGropData(IndexedText indexedText) {
        int index = indexedText.getIndex();
        String forwardciteUid = indexedText.getText();
        if (index == 1 && !TextUtils.isEmpty(forwardciteUid)) {
            removeGroupFromList(forwardciteUid);
            refreshList();
        }

    }

    /**
     * Does nothing when nothing is selected. In create-group mode it expands each selected group
     * into its members and merges them with the selected persons before opening chat creation.
     * Other modes return the fragment's arguments as the result and finish.
     */
    private void confirmSelection() {
        if (selectedConversations.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }
        if (pickMode == CommonCodes.FROM_CREATE_GROUP_CHAT) {
            Set<ContactPersonInfo> set = new HashSet<ContactPersonInfo>();
            for (int i = 0; i < selectedConversations.size(); i++) {
                // Only the locally cached group is read, so a group missing from the local cache
                // adds no members.
                EMGroup emGroup = ChatManager.getLocalGroup(selectedConversations.get(i).getId());
                if (emGroup != null) {
                    List<String> members = emGroup.getMembers();
                    if (members != null && members.size() > 0) {
                        for (int j = 0; j < members.size(); j++) {
                            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                            contactPersonInfo.setUid(members.get(j));
                            set.add(contactPersonInfo);
                        }
                    }
                }
            }
            // The HashSet drops duplicates only as far as ContactPersonInfo's equals and hashCode
            // treat two entries as the same.
            set.addAll(selectedPersons);
            ArrayList<ContactPersonInfo> plist = new ArrayList<ContactPersonInfo>(set);
            openCreateChat(plist);
        } else {
            // Copying the arguments returns the caller's own extras, including
            // "selectedPersonItems", which points at the list edited here.
            Intent data = new Intent();
            if (getArguments() != null) {
                data.putExtras(getArguments());
            }
            if (pickMode == CommonCodes.FROM_SELECT_CONVERSATION) {
                data.putExtra("selectedItems", selectedConversations);
            }
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    private void openCreateChat(ArrayList<ContactPersonInfo> personList) {
        startCreateChat("", null, personList);
    }

    /**
     * Stops with a toast when the person list is empty. Otherwise it adds the persons to the
     * arguments bundle and opens chat creation. In forward mode it also attaches text and image
     * bodies; openCreateChat passes empty content and no items, so that call adds no bodies.
     */
    private void startCreateChat(String content, List<ImageItem> items, ArrayList<ContactPersonInfo> personList) {
        if (personList.isEmpty()) {
            ToastUtils2.showText(getActivity(), "\u8bf7\u9009\u62e9\u8054\u7cfb\u4eba");
            return;
        }
        Intent intent22 = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        SelPersonInfo selectedInfo = new SelPersonInfo();
        selectedInfo.setStaticPersonData(personList);

        bundle.putParcelable("selPersonInfo", selectedInfo);
        if (pickMode == CommonCodes.FROM_FORWARD) {
            ArrayList<ChatMessageBody> bodyList = new ArrayList<>();
            if (!TextUtils.isEmpty(content)) {
                bodyList.add(ForwardHelper2.createTextBody(content));
            }
            if (null != items && !items.isEmpty()) {
                for (ImageItem item : items) {
                    ChatMessageBody body = ForwardHelper2.createImageItemBody(item);
                    if (body != null) {
                        bodyList.add(body);
                    }
                }
            }
            if (!bodyList.isEmpty()) {
                bundle.putParcelableArrayList("chatMessageBodyList", bodyList);
            }
        }
        intent22.putExtras(bundle);
        startActivityForResult(intent22, REQUEST_CREATE_CHAT);
    }

    /**
     * Runs on the main thread. Dropping any pending refresh first collapses a burst of events into
     * one refresh. For example, with the last refresh at t=0 and an event at t=1000 ms, the
     * refresh runs at t=3000 ms, while an event at t=2500 ms refreshes at once.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void updateConversation(ConversationChangedEvent message) {
        handler.removeMessages(MSG_REFRESH);
        long time = System.currentTimeMillis();
        if (time - lastRefreshTime > 2000) {
            refreshList();
        } else {
            // 距上次刷新不足2秒，延迟2秒再刷新
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
        }
    }

    /**
     * Same throttle as updateConversation with a 500 ms window. It runs on the posting thread, but
     * a delayed refresh goes through the main-thread Handler.
     */
    @Subscribe()
    public void onLoadPersonFinished(PersonLoadedEvent notifyDataSetHasLoadPerson) {
        handler.removeMessages(MSG_REFRESH);
        long time = System.currentTimeMillis();
        if ((time - lastRefreshTime) > 500) {
            refreshList();
        } else {
            // 距上次刷新不足500毫秒，延迟500毫秒再刷新
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
        }
    }

    /**
     * Forward mode asks for confirmation or opens the share screen, and select-conversation mode
     * returns just this one item. Otherwise a group conversation opens its chat unless the screen
     * picks exactly one; with a cap of 1, the item replaces the selection and is confirmed at
     * once. Any other case does nothing.
     */
    private void onConversationPicked(ConversationInfo conversationInfo) {
        if (pickMode == CommonCodes.FROM_FORWARD) {
            forwardToConversation(conversationInfo);
        } else if (pickMode == CommonCodes.FROM_SELECT_CONVERSATION) {
            ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
            selectedItems.add(conversationInfo);
            Intent data = new Intent();
            data.putExtra("selectedItems", selectedItems);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            // 2: 群聊会话
            if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP && maxSelectCount != 1) {
                Intent intent = new Intent(activity, ChattingActivity.class);
                intent.putExtra("imGroupName", conversationInfo.getId());
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MY_GROUP_CHAT);
                startActivity(intent);
            } else {
                if (maxSelectCount == 1) {
                    selectedConversations.clear();
                    selectedConversations.add(conversationInfo);
                    confirmSelection();
                }
            }
        }
    }

    /**
     * Loads allGroups in the background, then refreshes the rows. An empty keyword does nothing
     * when a host callback drives search or when groups are already loaded.
     */
    private void loadConversations(final String keyword) {
        if (searchListener != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        if (allGroups != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                // An empty keyword means the full list. The first load in the process pulls local
                // groups, then joined groups from the server, then reloads GroupListManager; any
                // exception returns false and leaves needLoadFromServer set for a retry.
                if (TextUtils.isEmpty(keyword)) {
                    if (needLoadFromServer) {
                        try {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                            GroupListManager.getInstance().loadGroups();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        allGroups = GroupListManager.getInstance().getGroups();
                        needLoadFromServer = false;
                    } else {
                        allGroups = GroupListManager.getInstance().getGroups();
                    }
                } else {
                    // A keyword search filters the cached groups and never contacts the server.
                    List<GroupWrapper> tmpGroups = GroupListManager
                            .getInstance().getGroups();
                    allGroups = chatManager.filterGroupsByKeyword(tmpGroups, keyword);
                }
                // Runs on both paths so course groups never reach the list.
                removeHiddenGroups();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The activity may have closed while the task ran; views are touched only if it is
                // still alive.
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                // On failure the retry view is shown, a toast appears only if there is nothing to
                // display, and ChatManager is asked to refresh.
                if (!result) {
                    loadingView.setVisibility(View.GONE);
                    if (allGroups == null || allGroups.isEmpty()) {
                        ToastUtils2.showText(activity, "\u83b7\u53d6\u7fa4\u804a\u5931\u8d25");
                    }
                    reloadView.setVisibility(View.VISIBLE);
                    ChatManager.getInstance(activity.getApplicationContext()).refresh();
                } else {
                    refreshList();
                }
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Removes every group ConversationManager marks as a course group. Walking from the end keeps
     * the indexes still to be visited valid after a removal: removing index 3 of 5 leaves 0 to 2
     * in place.
     */
    private void removeHiddenGroups() {
        if (allGroups != null) {
            for (int i = allGroups.size() - 1; i >= 0; i--) {
                if (ConversationManager.isCourseGroup(allGroups.get(i))) {
                    allGroups.remove(i);
                }
            }
        }
    }

    /**
     * Turns a snapshot of allGroups into rows in the background and swaps them into displayList on
     * the main thread. If a refresh is already running, this one retries in 500 ms instead of
     * overlapping.
     */
    private void refreshList() {
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        if (isLoading) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            return;
        }

        AsyncTask<Void, Void, List<ConversationInfo>> task = new AsyncTask<Void, Void, List<ConversationInfo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
            }

            @Override
            protected List<ConversationInfo> doInBackground(Void... arg0) {
                List<GroupWrapper> groups;
                // The copy is taken under the same lock removeGroupFromList uses, so a removal
                // cannot happen mid-copy; the conversion then works on the copy without holding
                // the lock.
                synchronized (GroupChatPickerFragment.this) {
                    if (allGroups == null) {
                        return null;
                    }
                    groups = new ArrayList<>(allGroups);
                }
                // A null conversion result becomes an empty list, so the screen shows the no-data
                // tip rather than keeping stale rows.
                List<ConversationInfo> temp = chatManager.toConversations(groups);
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                return temp;
            }

            @Override
            protected void onPostExecute(List<ConversationInfo> list) {
                isLoading = false;
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                // lastRefreshTime is set only after a refresh completes, and the event throttles
                // measure from it.
                lastRefreshTime = System.currentTimeMillis();
                loadingView.setVisibility(View.GONE);
                // A null list means allGroups was not loaded yet; the loading view is hidden but
                // rows, tips and title stay as they were.
                if (list != null) {
                    displayList.clear();
                    displayList.addAll(list);

                    // The tip text is chosen by whether a search keyword is set, so an empty
                    // search result reads differently from having no groups.
                    if (displayList.isEmpty()) {
                        noDataTipView.setTipText(TextUtils.isEmpty(searchKeyword2) ? getString(R.string.has_no_data) : getString(R.string.common_no_search_result));
                        noDataTipView.setVisibility(View.VISIBLE);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.hideFooterView();
                            }
                        }, 600);
                    } else {
                        noDataTipView.setVisibility(View.GONE);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setFooterState(true, null);
                            }
                        }, 600);
                    }
                    adapter.notifyDataSetChanged();
                    // The title shows the row count, for example the base title followed by "(12)"
                    // for 12 groups.
                    titleBar.titleView.setText(activity.getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                            + "(" + list.size() + ")");
                }
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Destroys the group when destory is true and otherwise leaves it; on success it drops the
     * group locally and refreshes, and on failure it shows a toast.
     */
    private void exitOrDestroyGroup(final String groupId,
                                    final boolean destory) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    if (destory) {
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    }
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result) {
                    removeGroupFromList(groupId);
                    refreshList();
                } else {
                    ToastUtils2.showText(activity, "\u64cd\u4f5c\u5931\u8d25\uff01");
                }
            }
        };
        // execute() uses AsyncTask's default executor, not this fragment's executor, so
        // shutdownNow in onDestroy does not affect it.
        task.execute();
    }

    /**
     * Removes the first group whose id matches, under the lock refreshList uses for its snapshot;
     * a null list or empty id is ignored.
     */
    private void removeGroupFromList(String groupId) {
        if (allGroups == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        synchronized (this) {
            for (int i = 0; i < allGroups.size(); i++) {
                if (groupId.equals(allGroups.get(i).getGroupId())) {
                    allGroups.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Adapter callback for a row's exit action. The message and the action both depend on
     * isMyGroup: the owner destroys the group, anyone else leaves it. Both buttons close any
     * swiped-open rows.
     */
    @Override
    public void confirmExitGroup(final ConversationInfo info) {
        String alertText = info.isMyGroup() ? "\u60a8\u786e\u5b9a\u8981\u89e3\u6563\u8be5\u7fa4\u804a\uff1f"
                : "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u8be5\u7fa4\u804a\uff1f";
        new ConfirmDialog(activity)
                .setMessageText(alertText)
                .setNegativeButton(getString(R.string.comment_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                listView.closeOpenedItems();
                            }
                        })
                .setPositiveButton(getString(R.string.comment_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                exitOrDestroyGroup(info.getId(), info.isMyGroup());
                                listView.closeOpenedItems();
                            }
                        }).show();
    }

    /**
     * Handles each sub-screen's result by its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the search screen in forward or select-conversation mode, an OK result already
        // holds the final answer, so it is passed through.
        if (requestCode == DEFAULT_FLAG) {
            if ((pickMode == CommonCodes.FROM_FORWARD || pickMode == CommonCodes.FROM_SELECT_CONVERSATION)
                    && resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
                return;
            }
            // In choice mode, a non-OK result from the search screen carries that screen's
            // selections, which replace the lists here before the checkboxes and count are
            // redrawn.
            if (isChoiceMode) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(resultCode, data);
                    activity.finish();
                } else {
                    ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedPersonItems");
                    selectedConversations.clear();
                    selectedConversations.addAll(conversations);
                    selectedPersons.clear();
                    selectedPersons.addAll(persons);
                    adapter.notifyDataSetChanged();
                    updateSelectionCount();
                }
            } else {
                // When browsing, groups are reread from GroupListManager's cache without a server
                // call, since the search screen may have changed them.
                allGroups = GroupListManager.getInstance().getGroups();
                removeHiddenGroups();
                refreshList();
            }
        } else if (requestCode == REQUEST_PICK_MEMBERS) {
            // An OK result from member selection ends the picker with that result; otherwise its
            // selections replace the ones held here.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (data == null) {
                    return;
                }
                ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedPersonItems");
                selectedConversations.clear();
                selectedConversations.addAll(conversations);
                selectedPersons.clear();
                selectedPersons.addAll(persons);
                selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                updateSelectionCount();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // Chat creation finished, so this picker closes with OK and no extras.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT) {
            // The share screen returns the text and images the user kept, which are sent to the
            // conversation remembered before it opened.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String content = data.getStringExtra("content");
                ArrayList<ImageItem> items = data.getParcelableArrayListExtra("selectedBmp");
                forwardContentTo(pendingShareInfo, content, items);
            }
        }
    }

    /**
     * Pictures in the arguments open the share screen with them and the first attachment.
     * Attachments alone open it with only the first one. Otherwise a confirmation dialog names the
     * target and sends the prepared message bodies. The whole attachment list is read again when
     * sending, so only the preview is limited to the first.
     */
    private void forwardToConversation(final ConversationInfo ci) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        final String name = ci.getTitle();
        pictureList = bundle.getParcelableArrayList("pictureList");
        if (pictureList != null && pictureList.size() > 0) {
            pendingShareInfo = ci;
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + name);
            if (attachmentList != null && attachmentList.size() > 0) {
                Parcelable at = (Parcelable) attachmentList.get(0);
                intent.putExtra("attachment", at);
            }
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
            return;
        }
        if (null != attachmentList && !attachmentList.isEmpty()) {
            pendingShareInfo = ci;
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + name);
            intent.putExtra("attachment", (Parcelable) attachmentList.get(0));
            startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
            return;
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            String strMessage = "";
            // 2: 群聊会话
            if (ci.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
                // A group's label adds its member count when the group is known and the count is
                // positive, and a fixed group suffix otherwise.
                EMGroup group = EMClient.getInstance().groupManager()
                        .getGroup(ci.getId());
                if (group != null && group.getMemberCount() > 0) {
                    strMessage = name + "(" + group.getMemberCount() + "\u4eba)";
                } else {
                    strMessage = name + "(\u7fa4\u804a)";
                }
            } else {
                strMessage = name;
            }
            dialog.setMessageText("\u786e\u5b9a\u8f6c\u53d1\u7ed9\uff1a\n\n"
                    + strMessage);
            dialog.setNegativeButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2,
                                            int which) {
                            dialog.dismiss();

                        }
                    });
            dialog.setPositiveButton(getString(R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2,
                                            int which) {
                            dialog.dismiss();
                            forwardSingle(ci);

                        }
                    });
            dialog.show();
        }
    }

    /**
     * Builds bodies in order: edited text, chosen images, then the local pictures saved in
     * pictureList. Attachments take priority and are sent together with these bodies; otherwise
     * pictures are sent as messages. With neither, nothing is sent.
     */
    private void forwardContent(List<ConversationInfo> conversations, String content, List<ImageItem> items) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> bodyList = new ArrayList<ChatMessageBody>();
        if (!TextUtils.isEmpty(content)) {
            bodyList.add(ForwardHelper2.createTextBody(content));
        }
        if (null != items && !items.isEmpty()) {
            for (ImageItem item : items) {
                ChatMessageBody body = ForwardHelper2.createImageItemBody(item);
                if (body != null) {
                    bodyList.add(body);
                }
            }
        }
        if (pictureList != null && pictureList.size() > 0) {
            for (ForwardPictureInfo fpi : pictureList) {
                ChatMessageBody body = ForwardHelper2.createLocalImageBody(fpi.getLocalPath());
                if (body != null) {
                    bodyList.add(body);
                }
            }
        }

        if (null != attachmentList && !attachmentList.isEmpty()) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversations);
            task.forwardAttachmentsWithMessages(attachmentList, bodyList, createForwardCallback(conversations));
            return;
        }
        if (pictureList != null && pictureList.size() > 0) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversations);
            task.forwardMessages(bodyList, createForwardCallback(conversations));
        }
    }

    /**
     * Shared by both forwardContent paths. Result 1 records each target in the forward history and
     * shows success; 2, 6 and 7 show their own toasts, and any other value none. Every result ends
     * with an OK result and finishes the activity.
     */
    private TaskCallbackAdapter createForwardCallback(List<ConversationInfo> conversations) {
        return new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryManager manager = new ForwardHistoryManager();
                    for (ConversationInfo item : conversations) {
                        manager.addConversation(activity, item);
                    }
                    ToastUtils2.showText(activity, "\u8f6c\u53d1\u6210\u529f");
                } else if (result.equals(2)) {
                    ToastUtils2.showText(activity, "\u8f6c\u53d1\u5931\u8d25");
                } else if (result.equals(6)) {
                    ToastUtils2.showText(activity, "\u8be5\u7fa4\u804a\u5df2\u7981\u8a00");
                } else if (result.equals(7)) {
                    ToastUtils2.showText(activity, "\u4e0d\u80fd\u8ddf\u81ea\u5df1\u804a\u5929");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }

    /**
     * Wraps one conversation in a list for forwardAll.
     */
    private void forwardSingle(ConversationInfo ci) {
        List<ConversationInfo> conversations = new ArrayList<>();
        conversations.add(ci);
        forwardAll(conversations);
    }

    /**
     * Wraps one conversation in a list for forwardContent.
     */
    private void forwardContentTo(ConversationInfo ci, String content, List<ImageItem> items) {
        List<ConversationInfo> conversations = new ArrayList<>();
        conversations.add(ci);
        forwardContent(conversations, content, items);
    }

    /**
     * Sends prepared message bodies and attachments from the arguments to the conversations. Each
     * kind present starts its own ForwardTask, and each callback finishes the activity. Unlike
     * createForwardCallback, these callbacks show no toast for result 7.
     */
    private void forwardAll(final List<ConversationInfo> conversations) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        List<ChatMessageBody> bodies = bundle.getParcelableArrayList("chatMessageBodyList");
        if (null != bodies && !bodies.isEmpty()) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversations);
            task.forwardMessages(bodies, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo item : conversations) {
                            manager.addConversation(activity, item);
                        }
                        ToastUtils2.showText(activity, "\u8f6c\u53d1\u6210\u529f");
                    } else if (result.equals(2)) {
                        ToastUtils2.showText(activity, "\u8f6c\u53d1\u5931\u8d25");
                    } else if (result.equals(6)) {
                        ToastUtils2.showText(activity, "\u8be5\u7fa4\u804a\u5df2\u7981\u8a00");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        if (null != attachmentList && !attachmentList.isEmpty()) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversations);
            task.forwardAttachments(attachmentList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo item : conversations) {
                            manager.addConversation(activity, item);
                        }
                        ToastUtils2.showText(activity, "\u8f6c\u53d1\u6210\u529f");
                    } else if (result.equals(2)) {
                        ToastUtils2.showText(activity, "\u8f6c\u53d1\u5931\u8d25");
                    } else if (result.equals(6)) {
                        ToastUtils2.showText(activity, "\u8be5\u7fa4\u804a\u5df2\u7981\u8a00");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Only in choice mode: counts selected groups plus persons. A host callback gets the count; on
     * its own screen the done button shows it and is clickable only when it is above zero. For
     * example, 2 groups and 3 persons give the done label followed by "(5)".
     */
    private void updateSelectionCount() {
        if (!isChoiceMode) {
            return;
        }
        int count = selectedConversations.size() + selectedPersons.size();
        if (searchListener != null) {
            searchListener.onTypeChanged(count);
        } else {
            if (count == 0) {
                titleBar.rightButton.setText(getString(R.string.comment_done));
                titleBar.rightButton.setClickable(false);
                titleBar.rightButton
                        .setTextColor(getResources().getColor(R.color.normal_gray));
            } else {
                String newCountText = getString(R.string.comment_done) + "("
                        + count + ")";
                titleBar.rightButton.setText(newCountText);
                titleBar.rightButton.setClickable(true);
                titleBar.rightButton.setTextColor(getResources().getColor(
                        R.color.normal_blue));
            }
        }
    }

    /**
     * The remaining listener callbacks are accepted but ignored here.
     */
    @Override
    public void onConversationDeleted(ConversationInfo info) {
    }

    @Override
    public void onConversationStateChanged(ConversationInfo info, boolean on) {
    }

    @Override
    public void onFolderSelected(ConversationFolder folder) {
    }

    @Override
    public void onConversationPinned(ConversationInfo info) {
    }

    @Override
    public void onConversationUnpinned(ConversationInfo info) {
    }

    @Override
    public void onConversationMuted(ConversationInfo info) {
    }

    @Override
    public void onConversationUnmuted(ConversationInfo info) {
    }

    @Override
    public void onConversationRead(ConversationInfo info) {
    }

    /**
     * Back always ends the picker as cancelled, handing back the launching intent as data, and
     * returns true to consume the press.
     */
    @Override
    public boolean onBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        activity.finish();
        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * The keyword is saved before loading so the retry button and the empty-list tip can use it;
     * with a host callback, an empty keyword loads nothing.
     */
    @Override
    public void search(String keyword) {
        searchKeyword2 = keyword;
        loadConversations(keyword);
    }

    /**
     * Must be called before onActivityCreated for the fragment to run as embedded, with no title
     * bar or search bar of its own.
     */
    @Override
    public void setCallback(SearchCallback searchListener) {
        this.searchListener = searchListener;

    }

    /**
     * A host's refresh request confirms the current selection instead of reloading.
     */
    @Override
    public void refresh() {
        confirmSelection();
    }

    /**
     * Cancels any group fetch in ConversationManager and stops the executor, interrupting a
     * running task and blocking queued ones, before unregistering from EventBus.
     */
    @Override
    public void onDestroy() {
        ConversationManager.getInstance(getActivity()).cancelGroupFetch();
        executor.shutdownNow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
