/*
 * Shows the user's group chats from MyChatGroupsViewModel and acts on a tap according to the mode
 * read from the arguments. In plain browsing it opens the chat or offers quit or disband from a
 * swipe menu. In choice modes it returns picked groups, picks members, or builds a chat from group
 * members. In forward mode it sends content to the tapped conversation through ForwardTask.
 * onAttach reads the arguments and builds the adapter, and onActivityCreated starts observing and
 * loading. Taps flow through onItemClick into toggleSelection or handleConversationSelect, while
 * confirmSelection and onActivityResult finish the host activity. The selectedItems and
 * selectedPersonItems lists are the shared selection state behind the adapter checkboxes and the
 * done button.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.IndexedText;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.ForwardTask;
import com.elnoren.mobile.chat.viewmodel.MyChatGroupsViewModel;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives the adapter's conversation callbacks as its ConversationSelectListener, though only the
 * quit or disband action does anything here.
 */
public class ChatGroupSelectFragment extends SearchableListFragment implements ConversationAdapter.ConversationSelectListener {

    /**
     * Request code for MyChatGroupSearchActivity, which is launched from the search bar with the
     * same arguments.
     */
    private static final int REQUEST_SEARCH = 1;

    /**
     * Request code for ShareToChatActivity; an OK result with data forwards the typed content to
     * pendingConversation.
     */
    private static final int REQUEST_SHARE = 8;
    /**
     * Request code for CreateChatOrAddMemberActivity; an OK result finishes the host with an empty
     * OK intent.
     */
    public static final int REQUEST_CREATE_CHAT = 5;
    /**
     * Request code for ChatGroupPickerFragment, opened when an unselected group is tapped in
     * choice mode outside FROM_SELECT_GROUP.
     */
    public static final int REQUEST_SELECT_GROUP = 0xFF24;

    /**
     * Source screen read from CommonCodes.EXTRA_FROM and compared against FROM_FORWARD,
     * FROM_SELECT_GROUP and FROM_CREATE_CHAT; Bundle.getInt yields 0 when the key is absent.
     */
    private int mode;
    private MyChatGroupsViewModel viewModel;
    /**
     * Backing list of the adapter, so observer updates refill it in place instead of replacing it.
     */
    private List<ConversationInfo> conversations;
    /**
     * Multi-select switch read from the "choiceModel" argument; onAttach forces it off when
     * maxCount is 1.
     */
    private boolean choiceMode = false;
    /**
     * Selected group conversations; onAttach replaces this with the arguments' list, so a caller
     * can pre-select groups.
     */
    private ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
    /**
     * Persons already chosen elsewhere; they count toward the done button and are merged into the
     * member set when creating a chat.
     */
    private ArrayList<ContactPersonInfo> selectedPersonItems = new ArrayList<>();
    private GroupChatAdapter adapter;
    /**
     * Conversation remembered across the ShareToChatActivity round trip, because onActivityResult
     * only receives the content.
     */
    private ConversationInfo pendingConversation;
    /**
     * Pictures read from the arguments by forwardToConversation and reused by forwardMessages to
     * add local picture bodies.
     */
    private ArrayList<ForwardPictureInfo> pictureList;

