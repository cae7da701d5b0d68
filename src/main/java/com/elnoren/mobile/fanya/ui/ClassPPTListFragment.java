/*
 * Shows the courseware list of one course folder, or of the course root when no folder argument is
 * given. It lets the user pin, move, rename, update, delete and upload items, or pick items when
 * opened for selection. onCreateView reads the arguments, builds the views and calls loadData,
 * whose LiveData responses feed handleTaskList. That method splits each page into topList and
 * normalList and appends it to allList, which the adapter shows. Edits go to the server and are
 * then either patched into those lists in place or followed by a reload from page 1. Uploads and
 * moves post a ClassPPTPair on EventBus so matching instances reload, and opening a folder pushes
 * a new instance carrying the same from, selectMode and showToolBar values.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.event.ClassPPTPair;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.PptListHolder;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView reads the arguments Bundle directly, so every instance needs one set before it is
 * shown, as newInstance and openFolder both do.
 */
@NBSInstrumented
public class ClassPPTListFragment extends ChildFragment {

    /**
     * Number of rows asked for per page; the same value goes to both list endpoints.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Values of the "from" argument. FROM_SELECT turns on select mode (see isSelectMode): the
     * user's own list is loaded with mode 2, pull-to-refresh and swipe menus are off, long presses
     * are ignored and the toolbar's right action shows the selected count.
     */
    public static final int FROM_SELECT = 1;
    public static final int FROM_NORMAL = 0;

    /**
     * Values of the "selectMode" argument. Only MODE_CHECKBOX puts the adapter into selection
     * mode; with any other value a tap in select mode opens the courseware page instead of
     * toggling a checkbox.
     */
    public static final int MODE_NORMAL = 0x9000;
    public static final int MODE_CHECKBOX = 0x9001;

    /**
     * Values of the "showToolBar" argument read by updateToolbar; TOOLBAR_HIDE hides the whole
     * toolbar and any other value shows it.
     */
    public static final int TOOLBAR_SHOW = 0;
    public static final int TOOLBAR_HIDE = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
     * only by these values, so each must stay distinct.
     */
    private static final int REQUEST_CLOUD_FILE = 0x8008;
    private static final int REQUEST_PC_UPLOAD = 0x8009;
    private static final int REQUEST_REFRESH = 0x9111;

    private static final int REQUEST_EDIT_TASK = 0x9112;
    private static final int REQUEST_EDIT_FOLDER = 0x9115;
    private static final int REQUEST_CREATE_FOLDER = 0x9116;

    /**
     * REQUEST_MOVE is tested in its own if after the else-if chain in onActivityResult, which
     * gives the right branch only because its value differs from every other request code.
     */
    private static final int REQUEST_MOVE = 0x9117;

    /**
     * Set in onAttach to the hosting activity; used for the adapter and for web viewer intents.
     */
    private Context context;
    private CToolbar toolbar;
    private SwipeBackLayout swipeBackLayout;

    private SmartRefreshLayout refreshLayout;

    /**
     * The adapter draws allList, and initLoadMore adds a LoadMoreFooter as a footer row, so
     * adapter item counts include that footer.
     */
    private SwipeRecyclerView recyclerView;
    private ClassPPTAdapter adapter;
    private View loadingView;
    private View reloadView;
    private TextView emptyText;
    private ImageView emptyImage;
    private LoadMoreFooter loadMoreFooter;


    /**
     * Read from the arguments. course.id goes into every request, so course must be present; clazz
     * may be null, and then an empty class id is sent.
     */
    private Course course;
    private Clazz clazz;
    /**
     * The folder this instance lists; null means the course root, which is sent to the server as
     * folder id "0", otherwise the folder's aid is sent.
     */
    private ClassPPT folder;


    /**
     * The three lists share the same ClassPPT objects. Each loaded page is split by topsign into
     * topList (topsign 1) and normalList (any other value) and appended whole to allList, which
     * the adapter shows. handleTopResult rebuilds allList as topList then normalList, while
     * updateFolderInfo and updateTitle change objects found in allList, which changes them in the
     * other two lists as well.
     */
    private List<ClassPPT> normalList = new ArrayList<>();
    private List<ClassPPT> topList = new ArrayList<>();
    private List<ClassPPT> allList = new ArrayList<>();

    /**
     * Page to load next. loadData stores the requested page here before the call; handleTaskList
     * clears the lists when it is 1 and increments it after a page that leaves more, so load more
     * asks for the following page.
     */
    private int pageIndex = 1;

    /**
     * Rows checked in checkbox mode, matched by aid in isSelected and removeFromSelected; returned
     * to the caller as "selectList" and through getSelectedList.
     */
    private List<ClassPPT> selectedList = new ArrayList<>();

    private int from = FROM_NORMAL;
    private int selectMode = MODE_NORMAL;
    private int showToolBar = TOOLBAR_SHOW;


    // 当前点击侧滑菜单的Item
    private ClassPPT currentItem;

    // 要更新文件的目标课件
    private ClassPPT uploadTarget;


