/*
 * Shows one paged list of missions, underway or finished according to the "type" argument, with
 * pull-to-refresh and a footer that asks for the next page. loadMissions sends the puid, type,
 * page and PAGE_SIZE through MissionStatusTask; a successful result clears or extends the missions
 * list the adapter shares, recomputes totalPages and sets the footer state. Tapping a row marks it
 * read on the server and locally, then routes by activeType to a topic, a live stream, an
 * extraInfo message or the mission URL through PageRouter. Opening a live stream first loads its
 * status with a loader and then shows a replay prompt, switches the floating player or opens the
 * lesson. As a DataLoader listener, the fragment also parses activity and group JSON into grouped
 * data for loaders it creates.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.HttpUtils;
import com.elnoren.core.BaseFragment2;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.fanya.common.model.MoocLiveParams;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.chat.mission.MissionStatusTask;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MissionListFragment extends BaseFragment2 implements View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * Argument keys read by initData; newInstance callers put the list type and title bar height
     * under them.
     */
    public final static String TYPE_KEY = "type";
    public static final String TITLEBAR_HEIGHT_KEY = "titlebarHeight";
    public final static int TYPE_UNDERWAY = 1; //待完成
    public final static int TYPE_FINISHED = 2; //已完成

    /*分页， 每页数量*/
    private final static int PAGE_SIZE = 20;
    private final static int DEFAULT_TYPE = TYPE_UNDERWAY;

    /**
     * The attached Activity, used as the context for routing, toasts, dialogs and loaders.
     */
    private Activity activity2;
    private OnStatusLoadedListener listener;
    private PullToRefreshListView listView;
    private MissionListAdapter adapter;
    private ViewTopicListFooter footer;
    private View loadingView;
    private View reloadView;

    private int titlebarHeight;

    private PageRouter navigator;
    /**
     * Not assigned anywhere in this class, so it keeps its default of 0; openChat uses it as its
     * loader id, apart from the fixed id 1 that openLive uses.
     */
    private int loaderId;

    private int type = DEFAULT_TYPE;
    /**
     * 1-based page that is sent with each request; a pull refresh resets it to 1 and load-more
     * increments it.
     */
    private int page = 1;
    /**
     * Stays 0 until a successful result arrives with a non-zero count; load-more compares it
     * against page.
     */
    private int totalPages = 0;
    /**
     * The same instance the adapter is given, so it is only changed in place (clear and addAll)
     * and never replaced.
     */
    private List<MissionStatusBean.MissionItem> missions = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity2 = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_mission_list, null);

        // The order matters: initData sets the adapter on the list view and its first load touches
        // the footer and reload view, all of which initViews creates.
        initViews(view);
        initData();
        initListeners();

        return view;
    }

    private void initViews(View rootView) {
        loadingView = findView(R.id.viewLoading2);
        reloadView = rootView.findViewById(R.id.viewReload);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        listView.prepareRefresh();
        listView.stopRefreshing();

        footer = new ViewTopicListFooter(getActivity());
        // The footer starts in its has-more state before the first page arrives.
        footer.updateLoadState(true, false);
        footer.setPublishHint(activity2.getResources().getString(R.string.list_end));
        listView.addFooterView(footer);
    }

    private void initData() {
        Bundle args = getArguments();

        // Without arguments no adapter is set, the navigator stays unset and nothing is loaded.
        if (null == args) return;
        type = args.getInt(TYPE_KEY, TYPE_UNDERWAY);
        titlebarHeight = args.getInt(TITLEBAR_HEIGHT_KEY);

        adapter = new MissionListAdapter(getActivity(), missions);
        listView.setAdapter(adapter);

        navigator = PageRouter.getInstance();

        loadMissions(true);
    }

    private void initListeners() {
        reloadView.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 with reload set clears the old items only once the new
                // result arrives, so they stay visible during the request.
                page = 1;
                loadMissions(true);
            }
        });

        footer.setTopicListFooterListener(new ViewTopicListFooter.ListFooterListener() {
            @Override
            public void onLoadMore() {
                // For example, with totalPages 3 and page 3 nothing is requested; with page 2 the
                // request is for page 3.
                if (totalPages > page) {
                    page++;
                    loadMissions(false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//当滚动到底部时
                    // The last adapter position includes the footer view, so this holds once the
                    // footer is visible; loading is started only when the footer is idle and
                    // reports more data.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (footer.getState() == ViewTopicListFooter.STATE_IDLE && footer.isHasMore()) {
                            footer.startLoading();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are ignored so one mission is not opened twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // The ListView position counts header views, so the header count is subtracted to
                // index missions, e.g. one header and a tap at position 3 give missions[2].
                MissionStatusBean.MissionItem mission = missions.get(position - listView.getHeaderViewsCount());
                if (mission == null)
                    return;

                // The header count is added here and subtracted again in markAsRead, so
                // hideMissionTip receives the original ListView position, e.g. 3 becomes 4 and
                // then 3 again.
                markAsRead(position + listView.getHeaderViewsCount(), mission);

                if (mission.getActiveType() == 5) {//跳转帖子
                    openTopic(mission);
                } else if (mission.getActiveType() == 17) {//跳转直播
                    openLive(mission);
                } else if (mission.getActiveType() == 34) {//根据extraInfo内容跳转
                    openByExtraInfo(mission);
                } else {//其他 打开任务链接
                    openUrl(mission);
                }
            }
        });
    }

    /**
     * 已读
     */
    private void markAsRead(int position, MissionStatusBean.MissionItem mission) {
        // Only unread items (isLook 0) send the request; setting 1 locally makes later taps skip
        // it and keeps the tip hidden when the row is rebound, while hideMissionTip updates the
        // visible row at once without notifyDataSetChanged.
        if (mission.getIsLook() == 0) {
            // The mission id becomes params[0] of MissionHttpLoader, which formats it into the
            // update URL.
            new MissionHttpLoader(activity2).execute(mission.getId() + "");
            mission.setIsLook(1);
            adapter.hideMissionTip(position - listView.getHeaderViewsCount(), listView);
        }
    }

    /**
     * 根据extraInfo中的chatId查询课程信息
     */
    private void openChat(MissionStatusBean.MissionItem mission) {
        String extraInfo = mission.getExtraInfo();
        JSONObject obj = null;
        try {
            // extraInfo is expected to be a JSON object carrying chatId.
            obj = new JSONObject(extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String chatId = obj.optString("chatId");
        // LoaderManager.initLoader reuses an existing loader that has the same id, so the old one
        // is destroyed first to make the new bundle take effect.
        getLoaderManager().destroyLoader(loaderId);
        Bundle bundle = new Bundle();
        // The format gets an empty string as its first argument and chatId as its second.
        String apiUrl = String.format(FanyaUrls.isUpCourseUrl(), "", chatId);
        bundle.putString("apiUrl", apiUrl);
        // The DataLoader created in OpenClassLoaderCallbacks uses this fragment as its completion
        // listener, so its body is parsed by onCompleteInBackground.
        getLoaderManager().initLoader(loaderId, bundle, new OpenClassLoaderCallbacks(mission));
    }

    /**
     * 根据extraInfo打开
     */
    private void openByExtraInfo(MissionStatusBean.MissionItem mission) {
        String extraInfo = mission.getExtraInfo();
        // A blank extraInfo does nothing, so the tap only marks the item read.
        if (!StringUtils.isBlank(extraInfo)) {
            navigator.showMessage(activity2, extraInfo);
        }
    }

    /**
     * 打开任务链接
     */
    private void openUrl(MissionStatusBean.MissionItem mission) {
        String url = mission.getUrl();
        navigator.openChapter(activity2, "", 2, url);
    }

    /**
     * 打开帖子
     */
    private void openTopic(MissionStatusBean.MissionItem mission) {
        try {
            // extraInfo must hold groupId and a numeric topicId; a parse failure or a non-numeric
            // topicId is caught and printed, and nothing opens.
            JSONObject data = new JSONObject(mission.getExtraInfo());
            String groupId = data.optString("groupId");
            String topicId = data.optString("topicId");
            navigator.openGroupTopic(activity2, "", groupId, Integer.valueOf(topicId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询直播状态后打开直播
     */
    private void openLive(MissionStatusBean.MissionItem mission) {
        // The fixed id 1 is destroyed before initLoader so each tap starts a fresh request with
        // this mission's bundle instead of reusing a finished loader.
        getLoaderManager().destroyLoader(1);
        Bundle bundle = new Bundle();
        Gson gson = GsonProvider.getGson();
        HashMap<String,Object> description = mission.getDescription();
        // The description map is turned into JSON and read back as MoocLiveParams to get the
        // stream name and vdoid for the status URL.
        String json = gson.toJson(description);
        gson = GsonProvider.getGson();
        MoocLiveParams moocLiveParams = gson.fromJson(json, MoocLiveParams.class);
        bundle.putString("apiUrl", FanyaUrls.liveStatusUrl(moocLiveParams.getStreamName(), moocLiveParams.getVdoid()));
        getLoaderManager().initLoader(1, bundle, new LiveLoaderCallbacks(mission));
    }

    /**
     * 请求任务列表
     * @param reload 是否清空已加载的任务
     */
    private void loadMissions(final boolean reload) {
        MissionStatusTask missionTask = new MissionStatusTask();
        // A new task and listener are made for each call; the listener captures reload so that the
        // result handler knows whether to replace or append.
        missionTask.setListener(new MissionStatusTask.MissionStatusListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(MissionStatusBean missionBean) {
                // Results arriving after the activity is gone are dropped before any view is
                // touched.
                if (isActivityUnavailable()) {
                    return;
                }
                footer.reset();
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }

                // On a failed status the reload view and server message are shown, and missions,
                // totalPages and the adapter are left unchanged.
                if (missionBean.getStatus() != 1) {
                    reloadView.setVisibility(View.VISIBLE);
                    ToastUtils2.showToast(activity2, missionBean.getMessage());
                } else {
                    // totalPages must be updated before the footer decision below, which compares
                    // it with page.
                    updatePageCount(missionBean);
                    if (reload) {
                        // Only a reload clears the list; load-more and the reload button append to
                        // what is already shown.
                        missions.clear();
                    }

                    if (missionBean.getData() != null && !missionBean.getData().isEmpty())
                        missions.addAll(missionBean.getData());

                    // The listener receives each successful bean after missions is updated but
                    // before the adapter is notified.
                    if (listener != null)
                        listener.onStatusLoaded(missionBean);

                    // With totalPages 3 and page 1 the footer keeps its has-more state. On the
                    // last page, an empty list gives (false, false), and because hasMoreData
                    // returns false a non-empty list gives (false, true).
                    if (totalPages > page) { //还有数据
                        footer.updateLoadState(true, false);
                    } else {
                        if (missions == null || missions.size() == 0) {
                            footer.updateLoadState(false, false);
                        } else if (hasMoreData()) {
                            footer.updateLoadState(false, false);
                        } else {
                            footer.updateLoadState(false, true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The reload view is hidden before each request and shown again only by a failed result.
        reloadView.setVisibility(View.GONE);
        // The task receives the puid, type, page and PAGE_SIZE, all passed as strings in that
        // order.
        missionTask.execute(AccountManager.getInstance().getCurrentAccount().getPuid(),
                type + "", page + "", PAGE_SIZE + "");

    }

    /*关闭刷新动画*/
    public void finishRefresh() {
        listView.stopRefreshing();
    }

    /**
     * 更新页数信息
     * 每页显示PAGE_SIZE个, 总数不为0时按总数向上取整计算总页数
     * 待完成列表按underWayCount计算, 已完成列表按finishCount计算
     */
    private void updatePageCount(MissionStatusBean missionBean) {
        // For example, 45 missions give 45 / 20 = 2 with a remainder of 5, so 3 pages, and 40 give
        // exactly 2. A count of 0 leaves the previous totalPages in place.
        int totalCount = 0;

        if (type == TYPE_UNDERWAY) {
            totalCount = missionBean.getUnderWayCount();
        } else {
            totalCount = missionBean.getFinishCount();
        }

        if (totalCount != 0) {
            if (totalCount % PAGE_SIZE == 0) {
                totalPages = totalCount / PAGE_SIZE;
            } else {
                totalPages = totalCount / PAGE_SIZE + 1;
            }
        }
    }

    /**
     * Always false, so in onResult a non-empty last page takes the final branch.
     */
    private boolean hasMoreData() {
        return false;
    }

    public void setStatusListener(OnStatusLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The reload button reloads the current page with reload false, so the result is appended
        // to the items already in the list.
        if (v.getId() == R.id.viewReload) {
            loadMissions(false);
        }
    }

    /**
     * The bundle is expected to carry TYPE_KEY and TITLEBAR_HEIGHT_KEY; a null bundle leads
     * initData to skip the adapter setup and the first load.
     */
    public static MissionListFragment newInstance(Bundle bundle) {

        MissionListFragment fragment = new MissionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * json数据转mission实体类, 并按分组整理
     */
    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        // Runs for DataLoaders whose completion listener is this fragment. Empty raw data leaves
        // the result untouched, a status other than 1 is copied with no data, and an exception
        // (including one from a missing activeList) is printed and leaves the result without
        // status or data.
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject dataJO = new JSONObject(rawData);
            int status = dataJO.optInt("status");
            if (status == 1) {
                JSONArray allDataArr = dataJO.optJSONArray("activeList");
                JSONArray groupsArr = dataJO.optJSONArray("groupList");
                Gson gson = GsonProvider.getGson();
                List<StudentMission> allData = new ArrayList<>();
                List<StudentMissionGroup> groupData = new ArrayList<>();
                for (int i = 0; i < allDataArr.length(); i++) {
                    JSONObject itemJo = allDataArr.optJSONObject(i);
                    String itemStr = itemJo.toString();
                    allData.add(gson.fromJson(itemStr, StudentMission.class));
                }
                // groupList is optional; without it no groups are built, so groupMissions returns
                // an empty list.
                if (groupsArr != null) {
                    for (int i = 0; i < groupsArr.length(); i++) {
                        JSONObject itemJo = groupsArr.optJSONObject(i);
                        gson = GsonProvider.getGson();
                        String itemStr = itemJo.toString();
                        groupData.add(gson.fromJson(itemStr, StudentMissionGroup.class));
                    }
                }

                List<StudentMissionData> groups = groupMissions(allData, groupData);
                result.setStatus(status);
                result.setData(groups);
            } else {
                result.setStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把任务分组
     */
    private List<StudentMissionData> groupMissions(List<StudentMission> allData, List<StudentMissionGroup> groupData) {
        // Each group collects the items whose groupId equals its id, in the input order. Items
        // that match no group are dropped, and an empty item list yields no groups even when
        // groups exist. The cost is groups times items comparisons.
        List<StudentMissionData> groups = new ArrayList<>();
        if (allData != null && allData.size() > 0) {
            for (StudentMissionGroup group : groupData) {
                StudentMissionData dataGroup = new StudentMissionData();
                dataGroup.setGroup(group);
                List<StudentMission> childList = new ArrayList<>();
                for (StudentMission item : allData) {
                    if (group.getId() == item.getGroupId()) {
                        childList.add(item);
                    }
                }
                dataGroup.setChildList(childList);
                groups.add(dataGroup);
            }
        }
        return groups;
    }

    /**
     * Implemented by the owner through setStatusListener to receive the counts and data of each
     * successful page.
     */
    public interface OnStatusLoadedListener {
        public void onStatusLoaded(MissionStatusBean missionBean);
    }

    /**
     * 获取课程信息，不存在时打开任务链接
     */
    private class OpenClassLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * The tapped mission, kept so its URL can be opened when no class info comes back.
         */
        private MissionStatusBean.MissionItem missionItem;

        public OpenClassLoaderCallbacks(MissionStatusBean.MissionItem mission) {
            this.missionItem = mission;
        }

        @Override
        public Loader<com.gartetor.loader.Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity2, args);
            loader.setOnCompleteListener(MissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onOpenClassLoaded(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onOpenClassLoaded(Loader<Result> loader, Result result) {
            // Destroying the loader once its result is delivered stops LoaderManager from
            // delivering the same result again, and lets the next openChat start a new loader.
            getLoaderManager().destroyLoader(loader.getId());
            // Only a status of 1 with null data opens the mission URL; any other result opens
            // nothing here.
            if (result.getStatus() == 1) {
                OpenClassInfo openClassInfo = (OpenClassInfo) result.getData();
                if (openClassInfo == null) {
                    navigator.openChapter(activity2, "", 2, missionItem.getUrl());
                }
            }
        }
    }

    /**
     * 获取直播状态后打开直播
     */
    @NBSInstrumented
    private class LiveLoaderCallbacks implements LoaderManager.LoaderCallbacks, DataLoader.OnCompleteListener {

        /**
         * The tapped mission, whose description supplies the live parameters and whose second name
         * is used as the lesson title.
         */
        MissionStatusBean.MissionItem missionItem;

        public LiveLoaderCallbacks(MissionStatusBean.MissionItem mission) {
            this.missionItem = mission;
        }

        @Override
        public Loader<com.gartetor.loader.Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity2, args);
            // The loader reports to this object rather than the fragment, so its body is parsed as
            // a LiveStatus.
            loader.setOnCompleteListener(this);
            return loader;
        }

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            String rawData = result.getRawData();
            if (StringUtils.isEmpty(rawData)) {
                return;
            }
            try {
                // The whole body is read as one LiveStatus; status 1 is set only when Gson returns
                // an object, and a parse failure leaves the result unchanged.
                LiveStatus liveStatus = GsonProvider.getGson().fromJson(rawData, LiveStatus.class);
                if (liveStatus != null) {
                    result.setStatus(1);
                    result.setData(liveStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLiveLoaded(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onLiveLoaded(Loader<Result> loader, Result result) {
            // Destroyed on delivery so a later tap on any live mission gets a new request with its
            // own parameters.
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                LiveStatus liveStatus = (LiveStatus) result.getData();
                HashMap<String,Object> description = missionItem.getDescription();
                Gson gson = GsonProvider.getGson();
                String json = gson.toJson(description);
                // Status 4 leads to the replay path: ifreview 1 shows a no-replay notice, a live
                // already playing produces a toast, and otherwise a confirmation opens the lesson
                // with status 4.
                if(liveStatus.getLivestatus() == 4) {
                    if (liveStatus.getIfreview() == 1) {
                        ConfirmDialog dialog = new ConfirmDialog(activity2);
                        dialog.setMessage("此直播不支持回看")
                                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        if (LiveStateManager.isLiveActive()) {
                            LiveStateManager.showLiveStateToast(activity2);
                        }else {
                            ConfirmDialog dialog = new ConfirmDialog(activity2);
                            // A final copy is needed because json is captured by the anonymous
                            // click listener.
                            final String jsonSeek = json;
                            dialog.setMessage(getString(R.string.live_reply))
                                    .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            navigator.openLesson(getActivity(), jsonSeek, 4, missionItem.getNameTwo());
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            dialog.show();
                        }
                    }
                }else{
                    // With a live already active, type 1 either reports that this same stream is
                    // already being watched or switches the floating player; any other type only
                    // shows a toast. With none active the lesson opens with the fetched status.
                    if (LiveStateManager.isLiveActive()) {
                        if (LiveStateManager.getLiveType() == 1) {
                            if (TextUtils.isEmpty(json)) {
                                return;
                            }
                            gson = GsonProvider.getGson();
                            LiveParams liveParams = gson.fromJson(json, LiveParams.class);
                            // LiveParams built from this mission's description are compared with
                            // the floating view's current params to detect the stream already on
                            // screen.
                            if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                ConfirmDialog dialog = new ConfirmDialog(getContext());
                                dialog.setMessage("此直播正在观看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                dialog.show();
                                return;
                            }

                            try {
                                LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, missionItem.getNameTwo());
                            } catch (LiveException e) {
                                // A failed switch is only logged under "live_tag"; the player and
                                // the user see no change.
                                Log.e("live_tag", Log.getStackTraceString(e));
                            }
                        } else {
                            LiveStateManager.showLiveStateToast(getContext());
                        }
                    }else{
                        navigator.openLesson(getActivity(), json, liveStatus.getLivestatus(), missionItem.getNameTwo());
                    }
                }
            }
        }
    }


    /**
     * Sends the read mark for one mission; the response is passed to onFetched, which does nothing
     * with it.
     */
    public class MissionHttpLoader extends HttpAsyncLoader {

        public MissionHttpLoader(Context context) {
            super(context);
        }

        protected String fetchMission(String... params) {
            AccountManager accountManager = AccountManager.getInstance();
            String puid = accountManager.getCurrentAccount().getPuid();
            // The URL is formatted with the mission id first and the current account's puid
            // second.
            String isLookUrl = String.format(FanyaUrls.updateIsLookUrl(), params[0], puid);
            return HttpUtils.httpGet(isLookUrl, null);
        }

        protected void onFetched(String result) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the first parameter is used, as the mission id.
            return fetchMission((String) params[0]);
        }

        @Override
        protected void loadSuccess(Object result) {
            onFetched((String) result);
        }
    }
}