    /**
     * Wording depends on ownership: an own group gets the disband prompt, any other the leave
     * prompt. Both buttons close the open swipe menu. Confirming shows the loading view through
     * loadGroups, and the getOperationResult observer hides it again.
     */
    @Override
    public void showQuitOrDisbandDialog(final ConversationInfo info) {
        String message = info.isMyGroup() ? "您确定要解散该群聊？" : "您确定要退出该群聊？";
        new ConfirmDialog(activity).setMessage(message)
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.closeMenu();
                    }
                })
                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadGroups(info.getId(), info.isMyGroup());
                        listView.closeMenu();
                    }
                }).show();
    }

    /**
     * Like the callbacks that follow through onConversationHidden, this listener method does
     * nothing here.
     */
    @Override
    public void onConversationRead(ConversationInfo item) {

    }

    @Override
    public void onConversationLongPressed(ConversationInfo item) {

    }

    @Override
    public void onConversationPinned(ConversationInfo item) {

    }

    @Override
    public void onConversationMuted(ConversationInfo item) {

    }

    @Override
    public void onFolderSelected(ConversationFolder folder) {

    }

    @Override
    public void onConversationRemoved(ConversationInfo info) {

    }

    @Override
    public void onConversationChanged(ConversationInfo info, boolean isDestroy) {

    }

    @Override
    public void onConversationHidden(ConversationInfo item) {

    }

    /**
     * When set together with choiceMode, rows show no checkbox and the done button is hidden, so
     * the list is only used to open the member picker.
     */
    private boolean onlyChoicePerson = false;


    /**
     * Runs before any view exists, so it only prepares state. It registers with EventBus, paired
     * with unregister in onDestroy, and sets up the view model and adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        conversations = new ArrayList<>();
        // The view model is scoped to this fragment, so it is shared by the observers and the
        // load, leave and remove calls.
        viewModel = ViewModelProviders.of(this).get(MyChatGroupsViewModel.class);
        Bundle b = getArguments();
        if (b != null) {
            mode = b.getInt(CommonCodes.EXTRA_FROM);
            choiceMode = b.getBoolean("choiceModel", false);
            onlyChoicePerson = b.getBoolean("onlyChoicePerson", false);
            // Missing keys yield null here; the checks below create empty lists and put them back
            // into the arguments.
            selectedItems = b.getParcelableArrayList("selectedItems");
            selectedPersonItems = b.getParcelableArrayList("selectedPersonItems");
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
                b.putParcelableArrayList("selectedItems", selectedItems);
            }
            if (selectedPersonItems == null) {
                selectedPersonItems = new ArrayList<>();
                b.putParcelableArrayList("selectedPersonItems", selectedPersonItems);
            }
            // getInt returns 0 for a missing key, so only a positive value overrides the default
            // of 30 set at the field declaration.
            int intMaxCount = b.getInt("maxcount");
            if (intMaxCount > 0) {
                maxCount = intMaxCount;
            }
            // With maxCount of 1, a tap picks the item directly through handleConversationSelect,
            // which clears selectedItems and confirms, instead of toggling checkboxes.
            if (maxCount == 1) {
                choiceMode = false;
            }
        }
        adapter = new GroupChatAdapter(activity, conversations);
        // Checkboxes appear only in multi-select that is not limited to persons; the adapter is
        // given the same selectedItems list this fragment mutates.
        adapter.setCheckable(choiceMode && !onlyChoicePerson);
        adapter.setCheckedConversations(selectedItems);
        adapter.setConversationListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The observers are attached before searchGroups below triggers the first load.
        super.onActivityCreated(savedInstanceState);
        observeViewModel();
        titleBar.titleText.setText(activity.getString(R.string.pcenter_notes_group_addmember_MyGrouChat));
        // In choice mode the right title button becomes the done button, hidden when only persons
        // are chosen.
        if (choiceMode) {
            if (onlyChoicePerson) {
                titleBar.rightButton.setVisibility(View.GONE);
            } else {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            }
            updateDoneButton();
        }
        // A null searchListener means the fragment stands alone: it shows its own search bar and
        // loads with a null key. With a callback it is embedded in a search host, hides its title
        // bar and waits for search() calls.
        if (searchListener == null) {
            showSearchBar();
            searchGroups((String) null);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        // 非转发、非选择模式下设置侧滑模式
        if (mode != CommonCodes.FROM_FORWARD
                && mode != CommonCodes.FROM_SELECT_GROUP
                && !choiceMode) {
            // The swipe menu is enabled only when browsing: never in forward or group-select mode,
            // and never in choice mode.
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_MENU);
        }
        listView.setAdapter(adapter);
        // Listeners are bound after the adapter is set, because bindListeners also installs the
        // adapter's check listener.
        bindListeners();
    }

    /**
     * 切换选中项
     */
    private void toggleSelection(ConversationInfo conversationInfo, GropChatItemView groupItemView) {
        // Called after the checkbox has already been flipped, so isChecked() is the requested
        // state. Unchecking removes the first entry with the same id, matching by id rather than
        // by object so entries restored from arguments or results still match. Checking is refused
        // while the row's picture list is empty or the selection is full, and the box is reverted.
        // For example, with maxCount 30 and 30 entries, a 31st check shows the limit toast and
        // unchecks.
        if (!groupItemView.isChecked()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                String key = selectedItems.get(i).getId();
                if (conversationInfo.getId().equals(key)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            // A group whose picture list has not loaded yet cannot be selected; the user is told
            // to retry later.
            if (conversationInfo.getListPic() == null || conversationInfo.getListPic().isEmpty()) {
                ToastUtils2.show(activity, "数据加载中，请稍后再试");
                groupItemView.selectBox.setChecked(false);
                return;
            }
            if (selectedItems.size() >= maxCount) {
                ToastUtils2.show(activity, "目前最多只支持" + maxCount + "个选项哦");
                groupItemView.selectBox.setChecked(false);
                return;
            }
            selectedItems.add(conversationInfo);
        }
        // Refreshes the done button count or reports it to the embedded search host.
        updateDoneButton();
    }

    /**
     * EventBus handler: an event with index 1 and non-empty text removes the conversation whose id
     * is that text; any other index is ignored.
     */
    @Subscribe
    public void loadChatGropData(IndexedText indexedText) {
        int index = indexedText.getIndex();
        String text = indexedText.getText();
        if (index == 1 && !TextUtils.isEmpty(text)) {
            loadChatGroups(text);
        }
    }

    @Override
    public void search(String key) {
        searchKeyword = key;
        searchGroups(key);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        // A non-null callback switches the fragment into embedded mode for onActivityCreated,
        // bindListeners, searchGroups and updateDoneButton, so it must be set before
        // onActivityCreated.
        this.searchListener = callback;
    }

    @Override
    public void refresh() {
        confirmSelection();
    }

    @Override
    public boolean onBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        activity.finish();
        return true;
    }

    /**
     * 确认选择的联系人
     */
    private void confirmSelection() {
        // Does nothing while nothing is selected. In FROM_CREATE_CHAT it expands each selected
        // group into its members using the locally cached EMGroup, skipping groups that are not
        // cached or have no members. The HashSet removes duplicate members according to
        // ContactPersonInfo's equals and hashCode. In other modes it finishes with RESULT_OK,
        // returning the arguments and, in FROM_SELECT_GROUP, the selected conversations.
        if (selectedItems.isEmpty() && selectedPersonItems.isEmpty()) {
            return;
        }

        if (mode == CommonCodes.FROM_CREATE_CHAT) {
            Set<ContactPersonInfo> concatSet = new HashSet<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                EMGroup group = ChatManager.getLocalGroup(selectedItems.get(i).getId());
                if (group == null) {
                    continue;
                }
                List<String> allMembers = group.getMembers();
                if (allMembers == null || allMembers.size() <= 0) {
                    continue;
                }
                for (int j = 0; j < allMembers.size(); j++) {
                    ContactPersonInfo info = new ContactPersonInfo();
                    // Each member becomes a ContactPersonInfo carrying only its uid.
                    info.setUid(allMembers.get(j));
                    concatSet.add(info);
                }
            }
            concatSet.addAll(selectedPersonItems);
            // The set's iteration order is unspecified, so the person order passed on is not the
            // selection order.
            ArrayList<ContactPersonInfo> concatList = new ArrayList<>(concatSet);
            startCreateChat(concatList);
        } else {
            Intent intent = new Intent();
            if (getArguments() != null) {
                // The caller gets back all of its own arguments, including the selection lists
                // stored there in onAttach.
                intent.putExtras(getArguments());
            }
            if (mode == CommonCodes.FROM_SELECT_GROUP) {
                intent.putExtra("selectedItems", selectedItems);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

    }

    private void startCreateChat(ArrayList<ContactPersonInfo> personInfoList) {
        // Plain chat creation passes empty text and no images, so the forward branch of the next
        // method adds no bodies on this path.
        startCreateChatWithContent("", null, personInfoList);
    }

    private void startCreateChatWithContent(String text, List<ImageItem> bmps, ArrayList<ContactPersonInfo> personInfoList) {
        // Refuses an empty person list with a toast. Otherwise it reuses and modifies the
        // fragment's arguments bundle, adding selPersonInfo. In forward mode it also adds message
        // bodies, text first, then any images whose body could be built.
        if (personInfoList.isEmpty()) {
            ToastUtils2.show(getActivity(), "请选择联系人");
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.setStaticPersonData(personInfoList);
        args.putParcelable("selPersonInfo", selPersonInfo);
        if (mode == CommonCodes.FROM_FORWARD) {
            ArrayList<ChatMessageBody> contents = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) {
                ChatMessageBody body = ForwardHelper2.textBody(text);
                contents.add(body);
            }

            if (bmps != null && !bmps.isEmpty()) {
                for (ImageItem p : bmps) {
                    ChatMessageBody photo = ForwardHelper2.imageBody(p);
                    if (photo != null) {
                        contents.add(photo);
                    }
                }
            }
            // The body list key is only added when at least one body was built.
            if (!contents.isEmpty()) {
                args.putParcelableArrayList("chatMessageBodyList", contents);
            }
        }
        intent.putExtras(args);
        // The outcome is handled under REQUEST_CREATE_CHAT in onActivityResult.
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending group fetch and stops event delivery before the fragment is gone.
        ConversationManager.getInstance(getActivity()).cancelGroupFetch();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindListeners() {
        // The cast assumes every row view of this adapter is a GropChatItemView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                ChatGroupSelectFragment.this.onItemClick(item, (GropChatItemView) view);
            }
        });

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload view hides itself and repeats the last search keyword.
                reloadView.setVisibility(View.GONE);
                searchGroups(searchKeyword);
            }
        });

        adapter.setCheckListener(new GroupChatAdapter.CheckClickListener() {
            // Checkbox taps arrive with the box already toggled, matching what toggleSelection
            // expects.
            @Override
            public void onCheckClick(ConversationInfo item, GropChatItemView checkBox) {
                toggleSelection(item, checkBox);
            }
        });

        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        if (searchListener == null) {
            // Only a standalone fragment opens the separate search screen, passing its arguments
            // so the search runs in the same mode.
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatGroupSelectFragment.this.activity, MyChatGroupSearchActivity.class);
                    Bundle bundle = getArguments();
                    intent.putExtras(bundle == null ? new Bundle() : bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
    }

    // 加载群聊
    private void searchGroups(String key) {
        // An embedded list with an empty key does not load, so it stays empty until a keyword
        // arrives. Results come back through the getConversations observer, not from this call.
        if (searchListener != null && TextUtils.isEmpty(key)) {
            return;
        }
        viewModel.loadConversations(key);
    }

    // 解散或退出群聊
    private void loadGroups(String groupId, boolean isMyGroup) {
        // Loading stays visible until the operation result observer hides it.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.destroyOrLeaveGroup(groupId, isMyGroup);
    }

    // 移除会话
    private void loadChatGroups(String groupId) {
        // Removal is delegated to the view model; any list change reaches the UI through the
        // conversations observer.
        viewModel.removeConversation(groupId);
    }

    private void observeViewModel() {
        // A null list hides loading and asks ChatManager to refresh, leaving the shown list
        // unchanged. A non-null list replaces the contents of the adapter's backing list. An empty
        // result shows the no-data text, or the no-search-result text when a keyword is set.
        viewModel.getConversations().observe(this, new Observer<List<ConversationInfo>>() {
            @Override
            public void onChanged(@Nullable List<ConversationInfo> conversationInfoList) {
                ChatGroupSelectFragment.this.loadingView.setVisibility(View.GONE);
                if (conversationInfoList != null) {
                    conversations.clear();
                    if (!conversationInfoList.isEmpty()) {
                        conversations.addAll(conversationInfoList);
                        noDataTipView.setVisibility(View.GONE);
                    } else {
                        noDataTipView.setTipText(TextUtils.isEmpty(searchKeyword) ? getString(R.string.has_no_data) : getString(R.string.common_no_search_result));
                        noDataTipView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // The pull-to-refresh indicator is completed 600 ms after the data is applied.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 600);
                    // Only a search result adds the count to the title, for example the group-chat
                    // title followed by "(3)" for three matches.
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        titleBar.titleText.setText(activity.getString(R.string.pcenter_notes_group_addmember_MyGrouChat) + "(" + conversations.size() + ")");
                    }
                } else {
                    ChatManager.getInstance(activity.getApplicationContext()).refresh();
                }
            }
        });
        // Every operation result, success or failure, hides the loading view and shows the
        // result's message as a toast.
        viewModel.getOperationResult().observe(this, new Observer<Result<String>>() {
            @Override
            public void onChanged(@Nullable Result<String> result) {
                onGroupsFailed(result);
            }

            public void onGroupsFailed(@Nullable Result<String> result) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), result.getMessage());
            }
        });
    }

    /**
     * In choice mode, FROM_SELECT_GROUP taps act like checkbox taps by flipping the box and then
     * calling toggleSelection. Other choice modes deselect an already selected group. An
     * unselected group opens ChatGroupPickerFragment with the group id added to the arguments, and
     * its result comes back under REQUEST_SELECT_GROUP. Outside choice mode the tap is dispatched
     * to handleConversationSelect and a ConversationSelectedEvent is posted.
     */
    private void onItemClick(ConversationInfo conversationInfo, GropChatItemView gropChatItemView) {
        if (choiceMode) {
            if (mode == CommonCodes.FROM_SELECT_GROUP) {
                if (conversationInfo != null) {
                    gropChatItemView.selectBox.setChecked(!gropChatItemView.selectBox.isChecked());
                    toggleSelection(conversationInfo, gropChatItemView);
                }
            } else {
                for (int i = 0; i < selectedItems.size(); i++) {
                    String key = selectedItems.get(i).getId();
                    if (conversationInfo.getId().equals(key)) {
                        gropChatItemView.selectBox.setChecked(!gropChatItemView.selectBox.isChecked());
                        toggleSelection(conversationInfo, gropChatItemView);
                        return;
                    }
                }
                Bundle b = getArguments();
                b.putString("imGroupName", conversationInfo.getId());
                FragmentLauncher.startFragmentForResult(this, ChatGroupPickerFragment.class, b, REQUEST_SELECT_GROUP);
            }
        } else {
            if (conversationInfo != null) {
                handleConversationSelect(conversationInfo);
                EventBus.getDefault().post(new ConversationSelectedEvent(getContext()));
            }
        }
    }

    /**
     * Forward mode starts the forward flow. FROM_SELECT_GROUP returns a new one-item list without
     * touching the selectedItems field.
     */
    private void handleConversationSelect(ConversationInfo conversationInfo) {
        if (mode == CommonCodes.FROM_FORWARD) {
            forwardToConversation(conversationInfo);
        } else if (mode == CommonCodes.FROM_SELECT_GROUP) {
            // 选择聊天组，转身就走
            ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
            selectedItems.add(conversationInfo);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("selectedItems", selectedItems);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else {
            // Type 2 conversations open the chat screen unless exactly one item may be chosen;
            // then, as other types, the item is picked.
            if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP && maxCount != 1) {
                // The chat screen is started without finishing this activity, so the user returns
                // to the list.
                Intent intent = new Intent(activity, ChattingActivity.class);
                intent.putExtra("imGroupName", conversationInfo.getId());
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MY_GROUPS);
                startActivity(intent);
            } else {
                // With exactly one allowed item the selection is replaced and confirmed
                // immediately; other types with a larger maxCount do nothing.
                if (maxCount == 1) {
                    selectedItems.clear();
                    selectedItems.add(conversationInfo);
                    confirmSelection();
                }
            }
        }
    }

    /**
     * 更新完成按钮
     */
    private void updateDoneButton() {
        // Only choice mode has a done button. The count adds groups and persons: two groups and
        // three persons give 5, which is reported to the embedded host or shown as done followed
        // by "(5)". A zero count shows plain grey text that is not clickable.
        if (!choiceMode) {
            return;
        }
        int size = selectedItems.size() + selectedPersonItems.size();
        if (searchListener != null) {
            searchListener.onTypeChanged(size);
            return;
        }
        if (size == 0) {
            titleBar.rightButton.setText(getString(R.string.comment_done));
            titleBar.rightButton.setClickable(false);
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String doneText = getString(R.string.comment_done) + "(" + size + ")";
            titleBar.rightButton.setText(doneText);
            titleBar.rightButton.setClickable(true);
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Search results are passed straight through on OK in forward or group-select mode. In
        // choice mode an OK result is passed through. A non-OK result carries the search screen's
        // selection, and both selection lists are expected in the data and copied in place.
        // Outside choice mode the list is reloaded.
        if (requestCode == REQUEST_SEARCH) {
            if ((mode == CommonCodes.FROM_FORWARD || mode == CommonCodes.FROM_SELECT_GROUP) && resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
                return;
            }
            if (choiceMode) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(resultCode, data);
                    activity.finish();
                } else {
                    ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedPersonItems");
                    // Lists are cleared and refilled, not reassigned, so the adapter keeps seeing
                    // the same selectedItems object.
                    this.selectedItems.clear();
                    this.selectedItems.addAll(conversations);
                    selectedPersonItems.clear();
                    selectedPersonItems.addAll(selectedItems);
                    adapter.notifyDataSetChanged();
                    updateDoneButton();
                }
            } else {
                searchGroups((String) null);
            }
        } else if (requestCode == REQUEST_SELECT_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                // 选择聊天组，转身就走
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                // A cancelled picker without data leaves the current selection unchanged.
                if (data == null) {
                    return;
                }
                ArrayList<ConversationInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");
                this.selectedItems.clear();
                this.selectedItems.addAll(selectedItems);
                this.selectedPersonItems.clear();
                this.selectedPersonItems.addAll(selectedPersonItems);
                this.selectedPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");
                adapter.notifyDataSetChanged();
                updateDoneButton();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                // Once the chat is created this activity finishes too; a cancelled creation leaves
                // the list open.
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SHARE) {
            // The share screen returns typed text and chosen images, which are sent to the
            // conversation remembered before it opened.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String content = data.getStringExtra("content");
                ArrayList<ImageItem> bmps = data.getParcelableArrayListExtra("selectedBmp");
                forwardContent(pendingConversation, content, bmps);
            }
        }
    }

    /**
     * Default selection limit, which a positive "maxcount" argument overrides in onAttach.
     */
    private int maxCount = 30;

    private void forwardToConversation(final ConversationInfo conversationInfo) {
        // Does nothing without arguments. With pictures, or with attachments alone, it opens the
        // share screen; the screen shows only the first attachment, while forwardMessages later
        // sends the whole list. With neither, it asks for confirmation and then sends the prepared
        // message bodies through forwardSingle.
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        List attachmentList = arg.getParcelableArrayList("attachmentList");
        final String name = conversationInfo.getTitle();
        pictureList = arg.getParcelableArrayList("pictureList");
        if (pictureList != null && pictureList.size() > 0) {
            pendingConversation = conversationInfo;
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + name);
            if (attachmentList != null && attachmentList.size() > 0) {
                intent.putExtra("attachment", (Parcelable) attachmentList.get(0));
            }
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            startActivityForResult(intent, REQUEST_SHARE);
        } else {
            if (attachmentList == null || attachmentList.isEmpty()) {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                String groupName = name;

                if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
                    // The member count comes from the chat SDK's locally known group; an unknown
                    // group or a zero count gets a generic group-chat suffix instead of a number.
                    EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                    if (emGroup != null && emGroup.getMemberCount() > 0) {
                        groupName += ("(" + emGroup.getMemberCount() + "人)");
                    } else {
                        groupName += "(群聊)";
                    }
                }
                dialog.setMessage("确定转发给：\n\n" + groupName);
                dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        forwardSingle(conversationInfo);
                    }
                });
                dialog.show();
            } else {
                pendingConversation = conversationInfo;
                Intent intent = new Intent(activity, ShareToChatActivity.class);
                intent.putExtra("title", getString(R.string.comment_send_to) + name);
                intent.putExtra("attachment", (Parcelable) attachmentList.get(0));
                startActivityForResult(intent, REQUEST_SHARE);
            }
        }
    }

    private void forwardMessages(List<ConversationInfo> conversationInfoList, String content,
                                          List<ImageItem> bmps) {
        // Loading is shown before the arguments check. Bodies are built in order: text, then
        // chosen images, then local pictures, skipping any that could not be built. For example,
        // text, two images and one picture give four bodies. With attachments everything goes
        // through sendAll; with only pictures, sendBodies is used; with neither, nothing is sent.
        loadingView.setVisibility(View.VISIBLE);
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        List attachmentList = arg.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> contents = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            ChatMessageBody body = ForwardHelper2.textBody(content);
            contents.add(body);
        }

        if (bmps != null && !bmps.isEmpty()) {
            for (ImageItem p : bmps) {
                ChatMessageBody photo = ForwardHelper2.imageBody(p);
                if (photo != null) {
                    contents.add(photo);
                }
            }
        }

        if (pictureList != null && pictureList.size() > 0) {
            for (ForwardPictureInfo p : pictureList) {
                ChatMessageBody picture = ForwardHelper2.localPictureBody(p.getLocalPath());
                if (picture != null) {
                    contents.add(picture);
                }
            }
        }

        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversationInfoList);
            task.sendAll(attachmentList, contents, createForwardTask(conversationInfoList));
        } else if (pictureList != null && pictureList.size() > 0) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversationInfoList);
            task.sendBodies(contents, createForwardTask(conversationInfoList));
        }
    }

    private TaskCallbackAdapter createForwardTask(final List<ConversationInfo> infoList) {
        // Builds the completion callback shared by both forward paths of forwardMessages.
        return new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                // The result is compared with boxed Integers, so 1 records every target
                // conversation in the forward history and shows success. The codes 2, 6 and 7 show
                // their toasts, and any other value shows none. Every outcome finishes the
                // activity with RESULT_OK.
                if (o.equals(1)) {
                    ForwardHistoryManager manager = new ForwardHistoryManager();
                    for (ConversationInfo info : infoList) {
                        manager.addConversation(activity, info);
                    }
                    ToastUtils2.show(activity, "转发成功");
                } else if (o.equals(2)) {
                    ToastUtils2.show(activity, "转发失败");
                } else if (o.equals(6)) {
                    ToastUtils2.show(activity, "该群聊已禁言");
                } else if (o.equals(7)) {
                    ToastUtils2.show(activity, "不能跟自己聊天");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }

    private void forwardSingle(ConversationInfo conversationInfo) {
        // Wraps the single target in a list for the body and attachment sender.
        List<ConversationInfo> infos = new ArrayList<>();
        infos.add(conversationInfo);
        forwardBodyAndAttachments(infos);
    }

    private void forwardContent(ConversationInfo conversationInfo, String content, List<ImageItem> bmps) {
        // Wraps the single target so the share result can use the multi-conversation
        // forwardMessages path.
        List<ConversationInfo> infos = new ArrayList<>();
        infos.add(conversationInfo);
        forwardMessages(infos, content, bmps);
    }

    private void forwardBodyAndAttachments(final List<ConversationInfo> conversationInfoList) {
        // The message bodies and the attachments from the arguments are sent by two independent
        // ForwardTasks. When both exist, both run, and whichever completes first finishes the
        // activity.
        loadingView.setVisibility(View.VISIBLE);
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        ArrayList<ChatMessageBody> bodyList = arg.getParcelableArrayList("chatMessageBodyList");
        if (bodyList != null && !bodyList.isEmpty()) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversationInfoList);
            task.sendBodies(bodyList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object o) {
                    // Handles the same result codes as createForwardTask except 7, which produces
                    // no toast here.
                    if (o.equals(1)) {
                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo info : conversationInfoList) {
                            manager.addConversation(activity, info);
                        }
                        ToastUtils2.show(activity, "转发成功");
                    } else if (o.equals(2)) {
                        ToastUtils2.show(activity, "转发失败");
                    } else if (o.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
        List attachmentList = arg.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardTask task = new ForwardTask(activity);
            task.setConversations(conversationInfoList);
            // Attachments go through sendAttachments separately from the message bodies above,
            // with the same result handling.
            task.sendAttachments(attachmentList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object o) {
                    if (o.equals(1)) {
                        ForwardHistoryManager manager = new ForwardHistoryManager();
                        for (ConversationInfo info : conversationInfoList) {
                            manager.addConversation(activity, info);
                        }
                        ToastUtils2.show(activity, "转发成功");
                    } else if (o.equals(2)) {
                        ToastUtils2.show(activity, "转发失败");
                    } else if (o.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }
}
