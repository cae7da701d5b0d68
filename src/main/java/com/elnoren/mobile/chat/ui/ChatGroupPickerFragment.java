/*
 * Shows the members of one chat group, either as a multi-select list or, in owner-transfer mode,
 * as a list from which a new group owner is picked. onActivityCreated resolves the group from the
 * local cache, wires the adapter to the shared selection lists and starts the first loadMembers.
 * loadMembers builds person records on a single-thread executor, publishing partial lists as it
 * goes. Its completion refills allMembers, fetches missing profiles, loads flower counts once and
 * checks attention. Selections return to the caller through setResult with the original arguments;
 * owner transfer runs on the same executor after a confirm dialog.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 群聊选取联系人
 */
public class ChatGroupPickerFragment extends SearchableListFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the create-chat screen; a RESULT_OK from it is forwarded to the caller and
     * ends this screen.
     */
    public static final int REQUEST_CREATE_CHAT = 5;
    /**
     * Request code for the validate-friend screen; a RESULT_OK from it only redraws the list.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 3;
    /**
     * Request code for the separate search screen; its result either ends this screen or replaces
     * the current selection.
     */
    private static final int REQUEST_SEARCH_MEMBER = 1;

    /**
     * List object the adapter is bound to; it is refilled from allMembers or replaced by copies
     * carrying flower counts.
     */
    private ArrayList<ContactPersonInfo> displayedMembers;
    /**
     * Latest loaded member list, partial while a load is still publishing progress.
     */
    private ArrayList<ContactPersonInfo> allMembers;
    protected EMGroup group;
    private MemberListAdapter memberAdapter;
    protected ContactInfoLoader contactLoader;
    private ContactPersonInfoDao personManager;
    private String searchKeyword;
    private String groupName;
    /**
     * One worker thread, so member loads and the owner transfer run one at a time in submission
     * order; it is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced in onActivityCreated by the list passed in the arguments.
     */
    private ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
    /**
     * Shared by reference with the adapter, so in-place edits here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Persons already selected when the screen opened; onItemClick refuses to toggle them.
     */
    private ArrayList<ContactPersonInfo> existingMembers = new ArrayList<>();
    private List<FriendFlowerData> flowerDataList = new ArrayList<>();
    /**
     * Read from CommonCodes.EXTRA_FROM; MODE_TRANSFER_OWNER turns off checkboxes, drops the owner
     * from the list and routes clicks to the confirm dialog.
     */
    private int mode = 0;
    /**
     * Lets updateMemberList request flower counts only on its first call.
     */
    private boolean firstLoad = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contactLoader = new ContactInfoLoader(getActivity());
        personManager = ContactPersonInfoDao.getInstance(activity);

        titleBar.titleText.setText(getString(R.string.pcenter_message_addfirend_MemberList));
        displayedMembers = new ArrayList<>();
        allMembers = new ArrayList<>();

        // The group is looked up by the "imGroupName" argument; without a cached group the
        // activity finishes and no further setup runs.
        Bundle args = getArguments();
        groupName = args.getString("imGroupName");
        if (!TextUtils.isEmpty(groupName)) {
            group = ChatManager.getLocalGroup(groupName);
        }
        if (group == null) {
            ToastUtils2.showToast(activity, "获取群聊详情失败!");
            activity.finish();
            return;
        }

        titleBar.rightButton.setVisibility(View.VISIBLE);

        selectedItems = args.getParcelableArrayList("selectedItems");
        selectedPersons = args.getParcelableArrayList("selectedPersonItems");
        mode = args.getInt(CommonCodes.EXTRA_FROM, 0);

        updateSelectedCount();

        // Snapshot of the starting selection, kept separate from selectedPersons, which changes as
        // the user taps.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            existingMembers.addAll(selectedPersons);
        }

        memberAdapter = new MemberListAdapter(activity, displayedMembers);
        // The adapter receives the same list objects, not copies, so later clear/addAll calls keep
        // it in sync.
        memberAdapter.setSelectedPersons(selectedPersons);
        memberAdapter.setExistingMembers(existingMembers);
        if (mode == CommonCodes.MODE_TRANSFER_OWNER) {
            memberAdapter.setCheckable(false);
        }
        memberAdapter.setContactLoader(contactLoader);
        memberAdapter.setMode(mode);
        // Opens the validate-friend screen for the person; the last argument is true only when the
        // person has not been added yet.
        memberAdapter.setOnPersonActionListener(new MemberListAdapter.OnPersonActionListener() {
            @Override
            public void onPersonAction(ContactPersonInfo person, boolean isAlreadyAdded) {
                ValidateFriendActivity.startForResult(activity, REQUEST_VALIDATE_FRIEND, person.getUid(), !isAlreadyAdded);
            }
        });
        listView.setOnItemClickListener(this);

        // Starts the first asynchronous load, so results arrive after the adapter is attached
        // below.
        setupTitleBar();
        listView.setAdapter(memberAdapter);
        listView.setSwipeEnabled(false);
        // Without an external search listener, tapping the search bar opens a separate search
        // screen with the same arguments instead of filtering in place.
        if (searchListener == null) {
            showSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyGroupChatDetailSearchActivity.class);
                    intent.putExtras(getArguments());
                    startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
                }
            });
        }
    }

    /**
     * Reports conversation plus person selections as one count, e.g. 2 conversations and 3 persons
     * give 5; transfer mode shows no count.
     */
    private void updateSelectedCount() {
        if (mode == CommonCodes.MODE_TRANSFER_OWNER) {
            return;
        }
        notifySearch(selectedItems.size() + selectedPersons.size());
    }

    protected void setupTitleBar() {
        if (searchListener == null) {
            loadMembers(null);
        }
        if (mode == CommonCodes.MODE_TRANSFER_OWNER) {
            titleBar.titleText.setText(R.string.message_chatinfo_select_new);
        } else {
            titleBar.titleText.setText("群聊成员");
        }
        titleBar.rightButton.setOnClickListener(this);
    }

    /**
     * With an external search listener and no keyword the list stays empty until the user types;
     * the member uids are copied on the UI thread before the task starts.
     */
    private void loadMembers(String keyword) {
        if (searchListener != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        final List<String> members = new ArrayList<>(group.getMembers());
        final List<String> newUids = new ArrayList<>();
        AsyncTask<Void, ArrayList<ContactPersonInfo>, ArrayList<ContactPersonInfo>> loader =
                new AsyncTask<Void, ArrayList<ContactPersonInfo>, ArrayList<ContactPersonInfo>>() {

                    @Override
                    protected ArrayList<ContactPersonInfo> doInBackground(Void... params) {
                        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
                        if (group == null) {
                            return persons;
                        }
                        if (members == null) {
                            return null;
                        }
                        // Refetches from the server when the cached uid list is shorter than the
                        // member count or the count is zero, e.g. 50 cached of 120; on failure the
                        // partial list is kept.
                        if (members.size() < group.getMemberCount() || group.getMemberCount() == 0) {
                            try {
                                ChatManager.fetchGroup(groupName);
                                members.clear();
                                members.addAll(group.getMembers());
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }

                        // The owner is removed and, outside transfer mode, reinserted at index 0
                        // so the owner is listed first; in transfer mode the owner cannot be
                        // picked.
                        members.remove(group.getOwner());
                        if (mode != CommonCodes.MODE_TRANSFER_OWNER) {
                            members.add(0, group.getOwner());
                        }
                        // Keyword search returns only locally known persons, publishes no progress
                        // and sets no manager level.
                        if (!TextUtils.isEmpty(keyword)) {
                            persons = searchMembers(keyword, members);
                        } else {
                            int i = 0;
                            for (String uid : members) {
                                ContactPersonInfo personInfo = personManager.getPersonByUid(uid);
                                if (personInfo != null) {
                                    // Owner rows get manager level 5, every other row 0.
                                    if (uid.equals(group.getOwner())) {
                                        personInfo.setManager(5);
                                    } else {
                                        personInfo.setManager(0);
                                    }
                                    persons.add(personInfo);
                                } else {
                                    persons.add(newPersonByUid(uid));
                                    newUids.add(uid);
                                }
                                i++;
                                // Every 20 members a copy is published so the list fills
                                // gradually, e.g. 45 members show 20, then 40, then all 45 on
                                // completion; the copy is needed because persons keeps growing on
                                // the worker thread.
                                if (i % 20 == 0 && searchListener == null) {
                                    publishProgress(new ArrayList<ContactPersonInfo>(persons));
                                }
                            }
                        }
                        return persons;
                    }

                    @Override
                    protected void onProgressUpdate(ArrayList<ContactPersonInfo>... values) {
                        if (values != null) {
                            ArrayList<ContactPersonInfo> persons = values[0];
                            // A snapshot only replaces allMembers when it is larger, so an older,
                            // smaller one cannot shrink the list.
                            if (allMembers.size() < persons.size()) {
                                allMembers.clear();
                                allMembers.addAll(persons);
                            }
                            refreshMemberAdapter();
                        }
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ContactPersonInfo> persons) {
                        // Results are dropped once the activity has finished.
                        if (ActivityUtils.isFinished(getActivity())) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        allMembers.clear();
                        if (persons != null) {
                            allMembers.addAll(persons);
                        }
                        // Placeholder members are resolved through fetchPersonInfo, which reloads
                        // the list when it succeeds.
                        if (!newUids.isEmpty()) {
                            fetchPersonInfo(newUids);
                        }
                        refreshMemberAdapter();
                        updateMemberList(allMembers);

                        // Attention state is checked against the full list; the adapter is redrawn
                        // when that check completes.
                        contactLoader.checkAttention(allMembers, new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object result) {
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
        // After onDestroy has shut the executor down, executeOnExecutor would be rejected, so the
        // load is skipped.
        if (!executor.isShutdown()) {
            loader.executeOnExecutor(executor);
        }
    }

    /**
     * The empty tip uses the no-result text while a search keyword is set and the no-data text
     * otherwise; everything after the firstLoad check runs once.
     */
    protected void updateMemberList(List<ContactPersonInfo> members) {
        if (members != null && members.size() == 0) {
            noDataTipView.setTipText(getString(TextUtils.isEmpty(searchKeyword) ? R.string.has_no_data : R.string.common_no_search_result));
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
        if (!firstLoad) {
            return;
        }
        firstLoad = false;

        List<ContactPersonInfo> persons = new ArrayList<>(members);
        // Members that already have flower data are dropped; i is stepped back because removal
        // shifts the next element into index i.
        for (int i = 0; i < persons.size(); i++) {
            if (persons.get(i).getUserFlowerData() != null) {
                persons.remove(i);
                i--;
            }
        }
        if (persons.isEmpty()) {
            return;
        }
        flowerDataList.clear();
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(activity);
        flowerLoader.setUidsFromContacts(persons);
        flowerLoader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                // The loader result is a TDataList whose inner TList holds the flower entries;
                // they are appended before being attached to the displayed members.
                if (result != null) {
                    TDataList<FriendFlowerData> dataList = (TDataList<FriendFlowerData>) result;
                    if (dataList.getData() != null) {
                        TList<FriendFlowerData> list = dataList.getData();
                        if (list.getList() != null) {
                            flowerDataList.addAll(list.getList());
                            attachFlowerDataToMembers();
                        }
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        });
    }

    @SuppressWarnings("unchecked")
    private void attachFlowerDataToMembers() {
        if (displayedMembers != null) {
            final List<ContactPersonInfo> persons = new ArrayList<>(displayedMembers);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    for (ContactPersonInfo person : persons) {
                        if (person.getUserFlowerData() == null) {
                            assignFlowerData(person);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    displayedMembers.clear();
                    displayedMembers.addAll(persons);
                    memberAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    @SuppressWarnings("unchecked")
    private void assignFlowerData(ContactPersonInfo person) {
        List<FriendFlowerData> flowerDataList = new ArrayList<>(this.flowerDataList);
        for (FriendFlowerData flowerData : flowerDataList) {
            if (flowerData.getUid().equals(person.getUid())) {
                person.setUserFlowerData(flowerData.getCount());
                break;
            }
        }
    }

    /**
     * Searches the local contact store, then keeps only persons whose uid is in the group, in the
     * store's result order.
     */
    private ArrayList<ContactPersonInfo> searchMembers(String keyword, List<String> uids) {
        List<ContactPersonInfo> allMatched = personManager.searchPersons(keyword);
        ArrayList<ContactPersonInfo> matched = new ArrayList<>();
        for (ContactPersonInfo person : allMatched) {
            if (uids.contains(person.getUid())) {
                matched.add(person);
            }
        }
        return matched;
    }

    /**
     * Copies allMembers into the adapter's list; the null check covers calls arriving before the
     * adapter exists.
     */
    private void refreshMemberAdapter() {
        displayedMembers.clear();
        displayedMembers.addAll(allMembers);
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.rightButton) {
            finishWithSelection();
        }
    }

    /**
     * Does nothing while nothing is selected; in attention mode the selected persons are also
     * saved to SelectedAttentionCache, and both branches return the original arguments with
     * RESULT_OK.
     */
    private void finishWithSelection() {
        if (selectedItems.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }
        if (mode == CommonCodes.MODE_SELECT_ATTENTION) {
            Intent data = new Intent();
            data.putExtras(getArguments());
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            Intent data = new Intent();
            data.putExtras(getArguments());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * 创建群聊
     */
    private void startCreateChat(ArrayList<ContactPersonInfo> persons) {
        // The persons are wrapped in a SelPersonInfo under "selPersonInfo" and added to the
        // fragment's own argument bundle when one exists; the result comes back under
        // REQUEST_CREATE_CHAT.
        if (persons.isEmpty()) {
            ToastUtils2.showToast(activity, "请选择联系人");
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = getArguments();
        bundle = bundle == null ? new Bundle() : bundle;
        SelPersonInfo info = new SelPersonInfo();
        info.setStaticPersonData(persons);

        bundle.putParcelable("selPersonInfo", info);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    private ContactPersonInfo newPersonByUid(String uid) {
        // An empty uid gives null instead of a record.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setUid(uid);
        return personInfo;
    }

    /**
     * 拉取本地缺少资料的成员信息，成功后重新加载列表
     */
    private void fetchPersonInfo(List<String> uids) {
        // The callback does nothing once the activity has finished, and a null result leaves the
        // placeholder records in place.
        ContactInfoLoader2.getInstance(activity).loadPersons(uids, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                if (result != null) {
                    loadMembers(keyword);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        data.putExtras(getArguments());
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
        return true;
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        searchKeyword = keyword;
        loadMembers(keyword);
    }

    /**
     * Same path as the title bar's right button.
     */
    public void onConfirm() {
        finishWithSelection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from the search screen still carries its edited selection, which
        // replaces the current one; transfer mode ignores it.
        if (requestCode == REQUEST_SEARCH_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (mode == CommonCodes.MODE_TRANSFER_OWNER) {
                    return;
                }
                ArrayList<ConversationInfo> newSelectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> newSelectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");

                // clear and addAll keep the same list objects, so the adapter keeps seeing the
                // current selection.
                selectedItems.clear();
                selectedItems.addAll(newSelectedItems);
                selectedPersons.clear();
                selectedPersons.addAll(newSelectedPersons);
                memberAdapter.notifyDataSetChanged();

                updateSelectedCount();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // A created chat ends this screen and passes the create screen's data back.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            // Redraws so the validated person's state is shown.
            if (resultCode == Activity.RESULT_OK) {
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Interrupts a running load or transfer and blocks further loads, which check isShutdown
        // before running.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // In transfer mode a tap asks for confirmation; members in existingMembers, matched by
        // puid, cannot be toggled; otherwise the person is added or removed and the checkbox state
        // and drawable are flipped to match.
        ViewGropChatSwipeListItem swipeListItem = (ViewGropChatSwipeListItem) view;
        ContactPersonInfo item = (ContactPersonInfo) parent.getItemAtPosition(i);
        if (item == null) {
            return;
        }
        if (mode == CommonCodes.MODE_TRANSFER_OWNER) {
            confirmTransferOwner(item);
            return;
        }
        if (existingMembers != null && existingMembers.size() > 0) {
            for (ContactPersonInfo info : existingMembers) {
                if (info.getPuid().equals(item.getPuid())) {
                    return;
                }
            }

        }
        if (swipeListItem.isItemChecked()) {
            // Ids are compared as strings and only the first match is removed.
            for (int n = 0; n < selectedPersons.size(); n++) {
                String id1 = selectedPersons.get(n).getId() + "";
                String id2 = item.getId() + "";
                if (id2.equals(id1)) {
                    selectedPersons.remove(n);
                    break;
                }
            }
        } else {
            selectedPersons.add(item);
        }
        if (swipeListItem.checkBox.isChecked()) {
            swipeListItem.checkBox.setChecked(false);
            swipeListItem.checkBox.setButtonDrawable(R.drawable.state_unchecked);
        } else {
            swipeListItem.checkBox.setChecked(true);
            swipeListItem.checkBox.setButtonDrawable(R.drawable.group_member_checked);
        }
        updateSelectedCount();
    }

    /**
     * 确认群主身份转让
     */
    private void confirmTransferOwner(final ContactPersonInfo person) {
        // The message puts the name, or the nick when the name is empty, between two resource
        // strings; the positive button starts the transfer and the negative one only dismisses.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        String name = person.getName();
        if (StringUtils.isEmpty(name)) {
            name = person.getNick();
        }
        confirmDialog.setMessage(getString(R.string.message_chatinfo_select_new_tag1) + name + getString(R.string.message_chatinfo_select_new_tag2));
        confirmDialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        confirmDialog.setPositiveButton(getString(R.string.comment_done),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transferOwner(person);
                    }
                });
        confirmDialog.show();
    }

    /**
     * 群主身份转让
     */
    private void transferOwner(final ContactPersonInfo target) {
        // Runs on the shared executor so it waits behind any member load still queued.
        AsyncTask<Void, Void, Void> transferTask = new AsyncTask<Void, Void, Void>() {
            private boolean ownerChanged;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().changeOwner(groupName, target.getUid());
                    // Set right after changeOwner returns, so a later failure of fetchGroup still
                    // counts as a successful transfer.
                    ownerChanged = true;
                    ChatManager.fetchGroup(groupName);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (ActivityUtils.isFinished(getContext())) {
                    return;
                }
                if (!ownerChanged) {
                    ToastUtils2.showToast(activity, "群主转让失败");
                    return;
                }
                // On success the activity finishes with RESULT_OK and no data; on failure a toast
                // is shown and the screen stays open.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
        transferTask.executeOnExecutor(executor);
    }
}
