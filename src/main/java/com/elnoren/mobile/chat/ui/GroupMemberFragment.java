/*
 * Shows the members of one IM group as a list: the owner first, then the members, taken from
 * stored contacts. Its flower data is loaded once and drawn by the adapter. onAttach reads the
 * group id, mode and course from the arguments. onCreateView builds the views, then setupGroup
 * builds the adapter and loads the member contacts; the result of that load triggers
 * refreshMembers. The members list is shared with the adapter, and refreshMembers refills it in
 * place from either the group or the current search matches. Depending on the mode, a tap opens a
 * person's details or offers an ownership transfer. The owner can remove members, the right button
 * adds members, and search narrows the list to stored contacts in the group.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.fanya.flower.FlowerDataLoader;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 功能：群组成员列表
 */
@NBSInstrumented
public class GroupMemberFragment extends BaseSearchFragment implements View.OnClickListener {
    /**
     * Request codes for the search and person-picker screens; onActivityResult tells their results
     * apart with them.
     */
    public static final int SEARCH_REQUEST_CODE = 0xAB01;
    public static final int SELECT_PERSON_REQUEST_CODE = 0xAB02;
    private static final int PENDING_REQUEST_CODE = 0XAFFC;
    /**
     * Request code for ValidateFriendActivity. A RESULT_OK under this code refreshes the list.
     */
    private static final int VALIDATE_FRIEND_REQUEST_CODE = 0XFF07;
    /**
     * One shared executor runs the ownership transfer and search tasks; removeMember uses
     * AsyncTask's default execute instead.
     */
    private static Executor executor = ExecutorProvider.getExecutor();
    /**
     * Handed to the adapter, so entries appended by loadFlowerData are drawn on the next
     * notifyDataSetChanged.
     */
    public List<FriendFlowerData> flowerData = null;
    private Activity activity;
    private LoaderManager loaderManager;
    private View titleBarView;
    private TextView titleView;
    private Button leftButton, rightButton;
    private View loadingView;
    private TextView noDataView;
    private ContactPersonInfoDao contactsManager;
    private SwipeListView memberListView;
    private ChatMemberAdapter adapter;
    private String imGroupId;
    private ChatCourseInfo chatCourseInfo;
    /**
     * The adapter's backing list. refreshMembers clears and refills it, so the reference must
     * never be replaced.
     */
    private ArrayList<ContactPersonInfo> members = new ArrayList<ContactPersonInfo>();
    /**
     * Matches for the current keyword, filled by the search task and copied into members while a
     * keyword is set.
     */
    private ArrayList<ContactPersonInfo> managedMembers = new ArrayList<ContactPersonInfo>();
    private EMGroup group;
    private ContactInfoLoader memberLoader;
    /**
     * Set by the friend actions; onActivityResult refreshes after validation only when it is
     * non-null.
     */
    private ContactPersonInfo selectedPerson;
    /**
     * Read from EXTRA_FROM. CODE_12 hides the add button and skips owner delete rights; CODE_41
     * changes the title and the tap action.
     */
    private int mode;
    private FlowerDataLoader flowerLoader;

    public static GroupMemberFragment newInstance(Bundle data) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Loaders and the contact store are set up here, before any view exists. memberLoader is
        // released in onDestroy.
        memberLoader = new ContactInfoLoader(this.activity);
        loaderManager = getLoaderManager();
        contactsManager = ContactPersonInfoDao.getInstance(this.activity);
        flowerLoader = new FlowerDataLoader(activity, loaderManager);
        flowerData = new ArrayList<FriendFlowerData>();
        Bundle data = getArguments();
        // Without arguments the host activity is finished and the group id, mode and course stay
        // unset.
        if (data == null) {
            getActivity().finish();
            return;
        }
        imGroupId = data.getString("imGroupId");
        mode = data.getInt(CommonCodes.EXTRA_FROM);
        chatCourseInfo = data.getParcelable("courseInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_group_member, container, false);
        initViews(view);
        // setupGroup leaves adapter null when the group is not stored locally, so the refresh
        // below runs only when an adapter exists.
        setupGroup();
        if (adapter != null) {
            // Shows the stored contacts at once. The contact load in setupGroup refreshes again
            // when it completes.
            refreshMembers(true);
        }
        return view;
    }

    private void initViews(View view) {
        titleBarView = view.findViewById(R.id.viewTitleBar);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        // The add button gets its icon here but stays hidden until setupGroup shows it for modes
        // other than CODE_12.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_group_add), null,
                null, null);
        rightButton.setVisibility(View.GONE);

