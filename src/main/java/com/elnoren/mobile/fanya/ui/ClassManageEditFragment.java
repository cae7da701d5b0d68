/*
 * Runs one screen for managing a class's members in one of three modes: adding students to a
 * group, batch editing a group's members, or showing a class's groups and students. Arguments are
 * read first, and the mode then decides which buttons appear and which request loads the first
 * data. Every network call runs through the LoaderManager under a fixed id: the caller destroys
 * any loader with that id, then calls initLoader with a LoaderCallback. loadCompleteListener
 * parses the response by id in the background, and handleLoadResult sends the parsed Result to the
 * matching handler. The student and group lists, the selection, the paging cursor and the
 * dataChanged flag are shared by all handlers, and dataChanged becomes the activity result on
 * exit.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

@NBSInstrumented
public class ClassManageEditFragment extends BaseFragment {
    /**
     * Page size sent with each student list request; the server's pageCount, not this value,
     * decides when the footer stops offering more.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Base loader id; the derived ids below are 0xff01 to 0xff04. Each id picks both the
     * background parser in loadCompleteListener and the UI handler in handleLoadResult.
     */
    private static final int LOADER_STUDENT_LIST = 0xff00;
    private static final int LOADER_ADD_MEMBERS = LOADER_STUDENT_LIST + 0x01;
    private static final int REQUEST_CLASS_INFO = LOADER_STUDENT_LIST + 0x02;
    private static final int LOADER_DISSOLVE_GROUP = LOADER_STUDENT_LIST + 0x03;
    private static final int LOADER_REMOVE_MEMBERS = LOADER_STUDENT_LIST + 0x04;

    /**
     * Used only as the activity request code matched in onActivityResult. Loader ids are a
     * separate namespace, so sharing the value of LOADER_STUDENT_LIST does not clash.
     */
    private static final int REQUEST_CHOOSE_GROUP = LOADER_STUDENT_LIST;

    /**
     * Modes are compared with ==, so MODE_CLASS_STUDENT (3) is a mode of its own and is never
     * treated as add plus batch edit.
     */
    public static final String MODE_KEY = "mode";
    public static final int MODE_ADD_MEMBER = 0x01;
    public static final int MODE_BATCH_EDIT = MODE_ADD_MEMBER << 1;
    public static final int MODE_CLASS_STUDENT = 0x03;

    private View backButton;
    private TextView titleView;
    private Button rightButton;
    private ListView listView;
    private TextView emptyView;
    private View progressBar;

    private View bottomView;
    private TextView deleteView;
    private TextView groupView;
    private View reloadView;

    private ListFooter footer;

    /**
     * Paging cursor taken from the last successful student response. page starts at 0, so the
     * first request always asks for page 1.
     */
    private String lastPersonId;
    private int page;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private int mode;
    private ClassManageInfo classInfo;

    /**
     * These lists are handed to the adapter in initViews. The handlers change them in place and
     * then call notifyDataSetChanged.
     */
    private List<ClassManageStudent> students = new ArrayList<>();
    private List<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Students the user has toggled through onStudentRemove. The finish and bottom buttons are
     * enabled from this list, and it is cleared whenever the list is refreshed.
     */
    private List<ClassManageStudent> selectedStudents = new ArrayList<>();

    /**
     * Set by each successful add, remove, dissolve or group move. finishWithResult turns it into
     * RESULT_OK so the caller knows to reload.
     */
    private boolean dataChanged;

    private ClassManageListAdapter adapter;

    public static ClassManageEditFragment newInstance(Bundle bundle) {
        ClassManageEditFragment fragment = new ClassManageEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With bad arguments the host activity is closed and no view is returned, so no view setup
        // or request runs.
        if (!readArguments()) {
            getActivity().finish();
            return null;
        }

        // The order matters: views must be bound before initViews uses them, and loadData runs
        // last so the adapter and footer exist before any loader result arrives.
        View view = inflater.inflate(R.layout.fragment_class_manage_choose_edit_students, null);
        bindViews(view);
        initViews();
        bindListeners();
        loadData();

        return view;
    }

    /**
     * Class and course are needed in every mode. A group is also needed in add and batch modes,
     * and classInfo in class-student mode. Any other mode value passes with only class and course.
     */
    private boolean readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }

        clazz = arguments.getParcelable("class");
        course = arguments.getParcelable("course");
        classInfo = arguments.getParcelable("classInfo");

        mode = arguments.getInt(MODE_KEY);
        // The group is read only in these two modes, so in class-student mode the field stays
        // null.
        if (isAddMemberMode() || isBatchEditMode()) {
            group = arguments.getParcelable("group");
            if (group == null) {
                return false;
            }
        } else if (isClassStudentMode()) {
            if (classInfo == null) {
                return false;
            }
        }

        return !(clazz == null || course == null);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnLeft);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        listView = (ListView) view.findViewById(R.id.lvList);
        emptyView = (TextView) view.findViewById(R.id.tvEmptyMessage);
        // The empty text, spinner, delete button and reload view start hidden; the load handlers
        // decide when each one shows.
        emptyView.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        bottomView = view.findViewById(R.id.llBottomView);
        deleteView = (TextView) view.findViewById(R.id.tvDelete);
        deleteView.setVisibility(View.GONE);
        groupView = (TextView) view.findViewById(R.id.tvGroup);

        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    private void initViews() {
        // A group with id 0 shows the sub-group label on the group button; any other group, or
        // none, shows the move label.
        if (group != null && group.getGroupId() == 0) {
            groupView.setText(getResources().getString(R.string.class_manage_sub_group));
        } else {
            groupView.setText(getResources().getString(R.string.common_move));
        }

        if (isAddMemberMode()) {
            titleView.setText("添加组员");
            rightButton.setText(getString(R.string.finish));
            // With no selection yet, this draws the finish button greyed out and not clickable.
            updateFinishButton();
            rightButton.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
        } else if (isBatchEditMode()) {
            titleView.setText(R.string.common_batch_edit);
            rightButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            // Starts the delete and group buttons in their disabled look because nothing is
            // selected.
            updateBottomButtons();
        } else if (isClassStudentMode()) {
            titleView.setText(classInfo.getClazzName());
            rightButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            updateBottomButtons();
        }

        // Groups go before students in the adapter's arguments; in class-student mode both lists
        // get a type-1 header row when filled.
        adapter = new ClassManageListAdapter(getActivity(), groups, students);
        adapter.setListener(memberListener);

        setupFooter();

        listView.setAdapter(adapter);
    }

    /**
     * The footer starts disabled and is switched on only after onStudentsLoaded sees a page. Its
     * load-more callback always asks for the next page, never a refresh.
     */
    private void setupFooter() {
        footer = new ListFooter(getActivity());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStudents(false);
            }
        });
        footer.setLoadEnable(false);
        this.listView.addFooterView(this.footer);
    }

    private void bindListeners() {
        ClickHandler clickHandler = new ClickHandler();

        backButton.setOnClickListener(clickHandler);
        rightButton.setOnClickListener(clickHandler);
        deleteView.setOnClickListener(clickHandler);
        groupView.setOnClickListener(clickHandler);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ListView.getCount includes the footer view, so this fires when scrolling stops
                // with the footer row on screen, and loadMore then leads to loadStudents(false).
                if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    footer.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At footer status 2, if every row already fits on screen the footer is switched
                // off; otherwise it is kept on and shows the finished state.
                if (footer.getStatus() == 2) {
                    if (totalItemCount <= visibleItemCount) {
                        footer.setLoadEnable(false);
                    } else {
                        footer.setLoadEnable(true);
                        footer.showLoadFinish();
                    }
                }
            }
        });
    }

    /**
     * The group is dissolved only from the positive button; cancel just dismisses the dialog.
     */
    private void confirmDissolveGroup(final ClassManageGroup targetGroup) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage("确定解散该分组?");
        confirmDialog
                .setPositiveButton(
                        getString(R.string.comment_ok),
                        (dialog, which) -> dissolveGroup(targetGroup)
                )
                .setNegativeButton(getString(R.string.comment_cancle), null);
        confirmDialog.show();
    }

    /**
     * Shows the spinner and posts the course, class and group ids as a multipart body. The result
     * comes back in onDissolveGroupResult.
     */
    private void dissolveGroup(ClassManageGroup targetGroup) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            // initLoader reuses a loader that already exists under the same id, so the old one is
            // destroyed first to make sure this new body is sent.
            getLoaderManager().destroyLoader(LOADER_DISSOLVE_GROUP);

            Bundle args = new Bundle();
            String url = FanyaUrls.dismissInnerGroupUrl();

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("courseId", new StringBody(this.course.id, Charset.forName("utf-8")));
            multipartEntity.addPart("classId", new StringBody(this.clazz.id, Charset.forName("utf-8")));
            multipartEntity.addPart("clsInnerGroupId", new StringBody(targetGroup.getGroupId() + "", Charset.forName("utf-8")));

            args.putString("apiUrl", url);

            // The target group travels inside the callback so the result handler knows which row
            // to drop from the list.
            getLoaderManager().initLoader(LOADER_DISSOLVE_GROUP, args, new LoaderCallback(multipartEntity, targetGroup));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete and group buttons are drawn in fixed colors and made clickable only while at
     * least one student is selected. Add mode has no bottom bar, so nothing happens there.
     */
    private void updateBottomButtons() {
        if (isBatchEditMode() || isClassStudentMode()) {
            if (selectedStudents.isEmpty()) {
                deleteView.setTextColor(Color.parseColor("#999999"));
                groupView.setTextColor(Color.parseColor("#999999"));
                deleteView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                groupView.setBackgroundColor(Color.parseColor("#f7f7f7"));

                deleteView.setClickable(false);
                groupView.setClickable(false);
            } else {
                deleteView.setTextColor(getResources().getColor(R.color.white));
                groupView.setTextColor(getResources().getColor(R.color.white));
                deleteView.setBackgroundColor(Color.parseColor("#fb362d"));
                groupView.setBackgroundColor(Color.parseColor("#74a3e0"));
                deleteView.setClickable(true);
                groupView.setClickable(true);
            }
        }
    }

    /**
     * The finish label carries the selection count; for example, three selected students show the
     * finish text followed by "(3)". With nothing selected it is greyed out and not clickable.
     */
    private void updateFinishButton() {
        if (isAddMemberMode()) {
            if (selectedStudents.isEmpty()) {
                rightButton.setTextColor(Color.parseColor("#b3b3b3"));
                rightButton.setText(getString(R.string.finish));
                rightButton.setClickable(false);
            } else {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setText(getString(R.string.finish) + "(" + selectedStudents.size() + ")");
                rightButton.setClickable(true);
            }
        }
    }

    /**
     * Class-student mode first loads class info, and onClassInfoLoaded then starts the student
     * load when the class has students.
     */
    private void loadData() {
        if (isAddMemberMode() || isBatchEditMode()) {
            loadStudents(true);
        } else if (isClassStudentMode()) {
            loadClassInfo();
        }
    }

    private void loadClassInfo() {
        progressBar.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        getLoaderManager().destroyLoader(REQUEST_CLASS_INFO);
        String url = FanyaUrls.fetchClassDetailUrl(course.id, clazz.id, "t");

        Bundle arguments = new Bundle();
        arguments.putString("apiUrl", url);
        getLoaderManager().initLoader(REQUEST_CLASS_INFO, arguments, new LoaderCallback());
    }

    /**
     * A refresh, or a first load while page is still 0, asks for page 1 and shows the spinner.
     * Otherwise it asks for page+1 and relies on the footer to show progress; for example, page 2
     * with refresh false requests page 3.
     */
    private void loadStudents(boolean refresh) {
        reloadView.setVisibility(View.GONE);

        getLoaderManager().destroyLoader(LOADER_STUDENT_LIST);

        int loadPage = 1;
        if (page >= 1 && !refresh) {
            loadPage = page + 1;
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        String url;

        // Before any response has set lastPersonId, the literal "0" is sent as the cursor; after
        // that, the last returned person id is sent.
        if (StringUtils.isBlank(lastPersonId)) {
            url = FanyaUrls.classPersonUrl(
                    course.id,
                    clazz.id,
                    isAddMemberMode() || isClassStudentMode() ? 0 : group.getGroupId(),
                    loadPage,
                    PAGE_SIZE,
                    0,
                    "0"
            );
        } else {
            url = FanyaUrls.classPersonUrl(
                    course.id,
                    clazz.id,
                    isAddMemberMode() || isClassStudentMode() ? 0 : group.getGroupId(),
                    loadPage,
                    PAGE_SIZE,
                    0,
                    lastPersonId
            );
        }

        Bundle arguments = new Bundle();
        arguments.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_STUDENT_LIST, arguments, new LoaderCallback());
    }

    /**
     * Sends the comma-joined user ids of the selection and the target group's id. Success is
     * handled in onAddMembersResult, which closes the screen in add mode.
     */
    private void submitAddMembers() {
        getLoaderManager().destroyLoader(LOADER_ADD_MEMBERS);

        try {
            String url = FanyaUrls.updateGroupUrl();
            Bundle args = new Bundle();

            MultipartEntity multipartEntity = new MultipartEntity();

            String uid = joinSelectedUserIds();

            multipartEntity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            multipartEntity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            multipartEntity.addPart("userId", new StringBody(uid, Charset.forName("utf-8")));
            multipartEntity.addPart("groupId", new StringBody(this.group.getGroupId() + "", Charset.forName("utf-8")));

            args.putString("apiUrl", url);

            getLoaderManager().initLoader(LOADER_ADD_MEMBERS, args, new LoaderCallback(multipartEntity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the whole list is reloaded, so removed students leave the list only when the
     * server data comes back. On failure the server message is shown and the selection is kept.
     */
    private void onRemoveMembersResult(Result result) {
        if (result.getStatus() == 1) {
            dataChanged = true;

            if (isBatchEditMode()) {
                refreshStudents();
            } else if (isClassStudentMode()) {
                refreshClassInfo();
            }
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    /**
     * A dissolved group is removed from the local list without a reload, and the empty view is
     * rechecked in case it was the last row.
     */
    private void onDissolveGroupResult(Result result, ClassManageGroup targetGroup) {
        if (result.getStatus() == 1) {
            dataChanged = true;

            if (targetGroup != null) {
                removeGroupFromList(targetGroup);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    /**
     * Removes only the first group with a matching id and stops there, so the loop index never
     * runs past a shifted element.
     */
    private void removeGroupFromList(ClassManageGroup targetGroup) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId() == targetGroup.getGroupId()) {
                groups.remove(i);
                break;
            }
        }
    }

    /**
     * A failed status or a null body is ignored here. The groups list is replaced only when the
     * server returns at least one group, and then a type-1 header row goes first.
     */
    private void onClassInfoLoaded(Result result) {
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            if (classInfo == null) {
                return;
            }

            List<ClassManageGroup> manageGroups = classInfo.getGroup();
            if (manageGroups != null && !manageGroups.isEmpty()) {
                groups.clear();

                ClassManageGroup classManageGroup = new ClassManageGroup();
                classManageGroup.setType(1);
                groups.add(classManageGroup);

                groups.addAll(manageGroups);
            }

            // Students are fetched only when the class reports at least one. With zero students
            // the list is cleared.
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            } else {
                students.clear();
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The success toast is always shown, but only add mode closes the screen, with RESULT_OK
     * because dataChanged is now true.
     */
    private void onAddMembersResult(Result result) {
        if (result.getStatus() == 1) {
            dataChanged = true;

            ToastUtils2.showText(getActivity(), "添加成功");
            if (isAddMemberMode()) {
                finishWithResult();
            }
        } else {
            ToastUtils2.showText(getActivity(), result.getMessage());
        }
    }

    /**
     * Page 1 (or lower) replaces the list, and later pages append to it. In class-student mode a
     * type-1 header row goes first, but only when the first page has students.
     */
    private void onStudentsLoaded(Result result) {
        if (result.getStatus() == 1) {
            // This cast relies on parseStudentListResult having stored a ClassStudentListData, or
            // an empty one when the body parsed to null.
            ClassStudentListData<ClassManageStudent> listData = (ClassStudentListData<ClassManageStudent>) result.getData();
            if (listData != null) {
                page = listData.getPage();
                lastPersonId = listData.getLastClazzPersonId();

                List<ClassManageStudent> moreStudents = listData.getList();
                if (page <= 1) {
                    students.clear();

                    if (isClassStudentMode() && moreStudents != null && !moreStudents.isEmpty()) {
                        ClassManageStudent classManageStudent = new ClassManageStudent();
                        classManageStudent.setType(1);
                        students.add(classManageStudent);
                    }
                }

                if (moreStudents != null) {
                    students.addAll(moreStudents);
                }

                updateEmptyView();

                adapter.notifyDataSetChanged();

                // For example, page 1 of 3 resets the footer and offers more, page 2 of 3 only
                // offers more, and page 3 of 3 shows the finished state. In every case loading
                // stays enabled.
                if (page < listData.getPageCount()) {
                    footer.setLoadEnable(true);
                    if (page <= 1) {
                        footer.reset();
                    }
                    footer.showLoadMore();
                } else {
                    footer.setLoadEnable(true);
                    footer.showLoadFinish();
                }
            }
        } else {
            // On failure the list keeps its old rows and the reload view appears over them with
            // the server or parse message.
            reloadView.setVisibility(View.VISIBLE);
            // In class-student mode the reload tap goes through refreshClassInfo, which also
            // clears the current selection. Other modes reload the student list.
            reloadView.setOnClickListener(v -> {
                if (isClassStudentMode()) {
                    refreshClassInfo();
                } else {
                    loadStudents(true);
                }
            });

            // Leaving the footer in load-more state lets scrolling to the end retry the same next
            // page.
            footer.showLoadMore();
            ToastUtils2.showText(getActivity(), result.getMessage());
        }
    }

    /**
     * The empty message shows only when both students and groups are empty. Batch edit on group id
     * 0 shares the add-mode text, and every other case uses the no-member text.
     */
    private void updateEmptyView() {
        if (students.isEmpty() && groups.isEmpty()) {
            if (isAddMemberMode()) {
                emptyView.setText(R.string.class_manager_class_group_no_extra_member);
            } else if (isBatchEditMode()) {
                if (group != null && group.getGroupId() == 0) {
                    emptyView.setText(R.string.class_manager_class_group_no_extra_member);
                } else {
                    emptyView.setText(R.string.class_manager_class_group_no_member);
                }
            } else {
                emptyView.setText(R.string.class_manager_class_group_no_member);
            }

            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * This runs on the loader's background thread from onCompleteInBackground, so it must not
     * touch views. A parse exception marks the result as failed, and a null parsed body becomes
     * an empty list object so onStudentsLoaded still runs its success path.
     */
    private void parseStudentListResult(Result result) {
        String rawData = result.getRawData();
        // An empty body leaves the Result as the loader produced it, with no status or data set
        // here.
        if (StringUtils.isEmpty(rawData)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // A missing "result" field reads as 0, which the handlers treat as failure.
            int status = jsonObject.optInt("result");
            result.setStatus(status);

            if (status == 1) {
                String dataText = jsonObject.optString("data");
                // The parameterized type lets Gson build ClassManageStudent elements inside the
                // generic list instead of plain maps.
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                Gson gson = GsonProvider.getGson();
                ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) gson.fromJson(dataText, type);
                result.setData(data);
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                result.setMessage(jsonObject.optString("msg"));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    private boolean isBatchEditMode() {
        return mode == MODE_BATCH_EDIT;
    }

    private boolean isClassStudentMode() {
        return mode == MODE_CLASS_STUDENT;
    }

    private boolean isAddMemberMode() {
        return mode == MODE_ADD_MEMBER;
    }

    /**
     * A second guard besides the unclickable button: nothing is asked or sent with an empty
     * selection.
     */
    private void confirmRemoveMembers() {
        if (selectedStudents.isEmpty()) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.course_delete_student_message);
        confirmDialog
                .setPositiveButton(
                        getString(R.string.common_delete),
                        (dialog, which) -> removeMembers()
                )
                .setNegativeButton(getString(R.string.comment_cancle), null);
        confirmDialog.show();
    }

    /**
     * Removal is keyed by person id, not user id, and the spinner shows only after the body has
     * been built.
     */
    private void removeMembers() {
        try {
            getLoaderManager().destroyLoader(LOADER_REMOVE_MEMBERS);

            String url = FanyaUrls.deleteStudentUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("courseId", new StringBody(this.course.id, Charset.forName("utf-8")));
            multipartEntity.addPart("classId", new StringBody(this.clazz.id, Charset.forName("utf-8")));

            String uid = joinSelectedPersonIds();
            multipartEntity.addPart("personId", new StringBody(uid, Charset.forName("utf-8")));

            progressBar.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(LOADER_REMOVE_MEMBERS, args, new LoaderCallback(multipartEntity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler serves all four buttons, dispatching on view id; the back button goes through
     * the same path as the system back key.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    finishWithResult();
                    break;
                case R.id.btnRight:
                    submitAddMembers();
                    break;
                case R.id.tvDelete:
                    confirmRemoveMembers();
                    break;
                case R.id.tvGroup:
                    chooseGroup();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the group chooser with the current group and the selected user ids. A RESULT_OK coming
     * back through onActivityResult marks dataChanged and reloads the list.
     */
    private void chooseGroup() {
        if (selectedStudents.isEmpty()) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putParcelable("class", clazz);
        arguments.putParcelable("course", course);
        arguments.putParcelable("group", group);
        arguments.putString("userId", joinSelectedUserIds());

        ClassManageChooseGroupActivity.start(getActivity(), arguments, REQUEST_CHOOSE_GROUP);
    }

    /**
     * The result is RESULT_OK only when something changed on the server during this visit;
     * otherwise it is RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (dataChanged) {
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }

        getActivity().finish();
    }

    /**
     * Returning true tells the host the back press was handled, since finishWithResult has already
     * closed the activity.
     */
    @Override
    public boolean onBackPressed() {
        finishWithResult();
        return true;
    }

    /**
     * Joins the uids with commas in selection order; for example, uids a, b and c give "a,b,c",
     * and an empty selection gives "".
     */
    private String joinSelectedUserIds() {
        if (selectedStudents.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder(selectedStudents.get(0).getUid());
        if (selectedStudents.size() > 1) {
            for (int i = 1; i < selectedStudents.size(); i++) {
                sb.append(",").append(selectedStudents.get(i).getUid());
            }
        }

        return sb.toString();
    }

    /**
     * Same joining as joinSelectedUserIds but over person ids, which the delete request expects.
     */
    private String joinSelectedPersonIds() {
        if (selectedStudents.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder(selectedStudents.get(0).getPersonId());
        if (selectedStudents.size() > 1) {
            for (int i = 1; i < selectedStudents.size(); i++) {
                sb.append(",").append(selectedStudents.get(i).getPersonId());
            }
        }

        return sb.toString();
    }

    /**
     * Adapter callbacks. Row taps toggle selection through onStudentRemove, and the group delete
     * control goes through a confirm dialog.
     */
    private ClassManageListAdapter.OnMemberActionListener memberListener = new ClassManageListAdapter.OnMemberActionListener() {
        @Override
        public void onGroupDelete(ClassManageGroup deletedGroup) {
            if (deletedGroup == null) {
                return;
            }

            confirmDissolveGroup(deletedGroup);
        }

        @Override
        public void onStudentRemove(ClassManageStudent deletedStudent) {
            // The toggle relies on List.contains and List.remove, so ClassManageStudent's equals
            // decides whether a row counts as already selected.
            if (isStudentChecked(deletedStudent)) {
                selectedStudents.remove(deletedStudent);
            } else {
                selectedStudents.add(deletedStudent);
            }

            updateFinishButton();
            updateBottomButtons();

            // The adapter is redrawn so each row picks up its new checked state from
            // isStudentChecked.
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean isStudentChecked(ClassManageStudent student) {
            return selectedStudents.contains(student);
        }

        // Group taps, per-student check events and avatar taps are accepted and ignored on this
        // screen.
        @Override
        public void onGroupClick(ClassManageGroup clickGroup) {
        }

        @Override
        public void onStudentChecked(ClassManageStudent student, boolean checked) {

        }

        @Override
        public void onStudentAvatarClick(ClassManageStudent student) {

        }

        // Returns the current classInfo, which onClassInfoLoaded may replace after the adapter was
        // built.
        @Override
        public ClassManageInfo getManageInfo() {
            return classInfo;
        }
    };

    /**
     * Only a successful group move reloads; add mode has no group button, so the reload is limited
     * to the two modes that do.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_GROUP && resultCode == Activity.RESULT_OK) {
            dataChanged = true;

            if (isBatchEditMode() || isClassStudentMode()) {
                refreshStudents();
            }
        }
    }

    /**
     * The selection is cleared before reloading because the selected objects would not match the
     * rows the next response creates.
     */
    private void refreshClassInfo() {
        selectedStudents.clear();
        updateBottomButtons();
        loadClassInfo();
    }

    private void refreshStudents() {
        selectedStudents.clear();
        updateBottomButtons();
        loadStudents(true);
    }

    /**
     * One instance is made per request. The entity carries the multipart body for write requests,
     * and group carries the target of a dissolve.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;
        /**
         * This field hides the fragment's group field inside the callback, so
         * onDissolveGroupResult gets the dissolved group, not the edited one.
         */
        private ClassManageGroup group;

        public LoaderCallback() {

        }

        public LoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        public LoaderCallback(MultipartEntity entity, ClassManageGroup group) {
            this.entity = entity;
            this.group = group;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int i, @Nullable Bundle bundle) {
            DataLoader dataLoader;
            // List and class-info loaders are built without a body; every other id gets the
            // multipart entity this callback holds.
            if (i == LOADER_STUDENT_LIST || i == REQUEST_CLASS_INFO) {
                dataLoader = new DataLoader(getActivity(), bundle);
            } else {
                dataLoader = new DataLoader(getActivity(), bundle, this.entity);
            }

            // The listener parses the raw response by loader id on the background thread before
            // onLoadFinished hands it to the UI.
            dataLoader.setOnCompleteListener(loadCompleteListener);

            return dataLoader;
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        public void handleLoadResult(@NonNull Loader<Result> loader, Result data) {
            int loaderId = loader.getId();

            // The finished loader is destroyed so its result is not delivered again and the next
            // initLoader with this id starts a new request.
            getLoaderManager().destroyLoader(loaderId);

            // The spinner is hidden for every result, including requests that did not show it.
            progressBar.setVisibility(View.GONE);

            if (loaderId == LOADER_STUDENT_LIST) {
                onStudentsLoaded(data);
            } else if (loaderId == LOADER_ADD_MEMBERS) {
                onAddMembersResult(data);
            } else if (loaderId == REQUEST_CLASS_INFO) {
                onClassInfoLoaded(data);
            } else if (loaderId == LOADER_DISSOLVE_GROUP) {
                onDissolveGroupResult(data, group);
            } else if (loaderId == LOADER_REMOVE_MEMBERS) {
                onRemoveMembersResult(data);
            }
        }
    }

    /**
     * Parsing for each loader id happens here, off the UI thread. The add-members result gets only
     * a status parse, and dissolve and remove share one generic parser.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, final int id, Result result) {
            if (id == LOADER_ADD_MEMBERS) {
                DataParser.parseResultStatus(context, result);
            } else if (id == LOADER_STUDENT_LIST) {
                parseStudentListResult(result);
            } else if (id == REQUEST_CLASS_INFO) {
                ClassManageParser.getInstance().parseClassInfo(result);
            } else if (id == LOADER_DISSOLVE_GROUP) {
                ClassManageParser.getInstance().parseResult(result);
            } else if (id == LOADER_REMOVE_MEMBERS) {
                ClassManageParser.getInstance().parseResult(result);
            }
        }
    };
}
