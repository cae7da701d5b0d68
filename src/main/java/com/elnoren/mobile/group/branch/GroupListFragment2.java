/*
 * Shows the signed-in user's groups and folders in a swipeable list, pinned entries first,
 * followed by groups recommended for joining, below optional search, resource-center and market
 * header rows. The group tree is held by the GroupManager singleton; this fragment listens to it
 * and copies the root's children into displayList, which the adapter reads in place. Each server
 * action (quit, join, delete folder, pin, unpin, toggle top, load recommendations) restarts its
 * own numbered loader and shows an overlay. Results come back through GroupLoaderCallback and
 * dispatchResult to a handler that usually asks GroupManager to reload. Listeners registered in
 * onActivityCreated are removed in onDestroyView.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.utils.CollectionUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupApplyDialog;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.Model.HomeChangeEvent;
import com.elnoren.mobile.resource.home.GroupHeader;
import com.elnoren.mobile.resource.home.HomeMarker;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.scan.QrCodeUtils;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.gartetor.Config;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment whose views are built in onCreateView before onActivityCreated attaches the listeners
 * that update them.
 */
public class GroupListFragment2 extends ChildFragment {
    /**
     * Request code for renaming a folder through GroupFolderEditorActivity; onActivityResult
     * handles it by renaming the matching cached folder instead of reloading the list.
     */
    private static final int REQUEST_EDIT_FOLDER = 26389;
    /**
     * Each server action has its own loader id, so destroying or restarting one action's loader
     * never cancels another's. loadCompleteListener, onCreateLoader and dispatchResult all switch
     * on these values.
     */
    private static final int LOADER_QUIT_GROUP = 32818;
    private static final int LOADER_RESERVED = 32819;
    private static final int LOADER_JOIN_GROUP = 32820;
    private static final int LOADER_DELETE_FOLDER = 32821;
    private static final int LOADER_TOP_SET = 32823;
    private static final int LOADER_TOP_CANCEL = 32824;
    private static final int LOADER_FOLDER_TOP = 32825;
    private static final int LOADER_RECOMMEND_GROUPS = 32833;

    /**
     * Request codes sent to other screens. onActivityResult reloads the list for GROUP_EDIT only
     * when the result says changed, for MOVE_GROUP when something moved or new folders came back,
     * and for CREATE_FOLDER on any RESULT_OK.
     */
    public static final int REQUEST_GROUP_EDIT = 26386;
    public static final int REQUEST_CREATE_FOLDER = 26387;
    public static final int REQUEST_MOVE_GROUP = 26388;
    /**
     * Argument keys read once in onCreateView; they take effect because initViews and initHeaders
     * run after they are read.
     */
    public static final String ARG_BACK_ENABLE = "backEnable";
    public static final String ARG_TOOLBAR_ENABLE = "toolbarEnable";
    public static final String ARG_SEARCHBAR_ENABLE = "searchbarEnable";
    public static final String ARG_GROUP_MARKET_ENABLE = "groupMarketEnable";
    public static final int FROM_DEFAULT = 0;

    private int fromSource;
    private boolean backEnabled;
    private boolean toolbarEnabled;
    private boolean searchbarEnabled;
    private boolean groupMarketEnabled;
    /**
     * True while the recommendation loader runs. loadRecommendGroups uses it to drop repeat
     * requests, and the adapter header reads it through headerListener. It is cleared by
     * onFolderListLoaded and by the account cancel callback.
     */
    private boolean groupListLoading;

    private GroupLoadListener groupLoadCallback;

    private View contentView;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private SwipeListView groupListView;
    private GroupListAdapter groupAdapter;
    private View loadingView;
    private View transparentLoadingView;
    private ListFooter loadMoreFooter;
    private View reloadView;
    private SearchBar searchBar;
    private GroupHeader resourceCenterHeader;
    private GroupHeader groupMarketHeader;

    /**
     * Both lists are handed to GroupListAdapter by reference in initViews, so every update clears
     * and refills them in place. Assigning a new list would leave the adapter showing the old one.
     */
    private List<Group> displayList = new ArrayList<>();
    private List<Group> recommendList = new ArrayList<>();

    private int screenHeight = 0;

