/*
 * Shows the entries of one resource folder in a swipeable list and lets the user open, pin, move,
 * delete, collect and share them. Entries come either from the "totalResource" argument, filtered
 * by this folder's cfid in onActivityCreated, or from ResourceManager.loadFolderContents, whose
 * callback refills the resources list that the adapter reads. The "isHisSubscripe" argument
 * switches on a read-only mode in which sub-folders open as nested instances of this fragment and
 * the refresh broadcast is not registered. Reloads pass through the loading flag and are started
 * by the broadcast, by ResourceRefreshNotifier, by activity results, and by a changed RSS update
 * time on resume or show. The listeners registered in onActivityCreated are removed again in
 * onDestroyView.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.DownloadOpener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.main.ui.OptionsListener;
import com.elnoren.mobile.main.ui.OptionsPopup;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.CollectionActions;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderShareSynchronizer;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourcePostTask;
import com.elnoren.mobile.resource.ResourceSelector;
import com.elnoren.mobile.resource.ResultMessageTask;
import com.elnoren.mobile.resource.FolderTreeCache;
import com.elnoren.mobile.resource.ResourceRefreshNotifier;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.flower.FlowerPetalBinder;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 *
 * 容器（文件夹）
 *
 */
public class FolderShelfFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResourceRefreshNotifier.Listener {
    /**
     * Filled by openLinkPage with the link first and the cataid second, giving the address of the
     * page that WebAppCommonViewer opens for a link click.
     */
    public static final String relativeUrlFormat = "http://market.example/circlemarket/relative?resourceId=%s&cataid=%s";
    public static final int highlightColor = -65281;

    /**
     * Request codes that onActivityResult matches. requestSearch is also used by the search
     * header, which starts the search screen through the host activity.
     */
    private static final int requestRefresh = 1;
    private static final int requestMove = 2;
    /**
     * DataLoader is created only for this id by FolderResultCallback.onCreateLoader, and
     * handleLoadResult destroys the loader with this id after each result.
     */
    private static final int loaderId = 0xfef0;
    private static final int requestSearch = 0xfff0;
    /**
     * Both paths end in a separator, so deleteDownloadFile only appends the stripped key. For
     * example, key "u_abc" gives subscriptDir + "abc" and tempDir + "abc.zip".
     */
    public static final String subscriptDir = AppConfig.ROOT_PATH + File.separator + "subscript" + File.separator;
    public static final String tempDir = AppConfig.ROOT_PATH + File.separator + "subscript" + File.separator + "temp"
            + File.separator;

    /**
     * Only the folder and the two lists are stored, and each list only when it is non-null. No
     * flags are set, so onCreateView falls back to "isCanOperate" true and "isHisSubscripe" false,
     * which is the editable mode.
     */
    public static FolderShelfFragment newInstance(FolderInfo folderInfo, ArrayList<Resource> list, ArrayList<Group> groupList) {
        FolderShelfFragment folderFragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", folderInfo);
        if (list != null) {
            args.putParcelableArrayList("resources", list);
        }
        if (groupList != null) {
            args.putParcelableArrayList("groups", groupList);
        }
        folderFragment.setArguments(args);
        return folderFragment;
    }

    /**
     * Action that RefreshFolderReceiver answers by reloading. The receiver is registered only
     * outside hisSubscribe mode.
     */
    public static final String refreshFolderAction = "action_broadcast_resource_refresh_folder";

    private TextView tvTitle;
    private TextView tvTip;
    private SwipeListView lvFolder;
    private Button btnLeft2;
    private Button btnRight;
    private Button btnRight2;
    private View pbWait;

    /**
     * Set in onAttach and used as the Context for dialogs, DAOs, toasts and intents throughout.
     */
    private Activity mActivity;
    private View contentView;
    private ResourceListAdapter2 adapter;
    private List<Group> groups;
    private FolderInfo folder;
    /**
     * initAdapter hands this exact list to the adapter, and the field is never reassigned, so
     * every change is made in place and must be followed by notifyDataSetChanged for the list to
     * show it.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Entry that a move acts on. onMoveClick sets it before showMoveDialog, and the requestMove
     * branch of onActivityResult also reads it.
     */
    private Resource selectedResource;
    /**
     * Set by loadResources and cleared only in subscribeCallback.onLoaded. While it is true,
     * further loadResources calls are dropped.
     */
    private boolean loading;
    /**
     * Snapshot of RssPrefs.getUpdateTime. refreshIfRssChanged reloads when the stored time differs
     * from this value and then takes the new time.
     */
    private long lastRssTime;
    private FlowerPetalBinder flowerHelper;
    private List<SubFlowerData> subFlowers = new ArrayList<>();
    private FolderShareSynchronizer folderMover;
    private DownloadManager2 downloadHelper;
    /**
     * Read from the "isCanOperate" argument (default true). It controls the swipe mode, the
     * visibility of the share button and what onResume does.
     */
    private boolean canOperate;
    /**
     * Read from the "isHisSubscripe" argument (default false). It selects the read-only mode used
     * by nested sub-folder pages.
     */
    private boolean hisSubscribe;
    private BaseFragment.Callback fragmentHost;

    private RefreshFolderReceiver refreshReceiver;
    /** 我收藏的资源列表*/
    private ArrayList<Resource> totalResources;
    /** 我收藏的资源列表对应的数据*/
    private ArrayList<SubFlowerData> totalFlowerData;
    /**
     * Created once per fragment and never replaced. openResource gives it the fragmentHost
     * callback before each open.
     */
    private ResourceOpener resourceOpener = new ResourceOpener();
    private boolean resourceOpened = false;

