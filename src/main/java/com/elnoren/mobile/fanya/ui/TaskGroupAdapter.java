/*
 * Shows one row per TaskGroup with its name, a delete icon and a sort handle, and reports taps and
 * sort touches to a GroupActionListener. The name colour depends on whether any entry in taskItems
 * belongs to the group, so setTaskItems must be called before the first bind. In move-to-group
 * mode the sort and delete controls are hidden.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

class TaskGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TaskGroup> groups;
    private GroupActionListener groupListener;
    /**
     * Null until setTaskItems is called; hasNoTasks iterates it on every bind.
     */
    private List<ClassTaskItem> taskItems;
    /**
     * Starts at 0 until setMode is called.
     */
    private int mode;

    public TaskGroupAdapter(Context context, List<TaskGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.misson_group_item, null);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            bindGroupItem((GroupViewHolder) holder, getGroup(position), position);
        }
    }

    public TaskGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override public int getItemCount() {
        return groups.size();
    }

    /**
     * Listeners are recreated on each bind and capture the group and the position it had at bind
     * time.
     */
    private void bindGroupItem(final GroupViewHolder holder, final TaskGroup group, final int position) {
        holder.itemContainer.setVisibility(View.VISIBLE);
        holder.nameView.setText(group.getName());
        // Groups without tasks get the darker 333333 text; groups with at least one task get
        // cccccc.
        if (hasNoTasks(group)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
        }
        // MODE_MOVE_TO_GROUP is the mode startMove passes, and it hides the sort and delete controls.
        if (mode == EditTaskActivity.MODE_MOVE_TO_GROUP) {
            holder.sortView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }
        else {
            holder.sortView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (groupListener != null) {
                    groupListener.onGroupDelete(group, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed, and only when a listener is set; other events fall
                // through to the view.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (groupListener != null) {
                        groupListener.onGroupSortTouched(holder);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    public void setTaskItems(List<ClassTaskItem> taskItems) {
        this.taskItems = taskItems;
    }

    /**
     * Linear scan comparing each task's planId with the group id; with group id 7, one task whose
     * planId is 7 makes it return false.
     */
    public boolean hasNoTasks(TaskGroup group) {
        for (ClassTaskItem taskItem : taskItems) {
            if (taskItem.getClassTask().getPlanId() == group.getId()) {
                return false;
            }
        }
        return true;
    }

    public void setGroupListener(GroupActionListener groupListener) {
        this.groupListener = groupListener;
    }

    /**
     * Ids are positions, so a group's id changes whenever the list is reordered.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView deleteView;
        ImageView sortView;
        View itemContainer;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            sortView = (ImageView) itemView.findViewById(R.id.iv_sort);
        }
    }

    /**
     * Delete receives the group and its bind-time position; sort touches receive the holder
     * itself.
     */
    public interface GroupActionListener {
        void onGroupDelete(TaskGroup group, int position);

        void onGroupSortTouched(GroupViewHolder holder);
    }
}