        memberListView = (SwipeListView) view.findViewById(R.id.lvGroupMember);
        memberListView.setFooterDividersEnabled(false);
        memberListView.setSwipeMode(SwipeListView.DEFAULT_SWIPE_MODE);
        SearchBar searchBar = (SearchBar) LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        searchBar.setSearchText(R.string.elnoren_finding);

        loadingView = view.findViewById(R.id.viewLoading);
        noDataView = (TextView) view.findViewById(R.id.noDataTip);
        noDataView.setText(R.string.common_no_search_result);
        // With a callback the title bar is hidden and the search bar is never added. Otherwise the
        // search bar becomes the list's header.
        if (hasCallback) {
            titleBarView.setVisibility(View.GONE);
        } else {
            memberListView.addHeaderView(searchBar);
        }
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        // Flower data loaded by the adapter's loader redraws the rows.
        flowerLoader.setFlowerDataListener(new FlowerDataLoader.FlowerDataListener() {
            @Override
            public void onFlowerDataLoaded() {
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setupGroup() {
        // Read from the local store only. A group missing there ends the screen with a toast.
        group = ChatManager.getLocalGroup(imGroupId);
        if (group == null) {
            ToastUtils2.showText(activity, "获取群聊详情失败!");
            activity.finish();
            return;
        }
        if (mode == CommonCodes.CODE_41) {
            titleView.setText(R.string.message_chatinfo_select_new);
        } else {
            titleView.setText("群聊成员");
        }
        leftButton.setVisibility(View.VISIBLE);
        GroupAuth groupAuth = new GroupAuth();
        // Members can be deleted only when the current user owns the group and the mode is not
        // CODE_12.
        if (mode != CommonCodes.CODE_12 && group.getOwner().equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            groupAuth.setDelMem(1);
        }
        if (mode != CommonCodes.CODE_12) {
            adapter = new ChatMemberAdapter(activity, members, groupAuth, flowerData);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            // In CODE_12 mode the adapter also gets the flower loader and the course, and the add
            // button stays hidden.
            adapter = new ChatMemberAdapter(activity, members, groupAuth, flowerLoader, chatCourseInfo);
            adapter.setFlowerData(flowerData);
        }
        adapter.setContactInfoLoader(memberLoader);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The search header was added without data, so a tap on it gives null and ends
                // here.
                ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (person == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Only rows with member type 0 react to taps.
                if (person.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                clearSearch();
                // In CODE_41 mode a tap asks to make that person the owner; in any other mode it
                // opens the person's details.
                if (mode == CommonCodes.CODE_41) {
                    confirmTransferOwner(person);
                } else {
                    openPersonInfo(person.getUid());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        adapter.setMemberActionListener(new ChatMemberAdapter.MemberActionListener() {
            @Override
            public void onDeleteClick(ContactPersonInfo person) {
                memberListView.closeOpenedItems();
                if (person == null) {
                    return;
                }
                // Removal always goes through a confirmation dialog first.
                confirmRemoveMember(person);
            }

            @Override
            public void onFriendClick(ContactPersonInfo person) {
                selectedPerson = person;
                // The flag is inverted before it is passed on, so this action sends false as the
                // last argument of startForResult, and onFriendAltClick sends true.
                validateFriend(person.getUid(), true);
            }

            @Override
            public void onFriendAltClick(ContactPersonInfo person) {
                selectedPerson = person;
                validateFriend(person.getUid(), false);
            }
        });
        memberListView.setAdapter(adapter);
        memberListView.setFooterFinished(true, activity.getResources().getString(R.string.list_end));
        if (null != group) {
            // The owner is placed at index 0 ahead of the members, and all of them are fetched
            // before the list is rebuilt.
            final List<String> uids = new ArrayList<String>(group.getMembers());
            uids.add(0, group.getOwner());
            memberLoader.loadContacts(null, uids, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    refreshMembers(false);
                }
            });
        }

    }

    private void confirmTransferOwner(final ContactPersonInfo person) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // Falls back to the nick when the name is empty, for the dialog text.
        String name = person.getName();
        if (StringUtils.isEmpty(name)) {
            name = person.getNick();
        }
        dialog.setMessage(getString(R.string.message_chatinfo_select_new_tag1) + name
                + getString(R.string.message_chatinfo_select_new_tag2));
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.comment_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        transferOwner(person);
                    }
                });
        dialog.show();
    }

    private void transferOwner(final ContactPersonInfo person) {
        new AsyncTask<Void, Void, Void>() {
            private boolean failed;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs off the main thread because the IM SDK call blocks. A
                    // HyphenateException marks the task as failed, so onOwnerChanged keeps the
                    // screen open.
                    EMClient.getInstance().groupManager().changeOwner(imGroupId, person.getUid());
                    // Fetches the group again after the change, so the local copy reflects the new
                    // owner.
                    ChatManager.fetchGroup(imGroupId);
                } catch (HyphenateException e1) {
                    e1.printStackTrace();
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onOwnerChanged(aVoid);
            }

            protected void onOwnerChanged(Void aVoid) {
                // The task can finish after the screen is gone; then nothing is shown.
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                if (failed) {
                    ToastUtils2.showText(activity, "操作失败！");
                    return;
                }
                // After a successful transfer the screen reports RESULT_OK and closes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

        }.executeOnExecutor(executor);
    }

