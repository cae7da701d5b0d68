/*
 * Shows a teacher the members of one class group and lets them act on each row. Rows are paged in
 * from the server through the support LoaderManager, and actions come from swipe menus, a score
 * picker, a chat shortcut and a toolbar menu. onCreateView reads the arguments, binds views, and
 * builds the adapter with a search header and a load-more footer; in normal mode it then starts
 * the first page load. In search mode (from == 1) nothing loads until search(String) supplies a
 * keyword. Every network action goes through StudentLoaderCallbacks, whose loader id routes the
 * Result to one handler that edits the shared students list, the group's count and the changed
 * flag, which is returned to the caller on close.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.StringHolder;
import com.elnoren.mobile.fanya.view.ScorePickerDialog;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves one group, either as the full member list or as the result list for a search
 * started with from set to 1. Its paging cursor (page and lastPersonId), the current keyword and
 * the row option mode live in fields shared by the loaders and the result handlers.
 */
@NBSInstrumented
public class ClassStudentManageFragment extends BaseFragment {
    /**
     * Argument key for searchMode, which is passed unchanged into the list and search URLs; in
     * search mode a value of 0 also makes the group argument mandatory.
     */
    public static final String SEARCH_MORE_KEY = "searchMore";
    /**
     * Argument key for from; the value 1 switches to search mode, which hides the title bar, drops
     * the search header and skips the automatic first load.
     */
    public static final String FROM_KEY = "from";
    /**
     * Loader ids double as the request kind: onCreateLoader, loadListener and handleResult all
     * branch on them. Each id has at most one request running, because every request method
     * destroys the previous loader of its id before starting a new one.
     */
    private static final int LOADER_LIST = 0xff00;
    /**
     * Used by loadStudents for both the first and later pages, while LOADER_LIST serves only
     * keyword searches from loadSearch.
     */
    private static final int LOADER_LIST_MORE = 0xff01;
    private static final int LOADER_REMOVE_FROM_CLASS = 0xff02;
    private static final int LOADER_SCORE = 0xff03;
    private static final int LOADER_REMOVE_FROM_GROUP = 0xff04;
    /**
     * Request codes that onActivityResult uses to tell apart the screens this fragment opens for a
     * result.
     */
    private static final int REQUEST_ADD_MEMBER = 0xfe00;
    private static final int REQUEST_CHOOSE_GROUP = 0xfe01;
    private static final int REQUEST_SEARCH = 0xfe02;
    private static final int REQUEST_BATCH_EDIT = 0xfe03;
    /**
     * Rows requested per page, for both the group list and keyword searches.
     */
    private static final int PAGE_SIZE = 20;
    private Clazz clazz;
    private Course course;
    private View titleBar;
    private View backView;
    private TextView titleView;
    private Button rightButton;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private TextView emptyView;
    private ListFooter footer;
    private TeacherClassManageAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so each add or remove here must be followed
     * by notifyDataSetChanged for the rows to change on screen.
     */
    private List<ClassManageStudent> students = new ArrayList<>();
    /**
     * Also carries the running student count shown in the title: local removals decrement it, and
     * every successful page load overwrites it with the server total. A group id of 0 selects the
     * ungrouped view, which changes the right button, the swipe menus and the empty text.
     */
    private ClassManageGroup group;
    /**
     * Last page number the server reported. While it is below 1 the next request asks for page 1;
     * otherwise it asks for page + 1.
     */
    private int page;
    /**
     * Set after any successful edit or returned change; onBackPressed reports it to the calling
     * screen as the isChanged extra.
     */
    private boolean changed = false;
    /**
     * Main-thread handler used only to delay the footer check after the last page arrives.
     */
    private Handler handler = new Handler();
    private ClassManageInfo classInfo;
    /**
     * Row mode passed to the adapter through setSlideMode; the click listener treats 0 as delete,
     * 1 as move between groups and 2 as assistant toggle plus delete.
     */
    private int option = 0;
    /**
     * Read from SEARCH_MORE_KEY; defaults to 0 when absent.
     */
    private int searchMode;
    /**
     * Read from FROM_KEY; only the value 1 counts as search mode.
     */
    private int from;
    /**
     * Maps a tapped swipe button back to an action. The button index from menuBridge must match
     * the order in which menuCreator added buttons for the same row, so the two must be changed
     * together.
     */
    private OnItemMenuClickListener itemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge,
                                int position) {
            // Drops a second tap that arrives too soon, so a dialog or screen is not opened twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Only student items react; any other item the adapter returns for this position is
            // ignored.
            Object item = adapter.getItem(position);
            if (item instanceof ClassManageStudent) {
                ClassManageStudent student = (ClassManageStudent) item;
                int index = menuBridge.getPosition();
                // Students whose type is 1 get no action from any menu button.
                if (student.getType() == 1) {
                    return;
                }
                // 默认模式下菜单为删除成员
                if (option == 0) {
                    confirmDelete(student);
                    menuBridge.closeMenu();
                } else if (option == 2) {
                    // Only roles 3 and 4 are handled in this mode; a student with another role
                    // gets no action. For these rows button 0 is the assistant toggle and button 1
                    // is delete, matching the two buttons menuCreator adds for them.
                    if (student.getRole() == 3 || student.getRole() == 4) {
                        if (index == 0) {
                            // 设置/取消助教
                            toggleAssistant(student);
                            menuBridge.closeMenu();
                        } else if (index == 1) {
                            // 删除成员
                            confirmDelete(student);
                            menuBridge.closeMenu();
                        }
                    }
                } else if (option == 1) {
                    // The ungrouped view (id 0) shows only a move button, so any index moves; a
                    // real group adds move-out as button 1.
                    if (group.getGroupId() == 0) {
                        moveToGroup(student);
                        menuBridge.closeMenu();
                    } else {
                        if (index == 0) {
                            moveToGroup(student);
                            menuBridge.closeMenu();
                        } else if (index == 1) {
                            confirmMoveOut(student);
                            menuBridge.closeMenu();
                        }
                    }
                }
            }
        }
    };
    /**
     * No buttons are built unless classInfo is present and getAddStudentBycouseSet() equals
     * Defaults.VALUE (1). Within that, the view type the adapter reports for the row chooses the
     * buttons, and the text width sets each button's width.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu,
                                 int position) {
            int viewType = adapter.getItemViewType(position);
            if (classInfo != null && classInfo.getAddStudentBycouseSet() == Defaults.VALUE) {
                if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
                } else if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()) {
                    // Two-button rows put the assistant action first and delete second;
                    // itemClickListener relies on this order.
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_setting_assistant), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
                } else if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_cancel_assistant), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
                } else if (viewType == TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
                    // Group id 0 gets only Move; other groups also get a move-out button in second
                    // place, which itemClickListener reads as index 1.
                    if (group.getGroupId() == 0) {
                        rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_stick)));
                    } else {
                        rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_stick)));
                        rightMenu.addMenuItem(createMenuItem(getString(R.string.class_manager_move_out), getResources().getColor(R.color.common_delete)));
                    }
                }
            }
        }
    };
    /**
     * Kept so loadSearch can repeat the same query for later pages; it is URL-decoded as UTF-8
     * before the request URL is built.
     */
    private String keyword;
    /**
     * Reused only to measure menu text widths in createMenuItem.
     */
    private Paint paint = new Paint();
    /**
     * A tap on the footer row starts the same load-more path as scrolling to it.
     */
    private HeaderFooterAdapter.OnItemClickListener footerCallback = new HeaderFooterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (view != null && view instanceof ListFooter) {
                ((ListFooter) view).performLoadMore();
            }
        }
    };
    /**
     * Fills in each Result by loader id. List and search responses go through parseResult, which
     * sets the status and data that onLoadResult reads. Removals and score changes go through the
     * shared parsers.
     */
    private DataLoader.OnCompleteListener loadListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id,
                                           Result result) {
            if (id == LOADER_LIST || id == LOADER_LIST_MORE) {
                parseResult(result);
            } else if (id == LOADER_REMOVE_FROM_CLASS) {
                ClassManageParser.getInstance().parseResult(result);
            } else if (id == LOADER_SCORE) {
                DataParser.parseResultStatus(context, result);
            } else if (id == LOADER_REMOVE_FROM_GROUP) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };
    /**
     * Cursor returned with each page and sent with the next list request; while blank,
     * loadStudents sends "0" in its place.
     */
    private String lastPersonId;
    /**
     * Bridge the adapter calls for row taps and for data it needs while drawing rows. The group,
     * sort, edit and dismiss callbacks do nothing on this screen.
     */
    private TeacherClassManageAdapter.ClassManageListener adapterCallbacks = new TeacherClassManageAdapter.ClassManageListener() {
        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onGroupClick(ClassManageGroup group) {

        }

        @Override
        public void onSortClick() {

        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            // Opens the study page only when the student has a non-blank url; see openStudentPage.
            openStudentPage(student);
        }

        @Override
        public void onStudentAvatarClick(ClassManageStudent student) {
            // Opens the profile/chat screen for the student's uid, with class and course details
            // attached.
            openChat(student.getUid());
        }

        @Override
        public void onStudentBonusClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            // Picking a score in the dialog submits it as a change to the student's integral.
            showScoreDialog(student);
        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {
        }

        @Override
        public void onGroupDismiss(ClassManageGroup group) {
        }

        @Override
        public UserFlower getFlower(ClassManageStudent student) {
            // Returns null until loadFlowers has created the flower manager.
            return findFlower(student);
        }
    };
    private FlowerManager flowerManager;

    /**
     * Arguments are read in onCreateView, not here, so a fragment with bad arguments is only
     * rejected when its view is created.
     */
    public static ClassStudentManageFragment newInstance(Bundle args) {
        ClassStudentManageFragment fragment = new ClassStudentManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so updateStudentIntegral receives events
        // for the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without valid arguments the host activity is closed and no view is returned.
        if (!parseArguments()) {
            getActivity().finish();
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_class_manage_studentlist, null);
        // bindViews must run first because setupRecyclerView writes the title and right button.
        // bindListeners runs last because it attaches to the adapter and footer that
        // setupRecyclerView creates.
        bindViews(root);
        setupRecyclerView();
        bindListeners();
        return root;
    }

    /**
     * RESULT_OK with isChanged is set only when changed is true; otherwise the activity finishes
     * without setting a result here. Returning true tells the caller the back press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            Intent result = new Intent();
            result.putExtra("isChanged", changed);
            getActivity().setResult(Activity.RESULT_OK, result);
        }
        getActivity().finish();
        return true;
    }

    /**
     * Returns false, so the activity is closed, when arguments are missing or do not fit the mode.
     * On success the fields needed later are set, and in search mode group is never null.
     */
    private boolean parseArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        clazz = args.getParcelable("class");
        course = args.getParcelable("course");
        group = args.getParcelable("group");
        classInfo = args.getParcelable("classInfo");
        option = args.getInt("option", 0);

        searchMode = args.getInt(SEARCH_MORE_KEY);
        from = args.getInt(FROM_KEY);
        // The class and course are needed in both modes, since every request URL uses their ids.
        if (clazz == null || course == null) {
            return false;
        }
        if (isSearchMode()) {
            // With searchMode 0 a real group is required. With any other searchMode a missing
            // group is replaced by an ungrouped placeholder (id 0, type 2), so later code can call
            // group methods freely.
            if (searchMode == 0 && group == null) {
                return false;
            }
            if (group == null) {
                group = new ClassManageGroup();
                group.setGroupName(getString(R.string.class_manager_no_group));
                group.setGroupId(0);
                group.setType(2);
            }
        } else {
            // Normal mode also needs classInfo, because the swipe menus, toolbar menu and empty
            // tip all read its flag.
            if (classInfo == null || group == null) {
                return false;
            }
        }
        return true;
    }

    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.titleBar);
        if (isSearchMode()) {
            titleBar.setVisibility(View.GONE);
        }
        backView = root.findViewById(R.id.btnLeft);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        rightButton = (Button) root.findViewById(R.id.btnRight);
        // The ungrouped view shows a "batch edit" text button that opens batch edit directly. A
        // real group shows an add icon that opens the action menu (see ToolbarClickListener).
        if (group.getGroupId() == 0) {
            rightButton.setText(R.string.common_batch_edit);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        }
        recyclerView = root.findViewById(R.id.rvStudnetlist);
        loadingView = root.findViewById(R.id.pbWait);
        // The spinner and empty text start hidden; the first request and first result switch them
        // on as needed.
        loadingView.setVisibility(View.GONE);
        emptyView = root.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * In search mode the title bar is hidden, so nothing is written. A count of 0 shows the bare
     * group name; a count of 12 shows the name followed by (12人).
     */
    private void updateTitle(int count) {
        if (isSearchMode()) {
            return;
        }
        if (count == 0) {
            titleView.setText(group.getGroupName());
        } else {
            titleView.setText(group.getGroupName() + "(" + count + "人)");
        }
    }

    /**
     * Builds the adapter on the shared students list and attaches the optional search header, the
     * footer, the swipe menu creator and the menu click listener. In normal mode it then sets the
     * title, shows the right button if there are menu items, and starts the first page load.
     */
    private void setupRecyclerView() {
        adapter = new TeacherClassManageAdapter(getActivity(), null, students);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The adapter receives the same option value that itemClickListener branches on, so row
        // types and click handling agree.
        adapter.setSlideMode(option);
        //不是查询更多时添加searchBar
        if (!isSearchMode()) {
            addSearchBar();
        }
        setupFooter();
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        if (!isSearchMode()) {
            // The initial title uses the count passed in with the group; it is replaced by the
            // server total when the first page arrives.
            updateTitle(group.getGroupStudentCount());
            List<String> menuItems = buildMenuItems();
            // The button is only ever made visible here, never hidden, so without menu items it
            // keeps the visibility the layout gives it.
            boolean hasMenu = menuItems != null && !menuItems.isEmpty();
            if (hasMenu) {
                rightButton.setVisibility(View.VISIBLE);
            }
            loadStudents(true);
        }
    }

    /**
     * The button width is the text width at 16 sp plus 24 dp of padding. For example, 64 px of
     * text plus 72 px of padding (24 dp at 3x density) gives a 136 px wide button that fills the
     * row height.
     */
    private SwipeMenuItem createMenuItem(String text, int bgColor) {
        paint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        int width = (int) paint.measureText(text);
        width += DensityUtils.dp2px(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(text) // 文字。
                .setTextColor(Color.WHITE) // 文字颜色。
                .setTextSize(16) // 文字尺寸。
                .setWidth(width).setHeight(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
    }

    /**
     * The role is changed locally only after the server confirms it, inside the asynchronous
     * Retrofit callbacks. On a network failure the role stays as it was.
     */
    private void toggleAssistant(final ClassManageStudent student) {
        try {
            // Role 3 is an assistant and is demoted to role 4. Any other role is promoted through
            // addClassMultiMember (member type "2"), and on success the role is set to 3 locally.
            if (student.getRole() == 3) {
                // 取消助教
                cancelAssistant(student);
            } else {
                // 添加为助教
                NetworkManager.getInstance().withBaseUrl(ServerUrls.commonUrl)
                        .create(CourseApi.class).addClassMultiMember(clazz.id, course.id, "2",
                        buildMemberInfoJson(student))
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response.body());
                                    int result = jsonObject.optInt("result");
                                    String msg = jsonObject.optString("msg");
                                    // addClassMultiMember reports success as result == 1, while
                                    // deleteAssistantOrTeacher reports it as a boolean "status". The two
                                    // responses have different formats.
                                    if (result == 1) {
                                        student.setRole(3);
                                        adapter.notifyDataSetChanged();
                                    } else if (!StringUtils.isEmpty(msg)) {
                                        ToastUtils2.showToast(getContext(), msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces {"memberInfo":[{"uid":…,"personId":…,"name":…}]} for one student. If the student
     * object cannot be built, the array is left empty. Any other error returns null.
     */
    private String buildMemberInfoJson(ClassManageStudent student) {
        try {
            JSONArray memberArray = new JSONArray();
            JSONObject member = buildStudentJson(student);
            if (member != null) {
                memberArray.put(member);
            }
            JSONObject memberInfo = new JSONObject();
            memberInfo.put("memberInfo", memberArray);
            return !(memberInfo instanceof JSONObject) ? memberInfo.toString() : NBSJSONObjectInstrumentation.toString(memberInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when any field cannot be put, so the caller can leave the member out.
     */
    private JSONObject buildStudentJson(ClassManageStudent student) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("uid", student.getUid());
            obj.put("personId", student.getPersonId());
            obj.put("name", student.getName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Success is read from a boolean status that defaults to false, and the student then becomes
     * role 4. Any other answer shows a fixed no-permission toast and leaves the role unchanged.
     */
    private void cancelAssistant(final ClassManageStudent student) {
        NetworkManager.getInstance().withBaseUrl(ServerUrls.commonUrl).create(CourseApi.class)
                .deleteAssistantOrTeacher(course.id, student.getUid()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response.body());
                    boolean result = jsonObject.optBoolean("status", false);
                    String msg = jsonObject.optString("msg");
                    if (result) {
                        student.setRole(4);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils2.showToast(getContext(), "无权限操作");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * The search bar is a list header rather than a field: tapping it opens the search screen, and
     * its result comes back under REQUEST_SEARCH.
     */
    private void addSearchBar() {
        View searchBar = LayoutInflater.from(getActivity())
                .inflate(R.layout.search_bar_normal_parent, null);
        searchBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.addHeaderView(searchBar);
    }

    private void setupFooter() {
        footer = new ListFooter(getActivity());
        // Load-more requests the next page of whichever list this instance shows: keyword results
        // in search mode, group members otherwise.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isSearchMode()) {
                    loadSearch();
                } else {
                    loadStudents(false);
                }
            }
        });
        // Disabled until onLoadResult learns from the server that more pages exist.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    private void bindListeners() {
        backView.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());
        adapter.setItemClickListener(footerCallback);
        adapter.setListener(adapterCallbacks);
        // Each change of scroll state re-checks whether the footer should be shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * Does nothing unless footer.getStatus() returns 2. It then compares the real item count with
     * the span of visible positions. For example, 30 items with positions 0 to 9 visible (span 9)
     * keep the footer enabled and showing no-more; 5 items with positions 0 to 6 visible (span 6)
     * disable it.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager manager
                    = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = manager.findLastVisibleItemPosition();
            int firstItem = manager.findFirstVisibleItemPosition();
            if (adapter.getRealItemCount() > lastItem - firstItem) {
                // 列表超出一屏时显示底部
                footer.setLoadEnable(true);
                footer.showNoMore();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    private boolean isSearchMode() {
        return from == 1;
    }

    /**
     * Passes the current group with searchMode 0 and from 1, so a fragment built from these
     * arguments meets the group check in parseArguments. A RESULT_OK with data reloads this list.
     */
    private void openSearch() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putParcelable("group", group);
        args.putInt("option", option);
        args.putInt(ClassStudentManageFragment.SEARCH_MORE_KEY, 0);
        args.putInt(ClassStudentManageFragment.FROM_KEY, 1);
        ClassManageSearchActivity.startForResult(getActivity(), args, REQUEST_SEARCH);
    }

    /**
     * Resetting page to 0 makes loadSearch request page 1 and show the spinner, so a new keyword
     * starts from the top.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        page = 0;
        loadSearch();
    }

    private void loadSearch() {
        // A blank keyword sends no request, both on a new search and on load-more.
        if (StringUtils.isBlank(keyword)) {
            return;
        }
        try {
            // URLDecoder turns %xx escapes and '+' into characters, so "a%20b" and "a+b" both
            // search for "a b".
            String decodedKeyword = URLDecoder.decode(keyword, "utf-8");
            // 销毁之前的加载
            getLoaderManager().destroyLoader(LOADER_LIST);
            Bundle args = new Bundle();
            // The local page shadows the field: with this.page at 0 it requests page 1 and shows
            // the spinner; after page 2 has loaded it requests page 3.
            int page = 1;
            if (this.page < 1) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                page = this.page + 1;
            }
            args.putString("apiUrl", FanyaUrls.fetchClassDetailHistoryUrl(course.id, clazz.id,
                    decodedKeyword, group.getGroupId(), page, PAGE_SIZE, searchMode));
            getLoaderManager().initLoader(LOADER_LIST, args, new
                    StudentLoaderCallbacks());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * fetchNew forces page 1 with the spinner and is used for the first load and for reloads after
     * edits. Otherwise the next page after the last one loaded is requested; the field page only
     * changes when the response arrives.
     */
    private void loadStudents(boolean fetchNew) {
        // 销毁之前的加载
        getLoaderManager().destroyLoader(LOADER_LIST_MORE);
        Bundle args = new Bundle();
        int page = 1;
        if (this.page < 1 || fetchNew) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            page = this.page + 1;
        }
        // The last person id from the previous response goes into the URL, with "0" sent when none
        // has been received yet.
        args.putString("apiUrl", StringUtils.isBlank(lastPersonId) ? FanyaUrls.classPersonUrl(course.id, clazz.id,
                group.getGroupId(), page, PAGE_SIZE, searchMode, "0") : FanyaUrls.classPersonUrl(course.id, clazz.id, group.getGroupId(), page, PAGE_SIZE, searchMode, lastPersonId));
        getLoaderManager().initLoader(LOADER_LIST_MORE, args, new
                StudentLoaderCallbacks());
    }

    /**
     * Updates the list only on status 1. The count in the title then comes from the group count,
     * decreased locally, not from the local list size.
     */
    private void onRemoveResult(ClassManageStudent student, Result result) {
        if (result.getStatus() == 1) {
            if (student != null) {
                changed = true;
                // 从列表中移除Student
                removeStudent(student);
                updateTitle(group.getGroupStudentCount());
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * On success the picked score is added to the row's current integral; on failure the server
     * message is shown.
     */
    private void onScoreResult(Result result, ClassManageStudent student, String score) {
        if (result.getStatus() == 1) {
            changed = true;
            // 更新学生列表中Student对应的积分
            addIntegral(student, score);
        } else {
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * 为指定Student对象添加积分
     *
     * @param student 需要添加积分的Student对象
     * @param score   积分数据
     */
    private void addIntegral(ClassManageStudent student, String score) {
        // A blank score or a null student is ignored. The student is matched by uid: an integral
        // of 5 with score "-3" becomes 2. A score that is not a number ends in the catch and
        // leaves the row unchanged.
        if (student == null || StringUtils.isBlank(score)) {
            return;
        }
        try {
            for (ClassManageStudent s : students) {
                if (StringUtils.isEqual(s.getUid(), student.getUid())) {
                    int newScore = Integer.parseInt(score);
                    newScore += s.getIntegral();
                    s.setIntegral(newScore);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onRemoveResult, but it also refreshes the empty view, so a group emptied by moves
     * shows its tip at once.
     */
    private void onMoveOutResult(Result result, ClassManageStudent student) {
        if (result.getStatus() == 1) {
            if (student != null) {
                changed = true;
                // 从列表中移除Student
                removeStudent(student);
                updateTitle(group.getGroupStudentCount());
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        } else {
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * EventBus subscriber that replaces, rather than adds to, a row's integral. The text must be
     * JSON such as {"uid":"u1","integral":"8"}, which sets the row with uid u1 to 8. A missing or
     * non-numeric integral ends in the catch and leaves the row unchanged.
     */
    @Subscribe
    public void updateStudentIntegral(StringHolder holder) {
        if (StringUtils.isBlank(holder.text)) {
            return;
        }
        // Events arriving while the screen is finishing are ignored, so no row is updated behind a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(holder.text);
            String uid = json.optString("uid");
            String integral = json.optString("integral");
            for (ClassManageStudent student : students) {
                if (StringUtils.isEqual(student.getUid(), uid)) {
                    int newScore = Integer.parseInt(integral);
                    student.setIntegral(newScore);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by personId, unlike removeStudentByUid, and removes only the first match. The group
     * count is decremented only when a row was actually removed.
     */
    private void removeStudent(ClassManageStudent student) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtils.isEqual(students.get(i).getPersonId(),
                    student.getPersonId())) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * A null data object leaves the list as it was. On failure only a non-blank message is shown.
     */
    private void onLoadResult(int id, Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData data = (ClassStudentListData) result.getData();
            if (data == null) {
                return;
            }
            // 成功取得人数
            int total = data.getAllCount();
            // The server total overwrites the count that local removals have been decrementing.
            group.setGroupStudentCount(total);
            // 成功获取本次内容
            List<ClassManageStudent> list = data.getList();
            // 记录当前页数
            page = data.getPage();
            lastPersonId = data.getLastClazzPersonId();
            // A page of 1 or less means a fresh list, so earlier rows are dropped before the new
            // ones are added; later pages append.
            if (page <= 1) {
                students.clear();
            }
            students.addAll(list);
            updateTitle(total);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // With page 1 of 3 the footer offers load-more. With page 3 of 3 it shows no-more and
            // re-runs checkLoadMore 100 ms later, giving the RecyclerView time to lay out the new
            // rows before visible positions are compared.
            if (page < data.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
                footer.showNoMore();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            if (!StringUtils.isBlank(result.getMessage())) {
                ToastUtils2.showToast(getActivity(), result.getMessage());
            }
        }
    }

    /**
     * Picks the empty text from the mode and group: a no-result text in search, a clickable
     * add-member tip for a real group when the class flag is 1, and otherwise a no-member text
     * that differs for the ungrouped view.
     */
    private void updateEmptyView() {
        if (students.isEmpty()) {
            if (isSearchMode()) {
                emptyView.setText(R.string.common_no_search_result);
            } else {
                if (classInfo != null && classInfo.getAddStudentBycouseSet() == Defaults.VALUE && group.getGroupId() != 0) {
                    String tip = getString(R.string.class_manage_add_member_tips_1);
                    // Only the text from the link phrase to the end of the tip is clickable, and
                    // tapping it opens the add-member screen.
                    int start = tip.indexOf(getString(R.string.class_manage_add_member_tips_1_1));
                    SpannableString tipSS = new SpannableString(tip);
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget, this);
                            openAddMember();
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#0099ff"));
                        }
                    };
                    tipSS.setSpan(span, start, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                    emptyView.setText(tipSS);
                } else {
                    if (group.getGroupId() == 0) {
                        emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                    } else {
                        emptyView.setText(R.string.class_manager_class_group_no_member);
                    }
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty raw data leaves the Result untouched. Otherwise the status comes from the "result"
     * field: on 1 the "data" field is parsed into list data, and on any other value "msg" becomes
     * the message. Errors are swallowed, keeping whatever status was already set.
     */
    private void parseResult(Result result) {
        String content = result.getRawData();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
            int status = jsonObject.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String data = jsonObject.optString("data");
                // The parameterized type lets Gson build ClassManageStudent elements in the list
                // instead of generic maps.
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                Gson mGson = GsonProvider.getGson();
                result.setData((ClassStudentListData) (mGson instanceof Gson ? NBSGsonInstrumentation.fromJson(mGson, data, type) : mGson.fromJson(data, type)));
                // An unparseable or null data field becomes an empty list object, so onLoadResult
                // still runs with status 1.
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                result.setMessage(jsonObject.optString("msg"));
            }
        } catch (Exception e) {
        }
    }

    private void showScoreDialog(final ClassManageStudent student) {
        // The picker holds 21 values from -10 to 10, and selection index 21 / 2 = 10 starts it on
        // "0". Picking 0 is still submitted.
        List<String> scoreList = buildScoreList();
        ScorePickerDialog scorePicker = new ScorePickerDialog(getActivity());
        scorePicker.setVisibleCount(3);
        scorePicker.setItems(scoreList);
        scorePicker.setSelection(scoreList.size() / 2);
        scorePicker.setOnScoreSelectListener(new ScorePickerDialog.OnScoreSelectListener() {
            @Override
            public void onSelected(int position, String score) {
                // 发送积分
                if (StringUtils.isBlank(score)) {
                    return;
                }
                submitScore(student, score);
            }

            @Override
            public void onCancel() {
                // 取消
            }
        });
        scorePicker.show();
    }

    private List<String> buildScoreList() {
        List<String> list = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * The request carries the student and score in its callbacks, so onScoreResult can update the
     * right row. The local changed holds the current account's puid, not the field of the same
     * name.
     */
    private void submitScore(ClassManageStudent student, String score) {
        getLoaderManager().destroyLoader(LOADER_SCORE);
        Bundle args = new Bundle();
        String changed = AccountManager.getInstance().getCurrentAccount().getPuid();
        args.putString("apiUrl", FanyaUrls.changeScoreUrl(clazz.id, course.id, changed, student
                .getUid(), score));
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_SCORE, args, new
                StudentLoaderCallbacks(student, score));
    }

    /**
     * The student's url only gates the action. The page opened is built from the class, course and
     * student ids.
     */
    private void openStudentPage(ClassManageStudent student) {
        if (StringUtils.isBlank(student.getUrl())) {
            return;
        }
        PageRouter router = PageRouter.getInstance();
        String url = FanyaUrls.userStudyInfoUrl(clazz.id, course.id, student.getUid(), "t");
        router.openChapter((Context) getActivity(), "", 2, url);
    }

    /**
     * Opens the integral detail page for the student within this class.
     */
    private void openStudentProfile(ClassManageStudent student) {
        PageRouter router = PageRouter.getInstance();
        String url = FanyaUrls.integralDetailUrl(clazz.id, student.getUid());
        router.openChapter((Context) getActivity(), "", 2, url);
    }


    /**
     * 提示 确定从班级内移除学生
     *
     * @param student
     */
    private void confirmDelete(final ClassManageStudent student) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.course_delete_student_message);
        confirmDialog.setPositiveButton(getString(R.string.common_delete), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除操作
                        removeFromClass(student);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        confirmDialog.show();
    }

    /**
     * 提示 确定将学生移出该组
     *
     * @param student
     */
    private void confirmMoveOut(final ClassManageStudent student) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage("确定将学生移出该组吗？");
        confirmDialog.setPositiveButton(getString(R.string.move_out), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 移出操作
                        moveOutOfGroup(student);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        confirmDialog.show();
    }

    /**
     * Moving out means assigning groupId "0" through a multipart POST built here. The entity
     * travels in the callbacks object because onCreateLoader needs it to build the loader.
     */
    private void moveOutOfGroup(final ClassManageStudent student) {
        try {
            getLoaderManager().destroyLoader(LOADER_REMOVE_FROM_GROUP);
            String apiUrl = FanyaUrls.moveOutGroupUrl();
            Bundle args = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("userId", new StringBody(student.getUid(), Charset.forName("utf-8")));
            entity.addPart("groupId", new StringBody("0", Charset.forName("utf-8")));
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_REMOVE_FROM_GROUP, args,
                    new StudentLoaderCallbacks(student, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal identifies the student by personId, while move-out uses the uid. The spinner is
     * shown until handleResult hides it.
     */
    private void removeFromClass(final ClassManageStudent student) {
        try {
            getLoaderManager().destroyLoader(LOADER_REMOVE_FROM_CLASS);
            String apiUrl = FanyaUrls.deleteStudentUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("personId", new StringBody(student.getPersonId(), Charset.forName("utf-8")));
            loadingView.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(LOADER_REMOVE_FROM_CLASS, args,
                    new StudentLoaderCallbacks(student, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen group screen returns the moved userId under REQUEST_CHOOSE_GROUP, and that row is
     * then removed locally.
     */
    private void moveToGroup(ClassManageStudent student) {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.startForResult(getActivity(), args, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Nothing opens when buildMenuItems gives null or an empty list. Choosing an item dismisses
     * the popup before acting on it.
     */
    private void showMoreMenu() {
        final List<String> items = buildMenuItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        final ActionPopup popup = new ActionPopup();
        popup.init(getActivity(), items);
        popup.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        popup.setOnItemSelectListener(new ActionPopup.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item) {
                popup.dismiss();
                onMenuItemSelected(item);
            }
        });
    }

    /**
     * Returns null without classInfo. With the class flag equal to 1, a real group gets add-member
     * and batch edit, while the ungrouped view gets batch edit only; any other flag value gives an
     * empty list.
     */
    private List<String> buildMenuItems() {
        if (classInfo == null) {
            return null;
        }
        List<String> items = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == Defaults.VALUE && group.getGroupId() != 0) {
            items.add(getString(R.string.class_manager_add_member));
        }
        if (classInfo.getAddStudentBycouseSet() == Defaults.VALUE) {
            items.add(getString(R.string.common_batch_edit));
        }
        return items;
    }

    /**
     * Items are matched by their displayed text, so the strings here must be the same resources
     * used in buildMenuItems.
     */
    private void onMenuItemSelected(String item) {
        if (StringUtils.isEqual(item, getString(R.string.class_manager_add_member))) {
            openAddMember();
        } else if (StringUtils.isEqual(item, getString(R.string.common_batch_edit))) {
            openBatchEdit();
        }
    }

    /**
     * Opens the same edit fragment as openAddMember, with mode 2 and its own request code; a
     * RESULT_OK reloads the list from page 1.
     */
    private void openBatchEdit() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("mode", 2);
        FragmentLauncher.startForResult(this, ClassManageEditFragment.class, args, REQUEST_BATCH_EDIT);
    }

    /**
     * Mode 1 of the shared edit fragment; a RESULT_OK reloads the list and marks it changed.
     */
    private void openAddMember() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("mode", 1);
        FragmentLauncher.startForResult(this, ClassManageEditFragment.class, args, REQUEST_ADD_MEMBER);
    }

    private void openChat(String puid) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", puid);
        ChatCourseInfo info = buildChatInfo(course, clazz);
        // Class and course details are attached only when both are present.
        if (info != null) {
            intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
            intent.putExtra("clazzData", info);
        }
        startActivity(intent);
    }

    /**
     * Returns null when either the course or the class is missing, which makes openChat leave out
     * the extras.
     */
    private ChatCourseInfo buildChatInfo(Course course, Clazz clazz) {
        if (course == null || clazz == null) {
            return null;
        }
        ChatCourseInfo info = new ChatCourseInfo();
        info.setClassid(clazz.id);
        info.setClazzName(clazz.name);
        info.setCourseid(course.id);
        info.setCoursename(course.name);
        return info;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Add-member, search and batch edit results reload from page 1. A group move instead removes
     * only the moved row locally and updates the title and empty text, without a request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                loadStudents(true);
                changed = true;
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String uid = data.getStringExtra("userId");
                if (!StringUtils.isBlank(uid)) {
                    changed = true;
                    removeStudentByUid(uid);
                    updateTitle(group.getGroupStudentCount());
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                // A search result only counts when it carries data; a RESULT_OK without an Intent
                // is ignored.
                if (data != null) {
                    changed = true;
                    loadStudents(true);
                }
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                changed = true;
                loadStudents(true);
            }
        }
    }

    /**
     * Matches by uid and removes only the first match; the group count drops only when a row was
     * found.
     */
    private void removeStudentByUid(String uid) {
        for (int i = 0; i < students.size(); i++) {
            ClassManageStudent student = students.get(i);
            if (StringUtils.isEqual(student.getUid(), uid)) {
                students.remove(i);
                group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                break;
            }
        }
    }

    /**
     * Creates the flower manager once, redrawing the list whenever flowers change, and then
     * requests flowers for every uid now in the list.
     */
    protected void loadFlowers() {
        if (flowerManager == null) {
            flowerManager = new FlowerManager(getActivity(), getLoaderManager());
            flowerManager.setOnFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uidList = new ArrayList<>();
        if (students != null) {
            uidList.addAll(collectUids());
        }
        flowerManager.loadFlowers(uidList);
    }

    /**
     * Students with a blank uid are skipped, so the flower request only holds real ids.
     */
    private List<String> collectUids() {
        List<String> uidList = new ArrayList<>();
        for (ClassManageStudent student : students) {
            if (StringUtils.isBlank(student.getUid())) {
                continue;
            }
            uidList.add(student.getUid());
        }
        return uidList;
    }

    /**
     * Lookups are by uid; rows drawn before the manager exists get null.
     */
    private UserFlower findFlower(ClassManageStudent student) {
        if (flowerManager == null) {
            return null;
        }
        String uid = student.getUid();
        return flowerManager.getFlower(uid);
    }

    /**
     * The value of getAddStudentBycouseSet() that turns on the swipe menus, the toolbar menu items
     * and the add-member tip.
     */
    static class Defaults {
        public static final int VALUE = 1;
    }

    /**
     * The right button's action follows the group: id 0 opens batch edit directly, while any other
     * group opens the menu that buildMenuItems fills.
     */
    @NBSInstrumented
    private class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                if (group.getGroupId() == 0) {
                    openBatchEdit();
                } else {
                    showMoreMenu();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Carries the per-request data the loader and result handler need: the student for removals
     * and scores, the score for LOADER_SCORE, and the multipart body for the two removal requests.
     * List and search requests use the empty constructor.
     */
    private class StudentLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private ClassManageStudent student;
        private String score;
        private MultipartEntity entity;

        public StudentLoaderCallbacks() {
        }

        public StudentLoaderCallbacks(ClassManageStudent student, String score) {
            this.student = student;
            this.score = score;
        }

        public StudentLoaderCallbacks(ClassManageStudent student, MultipartEntity entity) {
            this.student = student;
            this.entity = entity;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            // List and search loaders are built without a body. Every other id gets the entity,
            // which is null for score requests because they use the (student, score) constructor.
            if (id == LOADER_LIST || id == LOADER_LIST_MORE) {
                loader = new DataLoader(getActivity(), args);
            } else {
                loader = new DataLoader(getActivity(), args, entity);
            }
            loader.setOnCompleteListener(loadListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        /**
         * Hides the spinner for every request kind and then dispatches by loader id.
         */
        public void handleResult(@NonNull Loader<Result> loader,
                                 Result result) {
            loadingView.setVisibility(View.GONE);
            int id = loader.getId();
            // Destroying the finished loader means a later initLoader with this id runs a new
            // request instead of handing back this cached result.
            getLoaderManager().destroyLoader(id);
            if (id == LOADER_LIST || id == LOADER_LIST_MORE) {
                onLoadResult(id, result);
            } else if (id == LOADER_REMOVE_FROM_CLASS) {
                onRemoveResult(student, result);
            } else if (id == LOADER_SCORE) {
                onScoreResult(result, student, score);
            } else if (id == LOADER_REMOVE_FROM_GROUP) {
                onMoveOutResult(result, student);
            }
        }

    }

}
