/*
 * Lets the user pick one or more conversations and either hands the picked list back to the
 * calling activity or forwards message content from the fragment arguments to them. onAttach reads
 * the arguments into mode fields and builds the conversation list, the selection list and the
 * adapter that shares both. loadConversations runs on a one-thread executor to rebuild the list
 * from ConversationManager. When there is a search keyword, it also adds local contacts and
 * contacts fetched page by page from the server through a loader. Taps and the right button change
 * selectedItems and end in returnSelected, in forwardMessage, which may first show a preview
 * screen or a confirm dialog, or in a ForwardTask that finishes the host activity.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.event.LoadPersonFinishedEvent;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.ForwardTask;
import com.elnoren.mobile.chat.widget.LoadListView;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectChatFragment extends BaseSearchFragment implements ConversationAdapter.ConversationSelectListener {

    /**
     * Used as the page size in the server search URL and to work out the next page from how many
     * contacts are already merged, e.g. 40 merged contacts gives page 40 / 20 + 1 = 3.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * loadContactsPage destroys the loader under this id and then initialises it again, so each
     * page request makes a new loader instead of getting back the cached result of the previous
     * page.
     */
    private static final int CONTACTS_LOADER_ID = 79;

    /**
     * Sent to handler to run loadConversations on the handler's thread. Callers remove any pending
     * copy before sending, so a burst of requests leads to one reload.
     */
    private static final int MSG_REFRESH = 1;
    protected FragmentActivity hostActivity;
    private ConversationSelectAdapter adapter;
    protected ConversationManager conversationManager;
    private ContactPersonInfoDao contactManager;
    protected List<ConversationInfo> conversations;
    private ArrayList<ConversationInfo> selectedItems;
    private TitleBarView titleBar;
    private LoadListView listView;

    private View headerView;
    private View createChatView;
    /**
     * Read from EXTRA_FROM. CODE_6 makes taps and the confirm button forward content to the picked
     * conversations, and it also selects tabType 0. Any other value makes forwardSelected return
     * the selection to the caller. CODE_15 also lowers maxCount to 10.
     */
    private int shareMode;
    private int shareMode2;
    private View footerView;
    /**
     * True shows the multi-select UI. When false, a tap acts on one conversation. It is forced to
     * false when maxCount is 1, and refreshChoiceMode writes it back into the arguments so copies
     * passed to child screens carry the current mode.
     */
    protected boolean choiceModel = true;
    private Button rightButton;
    private LoaderManager loaderManager;

    /**
     * Total reported by the server for the current keyword. It is compared with contacts.size() to
     * decide whether another page can be loaded.
     */
    private int totalContactCount;
    /**
     * Chooses the ConversationManager query in loadConversations: 2 appends, 1 searches, and any
     * other value loads plus merges contacts when a keyword is set. onActivityCreated sets 0 only
     * for CODE_6 and 1 otherwise.
     */
    private int tabType = 0;
    private Handler handler;
    /**
     * Runs every AsyncTask of this fragment one at a time, in the order they were submitted. After
     * onDestroy shuts it down, new tasks are skipped instead of submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String searchKeyword;
    /**
     * Set once server contact paging has started for the current keyword and cleared on each
     * keyword change. onPostExecute reads it to choose between starting paging and only updating
     * the load-more footer.
     */
    private boolean searching = false;

    /**
     * The body handed to the preview screen in forwardMessage. It is kept until the
     * REQUEST_SHARE_MESSAGE result arrives, so it can be forwarded together with the text and
     * images added there.
     */
    private ChatMessageBody pendingMessageBody;

    /**
     * Contacts collected from the server pages for the current keyword, deduplicated by uid. Its
     * size also sets the next page number.
     */
    private List<ContactPersonInfo> contacts = new ArrayList<>();
    /**
     * True while a load task is between onPreExecute and onPostExecute. A load asked for during
     * that time is retried 500 ms later instead of running alongside.
     */
    private boolean loadingConversations = false;
    private boolean selectModel;

    /**
     * Cap enforced by toggleSelection. The default is 30, CODE_15 lowers it to 10, and a positive
     * "maxcount" argument overrides both. A value of 1 turns a tap into an immediate return.
     */
    private int maxCount = 30;

    private static final int REQUEST_SELECT_PERSON = 56;
    private static final int REQUEST_SELECT_CHAT = 57;
    private static final int REQUEST_SHARE = 58;
    private static final int REQUEST_SHARE_MESSAGE = 59;

    /**
     * Recent forward targets from the arguments. Matching conversations are moved to the top of
     * keyword results.
     */
    private ArrayList<ForwardHistory> forwardHistories;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        loaderManager = getLoaderManager();
        conversations = new ArrayList<>();
        selectedItems = new ArrayList<>();
        adapter = new ConversationSelectAdapter(hostActivity, conversations);
        conversationManager = ConversationManager.getInstance(hostActivity);
        contactManager = ContactPersonInfoDao.getInstance(hostActivity);
        Bundle args = getArguments();
        if (args != null) {
            shareMode = args.getInt(CommonCodes.EXTRA_FROM);
            shareMode2 = args.getInt(CommonCodes.EXTRA_FROM3);
            choiceModel = args.getBoolean("choiceModel", true);
            selectModel = args.getBoolean("selectModel", false);
            // A selection passed in replaces the empty list. The adapter is given its reference
            // only after this block, so the adapter and the fragment hold the same list.
            ArrayList<ConversationInfo> items = args.getParcelableArrayList("selectedItems");
            if (items != null) {
                selectedItems = items;
            }
            forwardHistories = args.getParcelableArrayList("histories");
            if (shareMode == CommonCodes.CODE_15) {
                maxCount = 10;
            }

            // Applied after the CODE_15 rule, so a positive value wins, while 0 or a missing key
            // keeps the earlier value. Example: CODE_15 with maxcount 1 gives 10, then 1, then
            // choiceModel false.
            int count = args.getInt("maxcount");
            if (count > 0) {
                maxCount = count;
            }

            if (maxCount == 1) {
                choiceModel = false;
            }
        }
        adapter.setSelectedItems(selectedItems);
        // Created in onAttach, so it is bound to that thread's looper. MSG_REFRESH therefore runs
        // loadConversations there, whatever thread sent the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        loadConversations();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is only added to the list later, by setupSearchFooter, when a keyword search
        // applies. The header supplies the create-new-chat row.
        View rootView = inflater.inflate(R.layout.layout_common_list_page, null);

        footerView = inflater.inflate(R.layout.item_footer_conversation_search, null);
        headerView = inflater.inflate(R.layout.header_select_chat, null);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.v_title_bar);
        listView = view.findViewById(R.id.v_load_list);
        createChatView = headerView.findViewById(R.id.v_create_new_chat);
        rightButton = view.findViewById(R.id.btnRight);
        // The right button is always made visible here. refreshChoiceMode may later hide it for
        // CODE_6 when not in choice mode.
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setEmptyTip(false, null);
        // Without a callback the fragment is a standalone page with a search entry and a
        // create-chat row. With one, only the title bar is hidden, and loadConversations skips
        // loading until a keyword is set.
        if (!hasCallback) {
            resetList();
            createChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSelectPerson();
                }
            });

            // Opens the search screen with a copy of the arguments plus the current selection.
            // "kw" is removed so the search screen gets no keyword from the arguments. Its result
            // comes back under REQUEST_SELECT_CHAT.
            listView.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SelectChatSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    } else {
                        bundle = new Bundle(bundle);
                    }
                    bundle.putInt("selCount", selectedItems.size());
                    bundle.putParcelableArrayList("selectedItems", selectedItems);
                    bundle.remove("kw");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SELECT_CHAT);
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }

        if (shareMode == CommonCodes.CODE_6) {
            tabType = 0;
            titleBar.titleView.setText(R.string.forward_shard);
        } else if (shareMode == CommonCodes.CODE_28) {
            tabType = 1;
            titleBar.titleView.setText("选择群聊");
        } else {
            tabType = 1;
            titleBar.titleView.setText("选择群聊");
        }

        adapter.setChoiceModel(choiceModel);
        adapter.setSelectModel(selectModel);
        titleBar.leftButton.setVisibility(View.VISIBLE);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo info = (ConversationInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    handleItemClick(info);
                }
            }
        });
        // Also performs the first loadConversations. Paging is switched off just after it and
        // stays off until startContactPaging turns it on.
        setupSearchFooter();
        listView.getListView().setHasMoreData(false);
        listView.getListView().onLoadComplete();

        // The right button has two roles. In choice mode it confirms the selection; otherwise it
        // switches into multi-select. isFastClick drops a second tap within 500 ms, so a forward
        // is not started twice.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick(500L)) {
                    return;
                }
                if (choiceModel) {
                    forwardSelected();
                } else {
                    choiceModel = true;
                    refreshChoiceMode();
                }
            }
        });
        adapter.setConversationListener(this);
        refreshChoiceMode();
    }

    protected void resetList() {
        listView.addHeader();
    }

    /**
     * Folder rows open a nested picker. Under CODE_6, a tap forwards the item directly or toggles
     * it. In other modes a tap returns the item at once when maxCount is 1 and toggles it
     * otherwise.
     */
    private void handleItemClick(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            // The folder's cache is carried in the row's tag object. A row without one ignores the
            // tap.
            ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            if (cache != null) {
                Intent intent = new Intent(hostActivity, FolderSelectChatFragment.class);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                } else {
                    bundle = new Bundle(bundle);
                }
                bundle.remove("kw");
                bundle.putParcelable("folderCache", cache);
                bundle.putInt("selCount", selectedItems.size());
                bundle.putParcelableArrayList("selectedItems", selectedItems);
                intent.putExtras(bundle);
                ActivityLauncher.launchFragmentForResult(this, intent, REQUEST_SELECT_CHAT);
            }
        } else if (shareMode == CommonCodes.CODE_6) {

            if (choiceModel) {
                // In choice mode the first tap on an empty selection both selects and starts
                // forwarding. toggleSelection adds the item, then selectSingle resets the list to
                // that one item and calls forwardMessage. Later taps only toggle.
                if (selectedItems.size() == 0) {
                    toggleSelection(conversationInfo);
                    selectSingle(conversationInfo);
                } else {
                    toggleSelection(conversationInfo);
                }
            } else {
                selectSingle(conversationInfo);
            }

        } else {
            if (maxCount == 1) {
                // The tapped item alone is put into a new list, which forwardSelected then returns
                // to the caller because shareMode is not CODE_6 on this branch.
                selectedItems = new ArrayList<>();
                selectedItems.add(conversationInfo);
                forwardSelected();
            } else {
                toggleSelection(conversationInfo);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so LoadPersonFinishedEvent reloads the list
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the right button, then stores choiceModel in the arguments, creating them if absent.
     * Argument copies made later for the search and folder screens therefore carry the current
     * mode.
     */
    private void refreshChoiceMode() {
        if (!choiceModel) {
            if (shareMode == CommonCodes.CODE_6) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setText("批量");
            }
        } else {
            updateSendButton();
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putBoolean("choiceModel", choiceModel);
        adapter.setChoiceModel(choiceModel);
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onLoadPersonFinished(LoadPersonFinishedEvent event) {
        // Routing through the handler moves the reload onto its thread, and removing the pending
        // message first collapses several events into one reload.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    private void setupSearchFooter() {
        loadConversations();
        // The footer that starts server contact search is only offered on tab 0 with a non-empty
        // keyword, and it turns off load-more until tapped.
        if (tabType == 0 && !TextUtils.isEmpty(searchKeyword)) {
            listView.getListView().setLoadMoreEnabled(false);
            listView.getListView().addFooterView(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContactPaging();
                }
            });
        }
    }

    public void loadConversations() {
        // A request that arrives during a load is deferred instead of dropped, so the newest
        // keyword and contacts are loaded after the running task ends.
        if (loadingConversations) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            return;
        }
        if (hasCallback && TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        final List<ContactPersonInfo> contactSnapshot = new ArrayList<>(contacts);
        AsyncTask<Void, Integer, List<ConversationInfo>> task = new AsyncTask<Void, Integer, List<ConversationInfo>>() {

            @Override
            protected void onPreExecute() {
                loadingConversations = true;
            }

            @Override
            protected List<ConversationInfo> doInBackground(Void... voids) {
                // Filled only inside this background task and handed to onPostExecute, which
                // copies it into the adapter's list.
                List<ConversationInfo> all = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                if (tabType == 2) {
                    conversationManager.appendConversations(all, searchKeyword);
                    conversationManager.sortConversations(all);
                } else if (tabType == 1) {
                    conversationManager.searchConversations(all, searchKeyword);
                    conversationManager.sortConversations(all);
                } else {
                    conversationManager.loadConversations(all, searchKeyword);
                    conversationManager.sortConversations(all);
                    // With a keyword, local contacts from the DAO and then server contacts are
                    // turned into rows, skipping anyone who already has a person row. chatList
                    // grows with each local match, so the server pass also skips people the local
                    // search already added.
                    if (tabType == 0 && !TextUtils.isEmpty(searchKeyword)) {
                        List<ConversationInfo> chatList = filterSingleChats(all);
                        List<ContactPersonInfo> contactList = contactManager.searchPersons(searchKeyword);
                        if (contactList != null) {
                            List<ConversationInfo> searchList = new ArrayList<>();
                            for (ContactPersonInfo person : contactList) {
                                // containsPerson answers true for an empty uid, so contacts
                                // without a uid are never added as rows.
                                if (!containsPerson(chatList, person.getUid())) {
                                    ConversationInfo temp = conversationManager.toConversation(person);
                                    if (temp != null) {
                                        all.add(temp);
                                        searchList.add(temp);
                                    }
                                }
                            }
                            chatList.addAll(searchList);
                        }
                        // contacts is changed on the UI thread by mergeContacts and
                        // onKeywordChanged, so this loop reads a copy taken on the UI thread.
                        for (int i = 0; i < contactSnapshot.size(); i++) {
                            ContactPersonInfo person = contactSnapshot.get(i);
                            if (!containsPerson(chatList, person.getUid())) {
                                ConversationInfo temp = conversationManager.toConversation(person);
                                if (temp != null) {
                                    all.add(temp);
                                }
                            }
                        }
                        // move recently forwarded conversations to the top
                        if (forwardHistories != null && !forwardHistories.isEmpty()) {
                            ArrayList<ForwardHistory> temp = new ArrayList<>();
                            temp.addAll(forwardHistories);
                            // Histories are walked in reverse and each match is moved to index 0,
                            // so the first history entry ends on top. Example: histories [A, B]
                            // are handled as B, then A, giving A, B first. Only the first row with
                            // a matching id moves.
                            Collections.reverse(temp);
                            for (ForwardHistory history : temp) {
                                ConversationInfo info = history.getConversationInfo();
                                if (info == null) {
                                    continue;
                                }
                                for (int j = 0; all.size() > j; j++) {
                                    ConversationInfo conversationInfo = all.get(j);
                                    if (info.getId().equals(conversationInfo.getId())) {
                                        all.remove(j);
                                        all.add(0, conversationInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                return all;
            }

            @Override
            protected void onPostExecute(List<ConversationInfo> all) {
                // Cleared before the finished check, so a closed activity does not leave later
                // loads deferring forever.
                loadingConversations = false;
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                // conversations is the list the adapter was built with, so refilling it in place
                // is what changes what the adapter has to show.
                conversations.clear();
                conversations.addAll(all);
                listView.updateEmptyState(adapter);
                // On a keyword search, the first load starts server paging. Later loads show the
                // empty state when there are no rows and no more pages; otherwise they show the
                // load-more footer again after 300 ms.
                if (tabType == 0 && !TextUtils.isEmpty(searchKeyword)) {
                    if (!searching) {
                        startContactPaging();
                    } else {
                        if (conversations.isEmpty() && !listView.getListView().hasMoreData()) {
                            listView.setEmptyTip(false, null);
                            listView.getListView().showLoadMoreFooter(false, null);
                            listView.updateEmptyState(adapter);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getListView().showLoadMoreFooter(true, null);
                                }
                            }, 300);
                        }
                    }
                } else {
                    if (searching) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.getListView().showLoadMoreFooter(true, null);
                            }
                        }, 300);
                    }
                }
            }

        };
        // Once onDestroy has shut the executor down, submitting would be rejected, so the task is
        // skipped.
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Keeps only rows of type 1. The result is the list of people already present that keyword
     * merging checks against.
     */
    private List<ConversationInfo> filterSingleChats(List<ConversationInfo> conversations) {
        List<ConversationInfo> chats = new ArrayList<>();
        for (ConversationInfo conversation : conversations) {
            if (conversation.getType() == 1) {
                chats.add(conversation);
            }
        }
        return chats;
    }

    /**
     * Only rows of types 1, 16, 28, 29 and 8 are compared by id; other rows never count as a
     * match. An empty uid returns true so the caller skips that contact.
     */
    private boolean containsPerson(List<ConversationInfo> persons, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        for (ConversationInfo person : persons) {
            if (person.getType() != 1 && person.getType() != 16
                    && person.getType() != 28 && person.getType() != 29
                    && person.getType() != 8) {
                continue;
            }
            if (uid.equals(person.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the person picker on a copy of the arguments. A RESULT_OK from it finishes the host
     * activity with RESULT_OK.
     */
    public void openSelectPerson() {
        Intent intent = new Intent(hostActivity, SelPersonActivity.class);
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }
        // The arguments are copied, so these markers and the title never change this fragment's
        // own arguments.
        args.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_4);
        args.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_6);
        args.putParcelable("selectedItems", new SelPersonInfo());
        args.putString("title", "选择联系人");
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SELECT_PERSON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PERSON && resultCode == Activity.RESULT_OK) {
            hostActivity.setResult(resultCode);
            hostActivity.finish();
        } else if (requestCode == REQUEST_SELECT_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            } else if (data != null) {
                ArrayList<ConversationInfo> list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null) {
                    selectedItems.clear();
                    selectedItems.addAll(list);
                    refreshSelection();
                }
            }
        } else if (requestCode == REQUEST_SHARE) {
            // The preview screen returns typed text and chosen images, which are sent to the
            // selection along with the argument attachments.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("content");
                    ArrayList<ImageItem> images = data.getParcelableArrayListExtra("selectedBmp");
                    forwardAttachmentWithContent(selectedItems, content, images);
                }
            }
        } else if (requestCode == REQUEST_SHARE_MESSAGE) {
            // The body saved by forwardMessage is sent first, followed by the text and images
            // added on the preview screen.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("content");
                    ArrayList<ImageItem> images = data.getParcelableArrayListExtra("selectedBmp");
                    forwardMessageBody(selectedItems, content, pendingMessageBody, images);
                }
            }
        }
    }

    private void saveContacts(final List<ContactPersonInfo> personInfos) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                contactManager.insertOrUpdatePersons(personInfos);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                loadConversations();
            }
        };
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    private void addAndReturn(ConversationInfo info) {
        selectedItems.add(info);
        Intent result = new Intent();
        result.putExtra("selectedItems", selectedItems);
        hostActivity.setResult(Activity.RESULT_OK, result);
        hostActivity.finish();
    }

    private void returnSelected() {
        Intent result = new Intent();
        result.putExtra("selectedItems", selectedItems);
        hostActivity.setResult(Activity.RESULT_OK, result);
        hostActivity.finish();
    }

    private void confirmShareAttachment() {
        List attachmentList = getArguments().getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            Intent intent = new Intent(hostActivity, ShareToChatActivity.class);
            intent.putExtra("title", "发送");
            intent.putExtra("attachment", (Parcelable) attachmentList.get(0));
            startActivityForResult(intent, REQUEST_SHARE);
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
            dialog.setMessage("确定转发？");
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    forwardConversations(selectedItems);
                }
            });
            dialog.show();
        }
    }

    /**
     * Replaces the whole selection with one conversation before forwarding, so only that
     * conversation receives the content.
     */
    private void selectSingle(ConversationInfo info) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
        selectedItems.add(info);
        forwardMessage();
    }

    /**
     * Picks the forward route from the arguments. An image or text body goes to the preview
     * screen; other body types do nothing. Without a body, an attachment list goes to the preview
     * with its first attachment. With neither, a confirm dialog leads to forwardConversations.
     */
    private void forwardMessage() {
        if (selectedItems == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        ChatMessageBody body = bundle.getParcelable("EMMessageBody");
        if (body != null) {
            if (body.getType() == EMMessage.Type.IMAGE) {
                pendingMessageBody = body;
                Intent intent = new Intent(hostActivity, ShareToChatActivity.class);
                // One target gets a send-to title with that conversation's title; several targets
                // get a generic title.
                if (selectedItems.size() == 1) {
                    intent.putExtra("title", getString(R.string.comment_send_to) + selectedItems.get(0).getTitle());
                } else {
                    intent.putExtra("title", "发送");
                }
                intent.putExtra("emImageMessageBody", (EMImageMessageBody) body.getMessageBody());
                startActivityForResult(intent, REQUEST_SHARE_MESSAGE);
            } else if (body.getType() == EMMessage.Type.TXT) {
                pendingMessageBody = body;
                Intent intent = new Intent(hostActivity, ShareToChatActivity.class);
                if (selectedItems.size() == 1) {
                    intent.putExtra("title", getString(R.string.comment_send_to) + selectedItems.get(0).getTitle());
                } else {
                    intent.putExtra("title", "发送");
                }
                intent.putExtra("content", ((EMTextMessageBody) body.getMessageBody()).getMessage());
                startActivityForResult(intent, REQUEST_SHARE_MESSAGE);
            }
        } else if (attachmentList != null && !attachmentList.isEmpty()) {
            Intent intent = new Intent(hostActivity, ShareToChatActivity.class);
            if (selectedItems.size() == 1) {
                intent.putExtra("title", getString(R.string.comment_send_to) + selectedItems.get(0).getTitle());
            } else {
                intent.putExtra("title", "发送");
            }
            intent.putExtra("attachment", (Parcelable) attachmentList.get(0));
            startActivityForResult(intent, REQUEST_SHARE);
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
            if (selectedItems.size() == 1) {
                ConversationInfo conversationInfo = selectedItems.get(0);
                String title = conversationInfo.getTitle();
                // For a group the dialog title gets the member count from the chat SDK's group
                // manager when the group is known and has members, and a plain group label
                // otherwise.
                if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                    if (group != null && group.getMemberCount() > 0) {
                        title += "(" + group.getMemberCount() + "人)";
                    } else {
                        title += "(群聊)";
                    }
                }
                dialog.setMessage("确定转发给：\n\n" + title);
            } else {
                dialog.setMessage("发送");
            }
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    forwardConversations(selectedItems);
                }
            });
            dialog.show();
        }
    }

    /**
     * Can start two ForwardTasks, one for the message body list and one for the attachment list,
     * and each callback finishes the host. Result 1 records every target in forward history and
     * shows a toast; 2 and 6 only show a toast. The host finishes with RESULT_OK for any result.
     */
    private void forwardConversations(final List<ConversationInfo> targets) {
        listView.showLoadingText(getString(R.string.common_please_wait));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List<ChatMessageBody> chatBodys = bundle.getParcelableArrayList("chatMessageBodyList");
        if (chatBodys != null && !chatBodys.isEmpty()) {
            ForwardTask forwardTask = new ForwardTask(hostActivity);
            forwardTask.setTargets(targets);
            forwardTask.forwardMessages(chatBodys, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo info : targets) {
                            manager.addConversation(hostActivity, info);
                        }
                        ToastUtils2.showToast(hostActivity, "转发成功");
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(hostActivity, "转发失败");
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(hostActivity, "该群聊已禁言");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }

        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardTask forwardTask = new ForwardTask(hostActivity);
            forwardTask.setTargets(targets);
            forwardTask.forwardAttachments(attachmentList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo info : targets) {
                            manager.addConversation(hostActivity, info);
                        }
                        ToastUtils2.showToast(hostActivity, "转发成功");
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(hostActivity, "转发失败");
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(hostActivity, "该群聊已禁言");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }
    }

    /**
     * Builds bodies from the typed text first and then from each image, skipping images that yield
     * no body, and sends them with the argument attachments. Nothing is sent when the arguments
     * hold no attachments.
     */
    private void forwardAttachmentWithContent(final List<ConversationInfo> targets, String content, List<ImageItem> imageList) {
        listView.showLoadingText(getString(R.string.common_please_wait));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> chatBodys = new ArrayList<>();
        ChatMessageBody body;
        if (!TextUtils.isEmpty(content)) {
            body = ForwardHelper2.createTextBody(content);
            chatBodys.add(body);
        }
        if (imageList != null && !imageList.isEmpty()) {
            for (ImageItem item : imageList) {
                body = ForwardHelper2.createImageBody(item);
                if (body != null) {
                    chatBodys.add(body);
                }
            }
        }
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardTask forwardTask = new ForwardTask(hostActivity);
            forwardTask.setTargets(targets);
            forwardTask.forwardAttachmentsWithMessages(attachmentList, chatBodys, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {

                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo info : targets) {
                            // Course targets get a role suffix on the title stored in forward
                            // history, taken from their content or a default label. setTitle
                            // changes the target objects themselves.
                            if (info.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
                                String role = TextUtils.isEmpty(info.getContent()) ? "默认班级" : info.getContent().toString();
                                info.setTitle(info.getTitle() + "(" + role + ")");
                            }
                            manager.addConversation(hostActivity, info);
                        }
                        ToastUtils2.showToast(hostActivity, "转发成功");
                    } else if (result.equals(2)) {
                        ToastUtils2.showToast(hostActivity, "转发失败");
                    } else if (result.equals(6)) {
                        ToastUtils2.showToast(hostActivity, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.showToast(hostActivity, "不能跟自己聊天");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }
    }

    /**
     * Sends the saved body first, then the typed text, then the images, as one forwardMessages
     * call to every target.
     */
    private void forwardMessageBody(final List<ConversationInfo> targets, String content, ChatMessageBody chatBody, List<ImageItem> imageList) {
        listView.showLoadingText(getString(R.string.common_please_wait));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List<ChatMessageBody> chatBodies = new ArrayList<>();
        if (chatBody != null) {
            chatBodies.add(chatBody);
        }
        ChatMessageBody body;
        if (!TextUtils.isEmpty(content)) {
            body = ForwardHelper2.createTextBody(content);
            chatBodies.add(body);
        }
        if (imageList != null && !imageList.isEmpty()) {
            for (ImageItem item : imageList) {
                body = ForwardHelper2.createImageBody(item);
                if (body != null) {
                    chatBodies.add(body);
                }
            }
        }
        ForwardTask forwardTask = new ForwardTask(hostActivity);
        forwardTask.setTargets(targets);
        forwardTask.forwardMessages(chatBodies, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryManager manager = new ForwardHistoryManager();
                    for (ConversationInfo info : targets) {
                        manager.addConversation(hostActivity, info);
                    }
                    ToastUtils2.showToast(hostActivity, "转发成功");
                } else if (result.equals(2)) {
                    ToastUtils2.showToast(hostActivity, "转发失败");
                } else if (result.equals(6)) {
                    ToastUtils2.showToast(hostActivity, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.showToast(hostActivity, "不能跟自己聊天");
                }
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        });

    }

    private void sendMessageBody(final List<ConversationInfo> targets, String content, ChatMessageBody chatBody, List<ImageItem> imageList) {
        listView.showLoadingText(getString(R.string.common_please_wait));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List<ChatMessageBody> chatBodies = new ArrayList<>();
        if (chatBody != null) {
            chatBodies.add(chatBody);
        }
        ChatMessageBody body;
        if (!TextUtils.isEmpty(content)) {
            body = ForwardHelper2.createTextBody(content);
            chatBodies.add(body);
        }
        if (imageList != null && !imageList.isEmpty()) {
            for (ImageItem item : imageList) {
                body = ForwardHelper2.createImageBody(item);
                if (body != null) {
                    chatBodies.add(body);
                }
            }
        }
        ForwardTask forwardTask = new ForwardTask(hostActivity);
        forwardTask.setTargets(targets);
        forwardTask.forwardMessages(chatBodies, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryManager manager = new ForwardHistoryManager();
                    for (ConversationInfo info : targets) {
                        manager.addConversation(hostActivity, info);
                    }
                    ToastUtils2.showToast(hostActivity, "转发成功");
                } else if (result.equals(2)) {
                    ToastUtils2.showToast(hostActivity, "转发失败");
                } else if (result.equals(6)) {
                    ToastUtils2.showToast(hostActivity, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.showToast(hostActivity, "不能跟自己聊天");
                }
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        });

    }

    private void forwardToOne(ConversationInfo info) {
        List<ConversationInfo> targets = new ArrayList<>();
        targets.add(info);
        forwardConversations(targets);
    }

    private void sendMessageBodyToOne(ConversationInfo info, String content, ChatMessageBody chatBody, List<ImageItem> imageList) {
        List<ConversationInfo> targets = new ArrayList<>();
        targets.add(info);
        sendMessageBody(targets, content, chatBody, imageList);
    }

    private void forwardAttachmentToOne(ConversationInfo info, String content, List<ImageItem> imageList) {
        List<ConversationInfo> targets = new ArrayList<>();
        targets.add(info);
        forwardAttachmentWithContent(targets, content, imageList);
    }

    /**
     * Matches by id. A selected item is removed; otherwise it is added unless the cap is reached.
     * For example, with maxCount 30 and 30 items selected, a toast is shown and the list is
     * unchanged. The button and empty state are refreshed either way.
     */
    private void toggleSelection(ConversationInfo info) {
        boolean remove = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getId().equals(info.getId())) {
                remove = true;
                selectedItems.remove(i);
                break;
            }
        }
        if (!remove) {
            if (selectedItems.size() == maxCount) {
                ToastUtils2.showToast(hostActivity, "目前最多只支持" + maxCount + "个选项哦");
            } else {
                selectedItems.add(info);
            }
        }
        refreshSelection();
    }

    @Override
    public void onConversationSelected(ConversationInfo info) {
        toggleSelection(info);
    }

    @Override
    public void onConversationClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onConversationToggle(ConversationInfo conversationInfo, boolean enable) {
    }

    @Override
    public void onConversationLongClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onConversationDelete(ConversationInfo conversationInfo) {
    }

    @Override
    public void onConversationRead(ConversationInfo conversationInfo) {
    }

    @Override
    public void onAvatarClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onConversationRemove(ConversationInfo conversationInfo) {
    }

    /**
     * Adds each person whose uid is not yet in contacts, setting type 11 on it first. A person
     * repeated across overlapping pages is kept once.
     */
    private void mergeContacts(List<ContactPersonInfo> personInfos) {
        for (ContactPersonInfo personInfo : personInfos) {
            boolean has = false;
            for (ContactPersonInfo temp : contacts) {
                if (personInfo.getUid().equals(temp.getUid())) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                personInfo.setType(11);
                contacts.add(personInfo);
            }
        }
    }

    /**
     * An empty selection does nothing. Outside CODE_6 the selection is returned to the caller;
     * under CODE_6 it is forwarded.
     */
    public void forwardSelected() {
        if (selectedItems.isEmpty()) {
            return;
        }
        if (shareMode != CommonCodes.CODE_6) {
            returnSelected();
        } else {
            forwardMessage();
        }
    }

    public void refreshSelection() {
        listView.updateEmptyState(adapter);
        updateSendButton();
    }

    public void updateSendButton() {
        // setButtonState receives the current selection count.
        setButtonState(rightButton, selectedItems.size());
    }

    /**
     * The page number comes from how many contacts are merged. 0 gives page 1 and 20 gives page 2,
     * while 25 also gives page 2, and mergeContacts drops the repeats. The old loader is destroyed
     * first so initLoader starts a fresh request.
     */
    private void loadContactsPage() {
        loaderManager.destroyLoader(CONTACTS_LOADER_ID);
        int page = contacts.size() / PAGE_SIZE + 1;

        String url = ApiUrls.searchUserWithCntUrl(searchKeyword, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(CONTACTS_LOADER_ID, args,
                new ContactLoaderCallbacks());
    }

    /**
     * Marks paging as started, asks for the first page, and replaces the tap-to-search footer with
     * the list's load-more paging, which asks for later pages.
     */
    private void startContactPaging() {
        searching = true;
        loadContactsPage();
        listView.getListView().removeFooterView(footerView);
        listView.getListView().setLoadMoreEnabled(true);
        listView.getListView().setHasMoreData(true);
        listView.getListView().showLoadMoreFooter(true, null);
        listView.getListView().setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadContactsPage();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the executor before the base class tears down. Running work is interrupted, queued
        // tasks are discarded and later loads are skipped.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Creates the server search loader from the URL in the arguments and merges each successful
     * page into contacts.
     */
    private final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            if (id == CONTACTS_LOADER_ID) {
                return new DataListLoader<>(hostActivity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // Destroying the loader on each result lets the next initLoader with the same id fetch
            // a new page.
            loaderManager.destroyLoader(CONTACTS_LOADER_ID);
            // Only result 1 changes anything. For example, with a total of 45, pages of 20, 20 and
            // 5 bring contacts to 45, which turns paging off. Any other result leaves the paging
            // state as it was.
            if (data.getResult() == 1) {
                totalContactCount = data.getData().getAllCount();
                mergeContacts(data.getData().getList());
                loadConversations();
                if (contacts.size() >= totalContactCount) {
                    listView.getListView().setHasMoreData(false);
                } else {
                    listView.getListView().setHasMoreData(true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        super.onKeywordChanged(keyword);
        searching = false;
        searchKeyword = keyword;
        contacts.clear();
        if (TextUtils.isEmpty(keyword)) {
            conversations.clear();
            adapter.notifyDataSetChanged();
        }
        loadConversations();
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
    }

    @Override
    public void onConfirmSelected() {
        forwardSelected();
    }
}
