/*
 * Keeps, in one shared manager, a class task screen's state: course and clazz, paging values, an
 * editing flag, handed-in task rows, rows picked for moving, and a map of row lists under the KEY_
 * constants. buildDisplayList flattens that map into group rows, each followed by its tasks.
 * moveItemsToGroup and updateTaskGroups rewrite the map's KEY_ITEMS and KEY_GROUPS lists, and
 * buildTaskJson turns such a flat list into the request body. setTaskMap must be called before
 * buildDisplayList and addTaskGroup, which do not check for a null map.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表管理器
 */
@NBSInstrumented
public class ClassTaskManager {
    private static ClassTaskManager instance;
    /**
     * Creates the shared manager on first use with double-checked locking; the context is not kept
     * or read, and after reset a fresh manager is built.
     */
    public static ClassTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ClassTaskManager.class) {
                if (instance == null) {
                    instance = new ClassTaskManager();
                }
            }
        }
        return instance;
    }
    /**
     * Kept by reference, so reset clears the caller's list too; buildDisplayList reads it when the
     * map has no KEY_ITEMS entry.
     */
    private List<ClassTaskItem> taskItems;
    /**
     * Must be set before moveItemsToGroup, which loops over it without a null check, files its
     * rows under the selected group and then empties it.
     */
    private List<ClassTaskItem> pendingItems;
    private int pageIndex;
    private int pageSize;
    private Course course;
    private Clazz clazz;
    private boolean isEditing = false;

    public static final int MODE_GROUP = 0;
    public static final int MODE_TASK = 1;
    public static final int REQUEST_TASK_ADD = 39169;
    public static final int REQUEST_TASK_EDIT = 39170;
    public static final int REQUEST_TASK_MOVE = 39171;

    public List<ClassTaskItem> getTaskItems() {
        return taskItems;
    }

    public void setTaskItems(List<ClassTaskItem> taskItems) {
        this.taskItems = taskItems;
    }

    public List<ClassTaskItem> getPendingItems() {
        return pendingItems;
    }

    public void setPendingItems(List<ClassTaskItem> pendingItems) {
        this.pendingItems = pendingItems;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    /**
     * Empties both lists in place and drops the shared instance; taskMap and the paging and
     * editing fields keep their values on this object, but the next getInstance returns a new
     * manager.
     */
    public void reset() {
        if (taskItems != null) {
            taskItems.clear();
        }

        if (pendingItems != null) {
            pendingItems.clear();
        }

        course = null;
        clazz = null;
        instance = null;
    }

    /**
     * 拼接任务列表（包含任务组和任务）
     * @return
     */
    public List<ClassTaskItem> buildDisplayList() {
        // Expects taskMap to be set and to hold KEY_GROUPS; a null map or a missing key throws.
        if (taskMap.isEmpty()) {
            return new ArrayList<>();
        }

        List<ClassTaskItem> result = new ArrayList<>();
        List<ClassTaskItem> taskGroupItems = taskMap.get(KEY_GROUPS);
        // The page hands its rows over through setTaskItems until a move has put KEY_ITEMS.
        List<ClassTaskItem> taskItems = taskMap.containsKey(KEY_ITEMS) ? taskMap.get(KEY_ITEMS) : this.taskItems;
        // Example: groups 1 and 2 with tasks A (plan 2), B (plan 1) and C (plan 3) give [group 1,
        // B, group 2, A]; C matches no group and is left out, as are non-task rows.
        if (!taskGroupItems.isEmpty()) {
            for (ClassTaskItem groupItem : taskGroupItems) {
                result.add(groupItem);
                for (ClassTaskItem taskItem : taskItems) {
                    if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (taskItem.getClassTask().getPlanId() == groupItem.getTaskGroup().getId()) {
                            result.add(taskItem);
                        }
                    }
                }
            }
        } else {
            result.addAll(taskItems);
            return result;
        }
        return result;
    }

    /**
     * 转化成接口需要格式
     * @param items
     * data(
     *      plantid   小组id
     *      aid       对应小组id的taskId  多个可用逗号分割
     * )
     * @return
     */
    public String buildTaskJson(List<ClassTaskItem> items) {
        // An empty input yields an empty string rather than JSON.
        if (items.isEmpty()) {
            return "";
        }
        // Expects rows in group-then-tasks order. A group row sets plantid on the current object,
        // and task rows collect their aid values joined by commas. The last task before the next
        // group row, or before the end, writes aid and appends the object. Example: [group 1, aid
        // 5, aid 6, group 2, aid 7] gives two objects: group 1 with aid "5,6" and group 2 with aid
        // "7". A group with no tasks after it has its plantid overwritten by the next group, and a
        // trailing group row is never appended.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            JSONObject data = new JSONObject();
            String taskIds = "";
            for (int i = 0; i < items.size(); i++) {
                ClassTaskItem item = items.get(i);
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    data.put("plantid", item.getTaskGroup().getId());
                } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                    if (i + 1 > items.size()) {
                        continue;
                    }
                    ClassTaskItem nextItem = null;
                    if (i + 1 < items.size()) {
                        nextItem = items.get(i + 1);
                    }
                    if (nextItem == null) {
                        taskIds += items.get(i).getClassTask().getAid();
                        data.put("aid", taskIds);
                        list.put(data);
                        data = new JSONObject();
                        taskIds = "";
                    } else if (nextItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                        taskIds += item.getClassTask().getAid();
                        if (StringUtils.isBlank(taskIds)) {
                            continue;
                        }
                        data.put("aid", taskIds);
                        list.put(data);
                        data = new JSONObject();
                        taskIds = "";
                    } else {
                        taskIds += item.getClassTask().getAid() + ",";
                    }
                }
            }
            // The data key is added only after the loop, so if anything inside it throws, the
            // exception is swallowed and the result is {}.
            jsonObject.put("data", list);
        } catch (Exception e) {
        }

        return jsonObject.toString();
    }

    // 任务组 任务条目 未分组的任务条目 隐藏的任务条目放到map中
    public static final Integer KEY_GROUPS = 39172;
    /**
     * KEY_GROUPS holds the group rows and KEY_ITEMS the flat rows that moveItemsToGroup rebuilds;
     * no other key is read by this class.
     */
    public static final Integer KEY_ITEMS = 39173;
    public static final Integer KEY_UNGROUPED = 39174;
    public static final Integer KEY_HIDDEN = 39175;
    public static final Integer KEY_DRAFT = 39176;
    /**
     * The class task page's buckets of task rows by status: not started, running, ended.
     */
    public static final Integer KEY_UN_START = 39177;
    public static final Integer KEY_START = 39178;
    public static final Integer KEY_END = 39179;
    /**
     * Set and returned by reference, so addTaskGroup, moveItemsToGroup and updateTaskGroups change
     * the same map the caller holds.
     */
    private Map<Integer, List<ClassTaskItem>> taskMap;

    public Map<Integer, List<ClassTaskItem>> getTaskMap() {
        return taskMap;
    }

    public void setTaskMap(Map<Integer, List<ClassTaskItem>> taskMap) {
        this.taskMap = taskMap;
    }

    /**
     * A null or empty map yields an empty list, but a non-empty map without KEY_GROUPS throws
     * while iterating.
     */
    public List<TaskGroup> getTaskGroups() {
        List<TaskGroup> taskGroups = new ArrayList<>();
        if (taskMap == null) {
            return taskGroups;
        }
        if (taskMap.isEmpty()) {
            return taskGroups;
        }
        List<ClassTaskItem> groupItems = taskMap.get(KEY_GROUPS);
        for (ClassTaskItem item : groupItems) {
            taskGroups.add(item.getTaskGroup());
        }
        return  taskGroups;
    }

    /**
     * 新增分组成功
     * @param taskGroup
     */
    public void addTaskGroup(TaskGroup taskGroup) {
        // Appends to the map's KEY_GROUPS list in place, so the map and that list must already
        // exist; whether a repeated group is skipped depends on ClassTaskItem's equals.
        List<ClassTaskItem> groupItems = taskMap.get(KEY_GROUPS);
        ClassTaskItem item = new ClassTaskItem();
        item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
        item.setTaskGroup(taskGroup);
        if (!groupItems.contains(item)) {
            groupItems.add(item);
        }
    }

    /**
     * 分组成功后对任务条目进行重新分组
     */
    public void moveItemsToGroup(TaskGroup selectedGroup) {
        // When the map is null or empty, or has no KEY_ITEMS list, nothing moves and pendingItems
        // is kept.
        if (taskMap == null) {
            return;
        }
        if (taskMap.isEmpty()) {
            return;
        }
        List<ClassTaskItem> newItems = new ArrayList<>();
        List<ClassTaskItem> groupItems = taskMap.get(KEY_GROUPS);
        List<ClassTaskItem> taskItems = taskMap.get(KEY_ITEMS);
        if (taskItems != null) {
            // Takes the pending tasks out of their current place, matched by aid; the iterator
            // lets rows be removed while walking the list.
            Iterator<ClassTaskItem> iterator = taskItems.iterator();
            while (iterator.hasNext()) {
                ClassTaskItem oldItem = iterator.next();
                if (oldItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                    for (ClassTaskItem pending : pendingItems)
                        if (pending.getClassTask().getAid() == oldItem.getClassTask().getAid())
                            iterator.remove();
                }
            }
            // Rebuilds the list group by group. The selected group gets the pending rows first,
            // with their plan id set to its id, and then its existing tasks. Example: pending [X]
            // and existing [A (plan 1), B (plan 2)], moved into group 2, give [group 1, A, group
            // 2, X, B]. Unmatched tasks, non-task rows and, if no group has the selected id, the
            // pending rows are left out.
            for (ClassTaskItem groupItem : groupItems) {
                newItems.add(groupItem);
                if (groupItem.getTaskGroup().getId() == selectedGroup.getId()) {
                    for (ClassTaskItem pending : pendingItems) {
                        pending.getClassTask().setPlanId(groupItem.getTaskGroup().getId());
                    }
                    newItems.addAll(pendingItems);
                }
                for (ClassTaskItem taskItem : taskItems) {
                    if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                        if (taskItem.getClassTask().getPlanId() == groupItem.getTaskGroup().getId()) {
                            newItems.add(taskItem);
                        }
                    }
                }
            }
            pendingItems.clear();
            taskMap.remove(KEY_ITEMS);
            taskMap.put(KEY_ITEMS, newItems);
        }
    }

    /**
     * Replaces KEY_GROUPS with new rows for modifyTaskGroups in their order, with selectedGroup
     * put first when given; task rows are untouched. Example: selected C with [A, B] gives [C, A,
     * B].
     */
    public void updateTaskGroups(TaskGroup selectedGroup, List<TaskGroup> modifyTaskGroups) {
        if (taskMap == null || taskMap.isEmpty()) {
            return;
        }
        List<ClassTaskItem> groupItems = new ArrayList<>();
        for (TaskGroup grup : modifyTaskGroups) {
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(grup);
            groupItems.add(item);
        }

        if (selectedGroup != null) {
            ClassTaskItem moveItem = new ClassTaskItem();
            moveItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            moveItem.setTaskGroup(selectedGroup);
            groupItems.add(0, moveItem);
        }

        taskMap.remove(KEY_GROUPS);
        taskMap.put(KEY_GROUPS, groupItems);
    }
}
