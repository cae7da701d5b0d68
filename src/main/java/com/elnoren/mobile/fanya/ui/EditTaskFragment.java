/*
 * Lets the user reorder, select, delete and move the task rows that ClassTaskManager builds into a
 * display list. loadData copies the manager's list into allItems, which TaskEditAdapter renders,
 * and derives taskItems (task rows only), which select-all and the delete bookkeeping work
 * against. Drag callbacks reorder allItems in place, while delete and save-order requests go
 * through LoaderManager with a TaskLoaderCallbacks. Its DataLoader parses each response in
 * onCompleteInBackground before dispatchLoaderResult routes it by loader id. Moving hands the
 * shared lists to ClassTaskManager and starts EditTaskActivity for a result.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class EditTaskFragment extends BaseFragment
    implements View.OnClickListener, DataLoader.OnCompleteListener {
    /**
     * Loader ids that both onCompleteInBackground and dispatchLoaderResult switch on; each request
     * destroys its id first, so initLoader builds a new loader with the new bundle instead of
     * reusing an old one.
     */
    private static final int LOADER_SAVE = 12432;
    private static final int LOADER_DELETE = 12433;
    private static final int LOADER_OTHER = 12434;
    /**
     * onActivityResult acts only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_EDIT_TASK = 20739;

    private LoaderManager loaderManager;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int editMode;

    private View loadingView;
    private SwipeRecyclerView taskRecyclerView;
    private View editToolbar;
    private Button moveButton;
    private Button deleteButton;

    private Course course;
    private Clazz clazz;
    /**
     * The same list instance is handed to TaskEditAdapter, so it is always cleared and refilled or
     * mutated in place, never reassigned, or the adapter would keep showing the old list.
     */
    private List<ClassTaskItem> allItems = new ArrayList<>();
    /**
     * Rows whose checkbox is on; membership is tested with List.contains, so it relies on
     * ClassTaskItem equality.
     */
    private List<ClassTaskItem> selectedItems = new ArrayList<>();
    /**
     * The ITEM_TYPE_TASK subset of allItems; select-all copies it, and isAllSelected compares
     * sizes against it.
     */
    private List<ClassTaskItem> taskItems = new ArrayList<>();
    private TaskEditAdapter taskAdapter;

    /**
     * Set by a completed drag or a delete request; while true, a back press saves the order
     * instead of leaving.
     */
    public boolean hasChanges = false;
    /**
     * Both stay -1 until the first counted drag, then widen to cover every from and to position; a
     * drag from 5 to 2 gives 2..5, and a later drag from 7 to 6 widens it to 2..7.
     */
    private int rangeStart = -1, rangeEnd = -1;
    public boolean orderChanged = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_edit, null);
        loaderManager = getLoaderManager();
        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getInt("editMode");
        }
        // initViews binds the adapter to the still empty allItems; loadData then fills that same
        // list and notifies the adapter.
        initViews(view);
        loadData();

        return view;
    }

    /**
     * selectedItems is left untouched here, so a reload keeps whatever is still selected.
     */
    public void loadData(){
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        course = taskManager.getCourse();
        clazz = taskManager.getClazz();
        allItems.clear();
        List<ClassTaskItem> data = taskManager.buildDisplayList();
        allItems.addAll(data);
        taskItems.clear();
        // Group rows and any other row types are left out, so they can never be picked by
        // select-all.
        for (ClassTaskItem item : allItems) {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                taskItems.add(item);
            }
        }
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
        // Enables or disables the host's select-all control for the newly loaded data.
        updateTitleState();
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.viewLoading);
        taskRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.list_view);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        taskAdapter = new TaskEditAdapter(getActivity(), allItems);
        taskAdapter.setListener(adapterCallback);
        taskRecyclerView.setOnItemClickListener(itemClickListener);
        taskRecyclerView.setOnItemMoveListener(itemMoveListener);
        taskRecyclerView.setOnItemStateChangedListener(itemStateListener);
        taskRecyclerView.setAdapter(taskAdapter);
        editToolbar = view.findViewById(R.id.edit_toolbar);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (Button) view.findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        // The selection is empty at this point, so the move and delete buttons start greyed out
        // and unclickable.
        updateButtons();
    }

    /**
     * Does nothing unless the host is EditMissionActivity; otherwise it switches that host to page
     * 0.
     */
    private void openMissionEditor() {
        if (getActivity() instanceof EditMissionActivity) {
            ((EditMissionActivity) getActivity()).showPage(0);
        }
    }

    /**
     * Selection state lives in this fragment: the adapter asks here whether a row is checked and
     * reports every toggle back.
     */
    private TaskEditAdapter.TaskEditListener adapterCallback =
        new TaskEditAdapter.TaskEditListener() {
            @Override
            public void onDragHandleTouched(TaskEditAdapter.TaskViewHolder holder) {
                // Hands the row to the SwipeRecyclerView so a drag starts from the handle touch.
                taskRecyclerView.startDrag(holder);
            }

            @Override
            public boolean isTaskChecked(ClassTaskItem item) {
                return selectedItems.contains(item);
            }

            @Override
            public void onTaskCheckChanged(boolean checked, ClassTaskItem item) {
                if (checked) {
                    selectedItems.add(item);
                }
                else {
                    // remove drops only the first equal element from the selection.
                    selectedItems.remove(item);
                }
                // Runs after every toggle so button state and the title bar track the selection
                // size.
                updateButtons();
            }
        };

    /**
     * Works together with itemMoveListener: the swaps happen there while the row travels, and this
     * listener only records where the drag began and, on release, flags the change and widens the
     * changed range.
     */
    private OnItemStateChangedListener itemStateListener =
        new OnItemStateChangedListener() {
            private int dragFrom;

            // state 2: dragging started, state 0: item released
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
                // Every state change, including the start of a drag, ends with a title bar
                // refresh, which assumes the host is EditTaskActivity.
                if (state == ACTION_STATE_DRAG) {
                    // Kept in a field because the start and the release arrive in separate
                    // callbacks.
                    dragFrom = holder.getAdapterPosition();
                }
                else if (state == ACTION_STATE_IDLE) {
                    int dragTo = holder.getAdapterPosition();
                    // A release on row 0 or back on the starting row counts as no change;
                    // onItemMove also never swaps onto row 0.
                    if (dragTo == 0) {
                        return;
                    }
                    if (dragTo == dragFrom) {
                        return;
                    }
                    EditTaskFragment.this.hasChanges = true;
                    EditTaskFragment.this.orderChanged = true;
                    // Removing and re-adding at dragTo leaves the element at the same index; the
                    // order itself was already changed by the swaps in onItemMove.
                    ClassTaskItem fromItem = allItems.remove(dragTo);
                    allItems.add(dragTo, fromItem);
                    taskAdapter.notifyDataSetChanged();

                    // The first counted drag seeds the range; the min and max lines then order it,
                    // so a first drag from 5 to 2 ends as start 2 and end 5.
                    if (rangeStart == -1 || rangeEnd == -1) {
                        rangeStart = dragFrom;
                        rangeEnd = dragTo;
                    }
                    rangeStart = Math.min(rangeStart, dragFrom);
                    rangeStart = Math.min(rangeStart, dragTo);
                    rangeEnd = Math.max(rangeEnd, dragFrom);
                    rangeEnd = Math.max(rangeEnd, dragTo);
                }
                ((EditTaskActivity) getActivity()).refreshTitleBar();
            }
        };

    private OnItemMoveListener itemMoveListener =
        new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Each call swaps only the two rows involved, so a long drag is a chain of swaps;
                // dragging row 4 up to row 2 swaps 4 with 3, then 3 with 2.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Row 0 is never a swap target; returning true without swapping leaves the list
                // unchanged.
                if (toPosition == 0) {
                    return true;
                }
                Collections.swap(allItems, fromPosition, toPosition);
                taskAdapter.notifyItemMoved(fromPosition, toPosition);
                // Marks the shared manager as editing on every swap.
                ClassTaskManager.getInstance(getContext()).setEditing(true);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder recyclerView) {

            }
        };

    private OnItemClickListener itemClickListener =
        new OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // Rows that are not ClassTaskItem, or that have no cb_selector view, are ignored;
                // otherwise the tap only flips the checkbox and leaves selectedItems alone.
                Object task = taskAdapter.getItem(position);
                if (task instanceof ClassTaskItem) {
                    CheckBox checkBox = (CheckBox) item.findViewById(R.id.cb_selector);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        };

    private AdapterView.OnItemLongClickListener itemLongClickListener =
        new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                long l) {
                // Only MissionGroup rows open the mission editor; returning false leaves the long
                // click unconsumed.
                if (adapterView.getItemAtPosition(position) instanceof MissionGroup) {
                    openMissionEditor();
                }
                return false;
            }
        };

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket every branch of the id dispatch.
        NBSActionInstrumentation.onClickEventEnter(v,this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        }
        else if (id == R.id.btnRight) {
            confirmEdit();
        }
        else if (id == R.id.btn_delete) {
            // Deletion runs only from the dialog's positive button; cancel just closes it.
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(R.string.activity_delete_message)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSelected();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
            dialog.show();
        }
        else if (id == R.id.btn_move) {
            startMove();
        }
        else if (id == R.id.btnLeft2) {
            // Same logic as toggleSelectAll, reached from the btnLeft2 view.
            if (isAllSelected()) {
                selectedItems.clear();
                taskAdapter.notifyDataSetChanged();
            }
            else {
                selectedItems.clear();
                selectedItems.addAll(taskItems);
                taskAdapter.notifyDataSetChanged();
            }
            updateButtons();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * If everything is already selected this clears the selection; otherwise it replaces it with
     * every task row, never group rows.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
            taskAdapter.notifyDataSetChanged();
        }
        else {
            selectedItems.clear();
            selectedItems.addAll(taskItems);
            taskAdapter.notifyDataSetChanged();
        }
        updateButtons();
    }

    /**
     * Uses only the size comparison; with 3 task rows and 3 selected it is true, and with an empty
     * selection or an empty list it is false.
     */
    public boolean isAllSelected() {
        return !selectedItems.isEmpty() && !allItems.isEmpty()
            && selectedItems.size() == taskItems.size();
    }

    private void startMove() {
        // The request code makes onActivityResult clear the selection once the move screen returns
        // RESULT_OK.
        ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
        // The manager receives the live list objects, and MODE_MOVE_TO_GROUP is passed both as the
        // page size and as the edit mode of the started activity.
        taskManager.setTaskItems(allItems);
        taskManager.setEditing(true);
        taskManager.setPendingItems(selectedItems);
        // The move screen starts from page index 1.
        taskManager.setPageIndex(1);
        taskManager.setPageSize(EditTaskActivity.MODE_MOVE_TO_GROUP);
        taskManager.setCourse(course);
        taskManager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", EditTaskActivity.MODE_MOVE_TO_GROUP);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }

    /**
     * An empty selection sends nothing; otherwise hasChanges is set before the request, so a later
     * back press saves the order whatever the delete result.
     */
    private void deleteSelected() {
        if (selectedItems.isEmpty()) {
            return;
        }
        hasChanges = true;
        loaderManager.destroyLoader(LOADER_DELETE);
        Bundle bundle = new Bundle();
        try {
            // If building the URL or starting the loader throws, the trace is printed and the
            // loading view stays hidden.
            bundle.putString("apiUrl", FanyaUrls.batchSetDelUrl(buildAidList()));
            loaderManager.initLoader(LOADER_DELETE, bundle, new TaskLoaderCallbacks(null));
            loadingView.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the selected aids with commas and no trailing comma; aids 11, 12 and 13 give
     * "11,12,13", and an empty selection gives "".
     */
    private String buildAidList() {
        String aids = "";
        for (int i = 0; i < selectedItems.size(); i++) {
            ClassTaskItem item = selectedItems.get(i);
            if (i == selectedItems.size() - 1) {
                aids += item.getClassTask().getAid();
            }
            else {
                aids += item.getClassTask().getAid() + ",";
            }
        }
        return aids;
    }

    /**
     * Delegates to the host, which must be an EditTaskActivity for the cast to succeed.
     */
    public void confirmEdit() {
        ((EditTaskActivity) getActivity()).onConfirmClick();
    }

    /**
     * Sends the manager's JSON for the current allItems order as the multipart field "data" in
     * UTF-8; handleSaveResult closes the screen on success.
     */
    public void saveOrder() {
        loaderManager.destroyLoader(LOADER_SAVE);
        Bundle bundle = new Bundle();
        MultipartEntity requestEntity = new MultipartEntity();
        try {
            ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
            String json = taskManager.buildTaskJson(allItems);
            requestEntity.addPart("data", new StringBody(json, Charset.forName("UTF-8")));
            bundle.putString("apiUrl", String.format(FanyaUrls.moveActiveSortUrl()));
            loaderManager.initLoader(LOADER_SAVE, bundle, new TaskLoaderCallbacks(requestEntity));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Shown even when building the request threw, because it sits outside the try block.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * planId survives across iterations, so task rows after a group row are written with that
     * group's id; aids is reset for each row and filled only for group rows, from their unstarted
     * list. Returns null on a JSONException.
     */
    private JSONObject buildOrderJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            long planId = 0;
            for (ClassTaskItem item : allItems) {
                String aids = "";
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    planId = item.getTaskGroup().getId();
                    jsonItem.put("plaid", planId);
                    List<ClassTaskItem> unStartList = item.getTaskGroup().getUnStartList();
                    if (unStartList != null && !unStartList.isEmpty()) {
                        for (int i = 0; i < unStartList.size(); i++) {
                            ClassTaskItem unStartItem = unStartList.get(i);
                            if (i == unStartList.size() - 1) {
                                aids += unStartItem.getClassTask().getAid();
                            }
                            else {
                                aids += unStartItem.getClassTask().getAid() + ",";
                            }
                        }
                    }

                }
                jsonItem.put("plantid", planId);
                jsonItem.put("aid", aids);
                jsonArray.put(jsonItem);
            }
            jsonObject.put("data", jsonArray);
            return jsonObject;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean canGoBack() {
        // Reports true only while a drag or delete is pending.
        if (hasChanges) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // With pending changes, this starts the save and returns true so the host stays open; the
        // screen closes later in handleSaveResult.
        if (hasChanges) {
            saveOrder();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and cancelled moves, leave the selection as it was.
        if (requestCode == REQUEST_EDIT_TASK && resultCode == Activity.RESULT_OK) {
            selectedItems.clear();
            onMoveComplete();

        }
    }

    private void onMoveComplete() {

    }

    private void updateButtons() {
        // The null check covers a selection list that is null; disabled buttons get grey text and
        // a transparent background.
        if (selectedItems == null || selectedItems.isEmpty()) {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setTextColor(Color.parseColor("#999999"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.WHITE);
            deleteButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
        // Title bar refresh is skipped when the fragment is hosted by another activity.
        if (getActivity() instanceof EditTaskActivity) {
            ((EditTaskActivity) getActivity()).refreshTitleBar();
        }
    }

    private void updateTitleState() {
        // Select-all is disabled only when both the selection and the task rows are empty.
        if (selectedItems.isEmpty() && taskItems.isEmpty()) {
            if ((getActivity() instanceof EditTaskActivity)) {
                ((EditTaskActivity) getActivity()).setSelectAllEnabled(false);
            }
        }
        else {
            if ((getActivity() instanceof EditTaskActivity)) {
                ((EditTaskActivity) getActivity()).setSelectAllEnabled(true);
            }
        }
    }

    /**
     * Runs after handleResult has destroyed the loader and hidden the loading view; unknown ids
     * are ignored.
     */
    private void dispatchLoaderResult(Loader<Result> loader, Result result) {
        switch (loader.getId()) {
            case LOADER_SAVE:
                handleSaveResult(loader, result);
                break;
            case LOADER_DELETE:
                handleDeleteResult(loader, result);
                break;
            case LOADER_OTHER:
                handleUnused(loader, result);
                break;
            default:
                break;
        }
    }

    private void handleUnused(Loader<Result> loader, Result result) {
    }

    /**
     * Status 1 comes from parseMessage in the background step; any other status only shows the
     * server message.
     */
    private void handleDeleteResult(Loader<Result> loader, Result result) {
        if (result.getStatus() == 1) {
            // Drops from allItems each task row whose aid matches any selected row.
            Iterator<ClassTaskItem> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem next = iterator.next();
                if (next.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                    for (ClassTaskItem selectedItem : selectedItems) {
                        if (selectedItem.getClassTask().getAid() == next.getClassTask().getAid()) {
                            iterator.remove();
                        }
                    }
                }
            }
            ClassTaskManager taskManager = ClassTaskManager.getInstance(getContext());
            taskManager.setEditing(true);
            Map<Integer, List<ClassTaskItem>> taskMap = taskManager.getTaskMap();
            // The manager's KEY_ITEMS entry is replaced by allItems itself, so the manager and
            // this fragment then share one list.
            taskMap.remove(ClassTaskManager.KEY_ITEMS);
            taskMap.put(ClassTaskManager.KEY_ITEMS, allItems);
            taskAdapter.notifyDataSetChanged();
            // Must run before selectedItems is cleared, because it matches rows against the
            // selection.
            removeSelectedFromList();
            selectedItems.clear();
            updateButtons();
            updateTitleState();
            ToastUtils2.showText(getActivity(), result.getMessage());
        }
        else {
            ToastUtils2.showText(getActivity(), result.getMessage());
        }
    }

    /**
     * Mirrors the allItems pass for taskItems, keeping select-all sizes consistent after a delete.
     */
    private void removeSelectedFromList() {
        Iterator<ClassTaskItem> iterator = taskItems.iterator();
        while (iterator.hasNext()) {
            ClassTaskItem next = iterator.next();
            if (next.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                for (ClassTaskItem selectedItem : selectedItems) {
                    if (selectedItem.getClassTask().getAid() == next.getClassTask().getAid()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * On failure the screen stays open and hasChanges stays true, so the next back press sends the
     * save again.
     */
    private void handleSaveResult(Loader<Result> loader, Result result) {
        if (result.getStatus() == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        else {
            ToastUtils2.showText(getActivity(), result.getMessage());
        }
    }

    /**
     * Registered on every DataLoader in onCreateLoader; it turns the raw response into Result
     * fields so the later dispatch reads status and message, not raw text.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_SAVE:
            case LOADER_DELETE:
                parseMessage(result);
                break;
            case LOADER_OTHER:
                parseTaskGroups(result);
                break;
            default:
                break;
        }
    }

    /**
     * Blank raw data, or a JSONException, leaves the Result's status and data unset. The "message"
     * array becomes attachments, and each "taskList" object becomes a MissionGroup via Gson.
     */
    private void parseTaskGroups(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils.isBlank(rawData)) {
            try {
                JSONObject root = NBSJSONObjectInstrumentation.init(rawData);
                int status = root.optInt("status");
                JSONArray jsonMessage = root.optJSONArray("message");
                JSONArray jsonTaskList = root.optJSONArray("taskList");

                ArrayList<Attachment> attachments = new ArrayList<>();
                List<MissionGroup> groups = new ArrayList<>();
                if (jsonMessage != null) {
                    // jsonMessage is non-null here, so the instanceof test is true and the
                    // instrumented toString is used.
                    attachments = Attachment.getAttachmentsFromJson(!(jsonMessage instanceof JSONArray)
                                                                        ? jsonMessage.toString()
                                                                        : NBSJSONArrayInstrumentation.toString(jsonMessage));
                }
                if (jsonTaskList != null) {
                    for (int i = 0; i < jsonTaskList.length(); i++) {
                        JSONObject group = jsonTaskList.getJSONObject(i);
                        Gson gson = GsonProvider.getGson();
                        String groupJson = !(group instanceof JSONObject) ? group.toString() : NBSJSONObjectInstrumentation.toString(group);
                        groups.add((!(gson instanceof Gson)
                            ? gson.fromJson(groupJson, MissionGroup.class)
                            : NBSGsonInstrumentation.fromJson(gson, groupJson, MissionGroup.class)));
                    }
                }

                List<MissionListData> data = groupAttachments(attachments, groups);
                result.setStatus(status);
                result.setData(data);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one entry per group, in group order, holding the attachments whose chat-course planId
     * equals the group id; attachments without a chat course are skipped, and a group with no
     * match gets an empty list.
     */
    private List<MissionListData> groupAttachments(
        List<Attachment> attachments,
        List<MissionGroup> groups) {
        List<MissionListData> data = new ArrayList<>();
        for (MissionGroup group : groups) {
            MissionListData listData = new MissionListData();
            listData.setMissionGroup(group);
            List<Attachment> missions = new ArrayList<>();
            for (Attachment attachment : attachments) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null && StringUtils.isEqual(group.getId(),
                    attChatCourse.getPlanId())) {
                    missions.add(attachment);
                }
            }
            listData.setMissionList(missions);
            data.add(listData);
        }
        return data;
    }

    /**
     * Reads "status" and "messages"; a missing key yields 0 or "" from the opt methods, and empty
     * raw data leaves the Result unchanged.
     */
    private void parseMessage(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(rawData);
            int status = root.optInt("status");
            String message = root.optString("messages");
            result.setStatus(status);
            result.setMessage(message);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds an optional multipart body: delete passes null for a URL-only request, and save passes
     * the order entity.
     */
    private class TaskLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;

        public TaskLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            DataLoader dataLoader = new DataLoader(getActivity(), bundle, entity);
            dataLoader.setOnCompleteListener(EditTaskFragment.this);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            handleResult(loader, (Result) o);
        }

        public void handleResult(Loader<Result> loader, Result result) {
            // Destroying the loader first lets the next request with the same id create a new
            // loader; the loading view is hidden before dispatch.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchLoaderResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

}