    private Handler handler = new Handler();
    private FolderTreeCache subscribeManager;
    /**
     * Redraws the list after FolderTreeCache refreshes, because positionProvider reads sub-folder
     * counts from that cache outside hisSubscribe mode. The isAdded check covers refreshes that
     * arrive while the fragment is detached.
     */
    private FolderTreeCache.RefreshListener subscribeListener = new FolderTreeCache.RefreshListener() {
        @Override
        public void onRefreshed() {
            if (isAdded() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    private FolderManager hisSubscribeHelper;

    /**
     * Receives results from ResourceManager.loadFolderContents, which loadResources starts. It
     * shows the progress view on start and, when loading ends, swaps the list contents and clears
     * the loading flag.
     */
    private ResourceManager.FolderLoadCallback subscribeCallback = new ResourceManager.FolderLoadCallback() {
        @Override
        public void onStart() {
            pbWait.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoaded(long folderId, List<Resource> resources, Account account) {
            // When the activity is gone, the loaded items are dropped and loading is reset so that
            // a later loadResources can still run. The views are not touched on this path.
            if (isActivityUnavailable()) {
                resources.clear();
                loading = false;
                return;
            }
            pbWait.setVisibility(View.GONE);
            // Replaces the contents rather than the list object, so the adapter's reference stays
            // valid.
            FolderShelfFragment.this.resources.clear();
            FolderShelfFragment.this.resources.addAll(resources);
            adapter.notifyDataSetChanged();
            // Empties the list passed in by the manager after its items have been copied into the
            // field list.
            resources.clear();
            // Asks the shared folder cache to refresh its counts. When it finishes,
            // subscribeListener redraws the rows.
            subscribeManager.refresh(mActivity);
            List<Resource> copied = new ArrayList<>();
            copied.addAll(FolderShelfFragment.this.resources);
            copied.clear();
            updateEmptyState();
            // loading is cleared here, so a new load is accepted only after this callback has run.
            loading = false;
        }
    };
    /**
     * Gives the adapter, and confirmDeleteFolder, the number of entries inside a sub-folder id. In
     * hisSubscribe mode the number comes from FolderManager, otherwise from FolderTreeCache.
     */
    private ResourceListAdapter2.AdapterPositionProvider positionProvider = new ResourceListAdapter2.AdapterPositionProvider() {

        @Override
        public int getResourceCount(long folderId) {
            if (hisSubscribe) {
                return hisSubscribeHelper.countResources(folderId);
            }
            return subscribeManager.getCount(folderId);
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        flowerHelper = new FlowerPetalBinder(mActivity);
        folderMover = new FolderShareSynchronizer(mActivity);
        lastRssTime = RssPrefs.getUpdateTime(mActivity);
        subscribeManager = FolderTreeCache.getInstance();
        downloadHelper = DownloadManager2.getInstance(activity);
        hisSubscribeHelper = FolderManager.getInstance();
        fragmentHost = FragmentScreenHost.of(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_shelf_layout, container, false);
            this.folder = getArguments().getParcelable("folder");
            if (folder == null) {
                ToastUtils2.show(mActivity, "文件夹信息不能为空");
                return rootView;
            }
            // Missing flags fall back to operable (true) and not read-only (false).
            canOperate = getArguments().getBoolean("isCanOperate", true);
            hisSubscribe = getArguments().getBoolean("isHisSubscripe");
            initViews(rootView);
            initAdapter();
        }

        // The root view is wrapped on every call, so a swipe-back gesture ends in onSwipeBack,
        // which pops this page or finishes the activity.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(mActivity);
        swipeBackLayout.enableSwipeBack();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBackFinished() {
                FolderShelfFragment.this.onSwipeBack();
            }
        });
        return swipeBackLayout.wrap(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceRefreshNotifier.getInstance().register(this);
        subscribeManager.addListener(subscribeListener);
        totalResources = getArguments().getParcelableArrayList("totalResource");
        totalFlowerData = getArguments().getParcelableArrayList("totalFlowerData");
        ArrayList<Resource> collectedResources = getCollectedResources(folder.getCfid());
        if (!hisSubscribe) {
            registerRefreshReceiver();
        }
        if (collectedResources != null) {
            resources.addAll(collectedResources);
            // Flower data for the matching entries is used first. When no entry matches, or the
            // result is empty, all the passed flower data is used instead.
            subFlowers = findSubFlowers(collectedResources);
            if (subFlowers != null && !subFlowers.isEmpty()) {
                flowerHelper.setSubFlowers(subFlowers);
            } else if (totalFlowerData != null) {
                flowerHelper.setSubFlowers(totalFlowerData);
            }
            adapter.notifyDataSetChanged();
            // The collect button is refreshed only when at least one entry is not a 100000017
            // entry. For example, a folder that holds only two such entries keeps the button state
            // set in initViews.
            boolean hasResources = false;
            for (Resource resource : resources) {
                if (!StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    hasResources = true;
                    break;
                }
            }
            if (hasResources) {
                refreshCollectButton();
            }
            updateEmptyState();
        } else {
            loadResources(folder.getCfid());
        }

    }

    /**
     * Returns true when every entry whose cataid is not 100000017 exists in ResourceDao for the
     * current account's uid. An empty list, or one holding only such entries, gives true. A
     * current account is required.
     */
    public boolean isAllCollected(List<Resource> resources) {
        for (Resource resource : resources) {
            if (!StringUtils.isEqual(resource.getCataid(), "100000017") && !ResourceDao.getInstance(getActivity()).exists(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both branches show and enable the button with the same text. Only the colour and background
     * differ: grey when everything is collected, blue otherwise.
     */
    public void refreshCollectButton() {
        if (isAllCollected(resources)) {
            setCollectAllState();
        } else {
            btnRight2.setText("全部收藏");
            btnRight2.setTextSize(8);
            btnRight2.setTextColor(Color.parseColor("#0099FF"));
            btnRight2.setBackgroundResource(R.drawable.blue_btn_border_top5_left7);
            btnRight2.setVisibility(View.VISIBLE);
            btnRight2.setEnabled(true);
        }
    }

    private void setCollectAllState() {
        btnRight2.setText("全部收藏");
        btnRight2.setTextSize(8);
        btnRight2.setTextColor(Color.parseColor("#CCCCCC"));
        btnRight2.setBackgroundResource(R.drawable.border_radius_gray);
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setEnabled(true);
    }

    /**
     * Returns at once while a load is in flight. Otherwise it marks loading and lets
     * subscribeCallback take the result for folderId.
     */
    public void loadResources(long folderId) {
        if (loading) {
            return;
        }

        loading = true;
        ResourceManager resourceManager = ResourceManager.getInstance();
        resourceManager.loadFolderContents(getActivity(), folderId, subscribeCallback);
    }

    /**
     * Shows the tip view only for an empty list. It does not change the tip's text.
     */
    private void updateEmptyState() {
        if (resources.isEmpty()) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter shares the resources list and reads groups, read-only state and flower bindings
     * from this fragment. The null check means initAdapter must only run after onCreateView has
     * set folder.
     */
    private void initAdapter() {
        if (folder == null) {
            throw new NullPointerException("folder must not be null ... ");
        }
        tvTitle.setText(folder.getFolderName());
        adapter = new ResourceListAdapter2(mActivity, resources);
        adapter.setReadOnly(hisSubscribe);
        adapter.setPermissionChecker(new ResourceListAdapter2.AdapterPermissionChecker() {
            @Override
            public boolean isOwner() {
                if (getArguments() == null) {
                    return false;
                }
                // A missing "uid" argument makes equals compare with null, which gives false, so
                // ownership is denied.
                String uid = getArguments().getString("uid");
                if (AccountManager.getInstance().getCurrentAccount().getUid().equals(uid)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        adapter.setPositionProvider(positionProvider);
        // The "groups" list from newInstance may be absent, in which case the adapter is given
        // null.
        groups = getArguments().getParcelableArrayList("groups");
        adapter.setGroups(groups);
        adapter.setEditable(true);
        adapter.setHisSubscribe(getArguments().getBoolean("isHisSubscripe", false));
        adapter.setItemListener(new FolderItemListener());
        adapter.setFlowerBinder(flowerHelper);
        if (!hisSubscribe) {
            // Link clicks are wired only outside hisSubscribe mode and lead to openLinkPage.
            adapter.setOnLinkClickListener(new ResourceListAdapter2.OnLinkClickListener() {
                @Override
                public void onLinkClick(String link, Object baseResource, String cataid) {
                    FolderShelfFragment.this.openLinkPage(link, baseResource, cataid);
                }
            });
        }
        lvFolder.setAdapter(adapter);
    }

    public FolderInfo getFolder() {
        return folder;
    }

    private View getContentView() {
        if (contentView == null) {
            contentView = ((ViewGroup) mActivity.getWindow().getDecorView()).getChildAt(0);
        }
        return contentView;
    }


    /**
     * Sends a ResourcePostTask to url, adding params only when they are non-null. The response is
     * not read here.
     */
    private void requestWithParams(String url, List<NameValuePair> nvps) {
        ResourcePostTask task = new ResourcePostTask(mActivity);
        if (nvps != null) {
            task.setParams(nvps);
        }
        task.execute(new String[]{url});
    }

    /**
     * Opens a folder picker for selectedResource, so selectedResource must be set first. Picking
     * the current folder only closes any swiped rows. Any other choice moves the entry locally and
     * in the DAO, updates both folders' counts, notifies the server and starts a reload.
     */
    private void showMoveDialog() {
        ResourceSelector selector = new ResourceSelector(getActivity());
        selector.setTitle(R.string.sub_moveToFolder);
        selector.setListener(new BaseFolderSelector.ResourceSelectListener() {
            @Override
            public void onFolderSelected(long folderId, Resource createdFolder) {
                lvFolder.closeOpenedItems();
                if (folderId == folder.getCfid()) {
                    return;
                }
                // The entry leaves this list at once. The DAO and server updates that follow do
                // not wait for any result.
                resources.remove(selectedResource);
                if (isAdded()) {
                    ToastUtils2.show(mActivity, "操作成功");
                }
                adapter.notifyDataSetChanged();

                // 更新移动目标文件夹
                selectedResource.setCfid(folderId);
                // The moved entry takes the next order value from the DAO, then updateLocation
                // stores its new cfid and order.
                selectedResource.setOrder(ResourceDao.getInstance(mActivity).getNextOrder());
                ResourceDao.getInstance(mActivity).updateLocation(selectedResource);
                // A target id of -1 skips the target folder's count update and the share-type
                // sync. This folder's own count is still decremented.
                if (folderId != -1) {
                    Resource folderR = ResourceDao.getInstance(mActivity).getResource(AccountManager.getInstance().getCurrentAccount().getUid(), "100000017", "" + folderId);
                    if (folderR != null) {
                        FolderInfo folderInfo = ResourceUtils2.toFolderInfo(folderR);
                        folderInfo.setSubsCount(folderInfo.getSubsCount() + 1);
                        ResourceDao.getInstance(mActivity).updateContent(ResourceUtils2.toResource(folderInfo));
                    }

                    folderMover.syncShareType(AccountManager.getInstance().getCurrentAccount(), subscribeManager, folderId, selectedResource);
                }
                folder.setSubsCount(folder.getSubsCount() - 1);
                ResourceDao.getInstance(mActivity).updateContent(ResourceUtils2.toResource(folder));

                ResultMessageTask task = new ResultMessageTask();
                task.setCallback(null);
                // The URL is built after setCfid, so it carries the target folder id together with
                // the entry's key and cataid.
                task.execute(new String[]{ApiUrls.deleteFromFolderUrl(mActivity, selectedResource.getCfid(), selectedResource.getKey(), selectedResource.getCataid())});

                // Setting the RSS time to now makes it differ from lastRssTime, so
                // refreshIfRssChanged reloads this folder right away and stores the new time.
                RssPrefs.setFolderUpdateTime(mActivity, System.currentTimeMillis());
                RssPrefs.setUpdateTime(mActivity, System.currentTimeMillis());
                refreshIfRssChanged();
            }
        });

        List<Resource> selected = new ArrayList<>();
        selected.add(selectedResource);
        // The picker starts at the entry's current folder and receives the single selected entry.
        selector.show(selectedResource.getCfid(), -1L, false, true, selected);
    }

    private void decreaseSubsCount(Resource resource) {
        FolderInfo f = ResourceUtils2.toFolderInfo(resource);
        f.setSubsCount(f.getSubsCount() - 1);
        ResourceDao.getInstance(mActivity).updateContent(ResourceUtils2.toResource(f));
    }

    /**
     * Finds the views and sets the buttons from canOperate and hisSubscribe. For a nested page
     * (canOperate false, hisSubscribe true), btnRight is hidden and then shown again with the
     * transfer icon, btnRight2 is hidden, and btnLeft2 appears as a close button.
     */
    private void initViews(View rootView) {
        View headerBar = rootView.findViewById(R.id.headerBar);
        headerBar.setOnClickListener(this);

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTip = (TextView) rootView.findViewById(R.id.tvTip);
        btnRight = (Button) rootView.findViewById(R.id.btnRight);
        btnRight2 = (Button) rootView.findViewById(R.id.btnRight2);
        btnRight.setOnClickListener(this);
        btnRight2.setOnClickListener(this);
        if (!canOperate) {// 文件夹不可操作状态。
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
            btnRight.setVisibility(View.VISIBLE);
        }
        if (hisSubscribe) {
            btnRight2.setVisibility(View.GONE);
            btnRight.setText("");
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_transfer, 0, 0, 0);
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            btnRight2.setVisibility(View.VISIBLE);
        }

        Button btnLeft = (Button) rootView.findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);

        btnLeft2 = (Button) rootView.findViewById(R.id.btnLeft2);
        btnLeft2.setVisibility(View.GONE);
        if (hisSubscribe) {
            btnLeft2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_gray_24dp, 0, 0, 0);
            btnLeft2.setVisibility(View.VISIBLE);
            btnLeft2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishes the whole hosting activity, not only this page.
                    getActivity().finish();
                }
            });
        }

        pbWait = rootView.findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);

        lvFolder = (SwipeListView) rootView.findViewById(R.id.lvFolder);
        lvFolder.setLoadMoreEnabled(false);
        // Swipe actions on rows are available only when the folder can be operated on.
        lvFolder.setSwipeMode(canOperate ? SwipeListView.SWIPE_MODE_BOTH : SwipeListView.SWIPE_MODE_NONE);
        lvFolder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In read-only mode a long press is consumed and nothing happens.
                if (hisSubscribe) {// 他人订阅的文件夹跳过检查
                    return true;
                }
                // Subtracts the header count, so a press on the search header itself never counts
                // as an entry. A pinned entry (topsign 1) opens the edit screen with editMode 1,
                // any other entry with 0.
                if (position - lvFolder.getHeaderViewsCount() < resources.size()) {
                    Object o = parent.getItemAtPosition(position);
                    if (o instanceof Resource) {
                        Resource resource = (Resource) o;
                        if (resource.getTopsign() == 1) {
                            openFolderEdit(1);
                        } else {
                            openFolderEdit(0);
                        }
                    }
                }
                return true;
            }
        });
        lvFolder.setOnItemClickListener(this);
        // The search header is added only outside hisSubscribe mode. This is why onItemClick and
        // the long-press handler subtract getHeaderViewsCount().
        if (!hisSubscribe) {
            View headerView = LayoutInflater.from(mActivity).inflate(R.layout.search_bar_normal, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                    getActivity().startActivityForResult(intent, requestSearch);
                }
            });
            lvFolder.addHeaderView(headerView);
        }
        lvFolder.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more and the footer are turned on only when the list holds more rows than
                // fit on screen. They are turned off again as soon as everything fits.
                if (totalItemCount > visibleItemCount) {// 滚动列表
                    lvFolder.setLoadMoreEnabled(true);
                    lvFolder.setFooterVisible(true, null);
                } else {
                    lvFolder.setLoadMoreEnabled(false);
                    lvFolder.setFooterVisible(false, null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            mActivity.onBackPressed();
        } else if (id == R.id.btnRight) {
            if (hisSubscribe) {
                shareFolder();
            } else {
                shareFolder();
            }
        } else if (id == R.id.btnRight2) {
            if (hisSubscribe) {
                // In read-only mode an all-collected folder only shows a toast. Otherwise every
                // entry is passed to cancelAllCollections.
                if (isAllCollected(resources)) {
                    ToastUtils2.showText(mActivity, "你已全部收藏");
                } else {
                    cancelAllCollections();
                }
            } else {
                showFolderOptions(v);
            }
        } else if (id == R.id.headerBar) {// 标签栏
            scrollToTop();
        }
    }

    /**
     * Does nothing when the first row is already visible. When more than 10 rows are scrolled
     * past, it first jumps to row 10. For example, with first visible row 50, it jumps to 10 and
     * then smooth-scrolls the remaining 10 rows, posted 20 ms later.
     */
    private void scrollToTop() {
        int first = lvFolder.getFirstVisiblePosition();
        int last = lvFolder.getLastVisiblePosition();
        if (first == 0) {// 已经在顶部
            return;
        }

        if (first > 10 && last > 10) {// 向上移动太长, 需要快速定位
            lvFolder.setSelection(10);
        }
        lvFolder.postDelayed(new Runnable() {

            @Override
            public void run() {
                lvFolder.smoothScrollToPosition(0);
            }
        }, 20);
    }

    /**
     * Chooses how to open an entry by its cataid. Opening a 100000002 entry stamps the RSS times,
     * so the next onResume or onShow reloads this folder.
     */
    private void openResource(final Resource resource) {
        if (resourceOpener != null) {
            resourceOpener.setCallback(fragmentHost);
        }
        if (resourceOpener != null) {
            if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
                RssPrefs.setFolderUpdateTime(mActivity, System.currentTimeMillis());
                RssPrefs.setUpdateTime(mActivity, System.currentTimeMillis());

            }
            // Folder entries open as a nested read-only page in hisSubscribe mode. In the normal
            // mode ResourceOpener handles them.
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                if (hisSubscribe) {
                    openSubFolder(resource);
                } else {
                    resourceOpener.openResource(getContext(), this, resource);
                }
            } else if ("100000001".equals(resource.getCataid())) {
                DownloadTask task = findDownloadTask(resource);
                if (task != null) {
                    DownloadOpener.getInstance().open(mActivity, task, downloadHelper);
                    RecentRecordManager.getInstance().addDownloadTask(mActivity.getApplicationContext(), task);
                } else {
                    resourceOpener.openResource(getContext(), this, resource);
                }
            } else {
                resourceOpener.openResource(getContext(), this, resource);
            }
            resourceOpened = true;
        } else {
            UrlLoader urlLoader = new UrlLoader(mActivity, getLoaderManager(), ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid()));
            urlLoader.setListener(new UrlLoader.LoadListener() {
                @Override
                public void onLoadStart() {
                    pbWait.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished2(boolean isOk) {
                    pbWait.setVisibility(View.GONE);
                    if (isOk && resourceOpener != null) {
                        resourceOpener.openResource(getContext(), FolderShelfFragment.this, resource);
                    }
                }
            });
            urlLoader.load();
        }
    }

    /**
     * 查找指定的下载任务
     */
    private DownloadTask findDownloadTask(Resource resource) {
        DownloadTask task = null;
        String resKey = resource.getKey();
        if (!TextUtils.isEmpty(resKey)) {
            String[] splits = resKey.split("_");
            String taskId;
            if (splits.length > 1) {
                taskId = splits[1];
            } else {
                taskId = splits[0];
            }
            task = downloadHelper.findTask(taskId);
        }
        return task;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= lvFolder.getHeaderViewsCount();
        if (position >= 0 && position < resources.size()) {
            Resource resource = resources.get(position);
            openResource(resource);
        }
    }

    /**
     * Shows the folder options popup below the tapped view. Only the subject, edit,
     * folder-options, create-folder and course callbacks start an action.
     */
    private void showFolderOptions(View view) {
        OptionsPopup optionsDialog = new OptionsPopup(getActivity());
        optionsDialog.setOptions(R.array.my_folder_options);
        optionsDialog.setListener(new OptionsListener() {
            @Override
            public void onCreateSubject() {
                createSubject();
            }

            @Override
            public void onSortFolder() {

            }

            @Override
            public void onEditFolder() {
                openFolderEdit(0);
            }

            @Override
            public void onFolderOptions() {
                FolderOptionsHelper.show(mActivity, folder);
            }

            @Override
            public void onAddResource() {

            }

            @Override
            public void onAddNote() {

            }

            @Override
            public void onCreateFolder() {
                createFolder();
            }

            @Override
            public void onScan() {

            }

            @Override
            public void onImportFile() {

            }

            @Override
            public void onCreateGroup() {

            }

            @Override
            public void onCreateCourse() {
                newCourse();
            }
        });
        optionsDialog.showAsDropDown(view);
    }

    /**
     * A swipe closes this page: popped when it was added above another page, otherwise its screen
     * finishes.
     */
    protected void onSwipeBack() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * An incomplete account calls onLoginCancelled and stops. Otherwise the folder id and edit
     * mode are put in extras and passed to startFragment, with FolderSortFragment as the target
     * class.
     */
    private void openFolderEdit(int topSign) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        Intent intent = new Intent(mActivity, FolderSortFragment.class);
        Bundle args = new Bundle();
        args.putLong("folderId", folder.getCfid());
        args.putInt("editMode", topSign);
        intent.putExtras(args);
        startFragment(intent);
    }

    /**
     * Passes this folder as "parentFolder" inside a nested "args" bundle, the same layout that
     * onEditClick uses.
     */
    private void createFolder() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("parentFolder", folder);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * Builds web viewer parameters for the course page, with this folder's cfid as JSON extras. If
     * building the JSON fails, the error is printed and the extras stay unset.
     */
    private void newCourse() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        Intent intent = new Intent(mActivity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(FanyaUrls.coursecontrollerFactorsUrl());
        params.setTitle("新建课程");
        try {
            JSONObject extras = new JSONObject();
            extras.put("cfid", folder.getCfid());
            params.setExtras(extras.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("webViewerParams", params);
    }

    /**
     * Passes the folder id as a String under "folderId", together with the subject type.
     */
    private void createSubject() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", FolderSubjectCreator.TYPE_SUBJECT);
        intent.putExtra("folderId", "" + folder.getCfid());
        startActivity(intent);
    }

    /**
     * Undoes the registrations made in onActivityCreated. It runs on each view
     * teardown, not on detach.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver exists only when it was registered outside hisSubscribe mode, so read-only
        // pages skip the unregister.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        ResourceRefreshNotifier.getInstance().unregister(this);
        if (subscribeManager != null) {
            subscribeManager.removeListener(subscribeListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestMove && resultCode == Activity.RESULT_OK) {
            lvFolder.closeOpenedItems();
            FolderInfo targetFolder = (FolderInfo) data.getParcelableExtra("folder");
            if (targetFolder.getCfid() == folder.getCfid()) {
                return;
            }
            resources.remove(selectedResource);
            adapter.notifyDataSetChanged();

            // 更新移动目标文件夹
            selectedResource.setCfid(targetFolder.getCfid());
            selectedResource.setOrder(ResourceDao.getInstance(mActivity).getNextOrder());
            ResourceDao.getInstance(mActivity).updateLocation(selectedResource);
            targetFolder.setSubsCount(targetFolder.getSubsCount() + 1);
            ResourceDao.getInstance(mActivity).updateContent(ResourceUtils2.toResource(targetFolder));
            folder.setSubsCount(folder.getSubsCount() - 1);
            ResourceDao.getInstance(mActivity).updateContent(ResourceUtils2.toResource(folder));

            ResultMessageTask task = new ResultMessageTask();
            task.setCallback(null);
            task.execute(new String[]{ApiUrls.deleteFromFolderUrl(mActivity, selectedResource.getCfid(), selectedResource.getKey(), selectedResource.getCataid())});

            RssPrefs.setFolderUpdateTime(mActivity, System.currentTimeMillis());
            RssPrefs.setUpdateTime(mActivity, System.currentTimeMillis());
            refreshIfRssChanged();
        } else if (requestCode == requestRefresh && resultCode == Activity.RESULT_OK) {
            loadResources(folder.getCfid());
        } else if (requestCode == requestSearch && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle args = data.getBundleExtra("data");
                if (args != null) {
                    Resource resource = args.getParcelable("resource");
                    if (resource != null) {
                        openResource(resource);
                    }
                }
            }
        }
    }

    /**
     * Parses the entry's contents as a Clazz, then on a background thread GETs the archive visit
     * URL for its id and reads "succ". A null response or any exception gives false.
     */
    private void checkResourceSucc(Resource resource) {
        Clazz clazz = (Clazz) ResourceUtils2.parseContents(resource);
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                String clazzId = params[0];
                String visitUrl = String.format(FanyaUrls.visitArchiveStudentUrl(), clazzId);
                String jsonStr = null;
                try {
                    jsonStr = NetworkUtils.httpGet(visitUrl);
                    if (jsonStr != null) {
                        JSONObject json = new JSONObject(jsonStr);
                        return json.optBoolean("succ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        }.execute(clazz.id);
    }

    /**
     * Counts the entries inside the folder, so the entry's contents must be a FolderInfo. A
     * positive count asks for confirmation and shows the count. A count of zero removes the folder
     * straight away.
     */
    private void confirmDeleteFolder(final Resource resource) {
        final int count = positionProvider.getResourceCount(((FolderInfo) resource.getContents()).getCfid());
        if (count > 0) {
            ConfirmDialog dialog = new ConfirmDialog(mActivity);
            dialog.setMessage("该文件夹有" + count + "个收藏，是否全部删除？");
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lvFolder.closeOpenedItems();
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lvFolder.closeOpenedItems();
                    FolderShelfFragment.this.unsubscribe(resource);
                }
            });
            dialog.show();
        } else {
            lvFolder.closeOpenedItems();
            unsubscribe(resource);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canOperate) {
            refreshIfRssChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (canOperate) {
            refreshIfRssChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The local variable shadows the field. The snapshot is updated even when folder is null, so
     * the same change is not handled twice.
     */
    private void refreshIfRssChanged() {
        long lastRssTime = RssPrefs.getUpdateTime(mActivity);
        if (lastRssTime != this.lastRssTime) {
            if (folder != null) {
                loadResources(folder.getCfid());
            }
            this.lastRssTime = lastRssTime;
        }
    }

    /**
     * Opens a folder entry as a nested read-only page that shares this page's full lists. Empty
     * lists are created when needed, so the child's getCollectedResources returns a list filtered
     * by its own cfid instead of null, and the child never starts a network load.
     */
    private void openSubFolder(Resource resource) {
        FolderShelfFragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", ResourceUtils2.toFolderInfo(resource));
        if (totalResources == null) {
            totalResources = new ArrayList<Resource>();
        }
        args.putParcelableArrayList("totalResource", totalResources);
        if (totalFlowerData == null) {
            totalFlowerData = new ArrayList<SubFlowerData>();
        }
        args.putParcelableArrayList("totalFlowerData", totalFlowerData);
        args.putBoolean("isCanOperate", false);
        args.putBoolean("isHisSubscripe", true);
        fragment.setArguments(args);
        fragmentHost.addFragment(fragment);
    }

    /**
     * Returns null when there is no totalResource list, and onActivityCreated then loads from the
     * network. Otherwise it keeps entries whose cfid equals any of the given ids. 100000001
     * entries are kept only when their contents are non-null.
     */
    private ArrayList<Resource> getCollectedResources(long... cfids) {
        if (totalResources == null) {
            return null;
        }
        ArrayList<Resource> resources = new ArrayList<>();
        for (Resource resource : totalResources) {
            boolean matchCfid = false;
            // There is no break, but matchCfid only turns true, so repeated ids still add an entry
            // once.
            for (int i = 0; i < cfids.length; i++) {
                if (resource.getCfid() == cfids[i]) {
                    matchCfid = true;
                }
            }
            if (matchCfid) {
                if (StringUtils.isEqual(resource.getCataid(), "100000001")) {
                    AppInfo appInfo = (AppInfo) resource.getContents();
                    if (appInfo != null) {
                        resources.add(resource);
                    }
                } else {
                    resources.add(resource);
                }
            }
        }

        return resources;
    }

    /**
     * Collects the flower data whose key equals an entry's key, checking each entry against all
     * flower data. Duplicate keys in the flower data add duplicates, and every entry key must be
     * non-null because equals is called on it.
     */
    private ArrayList<SubFlowerData> findSubFlowers(List<Resource> resources) {
        if (totalFlowerData == null) {
            return null;
        }
        ArrayList<SubFlowerData> subFlowerDatas = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            for (int j = 0; j < totalFlowerData.size(); j++) {
                if (resources.get(i).getKey().equals(totalFlowerData.get(j).getKey())) {
                    subFlowerDatas.add(totalFlowerData.get(j));
                }
            }
        }
        return subFlowerDatas;
    }

    /**
     * Turns btnRight into the clear-all button. With an empty list the button is greyed and its
     * click listener removed, so it cannot be tapped. Otherwise it is blue and handled by onClick.
     */
    private void updateCollectAll() {
        btnRight.setText(getString(R.string.validate_cleanall));
        if (resources.isEmpty()) {
            tvTip.setText(getString(R.string.bookCollections_noherecords));
            tvTip.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setTextColor(Color.parseColor("#999999"));
            btnRight.setOnClickListener(null);
        } else {
            tvTip.setVisibility(View.GONE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setTextColor(Color.parseColor("#0099FF"));
            btnRight.setOnClickListener(this);
        }
    }

    private void onResourceDeleted(String type, String key, String cataid) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        if ("single".equals(type)) {
            ResourceLogDao.getInstance(mActivity).deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key);
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (StringUtils.isEqual(resource.getKey(), key) && StringUtils.isEqual(resource.getCataid(), cataid)) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            ResourceLogDao.getInstance(mActivity).deleteByUser(AccountManager.getInstance().getCurrentAccount().getUid());
            resources.clear();
            updateCollectAll();
        }
        updateCollectAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty links are ignored. For an AppInfo with cataid 100000001 the first five characters are
     * cut off, so such links must be at least five characters long. For example, "abcdeXYZ"
     * becomes "XYZ". The title comes from the app name or the RSS channel, and an empty title is
     * not set.
     */
    private void openLinkPage(String link, Object baseResource, String cataid) {
        if (StringUtils.isEmpty(link)) {
            return;
        }
        String title = "";
        if (baseResource instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) baseResource;
            if (appInfo.getCataId().equals("100000001")) {
                link = link.substring(5);
            }
            title = appInfo.getName();
        } else if (baseResource instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) baseResource;
            title = rssChannelInfo.getChannel();
        }
        String relativeUrl = String.format(relativeUrlFormat, link, cataid);
        Intent intent = new Intent(mActivity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(relativeUrl);
        if (!StringUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    //注册文件夹刷新广播
    private void registerRefreshReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(refreshFolderAction);
        refreshReceiver = new RefreshFolderReceiver();
        mActivity.registerReceiver(refreshReceiver, intent);
    }

    @Override
    public void onResourceRefresh() {
        if (isAdded() && !hisSubscribe) {
            loadResources(folder.getCfid());
        }
    }

    //一键收藏全部资源
    private void cancelAllCollections() {
        if (mActivity instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) mActivity;
            List<Resource> list = new ArrayList<>();
            if (resources != null) {
                list.addAll(resources);
            }

            new CollectionActions().collectResources(getActivity(), list, new CollectionActions.CollectCallback() {
                @Override
                public void onStart() {
                    if (isActivityUnavailable()) return;
                    pbWait.setVisibility(View.VISIBLE);
                    btnRight2.setEnabled(false);
                }

                @Override
                public void onFinished(int doneFlag, String msg) {
                    if (isActivityUnavailable()) return;
                    adapter.notifyDataSetChanged();
                    ToastUtils2.showText(mActivity, msg);
                    pbWait.setVisibility(View.GONE);
                    btnRight2.setEnabled(true);
                    // Re-checks the DAO after the collect so the button colour matches the new
                    // state.
                    refreshCollectButton();
                }
            });
        }
    }

    //分享文件夹
    private void shareFolder() {
        Resource r = new Resource();
        r.setContent(GsonProvider.getGson().toJson(folder));
        r.setCataid("100000017");
        forwardResource(r);
    }

    //分享对应资源
    private void forwardResource(Resource resource) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(resource);
        Account account = new Account();
        account.setUid(resource.getOwner());
        if (!StringUtils.isEmpty(account.getUid())) {
            sourceData.setUser(account);
        }
        ForwardHelper2.forward(mActivity, sourceData);
    }

    //收藏资源
    private void subscribe(Resource resource) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        resourceManager.chooseFolderAndCollect(getActivity(), resource, new ResourceManager.CollectCallback() {
            @Override
            public void onSuccess(Context context, List<Resource> resources, boolean copy, String message) {
                if (copy) {
                    ToastUtils2.show(mActivity, R.string.add_subscription_success);
                    if (hisSubscribe) {
                        adapter.notifyDataSetChanged();
                        refreshCollectButton();
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Context context, List<Resource> resources, boolean copy, String message) {

            }
        });

    }

    //取消收藏
    private void unsubscribe(final Resource selected) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        resourceManager.removeResource(getActivity(), selected, new ResourceManager.CollectCallback() {
            @Override
            public void onSuccess(Context context, List<Resource> resources, boolean copy, String message) {
                if (copy) {
                    if (StringUtils.isEqual(selected.getCataid(), "100000017")) {
                        ToastUtils2.show(getActivity(), "操作成功");
                    } else if (StringUtils.isEqual(selected.getCataid(), "100000001")) {
                        // A 100000001 entry whose owner puid equals the current account's puid
                        // also has its downloaded files deleted. This reads the first returned
                        // resource, so the returned list must not be empty.
                        if (ResourceUtils2.getOwnerPuid(selected.getContent()) != null && ResourceUtils2.getOwnerPuid(selected.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                            ToastUtils2.show(getActivity(), "操作成功");
                            Resource removedRecourse = resources.get(0);
                            deleteDownloadFile(removedRecourse.getCataid(), removedRecourse.getKey());
                        } else {
                            ToastUtils2.show(getActivity(), R.string.cancel_subscription);
                        }
                    } else {
                        ToastUtils2.show(getActivity(), R.string.cancel_subscription);
                    }
                    folder.setSubsCount(folder.getSubsCount() - 1);
                    ResourceDao.getInstance(mActivity).updateContent(ResourceUtils2.toResource(folder));
                    if (hisSubscribe) {
                        adapter.notifyDataSetChanged();
                        refreshCollectButton();
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Context context, List<Resource> resources, boolean copy, String message) {

            }
        });
    }

    /**
     * 删除指定的download文件
     */
    private void deleteDownloadFile(String cataId, String resKey) {
        if ("100000001".equals(cataId) && resKey != null) {
            String key = stripKeyPrefix(resKey);
            String subPath = subscriptDir + key;
            String tempPath = tempDir + key + ".zip";

            File subZipFile = new File(subPath);
            File tempZipFile = new File(tempPath);
            if (subZipFile.exists()) {
                VideoUploadUtils.deleteFile(subZipFile);
            }
            if (tempZipFile.exists()) {
                tempZipFile.delete();
            }
        }

    }

    /**
     * Drops everything up to and including the first underscore. For example, "u_abc_d" becomes
     * "abc_d", and a key without an underscore is returned unchanged.
     */
    private String stripKeyPrefix(String key) {
        int index = key.indexOf("_");
        if (index != -1 && key != null) {
            key = key.substring(index + 1);
        }
        return key;
    }

    /**
     * Loader callbacks for a delete request. The action type ("single" or any other value), key
     * and cataid are captured at construction so the result can be matched back to an entry.
     */
    private final class FolderResultCallback implements LoaderManager.LoaderCallbacks<Result> {
        private String actionType;
        private String resourceKey;
        private String cataId;

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleLoadResult(loader, data);
        }

        FolderResultCallback(String actionType, String resourceKey, String cataId) {
            this.actionType = actionType;
            this.resourceKey = resourceKey;
            this.cataId = cataId;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == loaderId) {
                return new DataLoader(mActivity, args);
            }
            return null;
        }

        /**
         * Always hides the progress view and destroys the loader first. With result 1, a "single"
         * action removes the first entry matching both key and cataid, while any other action
         * clears the list. The server message is then shown and the local log is purged. Any other
         * result shows "errorMsg", and a null body shows the loader's message.
         */
        public void handleLoadResult(Loader<Result> loader, Result loadResult) {
            pbWait.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(loaderId);
            String jsonStr = loadResult.getRawData();
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        lvFolder.closeOpenedItems();
                        if ("single".equals(actionType)) {
                            Iterator<Resource> iterator = resources.iterator();
                            while (iterator.hasNext()) {
                                Resource resource = iterator.next();
                                if (StringUtils.isEqual(resource.getKey(), resourceKey) && StringUtils.isEqual(resource.getCataid(), cataId)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        } else {
                            resources.clear();
                        }
                        adapter.notifyDataSetChanged();
                        String message = jsonObject.optString("msg");
                        ToastUtils2.showText(mActivity, message);
                        updateCollectAll();
                        // Log entries are deleted only when the account is complete, because the
                        // uid of the current account is needed.
                        if (!AccountManager.getInstance().isAccountIncomplete()) {
                            if ("single".equals(actionType)) {
                                ResourceLogDao.getInstance(mActivity).deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(), cataId, resourceKey);
                            } else {
                                ResourceLogDao.getInstance(mActivity).deleteByUser(AccountManager.getInstance().getCurrentAccount().getUid());
                            }
                        }

                    } else {
                        String errorMessage = jsonObject.optString("errorMsg");
                        ToastUtils2.showText(mActivity, errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showText(mActivity, "数据解析失败");
                }
            } else {
                ToastUtils2.showText(mActivity, loadResult.getMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * Handles row actions from the adapter. Most of them close the swiped rows before acting.
     */
    class FolderItemListener implements ResourceListAdapter2.ResourceItemListener {

        @Override
        public void onTopClick(final Resource resource) {
            lvFolder.closeOpenedItems();
            if (resource.getTopsign() == 1) {
                resource.setTopsign(0);
                String url = ApiUrls.cancelStickSubscribeUrl(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getKey(), resource.getCataid(), resource.getCfid());
                if (ResourceDao.getInstance(mActivity).updateTopSign(resource.getOwner(), resource.getCataid(), resource.getKey(), resource.getTopsign())) {
                    loadResources(folder.getCfid());
                }
                requestWithParams(url, null);
            } else {
                resource.setTopsign(1);
                String url = ApiUrls.stickSubscribeUrl(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getKey(), resource.getCataid(), resource.getCfid());
                if (ResourceDao.getInstance(mActivity).updateTopSign(resource.getOwner(), resource.getCataid(), resource.getKey(), resource.getTopsign())) {
                    loadResources(folder.getCfid());
                }
                requestWithParams(url, null);
            }
        }

        @Override
        public void onDeleteClick(int position, final Resource resource) {
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                confirmDeleteFolder(resource);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(mActivity);
                String message = getString(R.string.something_xuexitong_isremoveclloction, "(>\ufe4f<)");
                if (StringUtils.isEqual(resource.getCataid(), "100000001")) {
                    if (ResourceUtils2.getOwnerPuid(resource.getContent()) != null && ResourceUtils2.getOwnerPuid(resource.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        message = getString(R.string.something_xuexitong_isdeleteclloction, "(>\ufe4f<)");
                    }
                }
                dialog.setMessage(message);
                dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        lvFolder.closeOpenedItems();
                    }
                });
                dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lvFolder.closeOpenedItems();
                        unsubscribe(resource);
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onCollectClick(Resource resource) {
            if (!CompleteUserNameGuard.requireCompleteUserName(getContext(), false)) {
                return;
            }
            subscribe(resource);
        }

        @Override
        public void onMoveClick(int position, Resource resource) {
            lvFolder.closeOpenedItems();
            selectedResource = resource;
            showMoveDialog();
        }

        @Override
        public void onEditClick(int position, Resource resource) {
            lvFolder.closeOpenedItems();
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                Intent intent = new Intent(mActivity, CreateFolderActivity.class);
                intent.putExtra("resFolder", (Parcelable) resource);
                Bundle args = new Bundle();
                args.putParcelable("parentFolder", folder);
                intent.putExtra("args", args);
                startActivity(intent);
            }
        }

        @Override
        public void onOptionsClick(int position, Resource resource) {
            FolderOptionsHelper.show(mActivity, resource);
            lvFolder.closeOpenedItems();
        }

        @Override
        public void onSwipeOpen() {
        }

        @Override
        public void onSwipeClose() {
        }

        @Override
        public void onSwipeCancel() {
        }

    }

    /**
     * Reloads this folder for each refreshFolderAction broadcast, but only while the fragment is
     * added.
     */
    public class RefreshFolderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadResources(folder.getCfid());
            }
        }
    }

}
