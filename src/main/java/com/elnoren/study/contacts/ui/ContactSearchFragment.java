/*
 * Searches for people by keyword inside a search screen. It shows a local merge of picker results,
 * friends, non-friends and phone-book entries first, then paged server results fetched through a
 * LoaderManager. search() stores the keyword and calls reloadSearch(), which clears state, may run
 * the local search and then calls loadPage(). Each finished load appends people with new uids to
 * searchResults, the list the adapter draws. Launch arguments read in onAttach decide what a row
 * click does, and in choice mode picks build up in selectedItems until refresh() returns them as
 * the activity result.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.event.AttentionItemEvent;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class ContactSearchFragment extends BaseSearchFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchFriendAdapter.OnFriendActionListener {

    /**
     * Request code for ValidateFriendActivity; on RESULT_OK, onActivityResult redraws the rows so
     * the friend state shown is current.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 3;
    public static final int REQUEST_SHARE_PICTURE = 0xFF00;

    /**
     * Request code passed to forwardContact; an OK result finishes the host activity with
     * RESULT_OK and an empty intent.
     */
    public static final int REQUEST_FORWARD_CONTACT = 23;
    /**
     * Results for this code are relayed to the attachment factory, and only when they are OK.
     */
    public static final int REQUEST_FORWARD_PICTURE = 0xFF01;
    public static final int REQUEST_SHARE_PICTURE_ALT = 0xFF02;

    /**
     * Used both as the page size in the URL and as the divisor that turns the loaded count into
     * the next page number.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * A single loader id is reused for every page, which is why loadPage destroys it before
     * initLoader: initLoader would otherwise keep the existing loader and ignore the new URL.
     */
    private static final int LOADER_ID = 69;
    public static int requestCodeBase = 2046;
    /**
     * Chat launches use this code; their result only redraws the list.
     */
    private static int requestCodeChat = 0x42;
    /**
     * Compared with the "AddGroupNewMember2Activity" argument; a match makes a row click return
     * that person to the caller at once.
     */
    public static int addGroupMemberMode = 11;
    /**
     * Static, so it is shared by all instances and outlives any one fragment. In choice mode
     * onAttach replaces it with the cached list when the cache returns one, and
     * toggleContactSelection refuses to change people in it.
     */
    protected static ArrayList<ContactPersonInfo> sSelectedContacts = new ArrayList<ContactPersonInfo>();//记录已经选过的好友
    private Activity hostActivity;
    private LoaderManager loaderManager;
    private SwipeListView listView;
    private View loadingView;
    private View reloadView;
    private SearchFriendAdapter adapter;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    /**
     * Every server row received so far, including rows left out of searchResults as duplicates;
     * its size gives the next page number and is compared with totalCount.
     */
    private ArrayList<ContactPersonInfo> loadedContacts;
    private View footerView;
    /**
     * Total row count the server reported on the last successful page.
     */
    private int totalCount;
    private TextView emptyTipView;
    private ContactPersonInfoDao contactDbManager;
    /**
     * Last non-empty keyword given to search(); it is null in a new instance until then, and
     * loadPage and searchContacts both use it as is.
     */
    private String keyword9;
    /**
     * Backing list of the adapter, shared by reference: local results come first, then server rows
     * whose uid is not yet present.
     */
    private ArrayList<ContactPersonInfo> searchResults = new ArrayList<>();
    /**
     * When true, each reload runs the local search, and onActivityCreated shows a footer instead
     * of loading if results are already present.
     */
    boolean showContacts = false;
    //群组选人模式相关
    private boolean choiceMode = false;

    /**
     * People picked in this screen; when the "selectedItems" argument is supplied, that list is
     * used and changed in place.
     */
    private ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();              //已选中的联系人列表

    private int fromAddGroupMember = 0;
    private int fromType;

    /**
     * When 1, refresh() also appends sSelectedContacts to the returned picks.
     */
    protected int fromNotice = 0;

    /**
     * Puts the keyword under the "kw" argument key; the other keys read in onAttach stay unset and
     * take their defaults.
     */
    public static ContactSearchFragment newInstance(String searchFor) {
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle args = new Bundle();
        args.putString("kw", searchFor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
        contactDbManager = ContactPersonInfoDao.getInstance(activity);
        Bundle args = getArguments();
        if (args != null) {
            choiceMode = args.getBoolean("choiceModel", false);
            showContacts = args.getBoolean("showContacts", false);
            ArrayList<ContactPersonInfo> _selectedItems = args.getParcelableArrayList("selectedItems");
            fromAddGroupMember = args.getInt("AddGroupNewMember2Activity", 0);
            if (_selectedItems != null) {
                selectedItems = _selectedItems;
            }
            fromType = args.getInt(CommonCodes.EXTRA_FROM2);
            fromNotice = args.getInt("fromNotice", 0);
        }

        loadedContacts = new ArrayList<>();
        adapter = new SearchFriendAdapter(getActivity(), searchResults);
        adapter.setKeyword(keyword9);
        adapter.setCheckEnabled(true);
        // In choice mode the adapter gets both the current picks and the people chosen earlier, so
        // it can mark each kind.
        if (choiceMode) {
            adapter.setSelectMode(choiceMode);
            adapter.setSelectedList(selectedItems);
            ArrayList<ContactPersonInfo> temp = SelectedAttentionCache.loadSelectedItemsCached(true);
            if (temp != null) {
                sSelectedContacts = temp;
            }
            adapter.setPersonList(sSelectedContacts);
        }
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_search_person, null);
        initViews(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (showContacts && !searchResults.isEmpty()) {
            createFooterView(hostActivity);
            listView.completeRefresh();
            listView.addFooterView(footerView);
            listView.setLoadNextPageListener(null);
            footerView.setOnClickListener(this);
        } else {
            loadPage();
        }
        refreshSelectedCount();
    }

    /**
     * Clearing loadedContacts resets paging to page 1 (0 / 20 + 1). The local search runs before
     * loadPage so local rows stay first and appendContacts can skip server rows with the same uid.
     */
    private void reloadSearch() {
        loadedContacts.clear();
        searchResults.clear();
        listView.removeFooterView(footerView);
        listView.completeRefresh();
        // With a base-class callback set and no keyword, the lists stay cleared and nothing is
        // requested.
        if (hasCallback && TextUtils.isEmpty(keyword9)) {
            return;
        }
        if (showContacts) {
            searchContacts();
        }
        loadPage();
    }

    public void createFooterView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.item_footer_conversation_search, null);
    }

    /**
     * Wires the list so that pulling past the end loads the next server page.
     */
    private void initViews(View parent) {
        listView = (SwipeListView) parent.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        loadingView = parent.findViewById(R.id.viewLoading);
        reloadView = parent.findViewById(R.id.viewReload);
        emptyTipView = (TextView) parent.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText(R.string.common_no_search_result);
        reloadView.setOnClickListener(this);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadPage();
            }
        });
    }

    /**
     * The page number comes from the rows already loaded: 40 rows gives 40 / 20 + 1 = 3, and a
     * short last page of 45 rows also gives 3. The loading view appears only while the list is
     * empty, so paging keeps the current rows visible. The reload view is hidden and its listener
     * removed while the request runs.
     */
    private void loadPage() {
        loaderManager.destroyLoader(LOADER_ID);
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        int page = (loadedContacts.size() / PAGE_SIZE) + 1;
        String url = ApiUrls.searchUserWithCntUrl(keyword9, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new ContactLoaderCallbacks());
    }

    @Override
    public void onFriendAction(ContactPersonInfo person, boolean isAdded) {
        ValidateFriendActivity.start(hostActivity, REQUEST_VALIDATE_FRIEND, person.getUid(), !isAdded);// 加好友
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (person == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        if (fromType == CommonCodes.CODE_6) {
            forwardContact(person);
        } else if (choiceMode) {
            toggleContactSelection(person, (FriendItemView) view);
        } else if (fromAddGroupMember == addGroupMemberMode) {
            // The clicked person is appended to any pre-supplied picks and the whole list is
            // returned.
            Intent i = new Intent();
            selectedItems.add(person);
            i.putParcelableArrayListExtra("selectedItems", selectedItems);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } else {
            CallbackRegistry.getStringActivityLauncher().launch(getActivity(), this, person.getUid(), null, requestCodeChat);
        }
        clearSearch();
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * A person whose puid matches an entry in sSelectedContacts is left unchanged, so earlier
     * choices cannot be unticked here. Otherwise the row's checkbox state decides the action:
     * unchecking removes the first pick with the same uid, and checking appends the person.
     */
    private void toggleContactSelection(ContactPersonInfo person, FriendItemView itemView) {
        if (choiceMode) {
            if (sSelectedContacts != null && sSelectedContacts.size() > 0) {
                for (int i = 0; i < sSelectedContacts.size(); i++) {
                    if (TextUtils.equals(person.getPuid(), sSelectedContacts.get(i).getPuid())) {//如果已经选过，有选择框，但是不能选中和取消选中，直接return
                        return;
                    }
                }
            }

            if (itemView.selectBox.isChecked()) {
                itemView.selectBox.setChecked(false);
                itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedItems.size(); i++) {
                    ContactPersonInfo p = selectedItems.get(i);
                    if (person.getUid().equals(p.getUid())) {
                        selectedItems.remove(i);
                        break;
                    }
                }
            } else {
                itemView.selectBox.setChecked(true);
                selectedItems.add(person);
                itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
            }
            refreshSelectedCount();
        }
    }

    /**
     * Updates the picked count only in choice mode.
     */
    private void refreshSelectedCount() {
        if (selectedItems != null) {
            if (choiceMode) {
                showSelectedCount(null, selectedItems.size());
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == footerView) {
            listView.removeFooterView(footerView);
            listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {

                @Override
                public void onLoadNextPage() {
                    loadPage();
                }
            });
            listView.setHasMoreData(true);
            loadPage();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == requestCodeChat) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_FORWARD_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent();
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_FORWARD_PICTURE && resultCode == Activity.RESULT_OK) {
            CallbackRegistry.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Declared with raw types, so onLoadFinished casts the data to a TDataList of people before
     * handing it on.
     */
    private final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            TDataList<ContactPersonInfo> result = (TDataList<ContactPersonInfo>)data;
            onDataLoaded(loader, result);
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID gets a loader; any other id returns null.
            if (id == LOADER_ID) {
                return new DataListLoader<>(hostActivity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        /**
         * The finished loader is destroyed at once because every page gets a fresh loader from
         * loadPage. Both the refresh and load-more indicators are stopped whatever the outcome.
         */
        public void onDataLoaded(Loader<TDataList<ContactPersonInfo>> loader,
                                 TDataList<ContactPersonInfo> result) {
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            listView.completeRefresh();
            listView.completeLoadMore();
            // A result value of 1 is treated as success, and any other value as failure.
            if (result.getResult() == 1) {
                totalCount = result.getData().getAllCount();
                // On the first page the adapter is pointed back at searchResults before rows are
                // added.
                if (loadedContacts.isEmpty()) {
                    adapter.setPersonList(searchResults);
                }
                appendContacts(result.getData().getList());
                adapter.notifyDataSetChanged();
                // Paging stops once the loaded rows reach the server total: with a total of 45,
                // the third page brings the count to 45 and more-data is switched off. The load
                // state is then updated 10 ms later through a Handler.
                if (loadedContacts.size() >= totalCount) {
                    listView.setHasMoreData(false);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.updateLoadState(true, null);

                        }
                    }, 10);
                } else {
                    listView.setHasMoreData(true);
                }
                if (searchResults.isEmpty()) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    emptyTipView.setText(R.string.common_no_search_result);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            } else {
                // On failure the reload view appears only when nothing is shown; the toast uses
                // the server message, or the built-in text when that message is empty.
                if (searchResults.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            loadPage();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                String msg = result.getErrorMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showText(getActivity(), msg);
            }
        }
    }

    /**
     * Builds local results in this order: picker results, friends (type 0), non-friends (type 8),
     * then phone-book entries (type 14). Phone-book entries are filtered here with matchesKeyword
     * because getNamedContacts receives no keyword. A person equal to a picker result is not added
     * on their own, and contains() stops one person from appearing twice across the lists. The
     * picker results are finally placed ahead of everything else.
     */
    private void searchContacts() {
        List<ContactPersonInfo> conversations = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> all = CallbackRegistry.getContactPicker().search(getContext(), keyword9);
        List<ContactPersonInfo> friends = contactDbManager.searchPersonsByFriendFlag(keyword9, true);
        List<ContactPersonInfo> notFriends = contactDbManager.searchPersonsByFriendFlag(keyword9, false);
        for (ContactPersonInfo p : friends) {//好友名
            boolean merged = mergeLocalInfo(all, p);
            if (merged) {
                continue;
            }
            if (conversations.contains(p)) {
                continue;
            }
            p.setType(0);
            conversations.add(p);
        }
        for (ContactPersonInfo p : notFriends) {
            boolean merged = mergeLocalInfo(all, p);
            if (merged) {
                continue;
            }
            if (conversations.contains(p)) {
                continue;
            }
            p.setType(8);
            conversations.add(p);
        }

        List<ContactPersonInfo> phoneBook = ContactManager.getInstance(getContext()).getNamedContacts(1);
        for (ContactPersonInfo p : phoneBook) {//手机通讯录名
            boolean merged = mergeLocalInfo(all, p);
            if (merged) {
                continue;
            }
            if (!matchesKeyword(p, keyword9)) {
                continue;
            }
            if (conversations.contains(p)) {
                continue;
            }
            p.setType(14);
            conversations.add(p);
        }

        conversations.addAll(0, all);
        searchResults.clear();
        searchResults.addAll(conversations);
        if (searchResults.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyTipView.setText(R.string.common_no_search_result);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true whenever presetUser equals an entry in all. If that entry has a puid it is
     * kept; otherwise presetUser takes its place at the same index, copying that entry's last read
     * time and type. A false result lets the caller add the person itself.
     */
    private boolean mergeLocalInfo(List<ContactPersonInfo> all, ContactPersonInfo presetUser) {
        int index = all.indexOf(presetUser);
        if (index > -1) {
            ContactPersonInfo user = all.get(index);
            if (!TextUtils.isEmpty(user.getPuid())) {
                return true;
            } else {
                all.remove(index);
                presetUser.setLastReadTime(user.getLastReadTime());
                presetUser.setType(user.getType());
                all.add(index, presetUser);
                return true;
            }
        }
        return false;
    }

    /**
     * Name, full pinyin and short pinyin are always checked, but phone and email only when the
     * keyword is longer than 3 characters. For example, "138" checks names only, while "1380" also
     * checks phone and email. Matching is case-sensitive, and spaces are removed from the field
     * but not from the keyword.
     */
    protected boolean matchesKeyword(ContactPersonInfo p, String seachFor) {
        if (containsKeyword(p.getName(), seachFor)) {
            return true;
        }
        if (containsKeyword(p.getFullpinyin(), seachFor)) {
            return true;
        }
        if (containsKeyword(p.getSimplepinyin(), seachFor)) {
            return true;
        }
        if (seachFor.length() > 3) {
            if (containsKeyword(p.getPhone(), seachFor)) {
                return true;
            }
            if (containsKeyword(p.getEmail(), seachFor)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsKeyword(String cs, String seachFor) {
        if (TextUtils.isEmpty(cs)) return false;
        return cs.replaceAll(" ", "").contains(seachFor);
    }

    /**
     * Every row goes into loadedContacts, even rows skipped for duplicate uids, so the page count
     * stays aligned with the server. Type 11 is set on every server row, including skipped ones.
     */
    private void appendContacts(List<ContactPersonInfo> conversations) {
        loadedContacts.addAll(conversations);
        for (ContactPersonInfo p : conversations) {
            boolean preSet = false;
            for (ContactPersonInfo temp : searchResults) {
                if (p.getUid().equals(temp.getUid())) {
                    preSet = true;
                    break;
                }
            }
            p.setType(11);
            if (!preSet) {
                searchResults.add(p);
            }
        }
    }

    /**
     * Does nothing without arguments; otherwise the whole argument bundle is passed on with the
     * forward request.
     */
    private void forwardContact(ContactPersonInfo contactPerson) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        CallbackRegistry.getAttachmentFactory().forwardContact(getActivity(), this, contactPerson, bundle,
                REQUEST_FORWARD_CONTACT);
    }

    @Override
    public void search(String text) {
        if (!TextUtils.isEmpty(text)) {
            keyword9 = text;
            adapter.setKeyword(keyword9);
            reloadSearch();
        }
    }

    @Override
    public void refresh() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            if (fromNotice == 1) {
                if (sSelectedContacts != null && sSelectedContacts.size() > 0) {
                    for (ContactPersonInfo p : sSelectedContacts) {
                        selectedItems.add(p);
                    }
                }
            }
            Intent i = new Intent();
            i.putParcelableArrayListExtra("selectedItems", selectedItems);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } else {
            ToastUtils2.showText(getActivity(), "至少选中一个要添加的人");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void updateFollowState(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