    /**
     * The Bundle should carry "course" and may carry "clazz", "folder", "from", "selectMode" and
     * "showToolBar", the keys onCreateView reads.
     */
    public static ClassPPTListFragment newInstance(Bundle args) {
        ClassPPTListFragment fragment = new ClassPPTListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registration here pairs with unregister in onDestroy, so updateList receives ClassPPTPair
     * events while the fragment is attached, including while a nested folder's instance is shown
     * on top of it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * Returns null when there is no container. The arguments must be read before initViews,
     * because initViews uses folder for the title and from and selectMode to set up refresh and
     * the adapter. The content is wrapped in a SwipeBackLayout whose swipe triggers the activity's
     * back handling.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        Bundle bundle = getArguments();


        clazz = bundle.getParcelable("clazz");
        course = bundle.getParcelable("course");

        from = bundle.getInt("from", FROM_NORMAL);
        selectMode = bundle.getInt("selectMode", MODE_NORMAL);
        showToolBar = bundle.getInt("showToolBar", TOOLBAR_SHOW);
        folder = bundle.getParcelable("folder");

        View view = inflater.inflate(R.layout.class_ppt_task_list, null);
        initViews(view);
        // First load uses refresh false, so the full loading view shows while page 1 is requested.
        loadData(false, pageIndex);

        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrapContent(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Entry point for every list load. It returns when the fragment is no longer added, because
     * the response handlers touch views and resources. In select mode the user's own list is
     * loaded with mode 2; otherwise the folder's list is loaded.
     */
    public void loadData(boolean refresh, int page) {
        if (!isAdded()) {
            return;
        }
        // Stored before the request so handleTaskList, which reads pageIndex when the response
        // arrives, knows whether this was page 1.
        this.pageIndex = page;
        if (isSelectMode()) {
            loadTaskListForUser(refresh, page, 2);
        } else {
            loadTaskList(refresh, page);
        }
    }


    /**
     * 加载课件任务列表
     */
    private void loadTaskList(final boolean refresh, int page) {
        // Each call builds a fresh CourseApi whose parser reads the body as a string and parses it
        // into ClassTaskData with the shared Gson; for a non-null Gson the instanceof check sends
        // parsing through NBSGsonInstrumentation.fromJson.
        CourseApi courseApi = NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseTaskData(responseBody);
            }

            public ClassTaskData parseTaskData(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, ClassTaskData.class) : NBSGsonInstrumentation.fromJson(gson, json, ClassTaskData.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class);

        // Sends the course id, the class id or "" when clazz is null, the page, PAGE_SIZE and the
        // folder id ("0" at the root). The LiveData is observed with this fragment as owner, so
        // delivery follows the fragment's lifecycle.
        courseApi.getPptFileList(course.id, clazz == null ? "" : clazz.id, page, PAGE_SIZE, folder == null ? "0" : folder.getAid() + "").observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse<ClassTaskData>) apiResponse);
            }

            // The response goes through loading, then success or error. A refresh keeps the
            // loading view hidden because the refresh header or footer already shows progress.
            // Result 1 hands the page to handleTaskList; any other result, and any error, calls
            // finishLoading so the refresh and load-more states do not stay spinning.
            public void handleResponse(@Nullable ApiResponse<ClassTaskData> response) {
                if (response.isLoading()) {
                    if (refresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (response.isSuccess()) {
                    if (response.data.getResult() == 1) {
                        handleTaskList(response);
                    } else {
                        finishLoading();
                        if (response.data != null) {
                            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    // On a network error nothing is shown to the user; only the progress states
                    // are ended.
                    finishLoading();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Stops the pull-to-refresh animation and ends the load-more state of the list and footer with
     * the same arguments handleTaskList uses when more pages remain, so load more can be tried
     * again.
     */
    private void finishLoading() {
        refreshLayout.finishRefresh();
        recyclerView.loadMoreFinish(false, true);
        loadMoreFooter.onLoadFinish(false, true);
    }


    /**
     * 加载当前用户的课件任务列表
     */
    private void loadTaskListForUser(final boolean refresh, int page, int mode) {
        // Parses the same way as loadTaskList; only the endpoint and its arguments differ.
        CourseApi courseApi = NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseTaskData(responseBody);
            }

            public ClassTaskData parseTaskData(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, ClassTaskData.class) : NBSGsonInstrumentation.fromJson(gson, json, ClassTaskData.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class);
        // Sends the current account's puid and the mode (2 from loadData) in place of a folder id.
        courseApi.getUserPptTaskList(course.id, clazz == null ? "" : clazz.id, AccountManager.getInstance().getCurrentAccount().getPuid(), page, PAGE_SIZE, mode).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse<ClassTaskData>) apiResponse);
            }

            // State handling is the same as in loadTaskList.
            public void handleResponse(@Nullable ApiResponse<ClassTaskData> response) {
                if (response.isLoading()) {
                    if (refresh) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (response.isSuccess()) {
                    if (response.data.getResult() == 1) {
                        handleTaskList(response);
                    } else {
                        finishLoading();
                        if (response.data != null) {
                            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    finishLoading();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 处理任务列表数据
     */
    private void handleTaskList(ApiResponse<ClassTaskData> response) {
        // Called after the caller has already checked result 1.
        if (response.data.getResult() == 1) {
            ClassTaskData taskData = response.data;
            // Page 1 means a fresh list: all three lists are cleared and the pull-to-refresh ends
            // before the new rows are added.
            if (pageIndex == 1) {
                normalList.clear();
                topList.clear();
                allList.clear();
                refreshLayout.finishRefresh();
            }
            // The current page number is compared with the response's total count. Example:
            // pageIndex 1 with total count 3 leaves more, so pageIndex becomes 2 and load more
            // stays on; pageIndex 3 with total count 3 marks the end and pageIndex stays 3.
            if (pageIndex >= taskData.getData().getTotalCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }

            if (taskData != null && taskData.getData() != null) {
                List<ClassPPT> list = taskData.getData().getList();
                // Rows with topsign 1 go to topList and all others to normalList; allList receives
                // the page in server order, so pinned rows stay where the server put them until
                // handleTopResult rebuilds allList.
                for (ClassPPT task : list) {
                    if (task.getTopsign() == 1) {
                        // 置顶的任务
                        topList.add(task);
                    } else {
                        normalList.add(task);
                    }
                }
                if (list != null) {
                    allList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
            // Runs for every successful page, an empty one included, so the empty hint and the
            // host activity's content flag follow the current allList.
            updateEmptyView();
        } else {
            ToastUtils2.showText(getContext(), response.data.getMsg());
        }
    }


    /**
     * The adapter is built over allList itself, so later changes to allList show after
     * notifyDataSetChanged without handing the adapter a new list.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolBar);

        // A nested folder shows its own title; the root uses the fixed string resource.
        if (folder != null) {
            toolbar.setTitle(folder.getTitle());
        } else {
            toolbar.setTitle(getResources().getString(R.string.on_class_ppt));
        }

        toolbar.setOnActionClickListener(toolbarListener);
        // Runs while selectedList is still empty, so in select mode the right action starts
        // hidden.
        updateToolbar();


        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.viewReload);
        // Retry reloads the current pageIndex with refresh true, so the loading view stays hidden
        // during it.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadData(true, pageIndex);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        emptyText = view.findViewById(R.id.showEmpty);
        emptyImage = view.findViewById(R.id.ivEmpty);


        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh and its listener are set only outside select mode.
        if (isSelectMode()) {
            refreshLayout.setEnableRefresh(false);
        } else {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_ppt);

        // Any scroll state change rechecks whether the load-more footer should be visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });


        // Adds the footer row here, so the adapter counts read in checkLoadMore include it.
        initLoadMore();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClassPPTAdapter(context, allList);
        adapter.setSelectionListener(adapterListener);
        // setSelectMode calls into the adapter, so it must run after the adapter is created.
        setSelectMode(selectMode);
        recyclerView.setOnItemClickListener(itemClickListener);
        // The menu creator and the menu click listener must stay in step: the order in which
        // swipeMenuCreator adds items is the position menuItemClickListener switches on.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the right action from the current state; called at setup and after every checkbox
     * change. With FROM_SELECT it reads "确定(n)", for example "确定(3)" with three rows checked, and
     * is hidden when none are; otherwise it shows a plus icon.
     */
    public void updateToolbar() {
        if (showToolBar == TOOLBAR_HIDE) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (from == FROM_SELECT) {
                if (selectedList != null && !selectedList.isEmpty()) {
                    toolbar.getRightAction().setText("确定(" + selectedList.size() + ")");
                    toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                } else {
                    toolbar.getRightAction().setVisibility(View.GONE);
                }
            } else {
                toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
            }

        }
    }

    /**
     * Labels are matched back by string in popupListener, so both places must use the same string
     * resources.
     */
    private void showActionMenu() {
        String uploadStr = getContext().getString(R.string.class_upload_ppt);
        String createFolderStr = getContext().getString(R.string.create_folder);
        String batchEditStr = getContext().getString(R.string.batch_editing);

        List<String> items = new ArrayList<>();
        items.add(uploadStr);
        items.add(createFolderStr);
        items.add(batchEditStr);
        toolbar.showMenu(toolbar.getRightAction(), items, popupListener);
    }


    /**
     * The right action opens the popup menu in every mode; the left action goes back.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getRightAction()) {
                showActionMenu();
            } else if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * 编辑文件夹
     */
    private void startEditFolder(ClassPPT v) {
        // Mode 1 opens the folder screen to edit the given item, with a copy of the course; the
        // edited folder returns under REQUEST_EDIT_FOLDER and goes to updateFolderInfo.
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("course", (Parcelable) CourseRepository.copyCourse(course));
        intent.putExtra("editItem", v);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * 创建文件夹
     */
    private void startCreateFolder() {
        // Mode 0 creates a folder inside the current one; the new folder returns under
        // REQUEST_CREATE_FOLDER and is added to the lists locally.
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("course", (Parcelable) CourseRepository.copyCourse(course));
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }


    /**
     * In select mode the upload entry instead returns selectedList as "selectList" with RESULT_OK
     * and finishes the activity; the folder and batch-edit entries behave the same in both modes.
     */
    private PopupMenu.ItemClickListener popupListener = new PopupMenu.ItemClickListener() {
        @Override
        public void onItemClick(String action) {
            if (StringUtils.isEqual(getContext().getString(R.string.class_upload_ppt), action)) {
                if (from != FROM_SELECT) {
                    openUploadMenu(0, null);
                } else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectList", (ArrayList) selectedList);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (StringUtils.isEqual(getContext().getString(R.string.create_folder), action)) {
                startCreateFolder();
            } else if (StringUtils.isEqual(getContext().getString(R.string.batch_editing), action)) {
                editAllPpt();
            }
        }
    };


    /**
     * Bridges the adapter's checkboxes to selectedList. Membership is by aid, so a row redrawn
     * with a different object of the same aid keeps its checked state.
     */
    private ClassPPTAdapter.SelectionListener adapterListener = new ClassPPTAdapter.SelectionListener() {
        @Override
        public boolean isItemChecked(ClassPPT item) {
            return isSelected(item);
        }

        @Override
        public void onItemChecked(boolean isChecked, ClassPPT item) {
            if (isChecked) {
                selectedList.add(item);
            } else {
                removeFromSelected(item);
            }
            updateToolbar();
        }
    };

    /**
     * Read by uploadFiles after a picker returns, so openUploadMenu must set it before any picker
     * opens.
     */
    private int uploadType = 0; //0:上传到当前文件夹 1：更新指定的课件

    /**
     * Stores the type and target before showing the options, because picker results arrive later
     * in onActivityResult and uploadFiles reads both fields then. Options are told apart by their
     * label strings.
     */
    public void openUploadMenu(int type, ClassPPT item) {
        uploadType = type;
        uploadTarget = item;
        BottomOptionsWindow windows = new BottomOptionsWindow();
        windows.open(getContext(), buildUploadOptions());
        windows.show(toolbar.getRightAction());
        windows.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils.isEqual(option, getResources().getString(R.string.choose_from_cloud))) {
                    openCloudPicker();
                } else if (StringUtils.isEqual(option, getResources().getString(R.string.cloud_pc_upload))) {
                    openPcUpload();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * The order here is the order shown; the labels must match those compared in openUploadMenu.
     */
    private List<String> buildUploadOptions() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.choose_from_cloud));
        list.add(getResources().getString(R.string.cloud_pc_upload));
        return list;
    }

    /**
     * 电脑端上传
     */
    private void openPcUpload() {
        // The page's result returns under REQUEST_PC_UPLOAD and is parsed from its "value" extra
        // in onActivityResult.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcUploadUrl(10));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PC_UPLOAD);
    }

    /**
     * 云空间
     */
    private void openCloudPicker() {
        // Only PowerPoint extensions are offered; the chosen files return under REQUEST_CLOUD_FILE
        // as "selectedCloudList" inside the "data" bundle.
        List<String> typeList = new ArrayList<>();
        typeList.add("ppt");
        typeList.add("pptx");
        typeList.add("pptm");
        CloudFileListActivity.startForResult(this, 1, 10, 1, 1, typeList, true, REQUEST_CLOUD_FILE);
    }


    /**
     * Removes the first selected entry with the same aid and stops, matching the single add made
     * per check.
     */
    private void removeFromSelected(ClassPPT item) {
        Iterator<ClassPPT> it = selectedList.iterator();
        while (it.hasNext()) {
            ClassPPT classPPT = it.next();
            if (item.getAid() == classPPT.getAid()) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Linear scan by aid; the adapter calls it through adapterListener to draw each checkbox.
     */
    private boolean isSelected(ClassPPT item) {
        for (ClassPPT classPPT : selectedList) {
            if (item.getAid() == classPPT.getAid()) {
                return true;
            }
        }
        return false;
    }


    /**
     * The footer shows only when no load is running and there are more rows than are visible.
     * Example: first visible 0 and last visible 9 give visibleCount 9; 22 adapter items minus 1
     * footer and 0 headers give 21 rows, and 21 - 1 = 20 > 9, so it shows. A last position of -1
     * means nothing is laid out yet.
     */
    private void checkLoadMore() {
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int visibleCount = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition;
        int contentCount = (recyclerView.getAdapter().getItemCount() - footerCount - headerCount);
        if (contentCount - 1 > visibleCount && lastCompletelyVisibleItemPosition != -1) {
            loadMoreFooter.showFooter();
        } else {
            loadMoreFooter.hideFooter();
        }
    }


    /**
     * The footer serves as both the list's load-more view and a footer row and starts hidden until
     * checkLoadMore finds enough rows. The same listener is given to the footer and the list, so
     * either can start the next page.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();

    }


    /**
     * Requests pageIndex, which handleTaskList already advanced past the last loaded page, with
     * refresh true so the loading view stays hidden.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadData(true, pageIndex);
        }
    };


    /**
     * Long press opens batch editing; it does nothing in select mode or on a pinned row.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            if (isSelectMode()) {
                return;
            }
            ClassPPT item = adapter.getItem(adapterPosition);
            if (item.getTopsign() == 1) {
                return;
            }
            editAllPpt();
        }
    };

    /**
     * Outside select mode a tap opens the row. In checkbox mode it flips the row's checkbox, which
     * reaches adapterListener and updates selectedList; in other select modes it opens the
     * courseware page by aid.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            ClassPPT item = adapter.getItem(position);
            if (!isSelectMode()) {
                openItem(item);
            } else if (selectMode == MODE_CHECKBOX) {
                CheckBox cb = itemView.findViewById(R.id.cb_selector);
                cb.setChecked(!cb.isChecked());
            } else {
                openFolderWeb(item);
            }
        }
    };


    /**
     * Builds the view URL from the item's aid and shows it in the web viewer.
     */
    private void openFolderWeb(ClassPPT item) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPptViewUrl(item.getAid() + ""));
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The rows are handed over as a sticky PptListHolder event, not as an intent extra; only
     * normalList is sent, so pinned rows are left out. onDestroy clears all sticky events.
     */
    private void editAllPpt() {
        EventBus.getDefault().postSticky(new PptListHolder(normalList));
        Intent intent = new Intent(getContext(), EditAllPptTaskActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("course", (Parcelable) CourseRepository.copyCourse(course));
        startActivity(intent);
    }

    /**
     * Fast repeated taps are ignored. The tapped row is kept in currentItem because moveItemTo
     * runs later from onActivityResult. Positions follow swipeMenuCreator: a folder has pin, move,
     * edit and delete; any other row has pin, update file, move, rename and delete.
     */
    private OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            final ClassPPT item = adapter.getItem(adapterPosition);
            currentItem = item;
            int pos = menuBridge.getPosition();
            // Type 4 marks a folder, as in openItem, confirmDelete and deleteItem.
            if (item.getType() == 4) {
                // 文件夹，置顶，移动，编辑，删除
                if (pos == 0) {
                    menuBridge.closeMenu();
                    toggleTop(item);
                } else if (pos == 1) {
                    menuBridge.closeMenu();
                    moveItem(item);
                } else if (pos == 2) {
                    menuBridge.closeMenu();
                    startEditFolder(item);
                } else if (pos == 3) {
                    // For delete the dialog opens before the menu closes; every other action
                    // closes the menu first.
                    confirmDelete(item);
                    menuBridge.closeMenu();
                }
            } else {
                // 课件置顶，更新，移动，改名，删除
                if (pos == 0) {
                    menuBridge.closeMenu();
                    toggleTop(item);
                } else if (pos == 1) {
                    menuBridge.closeMenu();
                    // Opens the upload options in update mode for this row, matching the update
                    // label at this position.
                    renameItem(item);
                } else if (pos == 2) {
                    menuBridge.closeMenu();
                    moveItem(item);
                } else if (pos == 3) {
                    menuBridge.closeMenu();
                    // Opens the name editor, matching the rename label at this position.
                    editTask(item);
                } else if (pos == 4) {
                    confirmDelete(item);
                    menuBridge.closeMenu();
                }
            }
        }
    };

    /**
     * 将课件移动到指定的文件夹
     */
    private void moveItem(ClassPPT item) {
        // Sends a one-item move list with the current folder as parent; the chosen target returns
        // under REQUEST_MOVE. The course is passed as is, not as a copy as in the folder screens.
        Intent intent = new Intent(getContext(), PptFolderListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("parentFolder", folder);
        ArrayList<ClassPPT> list = new ArrayList<>();
        list.add(item);
        intent.putParcelableArrayListExtra("moveList", list);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * 将课件移动到指定的文件夹接口
     */
    private void moveItemTo(final ClassPPT folder) {
        // The field folder is the source and the parameter folder is the target; the moved row is
        // currentItem. Sent ids are the row's aid, the source id ("0" at the root), the target's
        // aid and the course id.
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class).movePptFiles(currentItem.getAid() + "", this.folder == null ? "0" : this.folder.getAid() + "", folder.getAid() + "", course.id).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse<CourseBaseResponse>) apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    handleMoveResult(response, folder);
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * On result 1 the pair (source, target) is posted; each attached instance whose folder matches
     * either end, and each root instance, reloads through updateList. Nothing is removed from this
     * instance's lists directly.
     */
    private void handleMoveResult(ApiResponse<CourseBaseResponse> response, ClassPPT folder) {
        if (response.data.getResult() == 1) {
            EventBus.getDefault().post(new ClassPPTPair(this.folder, folder));
            ToastUtils2.showText(getContext(), response.data.getMsg());
        } else {
            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
        }
    }

    /**
     * 设置|取消置顶
     */
    private void toggleTop(final ClassPPT item) {
        // A topsign of 0 is sent as 1 and any other value as 0; the current folder id goes with
        // the request.
        int topsign = item.getTopsign() == 0 ? 1 : 0;
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class).setFileTop(this.course.id, item.getAid() + "", topsign, this.folder == null ? "0" : this.folder.getAid() + "").observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse<CourseBaseResponse>) apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    handleTopResult(response, item);
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The row is removed by aid from the list it was in, its topsign is flipped, and it is
     * inserted at the head of the other list; allList is then rebuilt as topList followed by
     * normalList. Example: pinning the third unpinned row makes it index 0 of topList and so the
     * first row shown.
     */
    private void handleTopResult(ApiResponse<CourseBaseResponse> response, ClassPPT item) {
        if (response.data.getResult() == 1) {
            if (item != null) {
                if (item.getTopsign() == 1) {// 之前置顶，现在取消置顶
                    for (Iterator<ClassPPT> iterator = topList.iterator(); iterator.hasNext(); ) {
                        ClassPPT task = iterator.next();
                        if (task.getAid() == item.getAid()) {
                            iterator.remove();
                            break;
                        }
                    }
                } else {// 之前没有置顶，现在置顶
                    for (Iterator<ClassPPT> iterator = normalList.iterator(); iterator.hasNext(); ) {
                        ClassPPT task = iterator.next();
                        if (task.getAid() == item.getAid()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // Reads topsign before it is changed; this is the same value the request was built
            // from.
            if (item.getTopsign() == 0) {// 之前没有置顶，现在修改为置顶
                item.setTopsign(1);
                topList.add(0, item);
            } else {// 之前置顶，现在修改为取消置顶
                item.setTopsign(0);
                normalList.add(0, item);
            }
            // Rebuilding drops the server order of allList, so pinned rows come first from now on.
            allList.clear();
            allList.addAll(topList);
            allList.addAll(normalList);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
        }
    }


    /**
     * 更新课件文件
     */
    private void renameItem(final ClassPPT item) {
        // Type 1 makes uploadFiles pass the picked files to uploadToFolder to update this row
        // instead of creating new courseware.
        requestUpload(1, item);
    }

    /**
     * 重命名课件
     */
    private void editTask(final ClassPPT item) {
        // The edited task returns under REQUEST_EDIT_TASK, and only its title is copied into
        // allList by updateTitle.
        Intent intent = new Intent(getContext(), MissionNameEditActivity.class);
        intent.putExtra("task", item);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }


    /**
     * Shared Paint used only to measure menu labels in createMenuItem.
     */
    private Paint textPaint = new Paint();
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        // In select mode no items are added, so rows cannot be swiped open. Pinned and unpinned
        // variants differ only in the first label, and view types other than these four get no
        // menu.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int type = adapter.getItemViewType(viewType);
            if (isSelectMode()) {
                return;
            }
            if (type == ClassPPTAdapter.ItemType.ITEM_TYPE_PPT.ordinal()) {
                // 课件置顶，更新，移动，改名，删除
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.course_ppt_update), getResources().getColor(R.color.color_4cbfbf)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (type == ClassPPTAdapter.ItemType.ITEM_TYPE_PPT_UN_TOP.ordinal()) {
                // 课件取消置顶,更新，移动，改名，删除
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.course_ppt_update), getResources().getColor(R.color.color_4cbfbf)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (type == ClassPPTAdapter.ItemType.ITEM_TYPE_FOLDER.ordinal()) {
                // 文件夹，置顶，移动，编辑，删除
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            } else if (type == ClassPPTAdapter.ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal()) {
                // 文件夹，取消置顶，移动，编辑，删除
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.color_3e9cfa)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };


    /**
     * Width is the label's width measured at 16sp plus 24dp of padding. Example: a label measuring
     * 64px where 24dp is 48px gives a 112px item; the item fills the row's height.
     */
    private SwipeMenuItem createMenuItem(String item, int color) {
        textPaint.setTextSize(DensityUtils.spToPx(getContext(), 16.0F));
        int m = (int) textPaint.measureText(item) + DensityUtils.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(item)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(m)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * A null item is ignored. A folder (type 4) opens in a nested instance; any other row needs
     * JSON extraInfo with a "url" field, shown in the web viewer. Empty extraInfo opens nothing,
     * and malformed JSON is logged and opens nothing.
     */
    private void openItem(final ClassPPT item) {
        if (item == null) {
            return;
        }
        if (item.getType() == 4) {
            // 进入文件夹
            openFolder(item);
        } else {
            JSONObject obj = null;
            try {
                obj = StringUtils.isEmpty(item.getExtraInfo()) ? null : NBSJSONObjectInstrumentation.init(item.getExtraInfo());
                if (obj != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(obj.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * The nested instance keeps this one's course, class and mode arguments, so behaviour is the
     * same at every folder depth; the parent hub displays it.
     */
    private void openFolder(ClassPPT item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", item);
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("from", from);
        bundle.putInt("selectMode", selectMode);
        bundle.putInt("showToolBar", showToolBar);
        ClassPPTListFragment fragment = new ClassPPTListFragment();
        fragment.setArguments(bundle);
        getParentHub().openFragment(fragment, false);

    }


    /**
     * A folder with child files gets a message stating the file count, for example 3; every other
     * row gets the plain delete string. Deletion runs only from the positive button.
     */
    public void confirmDelete(final ClassPPT item) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        String msg = getResources().getString(R.string.delete_ppt);

        if (item.getType() == 4 && item.getChildFileNum() > 0) {
            msg = "该文件夹下有" + item.getChildFileNum() + "个文件，是否全部删除？";
        }

        dialog.setMessage(msg)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem(item);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * 删除课件
     */
    private void deleteItem(ClassPPT item) {
        // Folders and courseware go through separate methods, both sending the item's aid to
        // deleteCPlansById.
        if (item.getType() == 4) {
            deleteFolder(item);
        } else {
            deletePpt(item);
        }
    }

    /**
     * 删除课件文件夹
     */
    private void deleteFolder(final ClassPPT item) {
        // The result goes to handleDeleteResult, which removes the row locally instead of
        // reloading.
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class).deleteCPlansById(item.getAid() + "").observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse<CourseBaseResponse>) apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    handleDeleteResult(response, item);
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 删除课件
     */
    private void deletePpt(final ClassPPT item) {
        // Same request and handling as deleteFolder.
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class).deleteCPlansById(item.getAid() + "").observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse<CourseBaseResponse>) apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    handleDeleteResult(response, item);
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void handleDeleteResult(ApiResponse<CourseBaseResponse> response, ClassPPT item) {
        if (response.data.getResult() == 1) {
            if (item != null) {
                // Only the first row with a matching aid is removed from allList. The row is
                // also dropped from topList and normalList.
                topList.remove(item);
                normalList.remove(item);
                for (Iterator<ClassPPT> iterator = allList.iterator(); iterator.hasNext(); ) {
                    ClassPPT classPPT = iterator.next();
                    if (classPPT.getAid() == item.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // Notifies the adapter and updates the empty view after every successful delete.
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
        }
    }


    /**
     * On an empty list the part of the hint matching the add text is coloured blue, and tapping
     * the hint opens the upload options for the current folder. In select mode an image replaces
     * the hint. A CoursePreparationListActivity host is told whether there is content.
     * checkLoadMore then sets the footer for the new size.
     */
    public void updateEmptyView() {
        if (allList.isEmpty()) {
            String hintText = getResources().getString(R.string.course_no_ppt_activity);
            String clickText = getResources().getString(R.string.course_no_ppt_activity_add);
            SpannableString ss = new SpannableString(hintText);
            // The span starts where the add text occurs in the hint, so the hint string has to
            // contain it.
            int pos = hintText.indexOf(clickText);
            ss.setSpan(new ForegroundColorSpan(0xFF0099FF), pos, pos + clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyText.setText(ss);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    requestUpload(0, null);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (isSelectMode()) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).setHasContent(false);
                }
            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).setHasContent(true);
            }
        }
        checkLoadMore();
    }

    /**
     * Type 0 uploads into the current folder; type 1 updates the given item.
     */
    private void requestUpload(int type, ClassPPT item) {
        openUploadMenu(type, item);
    }


    /**
     * Resets to page 1 so handleTaskList clears the lists before adding the new page.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            pageIndex = 1;
            loadData(true, pageIndex);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch acts only on RESULT_OK; a cancelled screen changes nothing.
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                pageIndex = 1;
                loadData(true, pageIndex);
            }
        } else if (requestCode == REQUEST_EDIT_TASK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT item = data.getParcelableExtra("task");
                if (item != null) {
                    updateTitle(item);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_FILE) {
            // 云空间选择完成
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Picked cloud files go to addCloudFiles, which asks the server about name clashes
                // before uploading.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> fileList = bundle.getParcelableArrayList("selectedCloudList");
                    if (!fileList.isEmpty()) {
                        addCloudFiles(fileList);
                    }
                }
            }
        } else if (requestCode == REQUEST_PC_UPLOAD) {
            // 电脑端上传完成
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Files from the PC page are parsed from the "value" string for the current
                // account and go to handleCloudFiles, which filters by size and uploads without
                // the name check.
                ArrayList<CloudDiskFile1> list = CloudDiskFileUtils
                        .parseFileList(data.getStringExtra("value"), AccountManager.getInstance().getCurrentAccount());
                if (list != null) {
                    handleCloudFiles(list);
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // 创建文件夹完成
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT item = data.getParcelableExtra("folder");
                if (item != null) {
                    // A new folder is put at the head of allList and normalList. The server is
                    // not asked again.
                    allList.add(0, item);
                    normalList.add(0, item);
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT item = data.getParcelableExtra("folder");
                if (item != null) {
                    updateFolderInfo(item);
                }
            }
        }


        if (requestCode == REQUEST_MOVE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 移动到选中的文件夹
                ClassPPT folder = data.getParcelableExtra("folder");
                // The move target folder; currentItem still holds the row chosen from the swipe
                // menu.
                moveItemTo(folder);
            }

        }


    }

    /**
     * Copies title and share type into the first row with the same aid; that object also sits in
     * topList or normalList, so they see the change.
     */
    private void updateFolderInfo(ClassPPT item) {
        for (ClassPPT cppt : allList) {
            if (cppt.getAid() == item.getAid()) {
                cppt.setTitle(item.getTitle());
                cppt.setShareType(item.getShareType());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 处理从PC端上传之后的结果
     */
    private void handleCloudFiles(final ArrayList<CloudDiskFile1> fileList) {
        // Files over 200 * 1024 * 1024 = 209,715,200 bytes are dropped and counted. Example: sizes
        // "1048576" and "314572800" keep the first and drop the second, leaving count 1. A size
        // that does not parse as a long is logged and the file is kept.
        int count = 0; //被移除的个数
        for (Iterator<CloudDiskFile1> iterator = fileList.iterator(); iterator.hasNext(); ) {
            CloudDiskFile1 file = iterator.next();
            String size = file.getSize();
            long fileSize = 0;
            try {
                fileSize = Long.parseLong(size);
                if (fileSize > 200 * 1024 * 1024) {
                    iterator.remove();
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The remaining files are uploaded even if none are left; the toast appears afterwards
        // when any file was dropped.
        uploadFiles(fileList, false);

        if (count > 0) {
            ToastUtils2.showText(getActivity(), "部分PPT大于200M，无法打开");
        }
    }


    /**
     * 检查云空间选择的文件，再上传到当前文件夹
     */
    private void addCloudFiles(final ArrayList<CloudDiskFile1> fileList) {
        // The picked files are sent as JSON with the course id and folder id to a same-name check.
        // Result 1 uploads at once, results 2 and 3 ask the user through handleUploadResult, and
        // any other result shows the error.
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(fileList) : NBSGsonInstrumentation.toJson(gson, fileList);
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class)
                .getPptSameNameCount(course.id, json, folder == null ? "0" : folder.getAid() + "")
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object apiResponse) {
                        handleResponse((ApiResponse<CourseBaseResponse>) apiResponse);
                    }

                    public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            if (response.data.getResult() == 1) {
                                uploadFiles(fileList, false);
                            } else {
                                if (response.data.getResult() == 2 || response.data.getResult() == 3) {
                                    if (response.data != null) {
                                        handleUploadResult(response, fileList);
                                    }
                                } else {
                                    if (response.data != null) {
                                        ToastUtils2.showText(getContext(), response.data.getErrorMsg());
                                    }
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * With result 3 the positive button reads "添加" and uploads without cover, and cancel uploads
     * nothing. With result 2 it reads "更新" and uploads with cover set, while cancel still uploads
     * without cover. The server message is the dialog text.
     */
    private void handleUploadResult(ApiResponse<CourseBaseResponse> response, final ArrayList<CloudDiskFile1> fileList) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        String addStr = response.data.getResult() == 3 ? "添加" : "更新";
        dialog.setMessage(response.data.getMsg())
                .setPositiveText(addStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (response.data.getResult() == 3) {
                            uploadFiles(fileList, false);
                        } else {
                            uploadFiles(fileList, true);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (response.data.getResult() != 3) {
                            uploadFiles(fileList, false);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * uploadType 0 creates new courseware in the current folder; isCover true sends "1" and false
     * sends "". Success posts ClassPPTPair(folder) so matching instances, this one included,
     * reload from page 1. uploadType 1 passes the files to uploadToFolder to update uploadTarget.
     */
    private void uploadFiles(ArrayList<CloudDiskFile1> fileList, boolean isCover) {
        if (uploadType == 0) {
            Gson gson = GsonProvider.getGson();
            String json = !(gson instanceof Gson) ? gson.toJson(fileList) : NBSGsonInstrumentation.toJson(gson, fileList);
            NetworkManager.getInstance().setParser(new ResponseBodyParser() {
                @Override
                public Object parse(ResponseBody responseBody) throws IOException {
                    return parseCourseResponse(responseBody);
                }

                public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                    String json = responseBody.string();
                    Gson gson = GsonProvider.getGson();
                    return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
                }
            }).setBaseUrl("https://api.example/").create(CourseApi.class).createPpt(this.course.id, clazz == null ? "" : clazz.id, json, AccountManager.getInstance().getCurrentAccount().getFid(), isCover ? "1" : "", folder == null ? "0" : folder.getAid() + "").observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object apiResponse) {
                    handleResponse((ApiResponse<CourseBaseResponse>) apiResponse);
                }

                public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                    if (response.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (response.isSuccess()) {
                        if (response.data.getResult() == 1) {
                            EventBus.getDefault().post(new ClassPPTPair(folder));
                        } else {
                            if (response.data != null) {
                                ToastUtils2.showText(getContext(), response.data.getErrorMsg());
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    } else if (response.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // 用选中的文件更新指定的课件
            uploadToFolder(fileList);
        }
    }


    /**
     * 检查指定课件的更新，确认后再更新
     */
    private void uploadToFolder(final ArrayList<CloudDiskFile1> fileList) {
        // First step of updating one courseware: the server checks the files against uploadTarget,
        // and on result 1 its message is shown for the user to confirm in confirmUpdate.
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(fileList) : NBSGsonInstrumentation.toJson(gson, fileList);
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class).checkPptInfo(uploadTarget.getAid() + "", json).observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CourseBaseResponse> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    if (response.data.getResult() == 1) {
                        if (response.data != null) {
                            confirmUpdate(response.data.getMsg(), fileList);
                        }
                    } else {
                        if (response.data != null) {
                            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Only the positive button continues to updateFiles; cancel leaves the courseware unchanged.
     */
    private void confirmUpdate(String msg, final ArrayList<CloudDiskFile1> fileList) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(msg)
                .setPositiveText("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateFiles(fileList);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }


    /**
     * Sends the files to updatePpt for uploadTarget's aid; on result 1 it shows the server message
     * and reloads this list from page 1 directly, without posting an event.
     */
    private void updateFiles(final ArrayList<CloudDiskFile1> fileList) {
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(fileList) : NBSGsonInstrumentation.toJson(gson, fileList);
        NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseCourseResponse(responseBody);
            }

            public CourseBaseResponse parseCourseResponse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                Gson gson = GsonProvider.getGson();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class).updatePpt(uploadTarget.getAid() + "", json).observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CourseBaseResponse> apiResponse) {
                handleResponse(apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    if (response.data.getResult() == 1) {
                        if (response.data != null) {
                            ToastUtils2.showText(getContext(), response.data.getMsg());
                            loadData(true, 1);
                        }
                    } else {
                        if (response.data != null) {
                            ToastUtils2.showText(getContext(), response.data.getErrorMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Copies only the title into the first row with the same aid.
     */
    private void updateTitle(ClassPPT item) {
        for (ClassPPT task : allList) {
            if (task.getAid() == item.getAid()) {
                task.setTitle(item.getTitle());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Select mode depends on from alone; selectMode only chooses checkbox or open-on-tap behaviour
     * within it.
     */
    public boolean isSelectMode() {
        return from == FROM_SELECT;
    }

    /**
     * Notifies the whole list so every row redraws with or without its checkbox.
     */
    public void setSelectMode(int mode) {
        if (mode == MODE_CHECKBOX) {
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns the live list itself, so later checks show in it.
     */
    public List<ClassPPT> getSelectedList() {
        return selectedList;
    }


    /**
     * Refreshes from the first page when an upload or move posts a pair. The root list, where
     * folder is null, reloads on every event. A folder list reloads only when the event's first
     * folder, or else its second, has the same aid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(ClassPPTPair pair) {
        if (folder == null) {
            loadData(true, 1);
        } else if (pair.getFirst() != null && pair.getFirst().getAid() == folder.getAid()) {
            loadData(true, 1);
        } else if (pair.getSecond() != null && pair.getSecond().getAid() == folder.getAid()) {
            loadData(true, 1);
        }
    }


    /**
     * Clears every sticky event on the default bus, the PptListHolder from editAllPpt included,
     * then unregisters so updateList stops receiving events.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
