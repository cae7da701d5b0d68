/*
 * Lists the activities of one class of a course in a swipe-menu RecyclerView, with a header row
 * that opens the class PPT screen and a label row that opens the class topic list. A task-list
 * request goes through LoaderManager and DataLoader. A complete listener parses the raw JSON into
 * per-status lists of plan groups and tasks, and that map is stored in the shared
 * ClassTaskManager. The map is then flattened under synthetic status headers into taskItems, the
 * list the adapter draws. Ended rows can be folded behind a footer and plan groups folded in
 * place, while sort, move and group edits happen in EditTaskActivity, whose return triggers a
 * reload or a name sync. Tapping a row routes by active type to live, topic, notice, resource,
 * cloud-disk, chat or web screens, and deletions, syncs and EventBus count events all end in a
 * fresh list load.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.CourseTaskFooter;
import com.elnoren.fanya.aphone.ui.PPTTaskHeader;
import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.event.CountHolder;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.clouddisk.CloudDiskAudioPlayer;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.editor.MissionEditFragment;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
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

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created with arguments holding "clazz" and "course" parcelables, because onCreateView
 * reads them before any request URL is built.
 */
@NBSInstrumented
public class ClassTaskFragment extends BaseFragment {
    /**
     * Loader ids, one per request kind. Each load destroys its id before initLoader, because
     * LoaderManager would otherwise hand back the existing loader and its old result instead of
     * starting one with the new URL. The same ids pick the parser in the complete listeners and
     * the handler in onLoadFinished.
     */
    private static final int TASK_LIST_LOADER = 0x8111;
    private static final int DELETE_TASK_LOADER = 0x8112;
    private static final int DELETE_PPT_LOADER = 0x8113;
    private static final int TASK_STATUS_LOADER = 0x8115;
    private static final int TASK_COUNT_LOADER = 0x8116;
    private static final int SYNC_LOADER = 0x8117;
    private static final int PPT_LIST_LOADER = 0x8118;
    private static final int TOPIC_LABEL_LOADER = 0x8119;
    private static final int YUNPAN_LINK_LOADER = 0x8120;
    private static final int VIDEO_LOADER = 0x8130;
    private static Set<Integer> idSet = new HashSet<>();
    /**
     * Read from the fragment arguments in onCreateView. Nearly every request URL is built from
     * their ids, so both must be set before any load runs.
     */
    private Course course;
    private Clazz clazz;
    private Context context;
    /**
     * Used only by createMenuItem to measure label widths; its text size is set again on each
     * call.
     */
    private Paint textPaint = new Paint();
    private SwipeRecyclerView recyclerView;
    private ClassTaskAdapter adapter;
    private CourseTaskFooter footer;
    /**
     * The very list handed to ClassTaskAdapter, so it is only ever changed in place (clear,
     * addAll, iterator removal) and never reassigned. It holds the PPT rows followed by
     * extraTaskItems, minus whatever rows are folded away.
     */
    private List<ClassTaskItem> taskItems = new ArrayList<>();
    /**
     * Rows from the last successful task-list load as built by buildTaskItems; rebuildTaskList
     * copies them in after pptItems.
     */
    private List<ClassTaskItem> extraTaskItems = new ArrayList<ClassTaskItem>();
    /**
     * PPT rows from a PPT-list result; rebuildTaskList always puts them at the top of taskItems.
     */
    private List<ClassTaskItem> pptItems = new ArrayList<ClassTaskItem>();
    private SmartRefreshLayout refreshLayout;
    private View loadingView;
    private TextView loadingText;
    private View reloadView;
    /**
     * Tasks tapped while their status was 1 and their aid non-zero. onResume asks for the first
     * one's current detail, and handleTaskStatusResult clears the whole list, so one refresh runs
     * per return.
     */
    private List<ClassTask> pendingTasks = new ArrayList<ClassTask>();
    private TextView emptyHintPrimary;
    private TextView emptyHintSecondary;

    /**
     * The ended header plus ended rows from the latest buildTaskItems, which replaces this list
     * object. The same item objects also sit at the tail of taskItems, which is what lets
     * toggleEndedTasks cut them off by count and append them again.
     */
    private ArrayList<ClassTaskItem> endedItems = new ArrayList<ClassTaskItem>();
    /**
     * True while the ended section is folded behind the footer. updateEmptyState shows the footer
     * exactly when this is set, and handleTaskListResult folds the ended rows again after a reload
     * while it stays true. Refresh, deletion, sync and EventBus reloads clear it.
     */
    private boolean isLoadingMore = false;

    private PPTTaskHeader header;
    private CourseTopicLabel topicLabel;
    private Attachment attachment;
    /**
     * Stays 0 until a task-count result arrives; updateEmptyState uses it to choose between the
     * two empty hints.
     */
    private int taskCount;

    /**
     * Row callbacks from ClassTaskAdapter. A fold change sets isLoadingMore before toggling, so
     * updateEmptyState, run at the end of toggleEndedTasks, shows the footer; open true removes
     * the ended rows, false appends them.
     */
    private ClassTaskAdapter.TaskActionListener adapterListener = new ClassTaskAdapter.TaskActionListener() {
        @Override
        public void onFoldStateChanged(boolean open) {
            isLoadingMore = true;
            toggleEndedTasks(open);
        }

        @Override
        public void onGroupFoldToggled(ClassTaskItem item, int position) {
            toggleGroupFold(item, position);
        }

        @Override
        public void onTaskClicked(ClassTask task) {
            openTransferUrl(task);
        }

        @Override
        public void onTaskActionClicked(ClassTask task) {
        }
    };

