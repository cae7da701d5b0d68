/*
 * Lets the user manage a course's task groups in a swipeable list. Depending on editMode, tapping
 * a group adds the pending tasks to it or opens a rename dialog; groups can also be deleted, or
 * reordered by dragging and then saved. Data comes from the ClassTaskManager singleton in
 * loadData. Every server action follows the same path: build a multipart body, restart the loader
 * with its own id, parse the JSON reply in onCompleteInBackground, then route it by loader id in
 * dispatchLoaderResult to a handler that updates the local list and the manager. A status of 1
 * counts as success; otherwise only the server message is shown.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.mobeta.android.dslv.DragSortListView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGroupFragment extends BaseFragment
        implements View.OnClickListener, DataLoader.OnCompleteListener, DragSortListView.DropListener {
    /**
     * 创建分到内容页
     */
    public static final int REQUEST_CREATE_GROUP = 61056;

    /**
     * Loader ids double as request kinds: onCompleteInBackground and dispatchLoaderResult branch
     * on them, so each action must keep a distinct id.
     */
    private static final int LOADER_ADD_TASKS = 61328;
    private static final int LOADER_RENAME_GROUP = 61329;
    private static final int LOADER_DELETE_GROUP = 61330;
    private static final int LOADER_SAVE_ORDER = 61331;
    ClassTaskManager dataManager;
    /**
     * Task items copied from the manager in loadData; only drop reorders this list.
     */
    private List<ClassTaskItem> taskItems = new ArrayList<>();
    /**
     * Groups shown in the list; in MODE_EDIT_GROUPS and MODE_SORT the first group is held apart in
     * ungroupedGroup, so this list starts at the second one.
     */
    private List<TaskGroup> groups = new ArrayList<>();
    /**
     * Pending items taken from the manager; their aids are joined into the add-to-group request.
     */
    private List<ClassTaskItem> classTasks = new ArrayList<>();
    private TaskGroupAdapter adapter;
    /**
     * Read from the fragment arguments and 0 when absent, since Bundle.getInt defaults to 0; it
     * picks the tap action, the right button action and whether the first group is split off.
     */
    private int editMode;
    private View loadingView;
    private SwipeRecyclerView recyclerView;
    private Course course;
    private TaskGroup ungroupedGroup;//未分组

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This calls the base onCreateView from inside onCreateView.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; initViews runs before loadData, so the groups and classTasks
        // lists are handed to the adapter while still empty and loadData fills those same list
        // objects afterwards.
        View rootView = inflater.inflate(R.layout.fragment_task_group, null);
        Bundle arguments = getArguments();
        if (arguments != null) {
            editMode = arguments.getInt("editMode");
        }
        initViews(rootView);
        loadData();
        return rootView;
    }

    public void loadData() {
        dataManager = ClassTaskManager.getInstance(getContext());
        course = dataManager.getCourse();
        // Cleared and refilled, so a repeated call does not duplicate pending items; a null
        // pending list leaves it empty.
        classTasks.clear();
        List<ClassTaskItem> pendingItems = dataManager.getPendingItems();
        if (pendingItems != null) {
            classTasks.addAll(pendingItems);
        }
        List<ClassTaskItem> items = dataManager.getTaskItems();
        List<ClassTaskItem> groupItems = dataManager.getTaskMap().get(ClassTaskManager.KEY_GROUPS);
        // With no task items in the manager, groups and ungroupedGroup keep whatever they held
        // before.
        if (!items.isEmpty()) {
            taskItems.addAll(items);
            groups.clear();
            for (ClassTaskItem groupItem : groupItems) {
                groups.add(groupItem.getTaskGroup());
            }
            // 这两种模式下第一个分组为"未分组"，不参与列表编辑
            if (editMode == EditTaskActivity.MODE_EDIT_GROUPS
                    || editMode == EditTaskActivity.MODE_SORT) {
                ungroupedGroup = groups.remove(0);
            }
        }
    }

    private void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.viewLoading);
        recyclerView = rootView.findViewById(R.id.listView);
        adapter = new TaskGroupAdapter(getContext(), groups);
        adapter.setGroupListener(adapterListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemMoveListener(moveListener);
        recyclerView.setOnItemStateChangedListener(stateListener);
        recyclerView.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setMode(editMode);
        adapter.setTaskItems(classTasks);
    }

    /**
     * Asks before deleting; only the confirm button calls deleteGroup, which sends the request.
     */
    private void showDeleteConfirm(TaskGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setDialogMessage("删除此分组，组下的活动会移动到未分组，确认删除？");
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGroup(group);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // btnLeft closes the host without saving; btnRight creates a group in MODE_MOVE_TO_GROUP
        // and saves the order in every other mode.
        if (btnId == R.id.btnLeft) {
            getActivity().finish();
        } else if (btnId == R.id.btnRight) {
            if (editMode == EditTaskActivity.MODE_MOVE_TO_GROUP) {
                openCreateGroup();
            } else {
                saveOrder();
            }
        }
    }

    void saveOrder() {
        // Nothing is sent until a drag has changed a position, so pressing save with no change
        // leaves the screen open.
        if (!modified) {
            return;
        }
        // initLoader would reuse an existing loader with this id, keeping its old arguments and
        // body, so it is destroyed first to force a fresh request; the other actions do the same.
        getLoaderManager().destroyLoader(LOADER_SAVE_ORDER);
        Bundle urlExtras = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            List<TaskGroup> moveGroups = new ArrayList<>();
            // The held-back ungrouped group is sent first, then the visible groups in display
            // order; ungrouped id 7 followed by groups 3 and 5 gives
            // {"data":[{"id":7},{"id":3},{"id":5}]}.
            moveGroups.add(ungroupedGroup);
            moveGroups.addAll(groups);
            JSONArray array = new JSONArray();
            for (TaskGroup moveGroup : moveGroups) {
                JSONObject object = new JSONObject();
                object.put("id", moveGroup.getId());
                array.put(object);
            }
            JSONObject resultObject = new JSONObject();
            resultObject.put("data", array);
            entity.addPart("data", new StringBody(resultObject.toString(), Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        urlExtras.putString("apiUrl", FanyaUrls.moveTpUrl());
        getLoaderManager().initLoader(LOADER_SAVE_ORDER, urlExtras, new GroupLoaderCallbacks(entity, null, ""));
        // The loading view stays visible until handleLoadFinished hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the course to the create screen; its result comes back through onActivityResult under
     * REQUEST_CREATE_GROUP.
     */
    void openCreateGroup() {
        Intent intent = new Intent(getContext(), CreateTaskGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    private void deleteGroup(TaskGroup group) {
        getLoaderManager().destroyLoader(LOADER_DELETE_GROUP);
        Bundle urlExtras = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("id", new StringBody("" + group.getId(), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlExtras.putString("apiUrl", FanyaUrls.deleteGroupUrl());
        getLoaderManager().initLoader(LOADER_DELETE_GROUP, urlExtras, new GroupLoaderCallbacks(entity, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the body, target group and new name of one request, so the result is applied to the
     * group that request was about; a new instance is made per request.
     */
    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity entity;
        private TaskGroup group;
        private String newName;

        public GroupLoaderCallbacks(MultipartEntity entity, TaskGroup group, String newName) {
            this.entity = entity;
            this.group = group;
            this.newName = newName;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The DataLoader gets the URL bundle and the body, and reports to the fragment's
            // onCompleteInBackground, which fills in the status and message that the handlers
            // read.
            DataLoader dataLoader = new DataLoader(getContext(), args, entity);
            dataLoader.setOnCompleteListener(TaskGroupFragment.this);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
            handleLoadFinished(loader, data);
        }

        public void handleLoadFinished(@NonNull Loader<Result> loader, Result result) {
            // Destroying the finished loader keeps the LoaderManager from delivering the same
            // result again to a later callback, for example after the view is rebuilt.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchLoaderResult(loader.getId(), result, group, newName);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }

    }

    private void addTasksToGroup(TaskGroup group) {
        getLoaderManager().destroyLoader(LOADER_ADD_TASKS);
        Bundle urlExtras = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            // aids carries every pending task and planId the chosen group.
            entity.addPart("aids", new StringBody(joinTaskAids(), Charset.forName("UTF-8")));
            entity.addPart("planId", new StringBody("" + group.getId(), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlExtras.putString("apiUrl", String.format(FanyaUrls.addToGroupUrl()));
        getLoaderManager().initLoader(LOADER_ADD_TASKS, urlExtras, new GroupLoaderCallbacks(entity, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the aids of classTasks with commas and no trailing comma; aids 11, 12 and 13 give
     * "11,12,13", and an empty list gives an empty string.
     */
    private String joinTaskAids() {
        String result = "";
        for (int i = 0; i < classTasks.size(); i++) {
            ClassTask classTask = classTasks.get(i).getClassTask();
            if (i == classTasks.size() - 1) {
                result += classTask.getAid();
            } else {
                result += classTask.getAid() + ",";
            }
        }
        return result;
    }

    /**
     * Last name typed in the rename dialog; each request also carries its own copy in
     * GroupLoaderCallbacks.
     */
    private String newName;

    private void renameGroup(TaskGroup group, String newName) {
        getLoaderManager().destroyLoader(LOADER_RENAME_GROUP);
        Bundle urlExtras = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("id", new StringBody("" + group.getId(), Charset.forName("UTF-8")));
            entity.addPart("name", new StringBody(newName, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlExtras.putString("apiUrl", String.format(FanyaUrls.renameGroupUrl()));
        getLoaderManager().initLoader(LOADER_RENAME_GROUP, urlExtras, new GroupLoaderCallbacks(entity, group, newName));
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRenameDialog(TaskGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setDialogMessage("编辑分组名称");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mission_group_et, null);
        final EditText nameInput = view.findViewById(R.id.et_name);
        // The field starts with the current name, with the cursor at its end.
        nameInput.setText(group.getName());
        nameInput.setSelection(nameInput.length());
        dialog.setCustomView(view);
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is sent as typed; nothing here trims it or rejects an empty name.
                newName = nameInput.getText().toString();
                renameGroup(group, newName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tracks one drag from start to release: on state 2 the holder's position is stored, and on
     * state 0 it is compared with the position at release. By then moveListener has already
     * swapped the group into place, so only the modified flag and the moved range need updating.
     * Equal positions mean no net move and return before the host is told; every other state
     * change notifies the host, which must be an EditTaskActivity for the cast to work.
     */
    private com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener stateListener =
            new com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener() {
                private int dragFrom;//拖出去，从

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int states) {
                    if (states == 2) {
                        dragFrom = srcHolder.getAdapterPosition();
                    } else if (states == 0) {
                        int dragTo = srcHolder.getAdapterPosition();
                        if (dragTo == dragFrom) {
                            return;
                        }
                        modified = true;
                        TaskGroup removeItem = groups.remove(dragTo);
                        groups.add(dragTo, removeItem);
                        adapter.notifyDataSetChanged();
                        //记录移动的范围（最小，最大的位置）
                        if (moveMin == -1 || moveMax == -1) {
                            moveMin = dragFrom;
                            moveMax = dragTo;
                        }
                        // Worked example: a first drag from 4 to 1 sets min 4 and max 1, and the
                        // min and max steps then give the range 1 to 4; a later drag from 6 to 5
                        // widens it to 1 to 6.
                        moveMin = Math.min(moveMin, dragFrom);
                        moveMin = Math.min(moveMin, dragTo);
                        moveMax = Math.max(moveMax, dragFrom);
                        moveMax = Math.max(moveMax, dragTo);
                    }
                    ((EditTaskActivity) getActivity()).onGroupDragStateChanged();
                }
            };
    /**
     * Both stay -1 until the first drag that ends in a new position; after that they hold the
     * smallest and largest positions touched by any such drag.
     */
    private int moveMin = -1;
    private int moveMax = -1;
    /**
     * Set by a finished drag that changed a position; saveOrder does nothing while this is false.
     */
    public boolean modified = false;
    /**
     * Called at each step of a drag: the dragged group is swapped with the one under it, so a drag
     * from 0 to 2 happens as swaps of 0 with 1, then 1 with 2, and the list is already in its
     * final order at release. Returning true accepts every move.
     */
    private com.yanzhenjie.recyclerview.touch.OnItemMoveListener moveListener =
            new com.yanzhenjie.recyclerview.touch.OnItemMoveListener() {
                @Override
                public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                    int from = srcHolder.getAdapterPosition();
                    int to = targetHolder.getAdapterPosition();
                    Collections.swap(groups, from, to);
                    adapter.notifyItemMoved(from, to);
                    return true;
                }

                @Override
                public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

                }
            };

    private com.yanzhenjie.recyclerview.OnItemClickListener clickListener = new com.yanzhenjie.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            TaskGroup group = adapter.getGroup(position);
            // In MODE_MOVE_TO_GROUP a tap adds the pending tasks to the group; it is refused when the
            // adapter reports that the group already holds tasks. In other modes a tap opens the
            // rename dialog.
            if (editMode == EditTaskActivity.MODE_MOVE_TO_GROUP) {
                if (adapter.hasNoTasks(group)) {
                    addTasksToGroup(group);
                } else {
                    ToastUtils2.showToast(getContext(), "活动已在分组内");
                }
            } else {
                showRenameDialog(group);
            }
        }
    };

    /**
     * The delete button only opens the confirmation; touching the sort handle starts a drag at
     * once, which then feeds moveListener and stateListener.
     */
    private TaskGroupAdapter.GroupActionListener adapterListener
            = new TaskGroupAdapter.GroupActionListener() {
        @Override
        public void onGroupDelete(TaskGroup group, int position) {
            showDeleteConfirm(group);
        }

        @Override
        public void onGroupSortTouched(TaskGroupAdapter.GroupViewHolder holder) {
            recyclerView.startDrag(holder);
        }


    };

    /**
     * Moves one task item within taskItems; for [a, b, c] a drop from 0 to 2 gives [b, c, a].
     * Equal positions do nothing.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        ClassTaskItem task = taskItems.remove(from);
        taskItems.add(to, task);
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes a finished request by its loader id; ids other than the four are ignored.
     */
    private void dispatchLoaderResult(int loaderId, Result result, TaskGroup group, String newName) {
        switch (loaderId) {
            case LOADER_ADD_TASKS: {
                handleAddTasksResult(result, group);
                break;
            }
            case LOADER_RENAME_GROUP: {
                handleRenameResult(result, group, newName);
                break;
            }
            case LOADER_DELETE_GROUP: {
                handleDeleteResult(result, group);
                break;
            }
            case LOADER_SAVE_ORDER: {
                handleSaveOrderResult(result);
                break;
            }
        }
    }

    /**
     * On success the manager gets the ungrouped group followed by the new order and is marked as
     * editing, then the host closes with RESULT_OK; on failure the screen stays open with modified
     * still true, so save can be pressed again.
     */
    private void handleSaveOrderResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(getContext(), result.getMessage());
            dataManager.updateTaskGroups(ungroupedGroup, groups);
            dataManager.setEditing(true);
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    private void handleDeleteResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            // Only the first group with a matching id is removed; the held-back ungrouped group is
            // not in this list, so it is never removed here.
            Iterator<TaskGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                TaskGroup next = iterator.next();
                if (next.getId() == group.getId()) {
                    iterator.remove();
                    break;
                }
            }
            dataManager.updateTaskGroups(ungroupedGroup, groups);
            dataManager.setEditing(true);
            adapter.notifyDataSetChanged();
            ToastUtils2.showToast(getContext(), result.getMessage());
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * Renames the matching group in place; unlike the other successful actions, it sets the
     * manager's editing flag to false.
     */
    private void handleRenameResult(Result result, TaskGroup group, String newName) {
        if (result.getStatus() == 1) {
            for (TaskGroup list : groups) {
                if (list.getId() == group.getId()) {
                    list.setName(newName);
                    break;
                }
            }
            dataManager.updateTaskGroups(ungroupedGroup, groups);
            dataManager.setEditing(false);
            adapter.notifyDataSetChanged();
            ToastUtils2.showToast(getContext(), result.getMessage());
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * On success the manager moves its pending items into the group, and the host closes with
     * RESULT_OK; on failure only the message is shown.
     */
    private void handleAddTasksResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            dataManager.moveItemsToGroup(group);
            dataManager.setEditing(true);
            ToastUtils2.showToast(getContext(), result.getMessage());
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * An empty raw reply skips parsing, leaving status and message as the Result already had them;
     * every loader id here goes through the same parser.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (StringUtils.isEmpty(result.getRawData())) {
            return;
        }
        switch (id) {
            case LOADER_ADD_TASKS:
            case LOADER_RENAME_GROUP:
            case LOADER_DELETE_GROUP: {
                parseResponse(result);
                break;
            }
            case LOADER_SAVE_ORDER: {
                parseResponse(result);
                break;
            }
        }
    }

    /**
     * status is read with optInt, so a missing or non-numeric field gives 0 and counts as failure,
     * and a missing "messages" gives an empty string; malformed JSON leaves the Result unchanged
     * after printing the trace.
     */
    private void parseResponse(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int status = jsonObject.optInt("status");
            String messages = jsonObject.optString("messages");
            result.setStatus(status);
            result.setMessage(messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds groups from the manager after a group was created. The create screen is opened from
     * onClick only in MODE_MOVE_TO_GROUP, where loadData also keeps the first group, so every
     * group item is copied. A null result intent or a missing group list leaves the list
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<ClassTaskItem> itemList =
                        ClassTaskManager.getInstance(getContext()).getTaskMap().get(ClassTaskManager.KEY_GROUPS);
                if (itemList != null) {
                    groups.clear();
                    for (ClassTaskItem item : itemList) {
                        groups.add(item.getTaskGroup());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