    private ExtListView.OnScrollListener scrollListener = new ExtListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Acts only while the footer reports status 2. Load-more is then switched on only when
            // the list holds more rows than are visible, and switched off when the whole list fits
            // on screen.
            if (loadMoreFooter.getStatus() != 2) {
                return;
            }
            if (totalItemCount > visibleItemCount) {
                loadMoreFooter.setLoadEnable(true);
                loadMoreFooter.loadMore();
            } else {
                loadMoreFooter.setLoadEnable(false);
            }
        }

        @Override
        public void onFooterClick(View view) {}
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Header rows are built in code without ids, so they are matched by identity.
            // searchBar and groupMarketHeader stay null when their headers are disabled;
            // equals(null) is false, so those branches are then skipped.
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.btnRight) {
                showAddMenu();
            } else if (id == R.id.toolbar) {
                scrollToTop();
            } else if (id == R.id.reload) {
                // Retries after a failed load use LOAD mode, which onLoadStart shows with the full
                // loading view. onLoadError later replaces this listener with one that retries in
                // the mode that failed.
                GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.LOAD);
            } else if (v.equals(searchBar)) {
                Intent intent = new Intent(getActivity(), NewHomeSearchActivity.class);
                startActivity(intent);
            } else if (v.equals(resourceCenterHeader)) {
                openResourceCenter();
            } else if (v.equals(groupMarketHeader)) {
                openGroupMarket();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition also counts header and footer rows, which are not Group objects
            // and are ignored. isFolder 0 is a group, 1 is a folder opened as a nested list, and
            // -65409 is the mark onFolderListLoaded puts on recommended groups. The -65408
            // recommendation title row matches no branch and does nothing.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Group) {
                Group group = (Group) item;
                if (group.getIsFolder() == 0) {// 小组
                    openGroup(group);
                } else if (group.getIsFolder() == 1) {// 文件夹
                    GroupNavigator.openGroupList(getActivity(), group);
                } else if (group.getIsFolder() == -65409) {// 待加入
                    openGroup(group);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only pinned entries (top == 1) that are a group or a folder respond. Their top
            // value, always 1 here, becomes the editor mode; the Edit menu entry opens the editor
            // with mode 0 instead. Returning false leaves the press unconsumed for every other
            // row.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Group
                    && ((Group) item).getTop() == 1
                    && (((Group) item).getIsFolder() == 0 || ((Group) item).getIsFolder() == 1)) {
                int top = ((Group) item).getTop();
                openGroupEditor(top);
                return true;
            }
            return false;

        }

    };

    private GroupListAdapter.GroupActionListener groupActionListener = new GroupListAdapter.GroupActionListener() {

        @Override
        public void onMoveClick(Group group) {
            // Swiped-open rows are closed before leaving, so the row's action buttons are not
            // still open when the user comes back.
            groupListView.closeOpenedItems();
            moveGroup(group);
        }

        @Override
        public void onQuitClick(Group group) {
            confirmQuitGroup(group);
        }

        @Override
        public void onJoinClick(Group group) {
            joinGroup(group);
        }

        // Edits an existing folder: option "edit" and the folder as a parcelable are wrapped in an
        // "args" bundle. The reply comes back under REQUEST_EDIT_FOLDER.
        @Override
        public void onRenameClick(Group group){
            groupListView.closeOpenedItems();
            Intent intent = new Intent(getActivity(), GroupFolderEditorActivity.class);
            Bundle b = new Bundle();
            b.putString("option","edit");
            b.putParcelable("folder",group);
            intent.putExtra("args",b);
            startActivityForResult(intent,REQUEST_EDIT_FOLDER);
        }
        @Override
        public void onDeleteClick(Group group){
            deleteGroup(group);
        }
        // Pin, unpin and sort each start a separate request. Pin uses LOADER_TOP_SET, unpin uses
        // LOADER_TOP_CANCEL, and sort flips the top flag through LOADER_FOLDER_TOP.
        @Override
        public void onPinClick(Group group){
            requestTransfer(group);
        }

        @Override
        public void onUnpinClick(Group group){
            requestNotice(group);
        }
        @Override
        public void onSortClick(Group group){
            toggleTop(group);
        }

        @Override
        public void onGroupClick(Group group) {
        }
    };

    /**
     * Lets the adapter's recommendation header start a reload and show progress. A refresh tap
     * does nothing while a load is running, because loadRecommendGroups checks groupListLoading
     * first.
     */
    private GroupListAdapter.HeaderListener headerListener = new GroupListAdapter.HeaderListener() {
        @Override
        public void onRefreshClick() {
            loadRecommendGroups();
        }

        @Override
        public boolean isLoading() {
            return groupListLoading;
        }
    };

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        // Called by each DataLoader built in onCreateLoader, before the result reaches
        // onLoadFinished. It parses the raw response into rs by loader id: a status for the six
        // action loaders, and a list of Group for recommendations, which onFolderListLoaded later
        // casts to ListData. Empty raw data leaves rs unparsed.
        @Override
        public void onCompleteInBackground(Context context, int id, Result rs) {
            if (StringUtil.isEmpty(rs.getRawData())) {
                return;
            }

            switch (id) {
                case LOADER_QUIT_GROUP:
                case LOADER_JOIN_GROUP:
                case LOADER_DELETE_FOLDER:
                case LOADER_TOP_SET:
                case LOADER_TOP_CANCEL:
                case LOADER_FOLDER_TOP:
                    DataParser.parseResultStatus(context, rs);
                    break;
                case LOADER_RECOMMEND_GROUPS:
                    DataParser.parseList(context, rs, Group.class);
                    break;
            }
        }
    };
    /**
     * Any GroupManager refresh, whether from cache or not, rebuilds the visible list from the
     * current root.
     */
    private GroupManager.RefreshListener groupManagerListener = new GroupManager.RefreshListener() {
        @Override
        public void onRefresh(boolean fromCache) {
            updateDisplayList();
        }
    };
    /**
     * After sign-in, the group list and recommendations are loaded again. On cancel, all group
     * state is dropped and the recommendation loader is destroyed. groupListLoading is reset here
     * because the destroyed loader never reaches onFolderListLoaded to clear it, and later loads
     * would otherwise be skipped.
     */
    private StatusCallback accountListener = new EmptyAccountStateListener() {
        @Override
        public void onSuccess() {
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.LOAD);
            loadRecommendGroups();
        }

        @Override
        public void onCancel() {
            GroupManager.getInstance(getActivity()).reset();
            recommendList.clear();
            getLoaderManager().destroyLoader(LOADER_RECOMMEND_GROUPS);
            groupListLoading = false;
            groupAdapter.notifyDataSetChanged();
        }
    };


    public static GroupListFragment2 newInstance() {
        return new GroupListFragment2();
    }

    /**
     * Keys are the ARG_ constants plus an int under "from". The no-argument factory leaves
     * getArguments null, so onCreateView then reads no flags at all.
     */
    public static GroupListFragment2 newInstance(Bundle args) {
        GroupListFragment2 fragment = new GroupListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_group, container, false);
        groupLoadCallback = new GroupLoadCallback(getActivity());
        Bundle args = getArguments();
        // Defaults apply only when arguments exist: toolbar and search bar default to shown, back
        // button and market header to hidden. With no arguments all four fields keep false, so the
        // toolbar and search bar are hidden as well.
        if (args != null) {
            fromSource = args.getInt("from");
            backEnabled = args.getBoolean(ARG_BACK_ENABLE, false);
            toolbarEnabled = args.getBoolean(ARG_TOOLBAR_ENABLE, true);
            searchbarEnabled = args.getBoolean(ARG_SEARCHBAR_ENABLE, true);
            groupMarketEnabled = args.getBoolean(ARG_GROUP_MARKET_ENABLE, false);
        }
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only now, after initViews has created the views they update, and
        // each is removed again in onDestroyView. If GroupManager already holds groups, they are
        // shown at once instead of waiting for the next refresh.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        GroupManager.getInstance(getActivity()).addListener(groupLoadCallback);
        GroupManager.getInstance(getActivity()).addRefreshListener(groupManagerListener);
        EventBus.getDefault().register(this);
        if (!CollectionUtil.isEmpty(GroupManager.getInstance(getActivity()).getGroupRoot().getList())) {
            updateDisplayList();
        }
    }

    private void initViews(View root) {
        contentView = root.findViewById(R.id.content_view);
        View toolbar = root.findViewById(R.id.toolbar);
        // Only a visible toolbar gets the click listener, which scrolls the list back to the top.
        if (toolbarEnabled) {
            toolbar.setOnClickListener(clickListener);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        leftButton = (Button) root.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        if (backEnabled) {
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }

        titleView = (TextView) root.findViewById(R.id.tvTitle);
        titleView.setText(R.string.active);

        rightButton = (Button) root.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);

        groupListView = (SwipeListView) root.findViewById(R.id.lv_group);
        // Pull-to-refresh is off; reloads are started from onResume, visibility changes and action
        // results instead.
        groupListView.setPullToRefreshEnabled(false);
        groupListView.setMode(SwipeListView.MODE_SWIPE);
        groupListView.setOnItemClickListener(itemClickListener);
        groupListView.setOnItemLongClickListener(itemLongClickListener);
        groupListView.setOnScrollListener(scrollListener);

        // Headers are added here, before setAdapter further down. There are one to three of them,
        // and that count is the offset onDoubleClickEvent adds to turn an adapter index into a
        // list position.
        initHeaders();

        transparentLoadingView = root.findViewById(R.id.loading_transparent);
        loadingView = root.findViewById(R.id.loading);
        reloadView = root.findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);

        // The adapter reads displayList and recommendList directly, which is why those lists are
        // only ever refilled in place.
        groupAdapter = new GroupListAdapter(getActivity(), displayList, recommendList, null, 0);
        groupAdapter.setActionListener(groupActionListener);
        groupAdapter.setHeaderListener(headerListener);

        // The footer starts with load-more disabled; scrollListener enables it only once the list
        // is long enough to scroll.
        loadMoreFooter = new ListFooter(getActivity());
        loadMoreFooter.setBackgroundColor(getResources().getColor(R.color.white));
        loadMoreFooter.setLoadEnable(false);
        groupListView.addFooterView(loadMoreFooter);
        groupListView.setAdapter(groupAdapter);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void initHeaders() {
        // Header order is search bar, resource center, then group market; the resource-center row
        // is always added.
        if (searchbarEnabled) {
            searchBar = new SearchBar(getActivity());
            searchBar.setSearchText(getString(R.string.elnoren_finding));
            searchBar.setOnClickListener(clickListener);
            groupListView.addHeaderView(searchBar);
        }
        resourceCenterHeader = new GroupHeader(getActivity());
        resourceCenterHeader.setIcon(R.drawable.ic_group_resource_center);
        resourceCenterHeader.hideIcon();
        resourceCenterHeader.setText("资源中心");
        resourceCenterHeader.setTextColor(0xff0099ff);
        resourceCenterHeader.setOnClickListener(clickListener);
        groupListView.addHeaderView(resourceCenterHeader);

        if (groupMarketEnabled) {
            groupMarketHeader = new GroupHeader(getActivity());
            groupMarketHeader.setIcon(R.drawable.ic_group_groups);
            groupMarketHeader.hideIcon();
            groupMarketHeader.setText(getString(R.string.menu_group_list_group_market));
            groupMarketHeader.setTextColor(0xff0099ff);
            groupMarketHeader.setOnClickListener(clickListener);
            groupListView.addHeaderView(groupMarketHeader);
        }
    }

    /**
     * 按第一个非头部项的高度估算第 index 项的偏移，取不到时返回 -1
     */
    private int getHeaderOffset(int index) {
        View view = groupListView.getChildAt(groupListView.getHeaderViewsCount());
        if (view == null) {
            return -1;
        }
        return view.getHeight() * index;
    }

    private void scrollToTop() {
        // Jumps near the top before animating, so a long list does not need a long smooth scroll.
        // With first visible row 25, setSelection(10) jumps there at once and the animation covers
        // the last ten rows. With first visible row 5, only the animation runs. The animation is
        // posted 20 ms after the jump.
        int firstVisiblePosition = groupListView.getFirstVisiblePosition();
        int lastVisiblePosition = groupListView.getLastVisiblePosition();
        if (firstVisiblePosition == 0) {//当前列表是从头开始 ，无须滚动到头部
            return;
        }
        if (firstVisiblePosition > 10 && lastVisiblePosition > 10) {
            //如果可见列表的数量超过10 ,则直接显示第10 个
            groupListView.setSelection(10);
        }
        //按照通用算法 ，如果可见列表数量小于10 ，或是从第10 的位置滚动到头部
        //有滚动特效
        groupListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                groupListView.smoothScrollToPosition(0);
            }
        }, 20);

    }

    private void showAddMenu() {
        // The menu shows at most three entries: New group only when Config.ENABLE_CREATE_GROUP is
        // set, then New folder and Edit. The handler identifies the chosen entry by comparing its
        // text with string resources, so labels added here and strings compared below must come
        // from the same resources.
        final List<String> options = new ArrayList<>();
        if (Config.ENABLE_CREATE_GROUP) {
            options.add(getString(R.string.menu_group_list_new_group));
        }
        options.add(getString(R.string.menu_group_list_new_folder));
        options.add(getString(R.string.menu_group_list_edit));

        final ActionPopup popup = new ActionPopup();

        popup.setItems(getActivity(), options);

        popup.show(rightButton, Gravity.TOP | Gravity.RIGHT);

        popup.setOnItemSelectListener(new ActionPopup.OnItemSelectListener() {

            @Override
            public void onSelect(String option) {
                // Taps that CommonUtils.isFastClick reports as too quick are dropped and leave the
                // popup open.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                popup.dismiss();
                if (StringUtil.isEqual(option, getString(R.string.to_scan))) {
                    startScan();
                } else if (StringUtil.isEqual(option, getString(R.string.inviteCode_title))) {
                    AccountManager.getInstance().checkLogin(GroupListFragment2.this, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            startInvitation(getActivity(), 0);
                        }
                    });

                } else if (StringUtil.isEqual(option, getString(R.string.menu_group_list_new_folder))) {// 创建文件夹
                    createFolder();
                } else if (StringUtil.isEqual(option, getString(R.string.menu_group_list_edit))) {
                    openGroupEditor(0);
                } else if (StringUtil.isEqual(option, getString(R.string.menu_group_list_new_group))) {// 创建小组
                    createGroup();
                } else if (StringUtil.isEqual(option, getString(R.string.create_course))) {// 创建课程
                    createCourse();
                } else if (TextUtils.equals(option, getString(R.string.menu_group_list_join))) {
                    openGroupMarket();
                }
            }
        });
    }

    protected void startScan() {
        QrCodeUtils.startScan(getActivity(),991,new ScanOptions.Builder().setInput(true).build());
    }

    public void startInvitation(Activity activity,int mustBingHome) {
        Intent inviteIntent = new Intent(activity, InvitationCodeActivity.class);
        inviteIntent.putExtra("fromWhere", "home_update");
        inviteIntent.putExtra("mustBindHome", mustBingHome);
        startActivityForResult(inviteIntent, 889);
    }

    private void openGroup(Group group) {
        GroupNavigator.openTopicListFromGroup(getActivity(), group);
    }

    /**
     * Opens the resource-center URL from ServerUrls in WebAppViewerActivity; the viewer reads its
     * settings from the webViewerParams extra.
     */
    private void openResourceCenter() {
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle("资源中心");
        params.setUrl(ServerUrls.resourceCenterUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupMarket() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        params.setUrl("http://group.campus.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Runs only from checkLogin's callback. The editor gets the id, bbs id, folder flag and folder
     * id of GroupManager's root group, not of the pressed row. Mode is 0 from the menu and the
     * row's top value, 1, from a long press.
     */
    public void openGroupEditor(final int mode) {
        AccountManager.getInstance().checkLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Group group = GroupManager.getInstance(getActivity()).getGroupRoot();
                GroupId groupId = new GroupId();
                groupId.setId(group.getId());
                groupId.setBbsId(group.getBbsid());
                groupId.setIsFolder(group.getIsFolder());
                groupId.setFolderId(group.getFolderId());
                GroupActions.startEdit(getActivity(), groupId, mode, REQUEST_GROUP_EDIT);
            }
        });
    }

    /**
     * Opens the folder editor with a null folder after the login check; a RESULT_OK reply reloads
     * the whole list.
     */
    public void createFolder() {
        AccountManager.getInstance().checkLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = GroupFolderEditorActivity.createIntent(getActivity(), null);
                startActivityForResult(intent, REQUEST_CREATE_FOLDER);
            }
        });
    }

    /**
     * Group creation starts with folder id "0" and no result is awaited, so the new group appears
     * on a later refresh such as onResume.
     */
    public void createGroup() {
        AccountManager.getInstance().checkLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    private void createCourse() {
        AccountManager.getInstance().checkLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
                intent.putExtra("mode", 30721);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the single swiped group in a one-element list, using the same GroupId fields as the
     * editor.
     */
    private void moveGroup(Group group) {
        GroupId groupId = new GroupId();
        groupId.setId(group.getId());
        groupId.setBbsId(group.getBbsid());
        groupId.setIsFolder(group.getIsFolder());
        groupId.setFolderId(group.getFolderId());
        ArrayList<GroupId> selectedGroups = new ArrayList<>();
        selectedGroups.add(groupId);
        GroupActions.startMove(getActivity(), selectedGroups, REQUEST_MOVE_GROUP);
    }

    /**
     * Nothing is sent until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    private void confirmQuitGroup(final Group group) {
        group.getGroupAuth().getDismiss();
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.sure_quit_group);
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int witch) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.course_screen_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int witch) {
                quitGroup(group);
            }
        });
        dialog.show();
    }

    /**
     * 退出小组
     */
    private void quitGroup(Group group) {
        // The old quit loader is destroyed first so that initLoader builds a new DataLoader with
        // these arguments. LoaderManager.initLoader reuses an existing loader for the same id and
        // would ignore the new bundle.
        getLoaderManager().destroyLoader(LOADER_QUIT_GROUP);
        Bundle args = new Bundle();
        String quitApi = "";
        // When the group's auth reports dismiss == 1, the creator endpoint is used with the
        // account's puid; otherwise the plain quit endpoint is used with its uid.
        if (group.getGroupAuth().getDismiss() == 1) {
            quitApi = ServerUrls.quitCircleToCreaterUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId());
        } else {
            quitApi = ServerUrls.quitCircleUrl(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId());
        }
        args.putString("apiUrl", quitApi);
        getLoaderManager().initLoader(LOADER_QUIT_GROUP, args, new GroupLoaderCallback(group));
        // The transparent overlay stays up until GroupLoaderCallback.onResult hides it.
        transparentLoadingView.setVisibility(View.VISIBLE);
    }

    private void joinGroup(Group group) {
        // Groups with isCheck == 1 go through the apply dialog instead of a direct join request.
        if (group.getIsCheck() == 1) {
            showApplyDialog(group);
            return;
        }
        // 加入小组
        getLoaderManager().destroyLoader(LOADER_JOIN_GROUP);
        Bundle args = new Bundle();
        args.putString("apiUrl", ServerUrls.joinCircle(AccountManager.getInstance().getCurrentAccount().getPuid(),
                group.getId()));
        getLoaderManager().initLoader(LOADER_JOIN_GROUP, args, new GroupLoaderCallback(group));
        transparentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * On success the group's check flag is set to 0, so the next join tap on it goes straight to
     * the direct request in joinGroup. Fallback texts are shown when the server message is empty.
     */
    private void showApplyDialog(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        GroupApplyDialog dialog = GroupApplyDialog.newInstance(args);
        dialog.setListener(new GroupApplyDialog.ApplyListener() {
            @Override
            public void onData(TData<String> result) {

            }

            @Override
            public void onApplySuccess(Group group, String message) {
                group.setCheck(0);
                groupAdapter.notifyDataSetChanged();
                if (StringUtil.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                ToastUtil.showText(getActivity(), message);
            }

            @Override
            public void onApplyFailure(String message) {
                if (StringUtil.isEmpty(message)) {
                    message = "请求发送失败";
                }
                ToastUtil.showText(getActivity(), message);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    private void deleteGroup(final Group folder) {
        // Breadth-first walk of the folder's subtree: nested folders are queued, and any
        // non-folder child makes the folder undeletable. For folder A holding folder B that holds
        // group G, the queue visits A, then B, and G sets canDelete false. The break exits only
        // the inner loop, so queued folders are still visited but the answer stays false. An empty
        // folder is deletable.
        Queue<Group> queue = new ArrayDeque<>();
        queue.add(folder);
        boolean canDelete = true;
        while (queue.size() != 0) {
            Group poll = queue.poll();
            for (Group group : poll.getList()) {
                if (group.getIsFolder() == 1) {
                    queue.add(group);
                } else {
                    canDelete = false;
                    break;
                }
            }
        }

        // A folder that still contains groups only gets an information dialog; no request is made.
        if (!canDelete) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage("文件夹内有小组不可删除，请移出或退出小组后再删除文件夹。");
            dialog.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    groupListView.closeOpenedItems();
                }
            });
            dialog.show();
        } else {

            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    groupListView.closeOpenedItems();
                }
            });
            // Deletion is sent only from the positive button, after any swiped rows are closed.
            dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    groupListView.closeOpenedItems();
                    requestDeleteGroup(folder);
                }
            });
            dialog.show();
        }

    }

    private void requestDeleteGroup(Group group) {
        getLoaderManager().destroyLoader(LOADER_DELETE_FOLDER);
        Bundle args = new Bundle();
        args.putString("apiUrl", ServerUrls.deleteCircleFolderUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                group.getId()));
        getLoaderManager().initLoader(LOADER_DELETE_FOLDER, args, new GroupLoaderCallback(group));
        transparentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Pins the group under LOADER_TOP_SET, using the same destroy-then-init pattern as the other
     * actions.
     */
    private void requestTransfer(Group group) {
        getLoaderManager().destroyLoader(LOADER_TOP_SET);
        Bundle args = new Bundle();
        args.putString("apiUrl", ServerUrls.circleTopSetUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                group.getId()));
        getLoaderManager().initLoader(LOADER_TOP_SET, args, new GroupLoaderCallback(group));
        transparentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Unpins the group through the cancel endpoint under LOADER_TOP_CANCEL.
     */
    private void requestNotice(Group group) {
        getLoaderManager().destroyLoader(LOADER_TOP_CANCEL);
        Bundle args = new Bundle();
        args.putString("apiUrl", ServerUrls.circleTopCancelUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                group.getId()));
        getLoaderManager().initLoader(LOADER_TOP_CANCEL, args, new GroupLoaderCallback(group));
        transparentLoadingView.setVisibility(View.VISIBLE);
    }

    private void toggleTop(Group group) {
        // Sends the opposite of the current flag: top 0 sends 1, and any other value sends 0.
        int top = group.getTop() == 0 ? 1 : 0;
        getLoaderManager().destroyLoader(LOADER_FOLDER_TOP);
        Bundle args = new Bundle();
        args.putString("apiUrl", ServerUrls.circleFolderTopUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                group.getId(), top));
        getLoaderManager().initLoader(LOADER_FOLDER_TOP, args, new GroupLoaderCallback(group));
        transparentLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * One instance per request, remembering the group the request was for so the result handler
     * can act on it. The recommendation request uses the no-argument constructor, so its group
     * stays null; onFolderListLoaded never reads it.
     */
    private final class GroupLoaderCallback implements LoaderManager.LoaderCallbacks {
        private Group group;

        GroupLoaderCallback() {
        }

        GroupLoaderCallback(Group group) {
            this.group = group;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Every known id gets a DataLoader built from the apiUrl bundle with
            // loadCompleteListener attached; an unknown id yields null.
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_QUIT_GROUP:
                case LOADER_JOIN_GROUP:
                case LOADER_DELETE_FOLDER:
                case LOADER_TOP_SET:
                case LOADER_TOP_CANCEL:
                case LOADER_FOLDER_TOP:
                case LOADER_RECOMMEND_GROUPS:
                    loader = new DataLoader(getActivity(), args);
                    ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Result rs = (Result) data;
            onResult(loader, rs);
        }

        public void onResult(Loader<Result> loader, Result result) {
            // The overlays are left alone for recommendation loads, which never show them;
            // progress for those loads is the adapter header driven by groupListLoading.
            if (loader.getId() != LOADER_RECOMMEND_GROUPS) {
                loadingView.setVisibility(View.GONE);
                transparentLoadingView.setVisibility(View.GONE);
            }
            // The loader is destroyed before dispatching, so the next initLoader with this id
            // starts a fresh request instead of returning this finished result again.
            getLoaderManager().destroyLoader(loader.getId());
            dispatchResult(loader.getId(), result, group);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Routes each result by loader id. Quit and folder delete are handled the same way, and pin,
     * unpin and top toggle all reload through GroupManager.
     */
    private void dispatchResult(int id, Result result, Group group) {
        switch (id) {
            case LOADER_QUIT_GROUP:
                onDismissResult(result, group);
                break;
            case LOADER_JOIN_GROUP:
                onJoinResult(result, group);
                break;
            case LOADER_DELETE_FOLDER:
                onDeleteResult(result, group);
                break;
            case LOADER_TOP_SET:
                onTransferResult(result, group);
                break;
            case LOADER_TOP_CANCEL:
                onNoticeResult(result, group);
                break;
            case LOADER_FOLDER_TOP:
                onTopResult(result, group);
                break;
            case LOADER_RECOMMEND_GROUPS:
                onFolderListLoaded(result);
                break;
        }
    }

    private void onFolderListLoaded(Result result) {
        // The flag is cleared whatever the status, so a failed load does not block the next one.
        groupListLoading = false;
        // On status 1, only groups with status_join 0 are kept, and each is marked -65409 for the
        // item click handler. If any remain, a title row marked -65408 is placed first. For three
        // groups where one has status_join 1, recommendList becomes the title plus two groups. An
        // empty successful response clears recommendList; a failed status keeps the previous
        // recommendations.
        if (result.getStatus() == 1) {
            ListData listData = (ListData) result.getData();
            List<Group> list = new ArrayList<>();
            if (!CollectionUtil.isEmpty(listData.getList())) {
                list.addAll(listData.getList());
            }
            for (Iterator<Group> it = list.iterator(); it.hasNext(); ) {
                Group group = it.next();
                if (group.getStatus_join() != 0) {
                    it.remove();
                } else {
                    group.setIsFolder(-65409);
                }
            }
            recommendList.clear();
            if (!CollectionUtil.isEmpty(list)) {
                Group hHeader = new Group();
                hHeader.setName(getString(R.string.grouplist_list_recommend));
                hHeader.setIsFolder(-65408);
                recommendList.add(hHeader);
                recommendList.addAll(list);
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    private void onJoinResult(Result result, Group group) {
        // The joined group is removed by id (first match only) from a copy, and the copy is
        // written back so the adapter shows the change at once. The group list is then refreshed
        // and recommendations reloaded. The server message is shown whatever the status.
        if (result.getStatus() == 1) {
            List<Group> recommends = new ArrayList<>();
            recommends.addAll(recommendList);
            for (Iterator<Group> it = recommends.iterator(); it.hasNext(); ) {
                Group group1 = it.next();
                if (StringUtil.isEqual(group1.getId(), group.getId())) {
                    it.remove();
                    break;
                }
            }
            recommendList.clear();
            recommendList.addAll(recommends);
            groupAdapter.notifyDataSetChanged();
            recommends.clear();
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
            loadRecommendGroups();
        }

        ToastUtil.showMessage(getActivity(), result.getMessage());
    }

    private void onDismissResult(Result result, Group group) {
        // Quit and folder delete both remove the entry from GroupManager's tree directly instead
        // of reloading from the server.
        if (result.getStatus() == 1) {
            groupListView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).deleteGroup(getActivity(), group);
        }
        ToastUtil.showMessage(getActivity(), result.getMessage());
    }

    private void onDeleteResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            groupListView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).deleteGroup(getActivity(), group);
        }
        ToastUtil.showMessage(getActivity(), result.getMessage());
    }

    private void onTransferResult(Result result, Group group) {
        // Pin, unpin and top toggle all reload in REFRESH mode, which shows the transparent
        // overlay through onLoadStart.
        if (result.getStatus() == 1) {
            groupListView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
            groupAdapter.notifyDataSetChanged();
        }
        ToastUtil.showMessage(getActivity(), result.getMessage());
    }

    private void onNoticeResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            groupListView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
            groupAdapter.notifyDataSetChanged();
        }
        ToastUtil.showMessage(getActivity(), result.getMessage());
    }

    private void onTopResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            groupListView.closeOpenedItems();
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
            groupAdapter.notifyDataSetChanged();
        }
        ToastUtil.showMessage(getActivity(), result.getMessage());
    }

    private void refreshGroups() {
        // Picks the load mode from cached state. With no groups and no completed load, LOAD shows
        // the full loading view. With groups present, or with an empty tree that has already
        // loaded, SYNC runs and onLoadStart shows no loading view for it.
        if (CollectionUtil.isEmpty(GroupManager.getInstance(getActivity()).getGroupRoot().getList())) {
            if (GroupManager.isLoaded()) {
                GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.SYNC);
        }
    }

    private void updateDisplayList() {
        // Stable split into pinned and other entries, each keeping GroupManager's order. For A(top
        // 0), B(top 1), C(top 0) the list becomes B, A, C.
        Group folder = GroupManager.getInstance(getActivity()).getGroupRoot();
        List<Group> top = new ArrayList<>();
        List<Group> remain = new ArrayList<>();
        for (Group group : folder.getList()) {
            if (group.getTop() == 1) {
                top.add(group);
            } else {
                remain.add(group);
            }
        }
        displayList.clear();
        displayList.addAll(top);
        displayList.addAll(remain);
        groupAdapter.notifyDataSetChanged();
    }

    private void loadRecommendGroups() {
        // Skipped while a load is running or when the account's unit config has unitPrivate 1.
        if (groupListLoading) {
            return;
        }
        int unitPrivate = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo().getUnitPrivate();
        if (unitPrivate == 1) {
            return;
        }
        // The flag is set and the adapter notified before the request, so the header shows
        // progress at once. The old loader is destroyed so the new URL is used.
        groupListLoading = true;
        groupAdapter.notifyDataSetChanged();
        getLoaderManager().destroyLoader(LOADER_RECOMMEND_GROUPS);
        String url = ServerUrls.buildCircleListUrl(AccountManager.getInstance().getCurrentAccount().getPuid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_RECOMMEND_GROUPS, args, new GroupLoaderCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a result bundle with changed set to true triggers a reload; a cancelled
                // editor or an unchanged tree leaves the list as it is.
                Bundle r = data.getBundleExtra("result");
                if (r != null && r.getBoolean("changed")) {
                    GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_MOVE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle r = data.getBundleExtra("result");
                if (r != null) {
                    // Reloads when something moved or when the move screen created new folders; a
                    // null folder list counts as empty.
                    ArrayList<Group> newGroups = r.getParcelableArrayList("newFolderList");
                    boolean moved = r.getBoolean("moved");
                    if (moved || !CollectionUtil.isEmpty(newGroups)) {
                        GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER){
            if (resultCode == Activity.RESULT_OK && data != null){
                Bundle r = data.getBundleExtra("result");
                if (r != null){
                    r.getString("option");
                    final Group novo = r.getParcelable("folder");
                    // Asks GroupManager to update the cached folder matching the returned one
                    // instead of reloading. The matcher copies the new name onto the old entry
                    // when one exists and reports whether it did.
                    GroupManager.getInstance(getActivity()).refreshGroupIf(getActivity(), novo, new GroupManager.GroupMatcher() {
                        @Override
                        public boolean matches(Group old, Group result) {
                            if (old != null){
                                old.setName(result.getName());
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            refreshIfNeeded();
        }
    }

    /**
     * Runs on every resume and every time the fragment becomes visible: groups are synced and
     * recommendations requested. An incomplete account skips both.
     */
    private void refreshIfNeeded() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        refreshGroups();
        loadRecommendGroups();
    }

    @Subscribe
    public void onDoubleClickEvent(HomeMarker marker) {
        // Handles a double tap by jumping to the next group with unread items and wrapping to the
        // first such group when none follows.
        if (isFinishing()) {
            return;
        }
        int targetPos = -1;
        int start;
        // When the last visible position is the last list position, the list is treated as scrolled
        // to the end and the search restarts at adapter index 0.
        if (groupListView.getLastVisiblePosition() == groupListView.getCount() - 1) {
            start = 0;
        } else {
            // The search starts one row after the topmost visible group, so repeated double taps
            // move on to the next unread group. With three headers and first visible position 5,
            // start is 5 - 3 = 2, then 3. When a header is topmost, the difference is negative and
            // the search starts at 0.
            start = groupListView.getFirstVisiblePosition() - groupListView.getHeaderViewsCount();
            if (start < 0) {
                start = 0;
            } else {
                start++;
            }
        }
        for (int i = start; i < groupAdapter.getCount(); i++) {
            if (groupAdapter.getUnreadCount(i) > 0) {
                targetPos = i;
                break;
            }
        }
        // No unread group after start: search again from index 0. If no group has unread items,
        // the list is not moved.
        if (targetPos < 0) {
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (groupAdapter.getUnreadCount(i) > 0) {
                    targetPos = i;
                    break;
                }
            }
            if (targetPos >= 0) {
                groupListView.setAdapter(groupAdapter);
                // setSelection takes list positions, so the header count is added back to the
                // adapter index.
                groupListView.setSelection(targetPos + groupListView.getHeaderViewsCount());
            }
        } else {
            groupListView.setAdapter(groupAdapter);
            groupListView.setSelection(targetPos + groupListView.getHeaderViewsCount());
        }
    }

    @Override
    public void onDestroyView() {
        // Removes exactly what onActivityCreated registered, before the views these listeners
        // update are released.
        AccountManager.getInstance().removeAccountListener(this);
        GroupManager.getInstance(getActivity()).removeListener(groupLoadCallback);
        GroupManager.getInstance(getActivity()).removeRefreshListener(groupManagerListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onChangeToHomeForRefresh(HomeChangeEvent event) {
    }

    /**
     * Maps GroupManager load phases onto this fragment's status views; every method returns early
     * once isFinishing reports true.
     */
    private class GroupLoadCallback extends GroupLoadListener {

        private GroupLoadCallback(Context context) {
            super(context);
        }

        @Override
        public void onLoadStart(GroupManager.LoadMode loadMode) {
            if (isFinishing()) {
                return;
            }
            // All three status views are hidden first. LOAD then shows the full loading view,
            // REFRESH shows the transparent overlay, and any other mode, such as SYNC, shows
            // neither.
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            transparentLoadingView.setVisibility(View.GONE);

            if (loadMode.equals(GroupManager.LoadMode.LOAD)) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (loadMode.equals(GroupManager.LoadMode.REFRESH)) {
                transparentLoadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadEnd(GroupManager.LoadMode loadMode) {
            if (isFinishing()) {
                return;
            }
            if (groupListView.isRefreshing()) {
                groupListView.onRefreshComplete();
            }
            transparentLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(GroupManager.LoadMode loadMode, String message) {
            if (isFinishing()) {
                return;
            }
            updateDisplayList();
        }

        @Override
        public void onLoadError(final GroupManager.LoadMode loadMode, String message) {
            if (isFinishing()) {
                return;
            }
            // Only LOAD and REFRESH failures are reported; SYNC errors are silent. The reload
            // view's listener is replaced so a retry uses the mode that failed rather than the
            // LOAD mode set up in initViews.
            if (loadMode.equals(GroupManager.LoadMode.LOAD) || loadMode.equals(GroupManager.LoadMode.REFRESH)) {// 初次加载和正常刷新出错
                if (AccountManager.getInstance().isAccountIncomplete()) {// 账户非正常状态，这时候不能提示报错信息
                    return;
                }
                ToastUtil.showMessage(getActivity(), message);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), loadMode);
                    }
                });
            }
        }
    }
}