    private void confirmRemoveMember(final ContactPersonInfo person) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        String name = person.getName();
        if (StringUtils.isEmpty(name)) {
            name = person.getNick();
        }
        dialog.setMessage(getString(R.string.message_chat_delete_member_tag1) + name
                + getString(R.string.message_chat_delete_member_tag2));
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.comment_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        removeMember(person);
                    }
                });
        dialog.show();
    }

    private void removeMember(final ContactPersonInfo person) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // params[0] is the uid passed to execute below.
                    EMClient.getInstance().groupManager().removeUserFromGroup(imGroupId, params[0]);
                    // The group field is replaced on the background thread with the group as
                    // fetched after the removal, then stored.
                    group = ChatManager.fetchGroup(imGroupId);
                    ChatManager.saveGroup(group);
                } catch (HyphenateException e1) {
                    e1.printStackTrace();
                    return false;
                }
                return true;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the loading overlay with the removal text while the call runs.
                TextView tip = (TextView) loadingView.findViewById(R.id.tvLoading);
                tip.setText(R.string.group_member_del);
                loadingView.setVisibility(View.VISIBLE);
            }

            protected void onPostExecute(Boolean success) {
                onRemoveFinished(success);
            }

            protected void onRemoveFinished(Boolean success) {
                super.onPostExecute(success);
                loadingView.setVisibility(View.GONE);
                // On success the list is rebuilt from the updated group, and RESULT_OK tells the
                // caller the membership changed.
                if (success) {
                    refreshMembers(false);
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    ToastUtils2.showText(activity, "操作失败！");
                }
            }
        }.execute(person.getUid());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            onBackPressed();
            activity.finish();
        } else if (v.getId() == R.id.searchBar) {
            openSearch();
        } else if (v == rightButton) {
            Intent intent = new Intent(activity, SelPersonActivity.class);
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_4);
            intent.putExtra("imGroupId", imGroupId);
            // Opens the person picker with an empty selection for this group.
            SelPersonInfo persons = new SelPersonInfo();
            intent.putExtra("selectedItems", persons);
            startActivityForResult(intent, SELECT_PERSON_REQUEST_CODE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openSearch() {
        Intent searchIntent = new Intent(activity, SearchImGroupMemberActivity.class);
        // Passes this screen's arguments on unchanged, so the search screen gets the same group id
        // and mode.
        searchIntent.putExtras(getArguments());
        startActivityForResult(searchIntent, SEARCH_REQUEST_CODE);
    }

    private void validateFriend(String personId, boolean isValid) {
        ValidateFriendActivity.startForResult(activity, VALIDATE_FRIEND_REQUEST_CODE, personId, !isValid);
    }

    // 打开人员信息窗口
    protected void openPersonInfo(String uid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        // Course extras are added only when the arguments carry clazzData.
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        if (courseInfo != null) {
            intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
            intent.putExtra("clazzData", courseInfo);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCH_REQUEST_CODE) {

        } else if (requestCode == SELECT_PERSON_REQUEST_CODE) {
            // Members were added elsewhere, so the group is read from the local store again before
            // the rebuild.
            group = ChatManager.getLocalGroup(imGroupId);
            activity.setResult(Activity.RESULT_OK);
            refreshMembers(true);
        } else if (requestCode == VALIDATE_FRIEND_REQUEST_CODE) {
            // Refreshes only when validation succeeded and a friend action started it.
            if (resultCode == Activity.RESULT_OK && null != selectedPerson) {
                refreshMembers(false);
            }
        }
    }

    private void refreshMembers(boolean showError) {
        // Cleared and refilled in place, because the adapter holds this same list.
        members.clear();
        // While a keyword is set, the list shows the search matches held in managedMembers.
        if (StringUtils.isNotEmpty(keyword)) {
            // A keyword with no matches leaves the list empty, which shows the no-data tip below.
            members.addAll(managedMembers);
        } else if (group != null) {
            // Without a keyword: the group's owner and members, as the stored contacts know them.
            List<String> uids = new ArrayList<String>(group.getMembers());
            uids.add(0, group.getOwner());
            members.addAll(contactsManager.getPersonsByUids(uids));
            // Flower data is requested only while none is held, so it is fetched once per screen.
            if (null == flowerData || flowerData.isEmpty()) {
                loadFlowerData(members);
            }
        }
        sortMembers(members);
        adapter.notifyDataSetChanged();

        // An empty list hides the footer and shows the no-data tip. Otherwise the footer is marked
        // finished, and marked again 500 ms later.
        if (members.isEmpty()) {
            memberListView.hideFooter();
            noDataView.setVisibility(View.VISIBLE);
        } else {
            memberListView.setFooterFinished(true, null);
            noDataView.setVisibility(View.GONE);
            memberListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    memberListView.setFooterFinished(true, null);
                }
            }, 500L);
        }
    }

    private void sortMembers(ArrayList<ContactPersonInfo> contacts) {
        if (contacts == null) {
            return;
        }
        Collections.sort(contacts, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                // Order: member type 4 first, then manager 5, then manager 3, then higher member
                // type first. Example: A has type 0 and manager 3, B has type 2 and manager 0;
                // neither has type 4, and A's manager 3 puts A first. For C with type 2 and D with
                // type 1, both with manager 0, the result is 1 - 2 = -1, so C comes first. Ties
                // keep their order because the sort is stable.
                if (lhs.getMemberType() == 4 && rhs.getMemberType() != 4) {
                    return -1;
                }
                if (rhs.getMemberType() == 4 && lhs.getMemberType() != 4) {
                    return 1;
                }
                if (lhs.getManager() == 5 && rhs.getManager() != 5) {
                    return -1;
                }
                if (rhs.getManager() == 5 && lhs.getManager() != 5) {
                    return 1;
                }
                if (lhs.getManager() == 3 && rhs.getManager() != 3) {
                    return -1;
                }
                if (rhs.getManager() == 3 && lhs.getManager() != 3) {
                    return 1;
                }
                if (lhs.getMemberType() != rhs.getMemberType()) {
                    return rhs.getMemberType() - lhs.getMemberType();
                }
                return 0;
            }
        });
    }

    /**
     * 加载成员的鲜花数据
     */
    private void loadFlowerData(List<ContactPersonInfo> contacts) {
        if (null == contacts || contacts.isEmpty()) {
            return;
        }
        FriendFlowerLoader loader = new FriendFlowerLoader(activity);
        // Requests flowers for the uids of the given contacts.
        loader.setUidsFromContacts(contacts);
        loader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                if (result != null) {
                    // The result is cast to a TDataList of FriendFlowerData. Each nested level is
                    // checked for null before the list is appended.
                    TDataList<FriendFlowerData> ffd = (TDataList<FriendFlowerData>) result;
                    if (ffd.getData() != null) {
                        TList<FriendFlowerData> list = ffd.getData();
                        if (list.getList() != null) {
                            flowerData.addAll(list.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void search(final String text) {
        // 先用旧关键字调用父类，再记录新关键字
        super.search(keyword);
        keyword = text;
        // The loading view is shown only when there are no earlier matches, so earlier results
        // stay on screen while a new search runs.
        if (managedMembers.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, List<ContactPersonInfo>>() {
            @Override
            protected List<ContactPersonInfo> doInBackground(Void... params) {
                // If another search changed the keyword before this task ran, it returns null and
                // showMatches ignores it.
                if (!StringUtils.isEqual(text, keyword)) {
                    return null;
                }
                List<ContactPersonInfo> contacts = new ArrayList<ContactPersonInfo>();
                ContactPersonInfoDao contactsManager = ContactPersonInfoDao.getInstance(getContext());
                List<ContactPersonInfo> matches = contactsManager.searchContacts(text);
                if (matches == null || matches.isEmpty()) {
                    return contacts;
                }
                // Matches are kept only if their uid belongs to the group or its owner. A found
                // uid is removed from the list, so a second stored contact with the same uid is
                // not added.
                List<String> uids = new ArrayList<String>(group.getMembers());
                uids.add(group.getOwner());
                for (ContactPersonInfo p : matches) {
                    int index = uids.indexOf(p.getUid());
                    if (index > -1) {
                        contacts.add(p);
                        uids.remove(index);
                    }
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(List<ContactPersonInfo> contacts) {
                showMatches(contacts);
            }

            protected void showMatches(List<ContactPersonInfo> contacts) {
                super.onPostExecute(contacts);
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                // Results are applied only while the keyword is still this task's text, so a
                // slower, older search cannot overwrite a newer one.
                if (contacts != null && StringUtils.isEqual(text, keyword)) {
                    loadingView.setVisibility(View.GONE);
                    managedMembers.clear();
                    managedMembers.addAll(contacts);
                    refreshMembers(false);
                }
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    @Override
    public void onDestroy() {
        // Releases the member loader before the fragment goes away.
        memberLoader.release();
        super.onDestroy();
    }
}
