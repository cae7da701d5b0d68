/*
 * Shows a class roster as one scrolling list: teacher and assistant sections loaded once through a
 * LiveData network call, and a student section paged through a support Loader whose URL depends on
 * the chosen sort order. onActivityCreated reads the "class" argument and starts both requests, so
 * clazz must be set before any loading method runs. Member responses are parsed on the loader's
 * background thread by parseMembers, which writes status, data and message onto the Result that
 * onMembersLoaded reads later on the main thread. The teachers, assistants and members lists are
 * shared with the adapter and changed in place, with a type-1 entry heading each non-empty
 * section, and flower data is requested per section after each load and read back through the
 * member listener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.TeacherApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class StudentClassFragment extends BaseFragment {

    /**
     * Loader id used both for initLoader and to filter the shared DataLoader completion callback;
     * StudentSearchFragment uses the next id so the two loaders never collide.
     */
    private final static int LOADER_ID_MEMBERS = 64257;
    /**
     * Sort type values; the third order, sort by number, has no constant and appears as the
     * literal 2 in sortType, showSortMenu and onMembersLoaded.
     */
    protected static final int SORT_BY_SCORE = 0;
    protected static final int SORT_BY_SCORE_DESC = 1;
    /**
     * Page number last reported by the server; 0 means nothing loaded yet, and loadMembers
     * requests pageIndex + 1, or page 1 while pageIndex is below 1.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * One paging cursor per sort order: the last class person id the server returned for that
     * order, sent back with the next page request; blank means start over, and "0" is sent in its
     * place.
     */
    private String lastNumberPersonId = "";
    private String lastScorePersonId = "";
    private String lastScoreDescPersonId = "";
    private int sortType = 2;   //排序类别，0 成绩 升序，1 成绩 降序，2 序号排序
    /**
     * Taken from allCount of the last successful member page and handed to the adapter through
     * getStudentCount.
     */
    private int totalCount;    //总人数

    /**
     * These three lists are passed by reference to the adapter and are never reassigned, so adding
     * to or clearing them followed by notifyDataSetChanged is how the list on screen changes.
     */
    private List<StudentClassMember> teachers = new ArrayList<StudentClassMember>();
    private List<StudentClassMember> assistants = new ArrayList<StudentClassMember>();
    protected List<StudentClassMember> members = new ArrayList<StudentClassMember>();

    protected Clazz clazz;

    private FlowerManager flowerManager;

    //view
    protected View titleBar;
    private TextView titleView;
    private Button backButton;

    private RecyclerView recyclerView;

    protected View progressBar;

    private CourseGroupChatLabel groupChatLabel;

    private BottomOptionsWindow sortPopup;

    protected TextView messageTip;

    /* Adapter */
    protected StudentClassAdapter adapter;
    protected ListFooter footer;
    //listener
    private HeaderFooterAdapter.OnItemClickListener footerListener = new HeaderFooterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (view != null && view instanceof ListFooter) {
                ((ListFooter) view).loadMore();
            }
        }
    };

    /**
     * Bridges adapter rows back to the fragment: the add button opens the sort menu, a row action
     * opens the profile screen, a row click opens the member page, and flower and count lookups
     * read fragment state.
     */
    private StudentClassAdapter.ClassMemberListener memberActionListener = new
            StudentClassAdapter.ClassMemberListener() {
        @Override
        public void onAddClick() {
            showSortMenu();
        }

        @Override
        public void onMemberAction(StudentClassMember classMember, int layoutType) {
            String userId = "";
            // 0：教师行，使用 userId；其余使用 uid
            if (layoutType == 0) {
                userId = classMember.getUserId();
            } else {
                userId = classMember.getUid();
            }
            // The profile screen gets the chosen id as "puid"; class and course info is attached,
            // with source code CODE_54, only when buildChatCourseInfo finds both clazz and its
            // course.
            Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
            intent.putExtra("puid", userId);
            ChatCourseInfo chatCourse = buildChatCourseInfo(clazz);
            if (chatCourse != null) {
                intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
                intent.putExtra("clazzData", chatCourse);
            }
            startActivity(intent);
            LoginInfoActivity.onProfileOpened(getActivity(), "", userId);
        }

        @Override
        public void onMemberClick(StudentClassMember classMember) {
            contactMember(classMember);
        }

        @Override
        public UserFlower getFlower(StudentClassMember classMember) {
            return getFlowerOf(classMember);
        }

        @Override
        public int getStudentCount() {
            return totalCount;
        }
    };

    //data loader
    private DataLoader.OnCompleteListener loadCompleteListener =
            new DataLoader.OnCompleteListener() {
                // Runs on the loader's background thread, so JSON and Gson parsing stay off the
                // main thread; the same Result object then reaches onLoadFinished on the main
                // thread.
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    if (id == LOADER_ID_MEMBERS) {
                        parseMembers(result);
                    }
                }
            };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_student_class,
                container,
                false);
        // initViews builds the adapter, footer and progress bar, which loadArguments and the
        // loaders use, so it must run before onActivityCreated.
        initViews(root);
        return root;
    }

    /**
     * The adapter has to exist before initSearchBar and initFooter because both add views to it,
     * and it is attached to the RecyclerView only after those header and footer views are in
     * place.
     */
    private void initViews(View root) {
        titleBar = root.findViewById(R.id.viewTitleBar);
        titleView = root.findViewById(R.id.tvTitle);
        backButton = root.findViewById(R.id.btnLeft);

        recyclerView = root.findViewById(R.id.rvMembers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every scroll-state change re-checks whether the footer should allow loading more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        progressBar = root.findViewById(R.id.pbWait);

        titleView.setText(R.string.clazz);
        backButton.setOnClickListener(new BackClickListener());

        adapter = new StudentClassAdapter(getContext(),
                teachers,
                assistants,
                members);
        adapter.setItemClickListener(footerListener);
        adapter.setListener(memberActionListener);
        initSearchBar();
        initFooter();
        recyclerView.setAdapter(adapter);
        messageTip = root.findViewById(R.id.tvMessageTip);
    }

    /**
     * Acts only when the footer reports status 2, and compares the adapter's real item count with
     * the span of visible positions, which is one less than the rows shown; for example first 0
     * and last 9 give 9, so 30 items enable the footer and show load complete, while 5 items
     * disable it.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firsVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisibleItem - firsVisibleItem;
            final int itemCount = adapter.getRealItemCount();
            if (itemCount > visibleItemCount) {
                footer.setLoadEnable(true);
                footer.showLoadComplete();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Adds two header views in order, the search bar and then the group chat label; a subclass
     * that overrides this adds neither, leaving groupChatLabel null, which refreshGroupChatLabel
     * checks for.
     */
    protected void initSearchBar() {
        StiffSearchBar searchBar = new StiffSearchBar(getContext());
        searchBar.setParentViewBackground(Color.parseColor("#F5F6F8"));
        searchBar.setContentViewBackground(R.drawable.search_bg_white);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        adapter.addHeaderView(searchBar);
        groupChatLabel = new CourseGroupChatLabel(getContext());
        groupChatLabel.setTvLabel("班级群聊");
        groupChatLabel.setOnClickListener(new CourseGroupChatLabel.OnChatLabelClickListener() {
            @Override
            public void onLabelClick() {
                openGroupChat();
            }
        });
        adapter.addHeaderView(groupChatLabel);
    }

    /**
     * Does nothing until clazz has been read from the arguments.
     */
    private void openGroupChat() {
        if (clazz != null) {
            PageRouter.getInstance().openClazz(getActivity(), clazz, false);
        }
    }

    /**
     * The footer starts disabled, and onMembersLoaded enables it while more pages remain; its
     * load-more callback calls loadMembers, which asks for the page after pageIndex.
     */
    protected void initFooter() {
        footer = new ListFooter(getContext());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMembers();
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
    }

    /**
     * Returns null unless both the class and its course are present, and callers then skip
     * attaching course info.
     */
    private ChatCourseInfo buildChatCourseInfo(Clazz clazz) {
        if (clazz == null) {
            return null;
        }
        Course course = clazz.course;
        if (course == null) {
            return null;
        }
        ChatCourseInfo chatCourseInfo = new ChatCourseInfo();
        chatCourseInfo.setClassid(clazz.id);
        chatCourseInfo.setClazzName(clazz.name);
        chatCourseInfo.setCourseid(course.id);
        chatCourseInfo.setCoursename(course.name);
        return chatCourseInfo;
    }

    //排序方式
    private void showSortMenu() {
        // The popup is built once and reused; choosing an option clears that order's cursor and
        // reloads from page 1 through changeSort, while an option matching none of the three
        // strings is ignored.
        if (sortPopup == null) {
            sortPopup = new BottomOptionsWindow();
            sortPopup.open(getContext(), getSortOptions(), true);
            sortPopup.setSelected(0);
            sortPopup.setListener(new BottomOptionsWindow.OptionListener() {
                @Override
                public void onOptionSelected(String option) {
                    // Options are matched by their displayed text, so these resource ids must be
                    // the same ones getSortOptions adds.
                    if (StringUtils.isEqual(
                            option, getResources().getString(R.string.class_student_sort_by_number))) {
                        lastNumberPersonId = "";
                        changeSort(2);
                    } else if (StringUtils.isEqual(option
                            , getResources().getString(R.string.class_student_sort_by_score))) {
                        lastScorePersonId = "";
                        changeSort(SORT_BY_SCORE);
                    } else if (StringUtils.isEqual(option
                            , getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        lastScoreDescPersonId = "";
                        changeSort(SORT_BY_SCORE_DESC);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        sortPopup.show(titleView);
    }

    private List<String> getSortOptions() {
        List<String> options = new ArrayList<String>();
        options.add(getResources().getString(R.string.class_student_sort_by_number));
        options.add(getResources().getString(R.string.class_student_sort_by_score));
        options.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * Setting pageIndex to 0 makes loadMembers ask for page 1, and onMembersLoaded then clears the
     * old members before appending the new ones.
     */
    private void changeSort(int type) {
        this.sortType = type;
        pageIndex = 0;
        loadMembers();
    }

    /**
     * Builds the member page URL from class id, course id, the member's uid and "s" and opens it
     * through PageRouter; clazz and clazz.course must both be non-null.
     */
    private void contactMember(StudentClassMember member) {
        final PageRouter pageRouter = PageRouter.getInstance();
        String url = FanyaUrls.getMemberPageUrl(
                clazz.id, clazz.course.id, member.getUid(), "s");
        pageRouter.openChapter((Context) getActivity(), "", 2, url);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView so that the views and adapter used by
        // the requests already exist.
        loadArguments();
    }

    /**
     * Requires an arguments bundle holding a "class" parcelable; loadTeachers and loadMembers both
     * read clazz.course without a null check.
     */
    protected void loadArguments() {
        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("class");
        loadTeachers();
        loadMembers();
    }

    @Override
    public void onResume() {
        // The label is rebound on every resume so it shows the group conversation as it stands
        // when the user returns to this screen.
        super.onResume();
        //群组信息
        refreshGroupChatLabel();
    }

    /**
     * Looks up the group conversation by clazz.chatid; skipped while clazz is unset or the label
     * was never created.
     */
    private void refreshGroupChatLabel() {
        ConversationManager conversationManager = ConversationManager.getInstance(getContext());
        if (clazz != null) {
            ConversationInfo conversation = conversationManager.getGroupConversation(clazz.chatid);
            if (groupChatLabel != null) {
                groupChatLabel.bindConversation(conversation);
            }
        }
    }

    /**
     * The custom parser turns the raw body into TeacherListData, and the observer is tied to this
     * fragment's lifecycle: loading shows the spinner, success with result 1 fills the teacher
     * sections, success with another result shows the server message, and an error only hides the
     * spinner.
     */
    private void loadTeachers() {
        //获取教师信息
        NetworkManager.getInstance()
                .setParser(new ResponseBodyParser() {
                    @Override
                    public TeacherListData parse(ResponseBody responseBody) throws IOException {
                        final String response = responseBody.string();
                        return parseTeachers(response);
                    }
                })
                .setBaseUrl("https://course-api.example/")
                .create(TeacherApi.class)
                .getTeacherList(clazz.course.id, clazz.id)
                .observe(this, new Observer<ApiResponse<TeacherListData>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TeacherListData> apiResponse) {
                        if (apiResponse.isLoading()) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null) {
                                // The result field is set by parseTeachers and is 1 only when the
                                // top-level "result" in the response was 1.
                                if (apiResponse.data.getResult() == 1) {
                                    showTeachers(apiResponse.data);
                                } else {
                                    ToastUtils2.showText(getContext(), apiResponse.data.getMsg());
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        } else if (apiResponse.isError()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reads the {result, data} envelope and, when result is 1, deserializes the "data" string with
     * Gson and stamps result 1 on it; an empty response returns a new object without setting
     * result, and a parse exception is printed and the current value returned.
     */
    private TeacherListData parseTeachers(String response) {
        TeacherListData teacherListData = new TeacherListData();
        if (StringUtils.isEmpty(response)) {
            return teacherListData;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(response);
            if (root.optInt("result") == 1) {
                final String data = root.optString("data");
                final Gson gson = GsonProvider.getGson();
                teacherListData = gson.fromJson(data, TeacherListData.class);
                teacherListData.setResult(1);
            } else {
                teacherListData.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teacherListData;
    }

    /**
     * Each non-empty section gets a new type-1 entry in front of its people, and getTeacherUids
     * skips those entries; items are appended, so each call adds to whatever the lists already
     * hold, and flowers for the teacher section are requested afterwards.
     */
    private void showTeachers(TeacherListData teachers) {
        if (teachers.getTeamTeacherData() != null && !teachers.getTeamTeacherData().isEmpty()) {
            StudentClassMember typedMember = new StudentClassMember();
            typedMember.setType(1);
            this.teachers.add(typedMember);
            this.teachers.addAll(teachers.getTeamTeacherData());
        }
        if (teachers.getTeamAssistantData() != null && !teachers.getTeamAssistantData().isEmpty()) {
            StudentClassMember typedMember = new StudentClassMember();
            typedMember.setType(1);
            this.assistants.add(typedMember);
            this.assistants.addAll(teachers.getTeamAssistantData());
        }
        adapter.notifyDataSetChanged();
        loadFlowers(0);
    }

    private void loadMembers() {
        // Destroying the old loader first matters because initLoader with an id that still exists
        // reuses that loader and ignores the new arguments, so a new page or sort order would not
        // be fetched.
        getLoaderManager().destroyLoader(LOADER_ID_MEMBERS);
        // For example pageIndex 0 gives page 1 and pageIndex 3 gives page 4.
        final int page = pageIndex < 1 ? 1 : pageIndex + 1;
        final String apiUrl;
        // Both score orders use the sorted URL with sortType and that order's cursor; any other
        // sortType uses the plain member URL with the number cursor.
        if (sortType == SORT_BY_SCORE) {
            if (StringUtils.isBlank(lastScorePersonId)) {
                apiUrl = FanyaUrls.getSortedClassMembersUrl(
                        clazz.course.id, clazz.id, -1L, page, pageSize, "0", sortType);
            } else {
                apiUrl = FanyaUrls.getSortedClassMembersUrl(
                        clazz.course.id, clazz.id, -1L, page, pageSize, lastScorePersonId, sortType);
            }
        } else if (sortType == SORT_BY_SCORE_DESC) {
            if (StringUtils.isBlank(lastScoreDescPersonId)) {
                apiUrl = FanyaUrls.getSortedClassMembersUrl(
                        clazz.course.id, clazz.id, -1L, page, pageSize, "0", sortType);
            } else {
                apiUrl = FanyaUrls.getSortedClassMembersUrl(
                        clazz.course.id, clazz.id, -1L, page, pageSize, lastScoreDescPersonId, sortType);
            }
        } else {
            if (StringUtils.isBlank(lastNumberPersonId)) {
                apiUrl = FanyaUrls.getClassMembersUrl(clazz.course.id, clazz.id, -1L, page, pageSize, "0");
            } else {
                apiUrl = FanyaUrls.getClassMembersUrl(clazz.course.id, clazz.id, -1L, page, pageSize, lastNumberPersonId);
            }
        }
        final Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl", apiUrl);
        // The spinner is shown only while the first page loads.
        if (page == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
        getLoaderManager().initLoader(LOADER_ID_MEMBERS, loaderArgs, new MemberLoaderCallbacks());
    }

    private void parseMembers(Result result) {
        // An empty body returns without touching the Result, so its status stays whatever
        // DataLoader gave it.
        String response = result.getRawData();
        if (StringUtils.isEmpty(response)) {
            return;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(response);
            int status = root.optInt("result");
            // Status is copied onto Result so that onMembersLoaded can branch without parsing
            // again. If an exception occurs, the status is set back to 0.
            result.setStatus(status);
            if (status == 1) {
                final String data = root.optString("data");
                // The generic type ClassStudentListData<StudentClassMember> is built explicitly
                // because Gson cannot recover the element type from the raw class alone.
                ParameterizedType type = DataParser.type(ClassStudentListData.class, StudentClassMember.class);
                final Gson gson = GsonProvider.getGson();
                result.setData((ClassStudentListData<StudentClassMember>) gson.fromJson(data, type));

                // A null from Gson is replaced by an empty instance so onMembersLoaded can read
                // page and list fields without a null check.
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<StudentClassMember>());
                }
            } else {
                result.setMessage(root.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    /**
     * On success stores the page, the total count and the cursor for the current sort, then fills
     * the members section; on failure it shows the message, and in both cases the spinner is
     * hidden.
     */
    private void onMembersLoaded(Result result) {
        if (result.getStatus() == 1) {
            final ClassStudentListData<StudentClassMember> result1
                    = (ClassStudentListData<StudentClassMember>) result.getData();
            pageIndex = result1.getPage();
            totalCount = result1.getAllCount();

            // The final else covers SORT_BY_SCORE_DESC, so each order keeps its own cursor.
            if (sortType == SORT_BY_SCORE) {
                lastScorePersonId = result1.getLastClazzPersonId();
            } else if (sortType == 2) {
                lastNumberPersonId = result1.getLastClazzPersonId();
            } else {
                lastScoreDescPersonId = result1.getLastClazzPersonId();
            }

            List<StudentClassMember> memberList = result1.getList();

            // Page 1 replaces the members and adds a type-1 entry at the head only when the page
            // has people, so an empty class shows no student section.
            if (pageIndex <= 1) {
                this.members.clear();
                if (memberList != null && !memberList.isEmpty()) {
                    StudentClassMember typedMember = new StudentClassMember();
                    typedMember.setType(1);
                    members.add(typedMember);
                }
            }
            if (memberList != null) {
                members.addAll(memberList);
            }
            adapter.notifyDataSetChanged();
            // For example page 2 of 5 leaves load-more enabled, while page 5 of 5 disables it and
            // shows load complete.
            if (pageIndex < result1.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
                footer.showLoadComplete();
            }
            // Requests flowers for every member loaded so far, not only the new page, since
            // getMemberUids walks the whole list.
            loadFlowers(1);
        } else {
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 获取花朵信息
     *
     * @param position 传 0 传 任教和助教  传 1 传学生
     */
    protected void loadFlowers(int position) {
        // The FlowerManager is created on first use and reused, and its change listener redraws
        // the whole list whenever flower data arrives.
        if (flowerManager == null) {
            flowerManager = new FlowerManager(getActivity(), getLoaderManager());
            flowerManager.setFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> uids = new ArrayList<String>();
        // Any position other than 0 takes the member path.
        if (position == 0) {
            List<String> userIds = getTeacherUids();
            if (userIds != null) {
                uids.addAll(userIds);
            }
        } else {
            List<String> memberIds = getMemberUids();
            if (memberIds != null) {
                uids.addAll(memberIds);
            }
        }
        flowerManager.requestFlowers(uids);
    }

    /**
     * Skips type-1 entries; students are identified by uid here, while teacher rows use userId.
     */
    private List<String> getMemberUids() {
        List<String> memberIds = new ArrayList<String>();
        for (StudentClassMember member : members) {
            if (member.getType() != 1) {
                memberIds.add(member.getUid());
            }
        }
        return memberIds;
    }

    private List<String> getTeacherUids() {
        List<String> teacherIds = new ArrayList<String>();
        for (StudentClassMember teacher : teachers) {
            if (teacher.getType() != 1) {
                teacherIds.add(teacher.getUserId());
            }
        }
        for (StudentClassMember assistant : assistants) {
            if (assistant.getType() != 1) {
                teacherIds.add(assistant.getUserId());
            }
        }
        return teacherIds;
    }

    /**
     * Returns null until loadFlowers has run once; uses uid and falls back to userId, so both
     * student and teacher rows find their flower.
     */
    private UserFlower getFlowerOf(StudentClassMember member) {
        if (flowerManager == null) {
            return null;
        }
        String userId = member.getUid();
        if (StringUtils.isEmpty(userId)) {
            userId = member.getUserId();
        }
        return flowerManager.getFlower(userId);
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), StudentClassSearchActivity.class);
        Bundle bundle = new Bundle();
        // Passed under "class", the same key loadArguments reads.
        bundle.putParcelable("class", clazz);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener is only set on backButton, and the check limits finishing the activity
            // to that button.
            if (v == backButton) {
                getActivity().finish();
            }
        }
    }

    // Loaders
    private class MemberLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Returns null for any id other than LOADER_ID_MEMBERS.
         */
        @NonNull
        @Override
        public Loader onCreateLoader(int loaderId, @Nullable Bundle args) {
            DataLoader loader = null;
            if (loaderId == LOADER_ID_MEMBERS) {
                loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(loadCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        /**
         * The loader is destroyed once its result arrives, so a later initLoader with the same id
         * creates a new loader and this result is not delivered again.
         */
        public void handleLoadResult(@NonNull Loader<Result> loader, Result data) {
            final int loaderId = loader.getId();
            getLoaderManager().destroyLoader(loaderId);
            if (loaderId == LOADER_ID_MEMBERS) {
                onMembersLoaded(data);
            }
        }
    }
}
