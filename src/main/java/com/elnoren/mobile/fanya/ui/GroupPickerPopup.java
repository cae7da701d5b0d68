/*
 * Shows a bottom popup in which the user picks one task group for a course from a list, or types a
 * new group name in the list footer. It shows groups cached in ClassTaskManager first. It then
 * asks the server which group is currently chosen and moves the selection there. All requests go
 * through the LoaderManager passed in via setLoaderManager. Each request reuses a fixed loader id
 * and destroys that loader before starting and again after its result arrives. Callers must set
 * the course and loader manager before loadGroups or confirming a choice, because every request
 * reads course.id and loaderManager. The host hears about class-list taps, a final choice and
 * dismissal through GroupPickerListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

@NBSInstrumented
public class GroupPickerPopup {

    /**
     * Loader ids that tell requests apart. handleLoadResult and onCreateLoader switch on them, and
     * only LOADER_ADD_GROUP carries a multipart body and gets background JSON parsing.
     */
    private static final int LOADER_ADD_GROUP = 0x8801;
    private static final int LOADER_CHECK_GROUP = 0x8802;
    private static final int LOADER_GROUP_LIST = 0x8803;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_SEARCH = 1;

    private Context context;
    private Course course;
    private PopupWindow popupWindow;
    private GroupAdapter adapter;
    private ImageView selectIcon;
    private EditText groupNameInput;
    private TextView arrowView;
    private View classListView;
    private View progressView;

    private SwipeRecyclerView groupList;
    private LoaderManager loaderManager;

    /**
     * The current choice, shared by the adapter's highlight check, the OK button and every result
     * handler. A group with id -1 means the name typed in the footer is the choice.
     */
    private TaskGroup selectedGroup;
    /**
     * True while the footer name field is being edited. The scroll listener uses it to decide
     * whether to refocus the field.
     */
    private boolean isEditing = false;

    private GroupPickerListener listener;

    /**
     * setupViews runs before context is stored, so the listeners it creates read the context field
     * only later, when events fire.
     */
    public GroupPickerPopup(Context context) {
        this.setupViews(context);
        this.context = context;
    }

    /**
     * Inflates the popup body, wires the list with its header, footer and adapter, and builds the
     * PopupWindow. One ActionClickListener type serves both the empty area and the OK button and
     * tells them apart by view id.
     */
    public void setupViews(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.pw_activity_setting, null);

        content.findViewById(R.id.emptyView).setOnClickListener(new ActionClickListener());
        progressView = content.findViewById(R.id.pbWait);

        groupList = (SwipeRecyclerView) content.findViewById(R.id.rvGroup);
        groupList.setLayoutManager(new LinearLayoutManager(context));

        ((Button) content.findViewById(R.id.btnOk)).setOnClickListener(new ActionClickListener());

        View header = createHeaderView(context);
        groupList.addHeaderView(header);
        View footer = createFooterView(context);
        groupList.addFooterView(footer);

        adapter = new GroupAdapter(context);
        groupList.setAdapter(adapter);
        adapter.setOnGroupActionListener(new GroupAdapter.OnGroupActionListener() {
            @Override
            public void onGroupClick(int pos, TaskGroup group) {
                // Picking a listed group ends footer editing: the adapter redraws the highlight,
                // and the footer's check icon, cursor and keyboard are hidden.
                GroupPickerPopup.this.selectedGroup = group;
                adapter.notifyDataSetChanged();

                groupNameInput.setCursorVisible(false);
                selectIcon.setVisibility(View.GONE);
                ActivityUtils.hideSoftInput(GroupPickerPopup.this.context, groupNameInput);
                isEditing = false;
            }

            @Override
            public boolean isGroupSelected(TaskGroup group) {
                // Rows are highlighted by id equality. After the footer is touched, the
                // placeholder id -1 is the current choice.
                return selectedGroup.getId() == group.getId();
            }
        });

        groupList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While the name is being edited, the field is given focus again once scrolling
                // stops, so the keyboard keeps typing into it.
                if (isEditing && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    groupNameInput.requestFocus();
                }
            }
        });

        popupWindow = new PopupWindow(context);
        // Full width with content height; show() anchors it to the bottom of the screen.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.trans_50));
        popupWindow.setBackgroundDrawable(colorDrawable);

        // Focusable lets the footer EditText take keyboard input. Outside-touchable lets taps
        // outside close the popup, which fires the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) listener.onPopupDismissed();
            }
        });
        popupWindow.setContentView(content);
    }

    /**
     * Builds the list header: arrowView later shows the selected class count, and tapping the
     * class row is forwarded to the listener.
     */
    private View createHeaderView(Context context) {
        View header = LayoutInflater.from(context).inflate(R.layout.class_activity_setting_header,
                groupList, false);
        arrowView = (TextView) header.findViewById(R.id.tvArrow);
        classListView = header.findViewById(R.id.rl2ClassList);
        classListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) listener.onClassListClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return header;
    }

    /**
     * Builds the list footer holding the new-group name field and its check icon. Touches on the
     * field go to inputTouchListener.
     */
    private View createFooterView(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.class_activity_setting_footer,
                groupList, false);
        groupNameInput = (EditText) footer.findViewById(R.id.etInputGroup);
        selectIcon = (ImageView) footer.findViewById(R.id.ivSelect);
        groupNameInput.setClickable(true);
        groupNameInput.setOnTouchListener(inputTouchListener);
        return footer;
    }

    /**
     * On touch-down, makes a placeholder group with id -1 the current choice, so no listed row
     * stays highlighted and OK takes the create-new path. It also shows the check icon and
     * keyboard and puts the cursor at the end of the text.
     */
    private View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TaskGroup group = new TaskGroup();
                group.setId(-1L);
                selectedGroup = group;
                adapter.notifyDataSetChanged();

                selectIcon.setVisibility(View.VISIBLE);
                groupNameInput.setCursorVisible(true);
                groupNameInput.setSelection(groupNameInput.length());
                groupNameInput.requestFocus();
                ActivityUtils.showSoftInput(context, groupNameInput);
                isEditing = true;
            }
            // Returning false lets the EditText still handle the touch itself.
            return false;
        }
    };

    @NBSInstrumented
    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // OK with no choice, or with the -1 placeholder, creates a group from the trimmed
            // footer text. An empty or whitespace-only name shows a toast and stops. Otherwise the
            // chosen group is sent to the server in mode 0 and reported to the listener.
            if (v.getId() == R.id.btnOk) {
                if (selectedGroup == null || selectedGroup.getId() == -1) {
                    String name = groupNameInput.getText().toString().trim();
                    if (StringUtils.isEmpty(name)) {
                        ToastUtils2.showText(context, R.string.group_name_not_null);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    createGroup(name);
                } else {
                    syncSelectedGroup(0);
                    if (listener != null) {
                        listener.onGroupSelected(selectedGroup);
                        // The popup is closed here only when a listener is set.
                        dismiss();
                    }
                }

            } else if (v.getId() == R.id.emptyView) {
                // The empty area outside the card just closes the popup.
                dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Shows cached groups at once, with the first one pre-chosen when the list is non-empty.
     * fetchGroups(1) then asks the server for the stored choice, and onGroupListResult may replace
     * the pre-choice.
     */
    public void loadGroups(Context context) {
        ClassTaskManager mgr = ClassTaskManager.getInstance(context);
        List<TaskGroup> groups = mgr.getTaskGroups();

        if (groups != null && !groups.isEmpty()) {
            selectedGroup = groups.get(0);
        }

        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();

        fetchGroups(1);
    }

    public void setSelectedCount(int count) {
        // A positive count is shown as its number, for example 3 becomes "3". Zero or a negative
        // count shows the no-class-chosen text.
        if (count > 0) {
            arrowView.setText("" + count);
        } else {
            arrowView.setText(R.string.no_class_choose);
        }
    }

    public void setClassListVisibility(int visibility) {
        classListView.setVisibility(visibility);
    }

    public void show(View anchorView) {
        // A popup that is already showing is left as is, so repeated calls do not register it with
        // DialogManager twice.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(popupWindow);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void startGroupActivity(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SelectClassFragment.class);
        intent.putExtras(bundle);
        FragmentLauncher.startFragmentForResult(activity, SelectClassFragment.class, bundle, requestCode);
    }

    /**
     * Posts a multipart form with the UTF-8 name, the uid (added only when the account puid is
     * non-empty) and the course id. Returns without a request when no loader manager has been set.
     */
    private void createGroup(String name) {
        if (loaderManager == null) return;
        // initLoader would reuse an existing loader with the same id and skip the new args, so the
        // old one is destroyed first.
        loaderManager.destroyLoader(LOADER_ADD_GROUP);
        progressView.setVisibility(View.VISIBLE);

        MultipartEntity entity = new MultipartEntity();
        try {
            StringBody nameBody = new StringBody(name, Charset.forName("UTF-8"));
            entity.addPart("name", nameBody);

            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

            if (!StringUtils.isEmpty(puid)) {
                StringBody uidBody = new StringBody(puid, Charset.forName("UTF-8"));
                entity.addPart("uid", uidBody);
            }

            StringBody courseBody = new StringBody(course.id, Charset.forName("UTF-8"));
            entity.addPart("courseId", courseBody);

            String url = FanyaUrls.getAddTaskGroupUrl();

            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            // The entity is handed to the callbacks so that onCreateLoader can build a DataLoader
            // that sends it as the body.
            loaderManager.initLoader(LOADER_ADD_GROUP, args, new ResultLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen group's id to the task-group URL with the given mode. The reply goes to
     * onCheckGroupResult.
     */
    private void syncSelectedGroup(int mode) {

        loaderManager.destroyLoader(LOADER_CHECK_GROUP);
        progressView.setVisibility(View.VISIBLE);

        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

        long selectedGroupId = selectedGroup.getId();
        String url = ApiUrls.getTaskGroupUrl(mode, course.id, uid, selectedGroupId);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_CHECK_GROUP, args, new ResultLoaderCallbacks());
    }

    /**
     * Asks the task-group URL in the given mode with group id 0. The reply's "result" field names
     * the group to select.
     */
    private void fetchGroups(int mode) {
        loaderManager.destroyLoader(LOADER_GROUP_LIST);
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        long selectedGroupId = 0;
        String url = ApiUrls.getTaskGroupUrl(mode, course.id, uid, selectedGroupId);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_GROUP_LIST, args, new ResultLoaderCallbacks());
    }

    /**
     * Shared callbacks for all three loaders. Only the add-group instance is built with an entity.
     */
    @SuppressWarnings("unchecked")
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;

        public ResultLoaderCallbacks() {
        }

        public ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            // Only the add-group loader gets the multipart body. Every loader gets
            // loadCompleteListener, which fills in the Result off the main thread before it is
            // delivered here.
            if (id == LOADER_ADD_GROUP) {
                loader = new DataLoader(context, args, entity);
            } else {
                loader = new DataLoader(context, args);
            }
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        public void handleLoadResult(@NonNull Loader<Result> loader, Result result) {
            // The finished loader is destroyed so that the next request with the same id starts
            // fresh. The progress view is hidden before the result is sent on by id.
            loaderManager.destroyLoader(loader.getId());
            progressView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_ADD_GROUP:
                    onCreateGroupResult(result);
                    break;
                case LOADER_CHECK_GROUP:
                    onCheckGroupResult(result);
                    break;
                case LOADER_GROUP_LIST:
                    onGroupListResult(result);
                    break;
            }
        }
    }

    /**
     * Status, data and message were filled in by loadCompleteListener. Status 1 carries the new
     * TaskGroup, which is added to the list and the ClassTaskManager cache, chosen, synced,
     * reported and the popup closed. Any other status shows the server message.
     */
    private void onCreateGroupResult(Result result) {
        if (result.getStatus() == 1) {
            TaskGroup createdGroup = (TaskGroup) result.getData();
            adapter.addGroup(createdGroup);
            selectedGroup = createdGroup;

            adapter.notifyDataSetChanged();

            ClassTaskManager mgr = ClassTaskManager.getInstance(context);
            mgr.addTaskGroup(createdGroup);

            //同步被选中分组
            syncSelectedGroup(0);

            if (listener != null) {
                listener.onGroupSelected(selectedGroup);
                dismiss();
            }
            selectIcon.setVisibility(View.GONE);
        } else {
            ToastUtils2.showMessage(context, result.getMessage());
        }
    }

    private void onCheckGroupResult(Result result) {
        String data = result.getRawData();
        if (StringUtils.isEmpty(data)) return;
        try {
            // The status is read but not acted on
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            json.optInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1, compares the server's "result" string with each listed group id turned into
     * text. For example, id 42 becomes "42" and matches "42", and that group is chosen. With no
     * match, the earlier choice stays. Bad JSON is only logged.
     */
    private void onGroupListResult(Result result) {
        String data = result.getRawData();
        if (StringUtils.isEmpty(data)) return;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            int status = json.optInt("status");
            if (status == 1) {
                String resultId = json.optString("result");
                List<TaskGroup> groups = adapter.getGroups();
                for (int i = 0; i < groups.size(); i++) {
                    String id = "" + groups.get(i).getId();
                    if (StringUtils.isEqual(id, resultId)) {
                        selectedGroup = groups.get(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in the background for each loader, but rewrites the Result only for add-group replies.
     * It turns the JSON fields status, messages, name and id into Result status, message and a new
     * TaskGroup. Other loaders keep their raw data, which the UI-side handlers parse themselves.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ADD_GROUP) {
                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(result.getRawData());
                    int status = json.optInt("status");
                    if (status == 1) {
                        TaskGroup group = new TaskGroup();

                        String msg = json.optString("messages");
                        String name = json.optString("name");
                        long groupId = json.optLong("id");
                        group.setName(name);
                        group.setId(groupId);

                        result.setStatus(status);
                        result.setMessage(msg);
                        result.setData(group);
                    } else {
                        String msg = json.optString("messages");
                        result.setStatus(status);
                        result.setMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void setListener(GroupPickerListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Needed before any request: fetchGroups and syncSelectedGroup use it without a null check.
     */
    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    /**
     * Callbacks to the host: a tap on the class-list header row, a confirmed group (new or
     * existing), and the popup closing by any path.
     */
    public interface GroupPickerListener {
        void onClassListClick();

        void onGroupSelected(TaskGroup taskGroup);

        void onPopupDismissed();
    }

}
