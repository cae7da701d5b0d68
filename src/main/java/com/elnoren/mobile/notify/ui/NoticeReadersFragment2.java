/*
 * Shows a paged list of the people who have read, or have not read, one notice, chosen by the
 * "read" argument. requestPersons works out the next page number from how many people are already
 * held, builds the request URL and restarts the single loader.
 * ReaderLoaderCallbacks.handleLoadResult merges each page into personList, dropping entries with
 * no uid or a uid already shown. It then pushes the read and unread counts to the host activity
 * and starts async flower and follow-status lookups that redraw the adapter. The needReload flag
 * is set by pull-to-refresh, search and becoming visible, and makes the next load fetch page 1
 * into a new list.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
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

import com.elnoren.core.AppContextHolder;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.note.TListDataLoader;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.event.AttentionItemEvent;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.ui.FriendListAdapter;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SearchListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通知阅读人员列表
 */
@NBSInstrumented
public class NoticeReadersFragment2 extends BaseFragment implements AdapterView.OnItemClickListener,
        SearchFragment, FriendListAdapter.OnFriendActionListener {

    /**
     * The one loader id this fragment uses; every request destroys it and then inits it again so
     * that only one load is ever pending.
     */
    private static final int LOADER_ID = 1;
    /**
     * Sent as the page size and also used to work out the page number from the current list size.
     */
    private static final int PAGE_SIZE = 28;

    /**
     * Passed to ValidateFriendActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_VALIDATE = 0xFE43;
    /**
     * Set in onCreate so that setUserVisibleHint, which can run before the fragment is created,
     * does not start a load too early.
     */
    protected boolean isCreated = false;

    private Activity activity;
    private SearchListView listView;
    private ReaderListAdapter adapter;
    private LoaderManager loaderManager;

    private TextView emptyTipView;
    private View loadingView;
    private NoticeInfo notice;
    /**
     * Chooses between the read and unread lists; it also decides whether the outsiders header may
     * show and which count goes to which side.
     */
    private boolean isRead;
    /**
     * The last positive total the server reported; it is kept across pages and compared with
     * personList size to decide whether more pages exist.
     */
    private int totalCount;

    private View searchBarView;
    /**
     * Starts as the "kw" argument and is replaced by search; it goes into every request URL.
     */
    private String keyword;

    /**
     * When true, the next request asks for page 1 and its result replaces the list and adapter
     * rather than appending to them. It is cleared only after a non-empty result.
     */
    private boolean needReload;
    /**
     * Only tested for null in onActivityCreated, so it affects the search bar only if set before
     * then.
     */
    private SearchCallback searchCallback;

    private FriendFlowerLoader contactManager;
    private ContactInfoLoader contactSyncHelper;
    private NoticeOutsidersReadHeader outsidersHeader;

    public NoticeReadersFragment2() {
        // Required empty public constructor
    }

    /**
     * Null until the first result arrives, then it holds every page loaded so far. Its size drives
     * the next page number.
     */
    private List<ContactPersonInfo> personList;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    /**
     * Used only to post the delayed hiding of the search bar after a non-empty load.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_readers, null);
        listView = (SearchListView) view.findViewById(R.id.lvUser);
        emptyTipView = (TextView) view.findViewById(R.id.tvNoDataTip);
        loadingView = view.findViewById(R.id.viewLoading);

        // The search bar is inflated on its own here and is added to the list later, only when no
        // search callback is set.
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        contactManager = new FriendFlowerLoader(getActivity());
        contactSyncHelper = new ContactInfoLoader(getActivity());

        // Assumes the fragment was given arguments holding a "notice", which is needed by every
        // request and click below.
        Bundle args = getArguments();
        notice = args.getParcelable("notice");
        isRead = args.getBoolean("read");
        keyword = args.getString("kw");

        listView.initSearchBar();
        if (searchCallback == null) {
            listView.addSearchBar(searchBarView);
        }
        // Opens the search screen with the same arguments, so it queries the same notice and read
        // flag.
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(getActivity(), NoticeReadersSearchActivity.class);
                Bundle bundle = getArguments();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A header that shows the count of other readers outside the list. Tapping it opens
        // NoticeReadersFragment for this notice's id code and id.
        outsidersHeader = new NoticeOutsidersReadHeader(getActivity());
        outsidersHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Bundle bundle = new Bundle();
                bundle.putString("sid", notice.getIdCode());
                bundle.putInt("noticeId", notice.getId());
                FragmentLauncher.startFragment(activity, NoticeReadersFragment.class, bundle);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.addHeaderView(outsidersHeader);

        // Loading the next page keeps needReload as it is, so normally the next page is appended.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                requestPersons();
            }
        });
        listView.setOnItemClickListener(this);
        // A pull-to-refresh starts again from page 1 and replaces the whole list.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needReload = true;
                requestPersons();
            }
        });

        // Hidden again in handleLoadResult once the first result arrives.
        loadingView.setVisibility(View.VISIBLE);
        requestPersons();
    }

    @Subscribe
    public void onFollowStatusUpdate(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求人员列表.
     */
    private void requestPersons() {
        // Does nothing if the host is finishing, because no result could be shown.
        if (ActivityUtils.isFinishing(getContext())) {
            return;
        }
        // initLoader reuses an existing loader with the same id and ignores the new args, so the
        // old loader is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        // Page 1 when nothing is loaded or a reload is pending.
        int currPage = ((personList == null || needReload) ? 0 : personList.size() / PAGE_SIZE) + 1;
        // Otherwise the held count is rounded up to whole pages and the next one is asked for.
        // With size 28: pages=1, offset=0, so page 2. With size 30: pages=1, offset=2, so page 3.
        if (personList != null && !needReload) {
            int pages = personList.size() / PAGE_SIZE;
            int offset = personList.size() % PAGE_SIZE;
            currPage = pages + (offset > 0 ? 1 : 0) + 1;
        }
        String url = ApiUrls.getNoticeReaders(getContext(), notice.getId(), notice.getIdCode(), isRead, keyword, currPage, PAGE_SIZE);
        args.putString("url", url);
        // The empty tip is hidden while a load runs; handleLoadResult decides whether to show it
        // again.
        emptyTipView.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, args, new ReaderLoaderCallbacks());
    }

    @Override
    public void refresh() {

    }

    /**
     * Raw callbacks, so onLoadFinished casts the result to TListData of ContactPersonInfo.
     */
    private class ReaderLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (TListData<ContactPersonInfo>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader<TListData<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Any other id gets no loader.
            if (id == LOADER_ID) {
                return new TListDataLoader<>(getActivity(), args, ContactPersonInfo.class, false);
            }
            return null;
        }

        public void handleLoadResult(Loader<TListData<ContactPersonInfo>> loader, TListData<ContactPersonInfo> data) {
            // Destroys the finished loader so that the next initLoader builds a fresh one with new
            // args.
            loaderManager.destroyLoader(LOADER_ID);
            if (ActivityUtils.isFinishing(getActivity())) {
                return;
            }
            loadingView.setVisibility(View.GONE);

            // A zero or negative count leaves the earlier total in place.
            if (data.getAllCount() > 0) {
                totalCount = data.getAllCount();

            }
            int readers = data.getOtherReadersCount();
            // The outsiders header shows only on the read list, and only when the server reports
            // at least one other reader.
            if (readers > 0 && isRead) {
                outsidersHeader.show();
                outsidersHeader.setReaderCount(readers + "");
            } else {
                outsidersHeader.hide();
            }

            // Each list reports its own total, and the other side gets the notice total minus it.
            // For example, count_all 50 on the read list with totalCount 30 sets read 30 and
            // unread 20.
            if (getActivity() instanceof NoticeReadersActivity) {
                NoticeReadersActivity activity = (NoticeReadersActivity) getActivity();
                if (isRead) {
                    activity.setReadCount(totalCount);
                    activity.setUnreadCount(notice.getCount_all() - totalCount);
                } else {
                    activity.setUnreadCount(totalCount);
                    activity.setReadCount(notice.getCount_all() - totalCount);
                }
            }

            // On the first load or a reload, a new list and a new adapter replace the old ones and
            // are wired to the status provider and action listener.
            if (personList == null || needReload) {
                personList = new ArrayList<>();
                adapter = new ReaderListAdapter(getActivity(), personList);
                adapter.setStatusProvider(contactSyncHelper);
                adapter.setListener(NoticeReadersFragment2.this);
                listView.setAdapter(adapter);
            }
            List<ContactPersonInfo> readPersons = data.getList();
            if (readPersons != null) {
                // Walks backwards so that removing by index does not skip the next entry. Entries
                // already in personList passed this same filter, so their uid is non-empty.
                for (int i = readPersons.size() - 1; i >= 0; i--) {
                    ContactPersonInfo recentContact = readPersons.get(i);
                    if (recentContact == null || TextUtils.isEmpty(recentContact.getUid())) {
                        readPersons.remove(i);
                        continue;
                    }
                    boolean find = false;
                    for (int j = 0; j < personList.size(); j++) {
                        if (personList.get(j).getUid().equals(recentContact.getUid())) {
                            find = true;
                            break;
                        }
                    }
                    if (find) {
                        readPersons.remove(i);
                    }
                }
                // Avatar resizing and the flower lookup cover the whole list, while checkAttention
                // gets only this page's new people.
                personList.addAll(readPersons);
                adjustAvatarSize();
                refreshContactInfo();
                contactSyncHelper.checkAttention(readPersons, new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(Object data) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            if (personList.size() > 0) {
                emptyTipView.setVisibility(View.GONE);
            } else {
                emptyTipView.setVisibility(View.VISIBLE);
            }
            // For example, with total 40, 28 held means more pages and 40 held means no more. If
            // no positive total was ever reported, totalCount stays 0 and paging stops.
            if (personList.size() >= totalCount) {
                listView.setHasMoreData(false);
            } else {
                listView.setHasMoreData(true);
            }
            // On an empty result needReload is left set, so a pending reload stays in effect for
            // the next request.
            if (personList.isEmpty()) {
                listView.onRefreshComplete();
                searchBarView.setVisibility(View.GONE);
                emptyTipView.setText("没有数据");
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.hideSearchBar(true, null);
                    }
                }, 100);
                // Cleared only here, so later next-page loads append rather than replace.
                needReload = false;
            }

            // Ends a pull-to-refresh that is still in progress.
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ContactPersonInfo personInfo = (ContactPersonInfo) parent.getItemAtPosition(position);
        // Null items, such as rows that carry no person, are ignored.
        if (personInfo != null) {
            openPersonInfo(personInfo);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void search(String kw) {
        // The old rows are cleared at once so stale results do not show while the new keyword
        // loads from page 1.
        if (personList != null) {
            personList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        keyword = kw;
        listView.setSelection(0);
        needReload = true;
        requestPersons();
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    /**
     * Rewrites avatar URLs that ask for 100_100c to a size of 60dp in pixels. For example, if
     * dp2px gives 120, the URL gets psize=120_120c. A rewritten URL no longer holds the marker, so
     * repeated passes over the whole list leave it alone.
     */
    private void adjustAvatarSize() {
        if (personList == null) {
            return;
        }
        for (int i = 0; i < personList.size(); i++) {
            ContactPersonInfo recentContact = personList.get(i);
            String avatar = recentContact.getPic();
            if (avatar != null && avatar.contains("psize=100_100c")) {
                avatar = avatar.replace("psize=100_100c", "psize=" + DensityUtils.dp2px(AppContextHolder.getContext(), 60f) + "_" + DensityUtils.dp2px(AppContextHolder.getContext(), 60f) + "c");
                recentContact.setPic(avatar);
            }
        }
    }

    private void openPersonInfo(ContactPersonInfo personInfo) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", personInfo.getPuid());
        intent.putExtra("uid", personInfo.getUid());
        startActivity(intent);
    }

    /**
     * Sends every uid in personList for a flower lookup. The result is ignored if the host is
     * finishing or if any level of the response is null.
     */
    protected void refreshContactInfo() {
        contactManager.setUidsFromContacts(personList);
        contactManager.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object data) {
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }

                if (data != null) {
                    TDataList<FriendFlowerData> result = (TDataList<FriendFlowerData>) data;
                    if (result.getData() != null) {
                        TList<FriendFlowerData> tList = result.getData();
                        if (tList.getList() != null) {
                            // Flower data is merged into the full personList, not only the new
                            // page, because setUidsFromContacts is given the full list.
                            contactManager.mergeFlowerData(personList, tList.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFriendAction(ContactPersonInfo personInfo, boolean isAdd) {
        // isAdd is passed negated; the validation screen's result is handled in onActivityResult.
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_CODE_VALIDATE, personInfo.getPuid(), !isAdd);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a non-OK result is ignored; a confirmed change only redraws
        // the rows.
        if (requestCode == REQUEST_CODE_VALIDATE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        contactSyncHelper.release();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // loaderManager is set only in onActivityCreated, so visibility changes before then do
        // nothing.
        if (!isCreated || loaderManager == null) {
            return;
        }

        // Each time the page becomes visible it reloads from page 1 and redraws the current rows
        // at once. Becoming hidden does nothing.
        if (isVisibleToUser) {
            needReload = true;
            requestPersons();
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

}