    /**
     * A long press only acts on plan-group rows, where it opens the group editor; every other row
     * type ignores it.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int adapterPosition) {
            if (adapter.getItem(adapterPosition).getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                openGroupEditor();
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            ClassTaskItem item = adapter.getItem(adapterPosition);
            onTaskItemClick(item);
        }
    };

    /**
     * Menu indexes are mapped the same way menuCreator builds the menus. A task with status 0 has
     * sort, move and delete at 0, 1 and 2; any other item has move and delete at 0 and 1. Taps
     * that CommonUtils.isFastClick flags are dropped before anything opens.
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            ClassTaskItem item = adapter.getItem(adapterPosition);
            int direction = menuBridge.getPosition();

            if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                if (direction == 0) {
                    openSortEditor();
                    menuBridge.closeMenu();
                } else if (direction == 1) {
                    openMoveEditor(item);
                    menuBridge.closeMenu();
                } else if (direction == 2) {
                    confirmDeleteItem(item);
                    menuBridge.closeMenu();
                }
            } else {
                if (direction == 0) {
                    openMoveEditor(item);
                    menuBridge.closeMenu();
                } else if (direction == 1) {
                    confirmDeleteItem(item);
                    menuBridge.closeMenu();
                }
            }

        }
    };

    /**
     * Only task rows get a right-hand menu: the plain task view type gets move and delete, and the
     * not-started view type gets an extra sort entry in front. Any other view type gets no menu,
     * so menuClickListener only sees these indexes.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int viewType = adapter.getItemViewType(position);
            if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete),  getResources().getColor(R.color.common_delete)));
            } else if (viewType == ClassTaskAdapter.ItemType.ITEM_TYPE_TASK_UN_START.ordinal()) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.sort),  getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move),  getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete),  getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * Pull-to-refresh resets the ended-section state and reloads with isClear true, so the
     * full-screen loading view stays hidden while the refresh spinner runs; the spinner is stopped
     * in onLoadFinished.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            endedItems.clear();
            isLoadingMore = false;
            loadTaskList(true);
        }
    };


    /**
     * The bundle becomes the fragment arguments and must carry the "clazz" and "course"
     * parcelables that onCreateView reads.
     */
    public static ClassTaskFragment newInstance(Bundle args) {
        ClassTaskFragment classTaskFragment = new ClassTaskFragment();
        classTaskFragment.setArguments(args);
        return classTaskFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null container means no view and no load. Otherwise the arguments are read first
        // because initViews and loadTaskList use clazz and course, and the first load shows the
        // full loading view.
        View view;
        if (container == null) {
            return null;
        } else {
            Bundle args = getArguments();
            clazz = args.getParcelable("clazz");
            course = args.getParcelable("course");
            view = inflater.inflate(R.layout.class_task_list, null);
            initViews(view);
            loadTaskList(false);
            return view;
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, including the first show. A detail refetch happens
        // only when a tapped status-1 task is pending, while the topic label is refreshed each
        // time.
        super.onResume();
        if (!pendingTasks.isEmpty()) {
            loadTaskStatus();
        }
        loadTopicLabel();
    }

    /**
     * Skipped when the class has no bbsid. The request runs through ClassTaskLoaderCallbacks, so
     * TopicCompleteListener parses it into GroupRecentData and handleTopicLabelResult binds it.
     * The class filter is the class id prefixed with "classId", so id 12 gives "classId12".
     */
    public void loadTopicLabel() {
        if (StringUtils.isEmpty(clazz.bbsid)) {
            return;
        }
        getLoaderManager().destroyLoader(TOPIC_LABEL_LOADER);
        Bundle bundle = new Bundle();
        String id = "classId" + clazz.id;
        bundle.putString("apiUrl", ApiUrls.groupRecentDataUrl(AccountManager.getInstance().getAccount().getPuid(), "", clazz.bbsid, id));
        getLoaderManager().initLoader(TOPIC_LABEL_LOADER, bundle, new ClassTaskLoaderCallbacks());
    }

    /**
     * Requests the detail of the first pending task only. The task object rides along in the
     * callbacks so handleTaskStatusResult can compare its old status with the fetched one. The
     * isAdded guard keeps getLoaderManager from being used without a host.
     */
    private void loadTaskStatus() {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(TASK_STATUS_LOADER);
        Bundle bundle = new Bundle();
        ClassTask mission = pendingTasks.get(0);
        String apiUrl = FanyaUrls.activeDetailUrl(mission.getAid());
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(TASK_STATUS_LOADER, bundle, new ClassTaskLoaderCallbacks(mission));
    }

    /**
     * Always asks for statuses 0, 1 and 2. isClear decides whether the full loading view shows:
     * false for the first load and the reload button, true for refresh and background reloads
     * where the list stays visible. The flag is also stored in the callbacks.
     */
    public void loadTaskList(boolean isClear) {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(TASK_LIST_LOADER);
        Bundle args = new Bundle();
        String status = "0,1,2";
        String taskUrl = FanyaUrls.teacherActiveListUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), "", status);
        if (isClear) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        args.putString("apiUrl", taskUrl);
        getLoaderManager().initLoader(TASK_LIST_LOADER, args, new TaskItemLoaderCallbacks(isClear));
    }

    /**
     * Does nothing if rows are already shown. Otherwise it asks only for statuses 0 and 1, so
     * ended tasks are not loaded.
     */
    public void loadTaskListIfEmpty() {
        if (!isAdded()) {
            return;
        }
        if (!taskItems.isEmpty()) {
            return;
        }
        // Reset so that a footer state left over from earlier does not fold rows of this load. The
        // no-argument callbacks leave isClear false, matching the visible loading view.
        isLoadingMore = false;
        getLoaderManager().destroyLoader(TASK_LIST_LOADER);
        Bundle args = new Bundle();
        String status = "0,1";

        String taskUrl = FanyaUrls.teacherActiveListUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), "", status);
        loadingView.setVisibility(View.VISIBLE);
        args.putString("apiUrl", taskUrl);
        getLoaderManager().initLoader(TASK_LIST_LOADER, args, new TaskItemLoaderCallbacks());
    }

    /**
     * Wires the views once per view creation. The PPT header and topic label are added as header
     * views and the footer as a footer view before the adapter is set. The adapter receives
     * taskItems by reference, which is why that list is only changed in place.
     */
    private void initViews(View view) {
        loadingView = view.findViewById(R.id.view_loading);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        reloadView = view.findViewById(R.id.view_reload);
        // The reload button repeats a first load, with the full loading view shown.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTaskList(false);
            }
        });
        emptyHintPrimary = (TextView) view.findViewById(R.id.show_empty);
        emptyHintSecondary = (TextView) view.findViewById(R.id.show_empty1);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);


        header = new PPTTaskHeader(getContext());
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_task);

        footer = new CourseTaskFooter(getContext());
        footer.setFooterText(getContext().getString(R.string.un_fold_task));

        // The footer starts hidden; updateEmptyState shows it only while ended rows are folded
        // away.
        footer.hide();
        recyclerView.addFooterView(footer);

        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(R.drawable.ic_course_topic);
        topicLabel.setOnClickListener(new CourseTopicLabel.TopicLabelListener() {
            @Override
            public void onLabelClick() {
                openClassGroupChat();
            }
        });
        recyclerView.addHeaderView(header);
        recyclerView.addHeaderView(topicLabel);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClassPPT();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClassTaskAdapter(context, taskItems);
        adapter.setListener(adapterListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the class topic list for the class bbsid, passing the course, this class's index in
     * course.clazzList and the list itself. When both course and class are set, the intent also
     * carries a ChatCourseInfo built from their ids and names, with the from-marker CODE_54.
     */
    private void openClassGroupChat() {
        Intent intent = GroupNavigator.createCourseTopicListIntent(getContext(), null
                , clazz.bbsid, null, course, 1, findClazzIndex(), course.clazzList);
        if (clazz != null && course != null) {
            ChatCourseInfo classInfo = buildChatCourseInfo(course, clazz);
            if (classInfo != null) {
                intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
                intent.putExtra("clazzData", classInfo);
            }
        }
        startActivity(intent);
    }

    /**
     * 构建对应的ChatCourseInfo
     */
    private ChatCourseInfo buildChatCourseInfo(Course course, Clazz clazz) {
        // Returns null when either side is missing, and the caller then adds no chat extras.
        if (course == null || clazz == null) {
            return null;
        }

        ChatCourseInfo chatCourse = new ChatCourseInfo();
        chatCourse.setClassid(clazz.id);
        chatCourse.setClazzName(clazz.name);
        chatCourse.setCourseid(course.id);
        chatCourse.setCoursename(course.name);

        return chatCourse;
    }

    /**
     * Returns the first position in course.clazzList whose id equals this class's id, compared
     * with StringUtils.isEqual; for ids [a, b, c] and class b it returns 1. An empty list or no
     * match gives 0, so the topic list then starts at the first class.
     */
    private int findClazzIndex() {
        if (!course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    return i;
                }
            }
        }
        return 0;

    }

    private void openTransferUrl(ClassTask task) {
        // Opens the task's qrCodeTransfer URL with client-tool mode 2, the same mode the other web
        // rows use.
        WebViewerParams params = new WebViewerParams();
        String url = task.getQrCodeTransfer();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Folds or unfolds a plan-group row in place. getGroupStatus finds the section the group sits
     * in, which picks which of the group's three lists is involved. Unfolding inserts that list
     * right after the group row: a group at position 4 in the status-1 section with start list
     * [t7, t9] puts t7 at 5 and t9 at 6. Folding removes the matching rows again.
     */
    private void toggleGroupFold(ClassTaskItem item, int position) {
        TaskGroup group = item.getTaskGroup();
        if (item.isFold()) {
            item.setFold(!item.isFold());
            if (getGroupStatus(group, position) == 0) {
                taskItems.addAll(position + 1, group.getUnStartList());
                adapter.notifyDataSetChanged();
            } else if (getGroupStatus(group, position) == 1) {
                taskItems.addAll(position + 1, group.getStartList());
                adapter.notifyDataSetChanged();
            } else if (getGroupStatus(group, position) == 2) {
                taskItems.addAll(position + 1, group.getEndList());
                adapter.notifyDataSetChanged();
            }
        } else {
            item.setFold(!item.isFold());
            // Rows are removed by aid across all of taskItems, not just the span after the group,
            // and only task rows are compared.
            List<ClassTaskItem> itemList = new ArrayList<>();
            if (getGroupStatus(group, position) == 0) {
                itemList.addAll(group.getUnStartList());
            } else if (getGroupStatus(group, position) == 1) {
                itemList.addAll(group.getStartList());
            } else if (getGroupStatus(group, position) == 2) {
                itemList.addAll(group.getEndList());
            }
            for (ClassTaskItem taskItem : itemList) {
                Iterator<ClassTaskItem> iterator = taskItems.iterator();
                while (iterator.hasNext()) {
                    ClassTaskItem classMission = iterator.next();
                    if (classMission.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (classMission.getClassTask().getAid() == taskItem.getClassTask().getAid()) {
                            iterator.remove();
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans backwards from the row above position to the nearest status header (ITEM_TYPE_GROUP)
     * and maps the ids set in buildTaskItems: 30577 to 0, 30578 to 1, 30579 to 2. For rows
     * [h30578, group A, a1, h30577, group B], position 4 finds h30577 and gives 0. No header
     * above, or any other id, leaves 0.
     */
    private int getGroupStatus(TaskGroup group, int position) {
        int groupStatus = 0;

        List<ClassTaskItem> preItems = taskItems.subList(0, position);
        for (int i = preItems.size() - 1; i >= 0; i--) {
            ClassTaskItem preItem = taskItems.get(i);
            if (preItem.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                if (preItem.getTaskGroup().getId() == 30577) {
                    groupStatus = 0;
                } else if (preItem.getTaskGroup().getId() == 30578) {
                    groupStatus = 1;
                } else if (preItem.getTaskGroup().getId() == 30579) {
                    groupStatus = 2;
                }
                break;
            }
        }
        return groupStatus;
    }

    /**
     * With isOpen true the ended block is cut off the end. retainedEndTaskCount is the row count
     * before that block, since endedItems (header plus rows) sits at the tail of taskItems. The
     * ended header is removed and its index recorded, and every later row that is not a status
     * header goes once that index reaches the count. For [ppt, h30578, s1, h30579, e1, e2] and 3
     * ended items: count 3, header index 3, so e1 and e2 go too. With no ended items nothing is
     * removed.
     */
    private void toggleEndedTasks(boolean isOpen) {
        if (isOpen) {
            int endGroupIndex = 0;
            int retainedEndTaskCount = taskItems.size() - endedItems.size();
            Iterator<ClassTaskItem> iterator = taskItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem item = iterator.next();
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
                    if (item.getTaskGroup().getId() == 30579) {
                        endGroupIndex = taskItems.indexOf(item);
                        iterator.remove();
                    }
                } else if (endGroupIndex >= retainedEndTaskCount) {
                    iterator.remove();
                }
            }
        } else {
            // Appends the ended header and rows back at the end, where the fold removed them.
            taskItems.addAll(endedItems);
        }
        // Run after either branch so the footer and empty hints match the new isLoadingMore state.
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    private void openClassPPT() {
        // Both models travel as Parcelable extras to the PPT screen.
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * The editor screens read their input from the ClassTaskManager singleton rather than from
     * extras: the current rows, page index 1, the mode through setPageSize, plus course and class.
     * The same mode goes in the editMode extra, and the result returns to onActivityResult under
     * REQUEST_SORT_TASK.
     */
    private void openSortEditor() {
        ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
        manager.setTaskItems(taskItems);
        manager.setPageIndex(1);
        // sort mode
        manager.setPageSize(EditTaskActivity.MODE_SORT);
        manager.setCourse(course);
        manager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", EditTaskActivity.MODE_SORT);
        startActivityForResult(intent, REQUEST_SORT_TASK);
    }

    /**
     * Same hand-off as openSortEditor, in the group editing mode, answered under
     * REQUEST_EDIT_GROUP.
     */
    private void openGroupEditor() {
        ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
        manager.setTaskItems(taskItems);
        manager.setPageIndex(1);
        // group edit mode
        manager.setPageSize(EditTaskActivity.MODE_EDIT_GROUPS);
        manager.setCourse(course);
        manager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", EditTaskActivity.MODE_EDIT_GROUPS);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Same hand-off, plus the single swiped row as the pending selection that the move screen acts
     * on; answered under REQUEST_MOVE_TASK.
     */
    private void openMoveEditor(ClassTaskItem item) {
        ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
        manager.setTaskItems(taskItems);
        List<ClassTaskItem> selectedItems = new ArrayList<>();
        selectedItems.add(item);
        manager.setPendingItems(selectedItems);
        manager.setPageIndex(1);
        // move mode
        manager.setPageSize(EditTaskActivity.MODE_MOVE_TO_GROUP);
        manager.setCourse(course);
        manager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", EditTaskActivity.MODE_MOVE_TO_GROUP);
        startActivityForResult(intent, REQUEST_MOVE_TASK);
    }

    /**
     * The width is the label's measured width at 16sp plus 24dp of padding. At density 2, a label
     * measuring 64px gets 64 + 48 = 112px. The height fills the row.
     */
    private SwipeMenuItem createMenuItem(String item, int bgColor) {
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        int width = (int) textPaint.measureText(item) + DensityUtils.dp2px(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(item)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Routes a tapped row. For task rows the extraInfo JSON, when present, is parsed once and
     * handed to the branch chosen by active type and status, and most branches do nothing without
     * it. A JSONException or a non-numeric topicId is caught and only printed.
     */
    public void onTaskItemClick(ClassTaskItem item) {
        if (item == null) {
            return;
        }

        try {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                ClassTask task = item.getClassTask();
                int status = task.getStatus();
                // The aid is narrowed to int; it serves the non-zero check below and is passed to
                // the topic screen.
                int activeId = (int) task.getAid();
                JSONObject jsonObject = StringUtils.isEmpty(task.getExtraInfo())
                        ? null
                        : NBSJSONObjectInstrumentation.init(task.getExtraInfo());


                // Queued before opening so that onResume can refresh this row when the user comes
                // back.
                if (activeId != 0 && task.getStatus() == 1) {
                    pendingTasks.add(task);
                }
                // Sent to the screen-cast controller before any screen opens; recordTaskVisit
                // itself skips type 5.
                recordTaskVisit(task);
                // Type 17 with a non-zero status goes to openLiveTask, which reads status and
                // description from extraInfo. Type 17 with status 0 falls through to the plain web
                // branch at the end.
                if (task.getActiveType() == 17 && status != 0) {
                    if (jsonObject == null) {
                        return;
                    }
                    openLiveTask(task, jsonObject);
                } else if (task.getActiveType() == 5) {
                    if (status != 0) {
                        if (jsonObject == null) {
                            return;
                        }
                        String topicIdStr = jsonObject.optString("topicId");
                        String groupId = jsonObject.optString("groupId");
                        // Both ids are needed. If either one is blank, a tip is shown and nothing
                        // is opened.
                        if (StringUtils.isBlank(topicIdStr) || StringUtils.isBlank(groupId)) {
                            ToastUtils2.showText(getActivity(), "小组id不能为空");
                            return;
                        }
                        TopicBodyFragment.openTopic(context, groupId, "", "", Integer.valueOf(topicIdStr), clazz.id, course.id, activeId, status);
                    } else {
                        openTopicDiscussion(task);
                    }
                } else if (task.getActiveType() == 27 && status == 1) {
                    PageRouter router = PageRouter.getInstance();
                    clazz.course = course;
                    router.openClazz(context, clazz, true);
                } else if (task.getActiveType() == 31 && status != 0) {
                    clazz.course = course;
                    if (jsonObject == null) {
                        return;
                    }
                    String knowledgeId = jsonObject.optString("zjid");
                    Intent intent = new Intent(context, StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) clazz);
                    intent.putExtra("knowledgeId", knowledgeId);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                } else if (task.getActiveType() == 44) {
                    if (jsonObject == null) {
                        return;
                    }
                    openResource(jsonObject);
                }  else if (task.getActiveType() == 45) {
                    if (jsonObject == null) {
                        return;
                    }
                    openNotice(jsonObject);
                } else if (task.getActiveType() == 46) {
                    // jsonObject may be null here. For status 2 it is not read; otherwise the null
                    // use is caught inside openCourseChatFromTask and nothing opens.
                    openCourseChatFromTask(task, jsonObject);
                } else {
                    // Every other type, and types 17, 27 and 31 when their status test fails, open
                    // the url field of extraInfo in the web viewer.
                    if (jsonObject == null) {
                        return;
                    }

                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(jsonObject.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }

            } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                // PPT rows open the url from the PPT's own extraInfo, and open nothing without it.
                ClassPPT classPPT = item.getClassPPT();
                JSONObject jsonObject = StringUtils.isEmpty(classPPT.getExtraInfo())
                        ? null
                        : NBSJSONObjectInstrumentation.init(classPPT.getExtraInfo());
                if (jsonObject == null) {
                    return;
                }

                WebViewerParams params = new WebViewerParams();
                params.setUrl(jsonObject.optString("url"));
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Status 2 only shows an info dialog. Otherwise courseChatInfo from extraInfo is mapped to
     * ChatCourseInfo with Gson, and the chat opens only when that object exists with a non-blank
     * chat id, which also becomes imGroupName. Any exception is printed and nothing opens.
     */
    private void openCourseChatFromTask(ClassTask task, JSONObject jsonObject) {
        try {
            if(task.getStatus() == 2) {
                ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setTitleText(getResources().getString(R.string.class_task_student_feed_back_tips)).
                        setPositiveButton("知道了", null);
                dialog.show();
                return;
            }
            JSONObject courseChatInfo = jsonObject.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (courseChatInfo != null) {
                Gson gson = GsonProvider.getGson();
                String json = !(courseChatInfo instanceof JSONObject) ? courseChatInfo.toString() : NBSJSONObjectInstrumentation.toString(courseChatInfo);
                chatCourseInfo = !(gson instanceof Gson) ? gson.fromJson(json, ChatCourseInfo.class) : NBSGsonInstrumentation.fromJson(gson, json, ChatCourseInfo.class);
            }

            if (chatCourseInfo != null && !StringUtils.isBlank(chatCourseInfo.getChatid())) {
                Intent intent = new Intent(getActivity(), CourseChatActivity.class);
                intent.putExtra("chatCourseInfo", chatCourseInfo);
                intent.putExtra("imGroupName", chatCourseInfo.getChatid());
                // A missing loadTimestamp reads as 0 and is left out; only a positive value is
                // passed on as firstMsgTime.
                long loadtimestamp = jsonObject.optLong("loadTimestamp", 0);
                if (loadtimestamp > 0) {
                    intent.putExtra("firstMsgTime", loadtimestamp);
                }
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_CLASS_TASK);
                startActivity(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void openNotice(JSONObject jsonObject) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        // A missing noticeId reads as 0 and opens nothing; isMirror is taken from the course.
        int noticeId = jsonObject.optInt("noticeId");
        if (noticeId == 0) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("isMirror", course.isMirror);
        extras.putInt("noticeId", noticeId);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * resourceData is a JSON string nested in extraInfo and is parsed into a Resource. One
     * catalogue id routes to openYunPanResource, another to openWebResource, and every other id
     * goes to ResourceOpener with this fragment as the caller.
     */
    private void openResource(JSONObject jsonObject) {
        String json = jsonObject.optString("resourceData");
        if (StringUtils.isBlank(json)) {
            return;
        }

        Gson gson = GsonProvider.getGson();
        Resource resource = !(gson instanceof Gson) ? gson.fromJson(json, Resource.class) : NBSGsonInstrumentation.fromJson(gson, json, Resource.class);
        if (StringUtils.isEqual(resource.getCataid(), "100000019")) {
            openYunPanResource(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000015")) {
            openWebResource(resource);
        } else {
            ResourceOpener opener = new ResourceOpener();
            opener.openResource(getContext(), this, resource);
        }

    }

    /**
     * Opens nothing unless the contents parse to ResWeb. Toolbar type 2 selects WebAppCommonViewer
     * and any other value the regular viewer, and the same value feeds both useClientTool and
     * toolbarType. Screen-cast control is switched on unless the resource key contains 300000001_.
     */
    private void openWebResource(Resource resource) {
        Object contents = ResourceUtils2.parseContents(resource);
        if (!(contents instanceof ResWeb)) {
            return;
        }

        ResWeb web = (ResWeb) contents;
        Intent intent;
        int toolbarType = web.getToolbarType();
        if (toolbarType == 2) {
            intent = new Intent(getContext(), WebAppCommonViewer.class);
        } else {
            intent = new Intent(getContext(), WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setReferer(resource.getReferer());
        params.setUseClientTool(toolbarType);
        params.setToolbarType(toolbarType);
        params.setUrl(web.getResUrl());
        params.setTitle(web.getResTitle());
        if (!resource.getKey().contains("300000001_")) {
            params.setScreenCastControl(1);
        }
        params.setShowCloseBtnOnForwardPage(1);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Dispatches by file kind through CloudDiskFileUtils. Video and audio need a playable link
     * fetched first. Images go through loadVideoInfo, whose result handleImageUrlResult shows in
     * the image viewer. PPT, PDF, Excel and Word open the preview page, and anything else falls
     * back to ResourceOpener. Contents that are not a YunPan open nothing.
     */
    private void openYunPanResource(Resource resource) {
        if (resource == null) {
            return;
        }
        Object contents = resource.getContents();
        if (contents instanceof YunPan) {
            YunPan yunPan = (YunPan) contents;
            if (CloudDiskFileUtils.isVideo(yunPan) || CloudDiskFileUtils.isAudio(yunPan)) {
                loadYunPanLink(yunPan);
            } else if (CloudDiskFileUtils.isImage(yunPan)) {
                loadVideoInfo(yunPan);
            } else {
                if (CloudDiskFileUtils.isPpt(yunPan)) {
                    openYunPanWeb(yunPan);
                } else if (CloudDiskFileUtils.isPdf(yunPan)) {
                    openYunPanWeb(yunPan);
                } else if (CloudDiskFileUtils.isExcel(yunPan)) {
                    openYunPanWeb(yunPan);
                } else if (CloudDiskFileUtils.isWord(yunPan)) {
                    openYunPanWeb(yunPan);
                } else {
                    new ResourceOpener().openResource(getContext(), this, resource);
                }
            }
        }
    }

    /**
     * Fetches the cloud object for the file's objectId. Under VIDEO_LOADER the body is parsed by
     * parseCloudObject and delivered to handleImageUrlResult, which shows it as a single image.
     */
    private void loadVideoInfo(YunPan yunPan) {
        getLoaderManager().destroyLoader(VIDEO_LOADER);
        String vidObjUrl = ApiUrls.cloudObjectUrl(yunPan.getObjectId());
        Bundle args = new Bundle();
        args.putString("apiUrl", vidObjUrl);
        getLoaderManager().initLoader(VIDEO_LOADER, args, new TaskItemLoaderCallbacks(yunPan));
    }

    /**
     * Shows the loading view and starts YUNPAN_LINK_LOADER. The apiUrl is built with an empty
     * token; YunPanLoadingListener then makes its own token and link requests through
     * resolveVideoUrl and fills the result that handleVideoInfoResult reads.
     */
    private void loadYunPanLink(YunPan yunPan) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(YUNPAN_LINK_LOADER);
        AccountManager accountManager = AccountManager.getInstance();
        String httpLinkUrl = ApiUrls.yunPanLinkUrl(accountManager.getAccount().getPuid(), yunPan.getResid(), yunPan.getObjectId(), "");
        Bundle args = new Bundle();
        args.putString("apiUrl", httpLinkUrl);

        getLoaderManager().initLoader(YUNPAN_LINK_LOADER, args, new TaskItemLoaderCallbacks(yunPan));
    }

    private void openYunPanWeb(YunPan yunPan) {
        // The preview page is addressed by objectId alone and opened with client-tool mode 2.
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.yunPanPreviewUrl(yunPan.getObjectId());
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Started through the host activity, passing course, class and the task under editClassTask.
     */
    private void openTopicDiscussion(ClassTask item) {
        Intent intent = new Intent(getActivity(), ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        bundle.putParcelable("editClassTask", item);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    // 记录投屏信息
    private void recordTaskVisit(ClassTask missionGroup) {
        // Every tapped task except type 5 passes its raw extraInfo, possibly empty, to the
        // screen-cast controller.
        if (missionGroup.getActiveType() == 5) {
            return;
        }
        ScreenCastController2.getInstance().sendToScreen(getContext(), missionGroup.getExtraInfo());
    }

    /**
     * Live status 0, 1 or 3 in extraInfo takes the live branch; a missing status reads as 0 and
     * also lands there, and any other value takes the replay branch. When a live is already
     * running in mode 1, the parsed params are compared with those of the floating player view.
     * Other modes only show the living tips.
     */
    private void openLiveTask(ClassTask mission, JSONObject jsonObject) {
        int liveStatus = jsonObject.optInt("status");
        String description = jsonObject.optString("description");

        if (liveStatus == 0 || liveStatus == 1 || liveStatus == 3) {
            if (LiveStateManager.isLiving()) {
                if (LiveStateManager.getLiveMode() == 1) {
                    // The description is read as a LiveParams; if that fails, nothing is opened.
                    LiveParams liveParams = null;
                    try {
                        liveParams = LiveStatusManager.parseLiveParams(description);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (liveParams == null) {
                        return;
                    }

                    LivePlayerManager manager = LivePlayerManager.getInstance();
                    LiveParams params = manager.getFloatView().getLiveParams();
                    // Equality is decided by LiveParams.equals. The same live only gets a notice
                    // dialog; a different one switches the floating view, and a LiveException is
                    // logged.
                    if (liveParams.equals(params)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                        confirmDialog.setTitleText("此直播正在观看")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        confirmDialog.show();
                    } else {
                        try {
                            manager.getFloatView().switchLive(liveParams, mission.getTypeTitle());
                        } catch (LiveException e) {
                            Log.e("live_tag", Log.getStackTraceString(e));
                        }
                    }
                } else {
                    LiveStateManager.showLivingTips(context);
                }
            } else {
                // With nothing running, description is read as JSON and mapped to LiveParams.
                // getIsYunShi() == 1 selects RkLauncher with the params; otherwise LiveLauncher
                // receives the raw description. Any exception is printed and nothing opens.
                try {
                    JSONObject URL = NBSJSONObjectInstrumentation.init(description);
                    Gson gson = GsonProvider.getGson();
                    String json = !(URL instanceof JSONObject) ? URL.toString() : NBSJSONObjectInstrumentation.toString(URL);
                    LiveParams liveParams = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class) : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
                    if (liveParams == null) {
                        return;
                    }
                    if (liveParams.getIsYunShi() == 1) {
                        RkLauncher.startLivePlay(context, liveParams, mission.getTypeTitle());
                    } else {
                        LiveLauncher.startLivePlay(context, description, mission.getTypeTitle());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // ifReview 1 shows a dialog and opens nothing. Otherwise a running live only shows the
            // tips, and with none running the replay starts through RkLauncher or LiveLauncher,
            // chosen by getIsYunShi() as for live play.
            if (mission.getIfReview() == 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.setTitleText("此直播不支持回看")
                        .setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                confirmDialog.show();
            } else {
                if (LiveStateManager.isLiving()) {
                    LiveStateManager.showLivingTips(context);
                } else {
                    try {
                        JSONObject URL = NBSJSONObjectInstrumentation.init(description);
                        Gson gson = GsonProvider.getGson();
                        String json = !(URL instanceof JSONObject) ? URL.toString() : NBSJSONObjectInstrumentation.toString(URL);
                        LiveParams liveParams = !(gson instanceof Gson) ? gson.fromJson(json, LiveParams.class) : NBSGsonInstrumentation.fromJson(gson, json, LiveParams.class);
                        if (liveParams == null) {
                            return;
                        }
                        if (liveParams.getIsYunShi() == 1) {
                            RkLauncher.startLiveReplay(context, liveParams, mission.getTypeTitle());
                        } else {
                            LiveLauncher.startLiveReplay(context, description, mission.getTypeTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private void openTaskEditor(ClassTask task, int from) {
        // Opens MissionEditFragment in mode 1 for the task's aid, passed as a string, with the
        // caller's from value.
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putInt("from", from);
        args.putString("aid", task.getAid() + "");
        FragmentLauncher.startFragment(getContext(), MissionEditFragment.class, args);
    }

    /**
     * Nothing is deleted until the dialog is confirmed. Tasks of active type 44 get a
     * resource-specific message, and rows without a ClassTask keep the default one.
     */
    public void confirmDeleteItem(final ClassTaskItem item) {
        String confirmMessage = getResources().getString(R.string.activity_delete_message);
        ClassTask task = item.getClassTask();
        if (task != null && task.getActiveType() == 44) {
            confirmMessage = getResources().getString(R.string.something_delete_resource);
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessageText(confirmMessage).setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteTaskItem(item);
            }
        }).setNegativeButton(R.string.dialog_cancel_button, null);
        confirmDialog.show();
    }

    /**
     * Task rows are deleted by aid through a formatted URL: deleteActiveUrl must hold two format
     * slots, filled with the aid and 1. PPT rows post a multipart body with cPlanIds set to the
     * PPT's aid, passed to the loader through the callbacks. A successful response reloads the
     * whole list instead of removing the row locally.
     */
    private void deleteTaskItem(ClassTaskItem item) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.mission_opration));
            Bundle args = new Bundle();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                getLoaderManager().destroyLoader(DELETE_TASK_LOADER);
                long aid = item.getClassTask().getAid();
                args.putString("apiUrl", String.format(FanyaUrls.deleteActiveUrl(), aid, 1));
                getLoaderManager().initLoader(DELETE_TASK_LOADER, args, new TaskItemLoaderCallbacks(item, null));
            } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                getLoaderManager().destroyLoader(DELETE_PPT_LOADER);
                MultipartEntity multipartEntity = new MultipartEntity();
                long aid = item.getClassPPT().getAid();
                args.putString("apiUrl", FanyaUrls.deletePptUrl());
                multipartEntity.addPart("cPlanIds", new StringBody("" + aid, Charset.forName("UTF-8")));
                getLoaderManager().initLoader(DELETE_PPT_LOADER, args, new TaskItemLoaderCallbacks(item, multipartEntity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two modes. While ended rows are folded away, the footer shows and empty hints hide. The
     * footer click clears the flag, then reloads if no ended rows are kept or appends them back
     * otherwise. When not folded, the footer hides and a hint appears only when taskItems and
     * endedItems are both empty.
     */
    private void updateEmptyState() {
        if (isLoadingMore) {
            footer.show();
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoadingMore = false;
                    if (endedItems.isEmpty()) {
                        loadTaskList(false);
                    } else {
                        toggleEndedTasks(false);
                    }

                }
            });
            emptyHintPrimary.setVisibility(View.GONE);
            emptyHintSecondary.setVisibility(View.GONE);
        } else {
            footer.hide();
            if (taskItems.isEmpty() && endedItems.isEmpty()) {
                // With taskCount above 0, two hint texts are shown, each with its clickable part
                // coloured. Otherwise only the third text shows in the secondary view. Tapping the
                // primary hint asks to sync activities.
                if (taskCount > 0) {

                    String emptyHintText1 = getString(R.string.course_no_task_tag1);
                    String clickable1 = getString(R.string.course_no_task_tag1_1);
                    // The clickable string must occur inside the full string: indexOf gives -1
                    // otherwise, and setSpan rejects a negative start.
                    int start1 = emptyHintText1.indexOf(clickable1);
                    SpannableStringBuilder style1 = new SpannableStringBuilder(emptyHintText1);
                    style1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start1, start1 + clickable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emptyHintPrimary.setText(style1);
                    emptyHintPrimary.setVisibility(View.VISIBLE);

                    String emptyHintText2 = getString(R.string.course_no_task_tag2);
                    String clickable2 = getString(R.string.course_no_task_tag2_1);
                    int start2 = emptyHintText2.indexOf(clickable2);
                    SpannableStringBuilder style2 = new SpannableStringBuilder(emptyHintText2);
                    style2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start2, start2 + clickable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emptyHintSecondary.setText(style2);
                    emptyHintSecondary.setVisibility(View.VISIBLE);

                } else {
                    emptyHintPrimary.setVisibility(View.GONE);
                    String emptyHintText = getString(R.string.course_no_task_tag3);
                    emptyHintSecondary.setText(emptyHintText);
                    emptyHintSecondary.setVisibility(View.VISIBLE);
                }

                emptyHintPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmSyncActivities();
                    }
                });
            } else {
                emptyHintPrimary.setVisibility(View.GONE);
                emptyHintSecondary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * PPT rows always come first. This also drops any fold state, so callers that want the ended
     * rows hidden fold them again afterwards.
     */
    private void rebuildTaskList() {
        taskItems.clear();
        taskItems.addAll(0, pptItems);
        taskItems.addAll(extraTaskItems);
        adapter.notifyDataSetChanged();
    }

    private void confirmSyncActivities() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessageText("确认从其他班级同步活动?");
        confirmDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                syncFromOtherClasses();
            }
        });
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        confirmDialog.show();
    }

    /**
     * The loading view is shown once the request starts. handleSyncResult reloads on any non-blank
     * body, whatever status parseStatusResult set.
     */
    private void syncFromOtherClasses() {
        getLoaderManager().destroyLoader(SYNC_LOADER);
        Bundle args = new Bundle();
        String url = FanyaUrls.syncActivitiesUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(SYNC_LOADER, args, new TaskItemLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Only a ClassTaskActivity host is refreshed; any other host is left alone.
     */
    private void refreshParentActivity() {
        if (getActivity() instanceof ClassTaskActivity) {
            ((ClassTaskActivity) getActivity()).refresh();
        }

    }

    /**
     * Pairs each MissionGroup with the attachments whose chat-course planId equals the group id,
     * keeping group order. Attachments without a chat course are skipped, and an unmatched group
     * gets an empty list: for groups [g1, g2] and attachments planned only for g2, g1 gets none.
     */
    private List<MissionListData> buildMissionData(List<Attachment> attachments, List<MissionGroup> groups) {
        List<MissionListData> missionListData = new ArrayList<>();
        for (MissionGroup group : groups) {
            MissionListData listData = new MissionListData();
            listData.setMissionGroup(group);
            List<Attachment> missions = new ArrayList<>();
            for (Attachment atta : attachments) {
                AttChatCourse course = atta.getAtt_chat_course();
                if (course != null && StringUtils.isEqual(group.getId(), course.getPlanId())) {
                    missions.add(atta);
                }
            }
            listData.setMissionList(missions);
            missionListData.add(listData);
        }
        return missionListData;
    }


    /**
     * Request codes for startActivityForResult; the first three come from the editor screens and
     * are handled together in onActivityResult.
     */
    private static final int REQUEST_MOVE_TASK = 0x9111;
    private static final int REQUEST_EDIT_GROUP = 0x9112;
    private static final int REQUEST_SORT_TASK = 0x9113;
    private static final int REQUEST_CLOUD_DISK = 0x9114;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. When manager.isEditing() is true the whole list reloads;
        // otherwise only plan-group names are copied back onto the current rows.
        if (requestCode == REQUEST_MOVE_TASK || requestCode == REQUEST_EDIT_GROUP
                || requestCode == REQUEST_SORT_TASK) {
            ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
            if (manager.isEditing()) {
                loadTaskList(true);
            } else {
                syncGroupNamesFromManager(manager);
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            openCloudDisk();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies names from the manager's KEY_GROUPS rows onto plan-group rows with the same id,
     * comparing every row with every group. The map comes from the last task-list load, so one
     * must have completed before this runs. Rows are neither added nor removed.
     */
    private void syncGroupNamesFromManager(ClassTaskManager manager) {
        Iterator<ClassTaskItem> iterator = taskItems.iterator();
        List<ClassTaskItem> groups = manager.getTaskMap().get(ClassTaskManager.KEY_GROUPS);
        while (iterator.hasNext()) {
            ClassTaskItem item = iterator.next();
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                for (ClassTaskItem group : groups) {
                    if (group.getTaskGroup().getId() == item.getTaskGroup().getId()) {
                        item.getTaskGroup().setName(group.getTaskGroup().getName());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clearState() {
    }


    /**
     * onCreateView overwrites this from the arguments whenever it builds a view.
     */
    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Routes results of ClassTaskLoaderCallbacks loads; the task is only used by the status
     * handler, and other ids are ignored.
     */
    private void dispatchResult(int id, Result result, ClassTask task) {
        switch (id) {
            case TASK_STATUS_LOADER:
                handleTaskStatusResult(result, task);
                break;
            case TASK_COUNT_LOADER:
                handleTaskCountResult(result);
                break;
            case TOPIC_LABEL_LOADER:
                handleTopicLabelResult(result);
                break;
            default:
                break;
        }
    }


    private void handleTopicLabelResult(final Result result) {
        // Binds only on success with non-null data; a failed load leaves the label as it was.
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData recentData = (CourseTopicLabel.GroupRecentData) result.getData();
            if (recentData != null) {
                topicLabel.bindRecentData(recentData);
            }
        }
    }

    private void handleTaskCountResult(final Result result) {
        if (result.getStatus() == 1) {
            // The count was stored as an Integer by parseTaskCountResult and is unboxed by the
            // cast; the empty hints are then re-evaluated.
            taskCount = (int) result.getData();
            updateEmptyState();
        }
    }

    /**
     * The whole pending list is cleared whatever the outcome, though only its first task was
     * requested. On success, the first task row with the fetched aid gets the new ClassTask
     * object, but only when the fetched status equals the stored one; a changed status leaves the
     * row as it was. The adapter redraws on any success.
     */
    private void handleTaskStatusResult(final Result result, ClassTask task) {
        pendingTasks.clear();
        if (result.getStatus() == 1) {
            ClassTask target = (ClassTask) result.getData();
            if (target.getStatus() == task.getStatus()) {
                for (ClassTaskItem item : taskItems) {
                    if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (item.getClassTask().getAid() == target.getAid()) {
                            item.setClassTask(target);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the raw body for the ClassTaskLoaderCallbacks loads before onLoadFinished reads
     * status and data. The topic label uses DataParser.parseObject, the other two the local
     * parsers.
     */
    private class TopicCompleteListener implements DataLoader.OnCompleteListener {
        public TopicCompleteListener() {
        }

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case TASK_STATUS_LOADER:
                    parseTaskDetail(result);
                    break;
                case TASK_COUNT_LOADER:
                    parseTaskCountResult(result);
                    break;
                case TOPIC_LABEL_LOADER:
                    DataParser.parseObject(context, result, CourseTopicLabel.GroupRecentData.class);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * A status of 1 stores the count (0 when absent) with status 1, and any other status sets 0. A
     * blank body or bad JSON leaves the result untouched.
     */
    private void parseTaskCountResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                int count = jsonObject.optInt("count");
                result.setStatus(1);
                result.setData(count);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A result field of 1 sets status 1 and maps the data object to a ClassTask; any other value
     * sets status 0 with errorMsg as the message.
     */
    private void parseTaskDetail(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isBlank(rawData)) {
            return;
        }

        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
            int retCode = jsonObject.optInt("result");
            if (retCode == 1) {
                result.setStatus(1);
                JSONObject data = jsonObject.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                String json = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
                ClassTask task = !(gson instanceof Gson) ? gson.fromJson(json, ClassTask.class) : NBSGsonInstrumentation.fromJson(gson, json, ClassTask.class);
                result.setData(task);
            } else {
                String message = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed result, a null object or an empty http address all show the same error toast.
     * Otherwise the single http URL opens in the image viewer at index 0.
     */
    private void handleImageUrlResult(final Result result) {
        if (result.getStatus() == 1) {
            CloudObject cloudObject = (CloudObject) result.getData();
            if (cloudObject == null || StringUtils.isEmpty(cloudObject.getHttp())) {
                ToastUtils2.showText(getContext(), "获取图片地址出错！");
            } else {
                ArrayList<String> urlList = new ArrayList<String>();
                urlList.add(cloudObject.getHttp());
                TopicImageViewerActivity.start(getContext(), urlList, 0);
            }
        } else {
            ToastUtils2.showText(getContext(), "获取图片地址出错！");
        }
    }

    /**
     * Set by handleVideoInfoResult and read by openCloudDisk, so the audio player and the
     * REQUEST_CLOUD_DISK path use the file of the last link result.
     */
    private YunPan currentYunPan;

    /**
     * The play address prefers hd and falls back to sd; md is not tried here. With screen casting
     * active the address goes to the controller, through openWebViewer for video and
     * openWebViewerAlt otherwise. Without casting, video opens ExtendPlayerActivity with every
     * clarity from buildVideoItem, and other files go to the cloud-disk audio player.
     */
    private void handleVideoInfoResult(final Result result, YunPan yunPan) {
        currentYunPan = yunPan;
        if (result.getStatus() == 1) {
            CloudVideoObject videoObj = (CloudVideoObject) result.getData();
            String playAddr = "";
            if (videoObj != null) {
                playAddr = videoObj.getHd();
                if (StringUtils.isBlank(playAddr)) {
                    playAddr = videoObj.getSd();
                }
            }

            ScreenCastController2 castController = ScreenCastController2.getInstance();
            if (castController.getState() == ScreenCastController2.STATE_ACTIVE) {
                if (CloudDiskFileUtils.isVideo(yunPan)) {
                    castController.openWebViewer(getContext(), playAddr, "");
                } else {
                    castController.openWebViewerAlt(getContext(), playAddr, "");
                }
            } else {
                if (CloudDiskFileUtils.isVideo(yunPan)) {
                    Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                    VideoItem item = buildVideoItem(videoObj);
                    Bundle extras = new Bundle();
                    extras.putParcelable("videoItem", item);
                    extras.putBoolean("videoCompleteExist", true);
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    openCloudDiskDefault();
                }
            }
        } else {
            ToastUtils2.showText(getContext(), "获取视屏播放地址出错！");
        }
    }

    /**
     * Clarity entries are added in HD, SD, MD order, each only when its URL is non-empty; with
     * only sd and md set the list is [SD, MD]. The name is left empty.
     */
    private VideoItem buildVideoItem(CloudVideoObject object) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<>();
        if (!StringUtils.isEmpty(object.getHd())) {
            ClarityItem hd = new ClarityItem();
            hd.setType("HD");
            hd.setUrl(object.getHd());
            hd.setClarityString(getString(R.string.clarity_HD));
            list.add(hd);
        }
        if (!StringUtils.isEmpty(object.getSd())) {
            ClarityItem sd = new ClarityItem();
            sd.setType("SD");
            sd.setUrl(object.getSd());
            sd.setClarityString(getString(R.string.clarity_SD));
            list.add(sd);
        }
        if (!StringUtils.isEmpty(object.getMd())) {
            ClarityItem md = new ClarityItem();
            md.setType("MD");
            md.setUrl(object.getMd());
            md.setClarityString(getString(R.string.clarity_MD));
            list.add(md);
        }
        address.setCarityList(list);
        item.setAddress(address);
        item.setName("");
        return item;
    }

    private void openCloudDiskDefault() {
        openCloudDisk();
    }

    /**
     * Converts currentYunPan into a one-file list and starts playback at index 0 from this
     * fragment.
     */
    private void openCloudDisk() {
        CloudDiskAudioPlayer player = CloudDiskAudioPlayer.getInstance();
        List<CloudDiskFile1> files = new ArrayList<CloudDiskFile1>();
        files.add(CloudDiskFileUtils.toCloudDiskFile(currentYunPan));
        player.playFromFragment(this, files, 0);
    }

    /**
     * Parses the raw body for the TaskItemLoaderCallbacks loads. YUNPAN_LINK_LOADER has no case
     * because its result is filled earlier by the loading listener.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case TASK_LIST_LOADER:
                    parseTaskListResult(context, result);
                    break;
                case DELETE_TASK_LOADER:
                    parseMessageStatus(context, result);
                    break;
                case DELETE_PPT_LOADER:
                    DataParser.parseResultStatus(context, result);
                    break;
                case SYNC_LOADER:
                    parseStatusResult(result);
                    break;
                case PPT_LIST_LOADER:
                    parseClassTaskData(result);
                    break;
                case VIDEO_LOADER:
                    parseCloudObject(result);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * An empty body sets status 0. Any other body sets status 1 even if Gson yields null, which
     * handleImageUrlResult checks.
     */
    private void parseCloudObject(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            result.setStatus(0);
        } else {
            result.setStatus(1);
            Gson gson = GsonProvider.getGson();
            CloudObject cloudObject = !(gson instanceof Gson) ? gson.fromJson(rawData, CloudObject.class) : NBSGsonInstrumentation.fromJson(gson, rawData, CloudObject.class);
            result.setData(cloudObject);
        }
    }

    /**
     * A result of 1 stores the data with msg and status 1; anything else stores errorMsg with
     * status 0. An empty body or a null parse leaves the result untouched.
     */
    private void parseClassTaskData(Result result) {

        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        Gson gson = GsonProvider.getGson();
        ClassTaskData data = !(gson instanceof Gson) ? gson.fromJson(rawData, ClassTaskData.class) : NBSGsonInstrumentation.fromJson(gson, rawData, ClassTaskData.class);
        if (data != null) {
            if (data.getResult() == 1) {
                result.setData(data);
                result.setMessage(data.getMsg());
                result.setStatus(1);
            } else {
                result.setMessage(data.getErrorMsg());
                result.setStatus(0);
            }
        }
    }


    /**
     * Only the status field is read: 1 stays 1 and any other value becomes 0. A blank body or bad
     * JSON leaves the result untouched.
     */
    private void parseStatusResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies status and message verbatim, and handleDeleteResult treats only status 1 as success.
     */
    private void parseMessageStatus(Context context, Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isBlank(rawData)) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
                int status = jsonObject.optInt("status");
                String message = jsonObject.optString("message");
                result.setStatus(status);
                result.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On result 1, tasks come from data and plan groups from planList, each left as an empty list
     * when absent, and groupTasksByStatus builds the map handleTaskListResult expects. Other
     * results set status 0 with errorMsg. An empty body or malformed JSON leaves the result
     * unchanged.
     */
    private void parseTaskListResult(Context context, Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
            if (jsonObject.optInt("result") == 1) {
                result.setMessage(jsonObject.optString("msg"));
                result.setStatus(1);
                JSONArray planArray = jsonObject.optJSONArray("planList");
                JSONArray taskArray = jsonObject.optJSONArray("data");
                List<ClassTask> tasks = new ArrayList<>();
                List<TaskGroup> groups = new ArrayList<>();
                if (taskArray != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = !(taskArray instanceof JSONArray) ? taskArray.toString() : NBSJSONArrayInstrumentation.toString(taskArray);
                    Type type = new TypeToken<List<ClassTask>>() {}.getType();
                    tasks = (List<ClassTask>) (!(gson instanceof Gson) ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type));
                }
                if (planArray != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = !(planArray instanceof JSONArray) ? planArray.toString() : NBSJSONArrayInstrumentation.toString(planArray);
                    Type type = new TypeToken<List<TaskGroup>>() {}.getType();
                    groups = (List<TaskGroup>) (!(gson instanceof Gson) ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type));
                }
                result.setData(groupTasksByStatus(tasks, groups));
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached only to YUNPAN_LINK_LOADER; it keeps the file so the background step knows which
     * link to resolve.
     */
    private class YunPanLoadingListener implements DataLoader.OnLoadingListener {
        private YunPan yunPan;

        public YunPanLoadingListener(YunPan yunPan) {
            this.yunPan = yunPan;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            if (loader.getId() == YUNPAN_LINK_LOADER) {
                resolveVideoUrl(yunPan, result);
            }
        }
    }

    /**
     * With a resid, a token is fetched first, and only a true result with a non-empty _token leads
     * to the link request built with that token. An empty response or missing token returns with
     * the result unchanged. Without a resid but with an objectId, the cloud object is fetched
     * instead. With neither, status 0 with a retry message. Exceptions are printed and the result
     * is kept.
     */
    private void resolveVideoUrl(YunPan yunPan, Result result) {
        try {
            String resid = yunPan.getResid();
            if (!StringUtils.isEmpty(resid)) {
                String tokenJson = NetworkUtils.httpGet(ApiUrls.tokenUrl());
                if (StringUtils.isEmpty(tokenJson)) {
                    return;
                }
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(tokenJson);
                boolean isOK = jsonObject.optBoolean("result");
                if (isOK) {
                    String token = jsonObject.optString("_token");
                    if (StringUtils.isEmpty(token)) {
                        return;
                    }
                    AccountManager accountManager = AccountManager.getInstance();
                    String httpLinkUrl = ApiUrls.yunPanLinkUrl(accountManager.getAccount().getPuid(), resid, yunPan.getObjectId(), token);
                    String videoJson = NetworkUtils.httpGet(httpLinkUrl);
                    parseVideoResult(result, videoJson);
                }

            } else if (!StringUtils.isEmpty(yunPan.getObjectId())) {
                String vidObjUrl = ApiUrls.cloudObjectUrl(yunPan.getObjectId());
                String json = NetworkUtils.httpGet(vidObjUrl);
                parseVideoPlaybackResult(result, json);
            } else {
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result sets status 1 and, when data is present, a CloudVideoObject. A false result
     * only copies msg, leaving the status as it was.
     */
    private Result parseVideoResult(Result result, String response) throws JSONException {
        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
        boolean isSuccess = jsonObject.optBoolean("result");
        if (isSuccess) {
            if (isSuccess) {
                result.setStatus(1);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = !(dataObj instanceof JSONObject) ? dataObj.toString() : NBSJSONObjectInstrumentation.toString(dataObj);
                    CloudVideoObject videoObject = !(gson instanceof Gson) ? gson.fromJson(json, CloudVideoObject.class) : NBSGsonInstrumentation.fromJson(gson, json, CloudVideoObject.class);
                    result.setData(videoObject);
                }
            } else {
                result.setStatus(0);
            }
        } else {
            String message = jsonObject.optString("msg");
            result.setMessage(message);
        }
        return result;
    }

    /**
     * On success, playUrl is hd unless blank, then md; if both are empty the status is 0. With
     * httphd empty and httpmd "m", the result holds hd "", md "m" and sd from http, so
     * handleVideoInfoResult (hd, then sd) plays the http address. "converting" and "waiting" set
     * status 0 with that word as data. An empty response leaves the result unchanged.
     */
    private Result parseVideoPlaybackResult(Result result, String videoJson) throws JSONException {
        if (!StringUtils.isEmpty(videoJson)) {
            CloudVideoObject videoObject = new CloudVideoObject();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(videoJson);
            String videoStatus = jsonObject.optString("status");
            if (videoStatus.equals("success")) {
                String md = "" + jsonObject.optString("httpmd", "");
                String hd = "" + jsonObject.optString("httphd", "");
                String sd = "" + jsonObject.optString("http", "");

                String playUrl = StringUtils.isBlank(hd) ? md
                        : hd;
                if (StringUtils.isEmpty(playUrl)) {
                    result.setStatus(0);
                    result.setMessage("暂时无法播放，请稍后再试…");
                } else {

                    videoObject.setHd(hd);
                    videoObject.setMd(md);
                    videoObject.setSd(sd);
                    result.setStatus(1);
                    result.setData(videoObject);
                }
            } else if (StringUtils.isEqual("converting", videoStatus) || StringUtils.isEqual("waiting", videoStatus)) {
                result.setStatus(0);
                result.setData(videoStatus);
                result.setMessage("正在处理，请稍后..");

            } else {
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        }
        return result;
    }

    /**
     * Callbacks for the status, count and topic-label loads, parsed by TopicCompleteListener.
     * mission stays null with the no-argument constructor, which only the status handler would
     * read.
     */
    private class ClassTaskLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        ClassTask mission;

        public ClassTaskLoaderCallbacks(ClassTask mission) {
            this.mission = mission;
        }

        public ClassTaskLoaderCallbacks() {
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new TopicCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Result result = (Result) data;
            // Destroyed as soon as the result arrives, so a later initLoader with the same id
            // starts a new request and this result is not delivered again.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchResult(loader.getId(), result, mission);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

    }

    /**
     * Each constructor carries what its request needs: isClear for task lists, the row and an
     * optional multipart body for deletions, the YunPan for cloud-disk loads. multipartEntity is
     * null except for PPT deletion and is passed to every DataLoader made here.
     */
    private class TaskItemLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private boolean isClear;
        private ClassTaskItem item;
        private MultipartEntity multipartEntity;
        private YunPan yunPan;

        public TaskItemLoaderCallbacks() {

        }

        public TaskItemLoaderCallbacks(ClassTaskItem item, MultipartEntity multipartEntity) {
            this.item = item;
            this.multipartEntity = multipartEntity;
        }

        public TaskItemLoaderCallbacks(boolean isClear) {
            this.isClear = isClear;
        }

        public TaskItemLoaderCallbacks(YunPan yunPan) {
            this.yunPan = yunPan;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args, multipartEntity);
            switch (id) {
                case TASK_LIST_LOADER:
                case DELETE_TASK_LOADER:
                case DELETE_PPT_LOADER:
                case SYNC_LOADER:
                case PPT_LIST_LOADER:
                case VIDEO_LOADER:
                    loader.setOnCompleteListener(new LoaderCompleteListener());
                    break;
                // This load gets a loading listener instead of a complete listener, because
                // resolveVideoUrl fills its result.
                case YUNPAN_LINK_LOADER:
                    loader.setOnLoadingListener(new YunPanLoadingListener(yunPan));
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Result result = (Result) data;
            // The loading view and refresh spinner end for every id, success or not, before the
            // per-id handler runs.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            switch (loader.getId()) {
                case TASK_LIST_LOADER:
                    handleTaskListResult(result, isClear);
                    break;
                case DELETE_TASK_LOADER:
                case DELETE_PPT_LOADER:
                    handleDeleteResult(result, item);
                    break;
                case SYNC_LOADER:
                    handleSyncResult(result);
                    break;
                case PPT_LIST_LOADER:
                    handleClassTaskData(result);
                    break;
                case VIDEO_LOADER:
                    handleImageUrlResult(result);
                    break;
                case YUNPAN_LINK_LOADER:
                    handleVideoInfoResult(result, yunPan);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * pptItems is replaced only when the list is non-empty, so an empty PPT list keeps the
     * previous PPT rows. The empty state is re-evaluated on any success, and a failure shows the
     * message as a toast.
     */
    private void handleClassTaskData(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskData taskData = (ClassTaskData) result.getData();
            if (taskData != null) {
                if (taskData.getData() != null) {
                    List<ClassTaskItem> items = new ArrayList<>();
                    List<ClassPPT> pptList = taskData.getData().getList();
                    if (pptList != null && !pptList.isEmpty()) {
                        for (ClassPPT ppt : pptList) {
                            ClassTaskItem item = new ClassTaskItem();
                            item.setItemType(ClassTaskItem.ITEM_TYPE_PPT);
                            item.setClassPPT(ppt);
                            items.add(item);
                        }
                        pptItems.clear();
                        pptItems.addAll(items);
                        rebuildTaskList();
                    }
                }
            }
            updateEmptyState();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    private void handleSyncResult(Result result) {
        // Any non-blank body resets the ended-section state and reloads the list in the
        // background.
        String rawData = result.getRawData();
        if (!StringUtils.isBlank(rawData)) {
            isLoadingMore = false;
            loadTaskList(true);
        }
    }

    private void handleDeleteResult(Result result, ClassTaskItem item) {
        // On status 1 the ended-section state is reset and the whole list reloads, which removes
        // the deleted row along with any fold state. Other statuses change nothing.
        if (result.getStatus() == 1) {
            isLoadingMore = false;
            loadTaskList(true);
        }
    }

    /**
     * Removes the first row with the same aid from extraTaskItems for task rows, or from pptItems
     * for PPT rows, then rebuilds taskItems from both, which drops any fold state.
     */
    private void removeItemFromLists(ClassTaskItem item) {
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
            Iterator<ClassTaskItem> iterator = extraTaskItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem itemObj = iterator.next();
                if (itemObj.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                    if (itemObj.getClassTask().getAid() == item.getClassTask().getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
        } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
            Iterator<ClassTaskItem> iterator = pptItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem itemObj = iterator.next();
                if (itemObj.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                    if (itemObj.getClassPPT().getAid() == item.getClassPPT().getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        rebuildTaskList();
    }

    /**
     * On success, this saves the raw status map into ClassTaskManager for the editor screens, then
     * rebuilds the rows. The old extraTaskItems are always dropped first, so the new rows replace
     * them.
     */
    private void handleTaskListResult(Result result, boolean isClear) {
        if (result.getStatus() == 1) {
            if (result != null) {
                Map<Integer, List<ClassTaskItem>> itemData = (Map<Integer, List<ClassTaskItem>>) result.getData();
                ClassTaskManager.getInstance(getContext()).setTaskMap(itemData);// 更新原始数据
                List<ClassTaskItem> taskItemList = buildTaskItems(itemData);
                if (taskItemList != null) {
                    extraTaskItems.clear();
                    extraTaskItems.addAll(taskItemList);
                    rebuildTaskList();
                    // rebuildTaskList has just put the ended rows back, so while the footer state
                    // is on they are folded away again to keep it across reloads.
                    if (isLoadingMore) {
                        toggleEndedTasks(true);
                    }
                }
                updateEmptyState();
            }
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }

    }

    /**
     * Goes through ClassTaskLoaderCallbacks, so parseTaskCountResult and handleTaskCountResult
     * handle the response.
     */
    private void loadTaskCount() {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(TASK_COUNT_LOADER);
        Bundle args = new Bundle();
        String url = FanyaUrls.taskCountUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(TASK_COUNT_LOADER, args, new ClassTaskLoaderCallbacks());
    }

    /**
     * Flattens the status map into display order: the status-1 list, then status 0, then ended,
     * each preceded by a synthetic ITEM_TYPE_GROUP header (ids 30578, 30577, 30579, type -1) only
     * when it is non-empty. Start [A, a1], no status-0 rows and end [B, b1] give [h30578, A, a1,
     * h30579, B, b1]. The map must hold all three status keys, which groupTasksByStatus always
     * puts.
     */
    private List<ClassTaskItem> buildTaskItems(Map<Integer, List<ClassTaskItem>> data) {
        List<ClassTaskItem> items = new ArrayList<>();
        // A fresh list object each time, so toggleEndedTasks and updateEmptyState see only the
        // rows of this load.
        endedItems = new ArrayList<>();
        List<ClassTaskItem> unStartList = new ArrayList<>();
        List<ClassTaskItem> startList = new ArrayList<>();
        unStartList.addAll(data.get(ClassTaskManager.KEY_UN_START));
        startList.addAll(data.get(ClassTaskManager.KEY_START));
        endedItems.addAll(data.get(ClassTaskManager.KEY_END));

        ClassTaskItem unStartGroup = new ClassTaskItem();
        TaskGroup unStartTaskGroup = new TaskGroup();
        unStartTaskGroup.setId(30577);
        unStartTaskGroup.setName("未开始");
        unStartTaskGroup.setType(-1);
        unStartGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        unStartGroup.setTaskGroup(unStartTaskGroup);
        if (!unStartList.isEmpty()) {
            unStartList.add(0, unStartGroup);
        }

        ClassTaskItem startGroup = new ClassTaskItem();
        TaskGroup startTaskGroup = new TaskGroup();
        startTaskGroup.setId(30578);
        startGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        startTaskGroup.setName("进行中");
        startTaskGroup.setType(-1);
        startGroup.setTaskGroup(startTaskGroup);
        if (!startList.isEmpty()) {
            startList.add(0, startGroup);
        }

        ClassTaskItem endGroup = new ClassTaskItem();
        endGroup.setItemType(ClassTaskItem.ITEM_TYPE_GROUP);
        TaskGroup endTaskGroup = new TaskGroup();
        endTaskGroup.setId(30579);
        endTaskGroup.setName("已结束");
        endTaskGroup.setType(-1);
        endGroup.setTaskGroup(endTaskGroup);
        if (!endedItems.isEmpty()) {
            endedItems.add(0, endGroup);
        }

        items.addAll(startList);
        items.addAll(unStartList);
        items.addAll(endedItems);
        return items;
    }

    /**
     * Builds the map kept in ClassTaskManager. distributeTasks runs once per status 0, 1 and 2,
     * placing each task under its plan group and removing it from the tasks copy; only the
     * status-0 pass fills items with one plan-group row per plan. Whatever remains is then
     * attached by attachTasksToGroups. KEY_GROUPS holds the plan-group rows.
     */
    private Map<Integer, List<ClassTaskItem>> groupTasksByStatus(List<ClassTask> originTasks, List<TaskGroup> groups) {
        List<ClassTask> tasks = new ArrayList<>();
        tasks.addAll(originTasks);
        List<ClassTaskItem> endList = new ArrayList<>();
        List<ClassTaskItem> unStartList = new ArrayList<>();
        List<ClassTaskItem> startList = new ArrayList<>();
        List<ClassTaskItem> items = new ArrayList<>();

        Map<Integer, List<ClassTaskItem>> separatedTasks = new HashMap<>();


        distributeTasks(groups, originTasks, tasks, items, unStartList, 0);
        distributeTasks(groups, originTasks, tasks, items, startList, 1);
        distributeTasks(groups, originTasks, tasks, items, endList, 2);

        attachTasksToGroups(tasks, unStartList, items, 0);
        attachTasksToGroups(tasks, startList, items, 1);
        attachTasksToGroups(tasks, endList, items, 2);

        separatedTasks.put(ClassTaskManager.KEY_UN_START, unStartList);
        separatedTasks.put(ClassTaskManager.KEY_START, startList);
        separatedTasks.put(ClassTaskManager.KEY_END, endList);
        separatedTasks.put(ClassTaskManager.KEY_GROUPS, items);
        return separatedTasks;
    }

    /**
     * Wraps each task with the given status as a task row, keeping input order.
     */
    private List<ClassTaskItem> filterTasksByStatus(int status, List<ClassTask> tasks) {
        List<ClassTaskItem> items = new ArrayList<>();
        for (ClassTask task : tasks) {
            if (task.getStatus() == status) {
                ClassTaskItem item = new ClassTaskItem();
                item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                item.setClassTask(task);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Wraps each plan group as a plan-group row, keeping input order.
     */
    private List<ClassTaskItem> buildGroupItems(List<TaskGroup> groups) {
        List<ClassTaskItem> items = new ArrayList<>();
        for (TaskGroup group : groups) {
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(group);
            items.add(item);
        }
        return items;
    }

    // tasks not in any plan are attached to the first group item
    private void attachTasksToGroups(List<ClassTask> tasks, List<ClassTaskItem> target, List<ClassTaskItem> groups, int status) {
        // Each remaining task with the given status is appended to target and to the first plan
        // group's list for that status, which also unfolds that group row. With plans [A, B] and
        // an unplanned status-1 task u, the start list becomes [A row, a1, u] and A's start list
        // [a1, u]. With no plan groups nothing is attached, so such tasks appear in no list.
        for (ClassTask task : tasks) {
            if (groups.isEmpty()) {
                return;
            }
            ClassTaskItem group = groups.get(0);
            if (group.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                if (task.getStatus() == status) {
                    ClassTaskItem item = new ClassTaskItem();
                    item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    item.setClassTask(task);
                    target.add(item);
                    if (status == 0) {
                        group.getTaskGroup().getUnStartList().add(item);
                    } else if (status == 1) {
                        group.getTaskGroup().getStartList().add(item);
                    } else {
                        group.getTaskGroup().getEndList().add(item);
                    }
                    group.setFold(false);

                }
            }
        }
    }

    /**
     * Each plan group gets a fresh row in every pass. The row is added to targetList once, just
     * before the group's first matching task, and each matching task row follows, so a list reads
     * [group, its tasks, next group, its tasks]. A match needs planId equal to the group id and
     * the pass's status. Matched tasks leave separatedTasks, the copy that later feeds
     * attachTasksToGroups, and a group without a match gets no row in this list.
     */
    private void distributeTasks(List<TaskGroup> groups, List<ClassTask> originTasks, List<ClassTask> separatedTasks, List<ClassTaskItem> items, List<ClassTaskItem> targetList, int targeStatus) {
        for (TaskGroup group : groups) {
            ClassTaskItem groupItem = new ClassTaskItem();
            groupItem.setGroups(groups);
            groupItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            groupItem.setTaskGroup(group);
            if (targeStatus == 0) {
                items.add(groupItem);
            }
            for (ClassTask task : originTasks) {
                ClassTaskItem taskItem = new ClassTaskItem();
                taskItem.setGroups(groups);
                taskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                taskItem.setClassTask(task);
                if (task.getPlanId() == group.getId()) {
                    if (task.getStatus() == targeStatus) {
                        if (targeStatus == 0) {
                            group.getUnStartList().add(taskItem);
                            groupItem.setFold(false);
                        } else if (targeStatus == 1) {
                            group.getStartList().add(taskItem);
                            groupItem.setFold(false);
                        } else {
                            group.getEndList().add(taskItem);
                            groupItem.setFold(false);
                        }
                        if (!targetList.contains(groupItem)) {
                            targetList.add(groupItem);
                        }
                        targetList.add(taskItem);
                        separatedTasks.remove(task);
                    }
                }
            }
        }
    }

    /**
     * Any CountHolder posted on EventBus triggers a full background reload on the main thread with
     * the ended state reset; the count itself is read and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMission(CountHolder holder) {
        holder.getCount();

        endedItems.clear();
        isLoadingMore = false;
        loadTaskList(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassTaskManager.getInstance(getContext()).reset();
        super.onDestroy();
    }
}
