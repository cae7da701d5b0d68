/*
 * Shows a paged list of people and, in choice mode, lets the user pick some of them and return the
 * picks to the calling activity. Three sources feed the shared mDataList and its adapter. When
 * choiceMode is set, class members are fetched in an AsyncTask. Otherwise a homework job's
 * finished or unfinished list comes through a LoaderManager loader, and when from equals
 * FROM_SEARCH, keyword results come through NetworkManager. The list's load-next-page callback
 * calls the same source again, and each source works out its next request from what is already
 * held. In choice mode, taps toggle entries in selectedItems, and updateSelectionState keeps the
 * toolbar buttons in step with it and with the member total cached in preferences by the class
 * member load.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.fanya.StudyApi;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.TListDataLoader;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Page size for all three sources; a class member reply shorter than this marks the last page.
     */
    private final static int PAGE_SIZE = 20;
    private final static int LOADER_ID = 6;

    private LoaderManager loaderManager;
    /**
     * Rows shown by the adapter; every source appends to it, and its size sets the next class
     * member or loader request.
     */
    private List<ContactPersonInfo> mDataList = new ArrayList<ContactPersonInfo>();

    /**
     * Total number of students from the arguments; the count the loader does not report is derived
     * as students minus the loader's total.
     */
    private int students;
    private boolean finished;
    /**
     * When true, the loader path requests page 1 and replaces the list and adapter instead of
     * appending; handleLoadFinished resets it to false.
     */
    private boolean pageNum;
    private String courseid;
    private String clazzid;
    private String knowledgeid;
    private String jobid;
    /**
     * Total from the last loader reply with a positive count, for whichever list finished selects;
     * the loader path stops paging once mDataList reaches it.
     */
    private int unfinishedCount;
    private StudentAdapter adapter;
    /**
     * FROM_SEARCH means the fragment sits in NoticePersonSearchActivity: the initial load is
     * skipped and paging goes to searchStudents.
     */
    private int from;

    private boolean choiceMode;
    private PullToRefreshAndLoadListView listView;
    private CToolbar toolbar;
    private boolean allSelected;
    /**
     * Only the page most recently returned by loadClassMembers, so select-all acts on these people
     * alone.
     */
    private ArrayList<ContactPersonInfo> loadedPersons;
    /**
     * Replaced in onActivityCreated by the list from the arguments, so callers must pass
     * "selectedItems" for the toggles to have a list to work on.
     */
    private ArrayList<ContactPersonInfo> selectedItems = new ArrayList<ContactPersonInfo>();
    private ArrayList<Clazz> selectedClazzItems = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the fragment; apiCallback posts through it to
     * get back from background work.
     */
    private Handler handler = new Handler();
    private View viewLoading;
    private TextView tvNoDataTip;

    /**
     * Page number last returned by the search service; zero before any search or after the key
     * changes.
     */
    private int pageIndex;
    private String searchKey;
    private StiffSearchBar searchBar;
    private static final int REQUEST_SELECT_PERSON = 8345;
    private static final int FROM_SEARCH = 1;
    private static final int REQUEST_ADD_STUDENT = 26744;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_homework_students, null);
        searchBar = new StiffSearchBar(getContext());
        listView = (PullToRefreshAndLoadListView) contentView
                .findViewById(R.id.lvStudents);
        // The search bar sits as a list header, so row positions include it; tapping it opens a
        // separate search screen instead of filtering in place.
        listView.addHeaderView(searchBar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openSearch();
            }
        });
        toolbar = (CToolbar) contentView.findViewById(R.id.top);
        toolbar.setOnActionClickListener(actionClickListener);
        tvNoDataTip = (TextView) contentView.findViewById(R.id.tvNoDataTip);
        tvNoDataTip.setText("暂无成员");
        viewLoading = contentView.findViewById(R.id.viewLoading);
        return contentView;
    }

    /**
     * Left action 2 toggles select-all over the last loaded page, left action returns the picks so
     * far and goes back, and right action finishes through completeSelection.
     */
    private CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override public void onActionClick(View v) {
            if (v == toolbar.getLeftAction2()) {
                if (loadedPersons != null) {
                    for (ContactPersonInfo info : loadedPersons) {
                        // Each person already selected is removed; an unselected one is added only
                        // while allSelected is false, which is recomputed after every toggle.
                        toggleForSelectAll(info);
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
            } else if (v == toolbar.getLeftAction()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedItems);
                intent.putExtra("selectedClazzItems", selectedClazzItems);
                // Result code 10 differs from the RESULT_OK that completeSelection sends, so the
                // caller can tell the two exits apart.
                getActivity().setResult(10, intent);
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                completeSelection();
            }
        }
    };

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        // getArguments must be non-null, since every setting below comes from it.
        Bundle bundle = getArguments();
        choiceMode = bundle.getBoolean("choiceMode");
        selectedItems = bundle.getParcelableArrayList("selectedItems");
        selectedClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        finished = bundle.getBoolean("finished");
        students = bundle.getInt("students");
        courseid = bundle.getString("courseid");
        clazzid = bundle.getString("clazzid");
        knowledgeid = bundle.getString("knowledgeid");
        jobid = bundle.getString("jobid");
        from = bundle.getInt("from");
        // The next page comes from the same source as the first: the class member or loader path
        // normally, or the search service with the last key in search mode.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                if (from != FROM_SEARCH) {
                    loadStudents();
                } else {
                    searchStudents(searchKey);
                }
            }
        });
        listView.setOnItemClickListener(this);
        adapter = new StudentAdapter(getActivity(), mDataList);
        adapter.setChoiceMode(choiceMode);
        // The adapter is given the selectedItems list object itself, so toggles show up after
        // notifyDataSetChanged without passing it again.
        adapter.setSelectedItems(selectedItems);
        listView.setAdapter(adapter);
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getLeftAction2().setText("全选");
        // In plain choice mode the done button starts grey and disabled until updateSelectionState
        // sees a pick; the search bar stays hidden until loadClassMembers reaches a non-empty last
        // page.
        if (choiceMode && from != FROM_SEARCH) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            toolbar.getTitleView().setText("班级成员");
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setEnabled(false);
        } else {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
            // In search mode the host must be NoticePersonSearchActivity, as the cast requires;
            // its selected count is refreshed from the picks passed in.
            if (from == FROM_SEARCH) {
                ((NoticePersonSearchActivity) getActivity()).updateSelectedCount();
            }
        }
        // Search mode loads nothing until searchStudents is called with a key.
        if (from != FROM_SEARCH) {
            loadStudents();
        }
    }

    /**
     * Passes a copy of the arguments with the current picks and from set to FROM_SEARCH; a
     * RESULT_OK reply under REQUEST_SELECT_PERSON is handled in onActivityResult.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), NoticePersonSearchActivity.class);
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("clazzid", clazzid);
        bundle.putString("courseid", courseid);

        bundle.putBoolean("choiceMode", choiceMode);
        bundle.putInt("from", FROM_SEARCH);
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        bundle.putSerializable("selectedClazzItems", selectedClazzItems);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_PERSON);
    }

    public void completeSelection() {
        // With nothing picked the done action does nothing, matching the disabled button.
        if (selectedItems.isEmpty()){
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedItems);
        intent.putExtra("selectedClazzItems", selectedClazzItems);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void loadStudents() {
        viewLoading.setVisibility(View.VISIBLE);
        if (choiceMode) {
            // The number of rows already held goes into the URL with PAGE_SIZE; for example, after
            // two full pages the request carries 40 and 20.
            int studentSize = mDataList != null ? mDataList.size() : 0;
            String url = String.format(FanyaUrls.clazzPersonPagingUrl(), clazzid, studentSize, PAGE_SIZE);
            loadClassMembers(url);

        } else {
            // Destroying first makes initLoader build a fresh loader with the new URL bundle
            // instead of reusing the existing loader.
            loaderManager.destroyLoader(LOADER_ID);
            Bundle bundle = new Bundle();
            int page = 1;
            if (mDataList != null && !pageNum) {
                // Example: with 0 rows the page stays 1. With 20 rows, 20/20+1 gives 2 and there
                // is no remainder, so 2. With 25 rows, 1+1 gives 2 and the remainder of 5 raises
                // it to 3.
                page = mDataList.size() / (PAGE_SIZE) + 1;
                if (mDataList.size() % (PAGE_SIZE) > 0) {
                    page++;
                }
            }
            String url = "";
            if (finished) {
                // 已完成
                url = String.format(FanyaUrls.jobFinishedListUrl(), courseid, clazzid, knowledgeid, jobid,
                        page, PAGE_SIZE);
            } else {
                // 未完成
                url = String.format(FanyaUrls.jobUnfinishedListUrl(), courseid, clazzid, knowledgeid, jobid,
                        page, PAGE_SIZE);
            }
            bundle.putString("url", url);
            tvNoDataTip.setVisibility(View.GONE);
            loaderManager.initLoader(LOADER_ID, bundle, new StudentLoaderCallbacks());
        }
    }

    private void loadClassMembers(String url) {
        new AsyncTask<String, Void, ArrayList<ContactPersonInfo>>() {
            @Override protected ArrayList<ContactPersonInfo> doInBackground(String... strings) {
                try {
                    // Blocking network read, allowed here because doInBackground runs off the main
                    // thread.
                    JSONObject jsonObject = new JSONObject(NetworkUtils.getContent(url));
                    // Hands the reply to the shared result handler with apiCallback, which posts
                    // any verification handling to the main thread.
                    ChapterRemoteApi.handleResult(jsonObject, getActivity(), true, apiCallback);
                    // Expected shape: data[0].person holds count (the class total) and data (this
                    // page's members); any missing level throws, and the method returns null.
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    JSONObject dataObject = dataArray.optJSONObject(0);
                    JSONObject person = dataObject.optJSONObject("person");
                    String count = person.optString("count");
                    // Cached as text for updateSelectionState, which compares it with the number
                    // of picks to label the select-all button.
                    PreferenceUtils.putString(getContext(), "count", count);
                    JSONArray data = person.optJSONArray("data");
                    ArrayList<ContactPersonInfo> persons = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        ContactPersonInfo info = new ContactPersonInfo();
                        info.setName(item.optString("username"));
                        info.setPuid(item.optString("userid"));
                        info.setPic(item.optString("avatarurl"));
                        persons.add(info);
                    }
                    return persons;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // A null list means the request or parsing failed: paging stays as it was and only the
            // empty tip may show.
            @Override protected void onPostExecute(ArrayList<ContactPersonInfo> list) {
                super.onPostExecute(list);
                viewLoading.setVisibility(View.GONE);
                if (list != null) {
                    // Set even for an empty page, which then leaves select-all nobody to toggle.
                    loadedPersons = list;
                    if (list.size() != 0) {
                        for (ContactPersonInfo info : list) {
                            info.setClassId(clazzid);
                        }
                        mDataList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // A short page ends paging. Example: 45 members arrive as 20, 20 and 5, and
                    // the 5-row page stops it; with exactly 40, a third, empty reply stops it.
                    if (list.size() < PAGE_SIZE) {
                        listView.setHasMoreData(false);
                        listView.setLoadMoreEnabled(false);
                        if (mDataList.isEmpty()) {
                            tvNoDataTip.setVisibility(View.VISIBLE);
                        } else {
                            tvNoDataTip.setVisibility(View.GONE);
                            searchBar.show();
                        }
                    } else {
                        listView.setHasMoreData(true);
                        listView.onLoadComplete();
                    }
                } else {
                    listView.onLoadComplete();
                    if (mDataList.isEmpty()) {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute(url);
    }

    public void searchStudents(String key) {
        // A new key starts over from page 1; the same key asks for the page after the last one
        // returned.
        if (!StringUtils.isEqual(searchKey, key)){
            pageIndex = 0;
        }
        searchKey = key;
        // Example: a first search asks for page 1; after the service returns page 1, loading more
        // asks for page 2.
        int page = pageIndex < 1 ? 1 : pageIndex + 1;
        String url = FanyaUrls.fetchClsDetailHistoryStudentUrl(clazzid, courseid, key, -1L, page, PAGE_SIZE);
        // The custom parser turns the raw body into ListData, or null when parseSearchResult
        // rejects it.
        NetworkManager.getInstance().parser(new ResponseBodyParser<ListData>() {
            @Override
            public ListData parse(ResponseBody responseBody) throws IOException {
                String body = responseBody.string();
                return parseSearchResult(body);
            }
        }).baseUrl(StudyApi.BASE_URL).create(CourseApi.class).fetchListByUrl(url).observe(this, new Observer<ApiResponse<ListData>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<ListData> response) {
                // Loading shows the spinner and success with data applies it; an error only hides
                // the spinner, leaving the list and paging as they were.
                if (response.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    viewLoading.setVisibility(View.GONE);
                    if (response.data != null) {
                        applySearchResult(response.data);
                    }
                } else if (response.isError()) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    private void applySearchResult(ListData<StudentClassMember> classMemberListData) {
        List<ContactPersonInfo> infos = new ArrayList<>();
        if (classMemberListData != null) {
            if (classMemberListData.getList() != null) {
                for (StudentClassMember member : classMemberListData.getList()) {
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setName(member.getName());
                    info.setPuid(member.getUid());
                    info.setPic(member.getImg());
                    infos.add(info);
                }
            }
            // The service's page number drives both the next request and whether old rows go: page
            // 1 or below clears them, so a new key replaces earlier results.
            pageIndex = classMemberListData.getPage();
            if (pageIndex <= 1) {
                mDataList.clear();
            }
            mDataList.addAll(infos);
            adapter.notifyDataSetChanged();
            // Paging ends when the returned page reaches the service's page count.
            if (pageIndex >= classMemberListData.getPageCount()) {
                listView.setHasMoreData(false);
                listView.setLoadMoreEnabled(false);
                if (mDataList.isEmpty()) {
                    tvNoDataTip.setVisibility(View.VISIBLE);
                } else {
                    tvNoDataTip.setVisibility(View.GONE);
                }
            } else {
                listView.setHasMoreData(true);
                listView.onLoadComplete();
            }
        }
    }

    /**
     * Returns null for an empty body, a result other than 1, or any parsing exception; otherwise
     * the "data" string is read by Gson as a ListData of StudentClassMember.
     */
    private ListData<StudentClassMember> parseSearchResult(String body) {
        if (StringUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                String data = jsonObject.optString("data");
                ParameterizedType type = DataParser.type(ListData.class, StudentClassMember.class);
                Gson gson = GsonProvider.getGson();
                return gson.fromJson(data, type);
            } else {
                String msg = jsonObject.optString("msg");
            }

        } catch (Exception e) {
        }
        return null;
    }

    private class StudentLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // Unchecked casts; onCreateLoader only builds a TListDataLoader for ContactPersonInfo,
            // so results carry that type.
            final TListData<ContactPersonInfo> data = (TListData<ContactPersonInfo>) o;
            handleLoadFinished((Loader<TListData<ContactPersonInfo>>) loader, data);
        }

        @Override
        public Loader<TListData<ContactPersonInfo>> onCreateLoader(int loaderId, Bundle bundle) {
            if (loaderId == LOADER_ID) {
                return new TListDataLoader<ContactPersonInfo>(getActivity(), bundle, ContactPersonInfo.class, false, apiCallback);
            }
            return null;
        }

        public void handleLoadFinished(Loader<TListData<ContactPersonInfo>> loader,
                                       TListData<ContactPersonInfo> data) {
            // Destroyed at once so the finished loader cannot hand this reply back again;
            // loadStudents creates the next one.
            loaderManager.destroyLoader(LOADER_ID);
            viewLoading.setVisibility(View.GONE);
            // A zero total keeps the previous value instead of resetting the paging limit.
            if (data.getAllCount() > 0) {
                unfinishedCount = data.getAllCount();
            }
            if (getActivity() instanceof HomeworkStudentsActivity) {
                HomeworkStudentsActivity activity = (HomeworkStudentsActivity) getActivity();
                // Example: with students 30 and a finished list reporting 12, the host shows 12
                // finished and 18 unfinished; an unfinished list reporting 12 gives the reverse.
                if (finished) {
                    activity.setFinishedCount(unfinishedCount);
                    activity.setUnfinishedCount(students - unfinishedCount);
                } else {
                    activity.setUnfinishedCount(unfinishedCount);
                    activity.setFinishedCount(students - unfinishedCount);
                }
            }
            if (mDataList == null || pageNum) {
                mDataList = new ArrayList<ContactPersonInfo>();
                adapter = new StudentAdapter(getActivity(), mDataList);
                listView.setAdapter(adapter);
            }
            List<ContactPersonInfo> list = data.getList();
            if (list != null) {
                for (ContactPersonInfo info : list) {
                    // Each person is stamped with this class id before joining the list, as in the
                    // class member path.
                    info.setClassId(clazzid);
                }
                mDataList.addAll(list);
                // Rewrites avatar sizes across the whole list, not only the new page; URLs already
                // rewritten no longer match and stay unchanged.
                resizeAvatars();
                adapter.notifyDataSetChanged();
            }
            if (mDataList.size() > 0) {
                tvNoDataTip.setVisibility(View.GONE);
            } else {
                tvNoDataTip.setVisibility(View.VISIBLE);
            }
            // Paging stops once the rows held reach the reported total; if no positive total has
            // arrived, unfinishedCount is 0 and paging stops after the first reply.
            if (mDataList.size() >= unfinishedCount) {
                listView.setHasMoreData(false);
                listView.setLoadMoreEnabled(false);
            } else {
                listView.setHasMoreData(true);
            }
            listView.onLoadComplete();
            pageNum = false;
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Replaces the psize=100_100c marker in avatar URLs with the value DensityUtils.dp2px gives
     * for 60dp on both sides; if that is 120, the marker becomes psize=120_120c.
     */
    private void resizeAvatars() {
        if (mDataList == null) {
            return;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            ContactPersonInfo info = mDataList.get(i);
            String pic = info.getPic();
            if (pic != null && pic.contains("psize=100_100c")) {
                pic = pic.replace("psize=100_100c", "psize=" + DensityUtils.dp2px(AppContextHolder.getContext(),
                        60f) + "_" + DensityUtils
                        .dp2px(AppContextHolder.getContext(), 60f) + "c");
                info.setPic(pic);
            }
        }
    }

    /**
     * Can be called off the main thread, as from loadClassMembers' background work, so the work is
     * posted to the handler and dropped if the activity is finishing.
     */
    private ChapterRemoteApi.ApiCallback apiCallback = new ChapterRemoteApi.ApiCallback() {
        @Override
        public void onResult(final JSONObject jsonObject, final boolean isLong) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(ActivityUtils.isFinishing(getActivity())){
                        return;
                    }
                    VerifyCodeHelper.handleVerifyResult(getActivity(), jsonObject, isLong);
                }
            });
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Read through the list view rather than mDataList, so header rows such as the search bar
        // are counted in the position.
        ContactPersonInfo info = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (choiceMode) {
            toggleSelection(info);
        } else {
            Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
            intent.putExtra("puid", info.getUid());
            startActivity(intent);
        }
    }

    /**
     * Matches by puid rather than object identity, since the same person may arrive as a different
     * object from another page or from the arguments.
     */
    private void toggleSelection(ContactPersonInfo info) {
        boolean isRemove = false;
        for (ContactPersonInfo item : selectedItems) {
            if (item.getPuid().equals(info.getPuid())) {
                // Breaking right after the removal ends the for-each before its iterator sees the
                // change, which would otherwise throw ConcurrentModificationException.
                selectedItems.remove(item);
                isRemove = true;
                break;
            }
        }
        if (!isRemove) {
            selectedItems.add(info);
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this fragment's selection.
     */
    public List<ContactPersonInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Already selected people are removed as in toggleSelection, but an unselected person is added
     * only while allSelected is false.
     */
    private void toggleForSelectAll(ContactPersonInfo info) {
        boolean isRemove = false;
        for (ContactPersonInfo item : selectedItems) {
            if (item.getPuid().equals(info.getPuid())) {
                selectedItems.remove(item);
                isRemove = true;
                break;
            }
        }
        if (!isRemove) {
            if (!allSelected) {
                selectedItems.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * Everything counts as selected only when picks are non-zero and equal the member total cached
     * by loadClassMembers; that value defaults to "0" and must be numeric text for
     * Integer.parseInt.
     */
    private void updateSelectionState() {
        if (toolbar.getRightAction() != null) {
            if (selectedItems.size() == 0) {
                toolbar.getRightAction().setText(getString(R.string.comment_done));
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            } else {
                toolbar.getRightAction().setText(
                        getString(R.string.comment_done) + "(" + selectedItems.size() + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
            String count = PreferenceUtils.getString(getContext(), "count", "0");
            if (toolbar.getLeftAction2() != null) {
                if (selectedItems.size() != 0 && selectedItems.size() == Integer.parseInt(count)) {
                    toolbar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
                    allSelected = true;
                } else {
                    toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
                    allSelected = false;
                }
            }
        }
        // Search mode also refreshes the host search screen's count after every change.
        if (from == FROM_SEARCH) {
            ((NoticePersonSearchActivity) getActivity()).updateSelectedCount();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After students are added the list is loaded again, continuing from the current row
        // count.
        if (requestCode == REQUEST_ADD_STUDENT && Activity.RESULT_OK == resultCode) {
            loadStudents();
        } else if (requestCode == REQUEST_SELECT_PERSON && Activity.RESULT_OK == resultCode) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
