/*
 * Supplies a RecyclerView with a flat list of ClassTaskItem entries, where each entry is either a
 * task group header or a task row depending on the item's own type. getItemViewType derives the
 * view type from that item type, and onCreateViewHolder and onBindViewHolder branch on it. Task
 * rows pull their checked state from a TaskEditListener and push check changes and drag-handle
 * presses back to it. The caller supplies both the list and the listener, and the listener must be
 * set before a task row is bound.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

class TaskEditAdapter extends RecyclerView.Adapter {

    /**
     * The ordinals double as view type ids: GROUP is 0 and TASK is 1.
     */
    private enum ItemType {
        GROUP,
        TASK
    }

    /**
     * Holds the views of a mission_edit_item row. The holder itself is passed to
     * onDragHandleTouched when its sort icon receives a touch-down.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {

        public TextView contentText;

        public TextView nameText;

        public TextView timeText;

        public RoundedImageView image;

        public ImageView sortIcon;

        public CheckBox checkBox;

        public TaskViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_mission_content);
            nameText = itemView.findViewById(R.id.tv_mission_name);
            timeText = itemView.findViewById(R.id.tv_mission_time);
            image = itemView.findViewById(R.id.iv_mission);
            sortIcon = itemView.findViewById(R.id.iv_sort);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    class TaskGroupViewHolder extends RecyclerView.ViewHolder{
        TextView groupName;
        TextView rightArrow;

        public TaskGroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.tv_group);
            rightArrow = (TextView) itemView.findViewById(R.id.tv_right_arrow);
        }
    }

    /**
     * Keeps the selection state outside the adapter, and also receives the drag-handle presses
     * made on task rows.
     */
    public interface TaskEditListener {
        void onTaskCheckChanged(boolean isChecked, ClassTaskItem classTaskItem);
        boolean isTaskChecked(ClassTaskItem classTaskItem);
        void onDragHandleTouched(TaskViewHolder taskViewHolder);
    }

    private Context context;
    /**
     * The empty list from this initializer is replaced by the constructor argument, which is kept
     * as given rather than copied.
     */
    private List<ClassTaskItem> items = new ArrayList<>();
    private TaskEditListener listener;

    public TaskEditAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than GROUP's ordinal gets a task row.
        if (viewType == ItemType.GROUP.ordinal()) {
            View  v = LayoutInflater.from(context).inflate(R.layout.mission_item_group, null);
            return new TaskGroupViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.mission_edit_item, null);
            return new TaskViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's class decides how it is bound. It matches the item because
        // onCreateViewHolder chose it from the view type of this same position.
        ClassTaskItem item = getItem(i);
        if (viewHolder instanceof TaskGroupViewHolder) {
            bindGroupItem((TaskGroupViewHolder)viewHolder, item.getTaskGroup());
        } else {
            bindTaskItem((TaskViewHolder)viewHolder, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ClassTaskItem item = getItem(position);
        // Only ITEM_TYPE_TASK_GROUP items become headers. Every other item type is bound as a task
        // and is expected to carry a ClassTask.
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
            return ItemType.GROUP.ordinal();
        } else {
            return ItemType.TASK.ordinal();
        }
    }

    /**
     * Uses List.get, so a position outside the list throws IndexOutOfBoundsException instead of
     * returning null.
     */
    public ClassTaskItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindTaskItem(final TaskViewHolder holder, final ClassTaskItem item) {
        // Task rows never show the content or time lines, so both are hidden on every bind.
        holder.contentText.setVisibility(View.GONE);
        holder.timeText.setVisibility(View.GONE);
        ClassTask classTask = item.getClassTask();
        holder.nameText.setText(classTask.getTypeTitle());
        bindTaskIcon(classTask, holder);
        holder.sortIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_36dp));
        // Removing the listener before the checked state is restored keeps a recycled holder from
        // reporting that change as a user toggle for its old item.
        holder.checkBox.setOnCheckedChangeListener(null);
        final boolean checked = listener.isTaskChecked(item);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setEnabled(true);
        holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onTaskCheckChanged(isChecked, item);
            }
        });
        // Only ACTION_DOWN is consumed, and it passes the holder on as soon as the handle is
        // pressed. Other actions return false and are handled elsewhere.
        holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onDragHandleTouched(holder);
                    return true;
                }
                return false;
            }
        });
    }

    private void bindTaskIcon(final ClassTask classTask, TaskViewHolder holder) {
        // Two default icons fall back to the task's logo when one is set, and the default is
        // passed to the image loader twice. Every other icon is shown as is, and the logo is not
        // used.
        int pic = CourseMissionItem.getMissionIcon(classTask.getStatus(), classTask.getActiveType());
        if (pic == R.drawable.course_task_default_gray) {
            if (StringUtils.isEmpty(classTask.getLogo())) {
                holder.image.setImageResource(pic);
            } else {
                ActivityUtils.loadImage(context, classTask.getLogo(), holder.image, pic, pic);
            }
        } else if (pic == R.drawable.course_task_default_normal) {
            if (StringUtils.isEmpty(classTask.getLogo())) {
                holder.image.setImageResource(pic);
            } else {
                ActivityUtils.loadImage(context, classTask.getLogo(), holder.image, pic, pic);
            }
        } else {
            holder.image.setImageResource(pic);
        }
    }

    private void bindGroupItem(TaskGroupViewHolder holder, TaskGroup taskGroup) {
        holder.groupName.setText(taskGroup.getName());
    }

    /**
     * Needed before task rows are bound, because bindTaskItem calls isTaskChecked directly; only
     * the touch handler checks the listener for null.
     */
    public void setListener(TaskEditListener listener) {
        this.listener = listener;
    }

}
