/*
 * Binds a flat list of ClassTaskItem entries to RecyclerView rows of three kinds: task or PPT rows
 * sharing one layout, group rows that are always collapsed to nothing, and label-group rows with a
 * fold toggle. getItemViewType turns each item's type, and for tasks and PPTs whether the attached
 * task has status 0, into an ordinal of the local enum. onCreateViewHolder inflates a layout from
 * that ordinal, and onBindViewHolder dispatches on the holder's class rather than on the view
 * type. Row clicks are forwarded to an optional TaskActionListener, which is read at click time,
 * so a listener set after binding still receives clicks.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ClassTaskAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate layouts, look up the status strings and load cover images.
     */
    private Context context;
    /**
     * Held by reference, so the caller's changes to this list show up only after the adapter is
     * notified.
     */
    private List<ClassTaskItem> items;
    private TaskActionListener listener;

    private SparseArray cache = new SparseArray<>();

    public ClassTaskAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only the ordinal values reach RecyclerView as view types; both sides compare through
     * ordinal(), so reordering the constants changes the numbers but stays consistent inside this
     * adapter.
     */
    enum ItemType {
        ITEM_TYPE_GROUP,
        ITEM_TYPE_TASK,
        ITEM_TYPE_PPT,
        ITEM_TYPE_TASK_UN_START,
        ITEM_TYPE_TASK_GROUP
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The task, not-started task and PPT view types share one layout and holder; keeping
        // separate type numbers keeps their recycled holders in separate pools.
        if (viewType == ItemType.ITEM_TYPE_TASK.ordinal()
                || viewType == ItemType.ITEM_TYPE_TASK_UN_START.ordinal()
                || viewType == ItemType.ITEM_TYPE_PPT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.class_task_item, null);
            viewHolder = new TaskHolder(view);
        } else {
            // ITEM_TYPE_GROUP gets the group holder that bindHiddenGroup hides, and the remaining
            // type, ITEM_TYPE_TASK_GROUP, falls through to the label holder.
            if (viewType == ItemType.ITEM_TYPE_GROUP.ordinal()) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_task_group, null);
                viewHolder = new TaskGroupHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_task_label_group, null);
                viewHolder = new LabelGroupHolder(view);
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        ClassTaskItem item = items.get(position);
        // Any item type other than group, task or PPT becomes a label-group row.
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
            return ItemType.ITEM_TYPE_GROUP.ordinal();
        }
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK
                || item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
            // A PPT item also lands here; if it carries a task with status 0 it gets the
            // not-started view type but is still bound as a PPT in onBindViewHolder.
            if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                return ItemType.ITEM_TYPE_TASK_UN_START.ordinal();
            }
            return ItemType.ITEM_TYPE_TASK.ordinal();
        }
        return ItemType.ITEM_TYPE_TASK_GROUP.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassTaskItem item = items.get(position);
        if (holder instanceof TaskHolder) {
            // Only the item type picks PPT versus task binding; the not-started split has no
            // effect here.
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                bindPpt((TaskHolder) holder, item.getClassPPT());
            } else {
                bindTask((TaskHolder) holder, item.getClassTask());
            }
        } else if (holder instanceof TaskGroupHolder) {
            bindHiddenGroup((TaskGroupHolder) holder, item.getTaskGroup());
        } else if (holder instanceof LabelGroupHolder) {
            bindLabelGroup((LabelGroupHolder) holder, item, position);
        }
    }

    /**
     * Fills a task-layout row for a PPT. An empty title falls back to the bracketed type title, so
     * title "" with type title "Quiz" shows "[Quiz]".
     */
    private void bindPpt(final TaskHolder holder, ClassPPT ppt) {
        String title = ppt.getTitle();
        title = (StringUtils.isEmpty(title) ? "[" + ppt.getTypeTitle() + "]" : title);
        holder.titleText.setText(title);
        if (StringUtils.isBlank(ppt.getTjTitle())) {
            holder.contentContainer.setVisibility(View.GONE);
        } else {
            holder.contentContainer.setVisibility(View.VISIBLE);
        }
        holder.contentText.setText(ppt.getTjTitle());
        // The holder may be recycled from a task row, so the time, QR and play views it may have
        // shown are hidden explicitly.
        holder.timeText.setVisibility(View.GONE);
        holder.qrCodeOne.setVisibility(View.GONE);
        holder.qrCodeTwo.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        bindPptIcon(holder, ppt);
    }

    /**
     * PPT type 1 gets the active PPT drawable; every other type value keeps the default task
     * drawable.
     */
    private void bindPptIcon(final TaskHolder holder, ClassPPT ppt) {
        int res = R.drawable.course_task_default_normal;
        if (ppt.getType() == 1) {
            res = R.drawable.course_task_pptactive_normal;
        }
        holder.coverImage.setImageResource(res);
    }

    /**
     * Both the content view and the whole row are hidden for the matching name; the else branch
     * restores both because a recycled holder may have been hidden before.
     */
    private void bindLabelGroup(final LabelGroupHolder holder, final ClassTaskItem item,
                                final int index) {
        // the "ungrouped" label is not shown
        if (StringUtils.isEqual(item.getTaskGroup().getName(), "未分组")) {
            holder.groupContent.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.groupContent.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.foldIcon.setVisibility(View.VISIBLE);
            // A folded group shows the mission_group_open drawable and an unfolded one shows
            // mission_group_close.
            if (item.isFold()) {
                holder.foldIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
            } else {
                holder.foldIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
            }
            // The listener captures the item and the position it was bound at, and passes both to
            // onGroupFoldToggled.
            holder.foldIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onGroupFoldToggled(item, index);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.groupName.setText(item.getTaskGroup().getName());
        }
    }

    /**
     * The group argument is not read; rows of this type are hidden whatever group they carry.
     */
    private void bindHiddenGroup(final TaskGroupHolder holder, TaskGroup group) {
        holder.groupContent.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.GONE);
    }

    /**
     * The title falls back the opposite way from bindPpt: an empty type title shows the bracketed
     * task title, so type title "" and title "Read" give "[Read]".
     */
    private void bindTask(final TaskHolder holder, final ClassTask task) {
        String title = task.getTypeTitle();
        title = (StringUtils.isEmpty(title) ? "[" + task.getTitle() + "]" : title);
        holder.titleText.setText(title);
        // Status 0 hides the content block; status 1 shows the summary text if present and hides
        // the time; any other status shows the summary if present plus the start/end string.
        if (task.getStatus() == 0) {
            holder.contentContainer.setVisibility(View.GONE);
        } else {
            if (task.getStatus() == 1) {
                if (StringUtils.isBlank(task.getTjTitle())) {
                    holder.contentContainer.setVisibility(View.GONE);
                } else {
                    holder.contentContainer.setVisibility(View.VISIBLE);
                    holder.contentText.setText(task.getTjTitle());
                }
                holder.timeText.setText("");
                holder.timeText.setVisibility(View.GONE);
            } else {
                if (StringUtils.isBlank(task.getTjTitle())) {
                    holder.contentContainer.setVisibility(View.GONE);
                } else {
                    holder.contentContainer.setVisibility(View.VISIBLE);
                    holder.contentText.setText(task.getTjTitle());
                }
                holder.timeText.setText(task.getStartends());
                holder.timeText.setVisibility(View.VISIBLE);
            }
        }
        bindTaskButtons(holder, task);
        bindTaskAction(holder, task);
        // The base icon comes from status and active type; the branches below decide whether a
        // remote logo replaces it.
        int icon = CourseMissionItem.getMissionIcon(task.getStatus(), task.getActiveType());
        // Active type 44 loads the logo with ic_default_image in both drawable slots, and shows
        // the play overlay only when the resource type is 1004.
        if (task.getActiveType() == 44) {
            if (StringUtils.isEmpty(task.getLogo())) {
                holder.coverImage.setImageResource(icon);
            } else {
                ActivityUtils.loadImage(context, task.getLogo(), holder.coverImage, R.drawable.ic_default_image, R.drawable.ic_default_image);
                if (task.getResourceType() == 1004) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.playIcon.setVisibility(View.GONE);
            // Only the two default drawables allow a logo to be loaded on top, with that same
            // drawable in both slots; any other computed icon is set directly and the logo is
            // ignored.
            if (icon == R.drawable.course_task_default_gray) {
                if (StringUtils.isEmpty(task.getLogo())) {
                    holder.coverImage.setImageResource(icon);
                } else {
                    ActivityUtils.loadImage(context, task.getLogo(), holder.coverImage, icon, icon);
                }
            } else if (icon == R.drawable.course_task_default_normal) {
                if (StringUtils.isEmpty(task.getLogo())) {
                    holder.coverImage.setImageResource(icon);
                } else {
                    ActivityUtils.loadImage(context, task.getLogo(), holder.coverImage, icon, icon);
                }
            } else {
                holder.coverImage.setImageResource(icon);
            }
        }
    }

    /**
     * Status 2 hides the status text and red dot and attaches no listener. For other statuses the
     * text is set to the begin or end string and a click listener is attached, although the text
     * view itself is set to GONE.
     */
    private void bindTaskAction(final TaskHolder holder, final ClassTask task) {
        if (task.getStatus() == 2) {
            holder.statusText.setVisibility(View.GONE);
            holder.redDot.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.GONE);
            // For statuses 0 and 1 the red dot ends up hidden in every branch.
            if (task.getStatus() == 0) {
                holder.statusText.setText(context.getResources().getString(R.string.mission_begin));
                holder.redDot.setVisibility(View.GONE);
            } else if (task.getStatus() == 1) {
                holder.statusText.setText(context.getResources().getString(R.string.mission_end));
                if (task.getActiveType() != 44) {
                    holder.redDot.setVisibility(View.GONE);
                } else {
                    holder.redDot.setVisibility(View.GONE);
                }
            }
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onTaskActionClicked(task);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Both QR views start hidden so a recycled row never keeps a stale one. With transfer mode 2,
     * status 2 shows qrCodeOne and any other status shows qrCodeTwo; for example status 1 with
     * mode 2 shows only qrCodeTwo.
     */
    private void bindTaskButtons(final TaskHolder holder, final ClassTask task) {
        holder.qrCodeOne.setVisibility(View.GONE);
        holder.qrCodeTwo.setVisibility(View.GONE);
        if (task.getStatus() == 2) {
            if (task.getActivityTranMode() == 2) {
                holder.qrCodeOne.setVisibility(View.VISIBLE);
            } else {
                holder.qrCodeOne.setVisibility(View.GONE);
            }
        } else {
            if (task.getActivityTranMode() == 2) {
                holder.qrCodeTwo.setVisibility(View.VISIBLE);
            } else {
                holder.qrCodeTwo.setVisibility(View.GONE);
            }
        }
        // Listeners are reassigned on each bind so a recycled view reports the task it now shows,
        // not an earlier one.
        holder.qrCodeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onTaskClicked(task);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.qrCodeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onTaskClicked(task);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Taps on either QR view reach the same onTaskClicked callback.
        holder.qrCodeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onTaskClicked(task);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * Requires a non-null list, unlike getItem.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    private class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns null when no list is held; an out-of-range position still throws from List.get.
     */
    public ClassTaskItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Looks up the same view ids as LabelGroupHolder, but inside the item_task_group layout.
     */
    private class TaskGroupHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        TextView foldIcon;
        View groupContent;

        public TaskGroupHolder(View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.tv_group);
            foldIcon = itemView.findViewById(R.id.tv_fold);
            groupContent = itemView.findViewById(R.id.rl_content);
        }
    }

    private class LabelGroupHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        TextView foldIcon;
        View groupContent;

        public LabelGroupHolder(View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.tv_group);
            foldIcon = itemView.findViewById(R.id.tv_fold);
            groupContent = itemView.findViewById(R.id.rl_content);
        }
    }

    /**
     * Caches the views of class_task_item once per holder so binding avoids repeated findViewById
     * calls.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {
        RoundedImageView coverImage;
        RoundedImageView playIcon;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        TextView statusText;
        View contentContainer;
        ImageView qrCodeOne;
        ImageView qrCodeTwo;
        TextView redDot;

        public TaskHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_task);
            playIcon = itemView.findViewById(R.id.iv_video_play);
            titleText = itemView.findViewById(R.id.tv_task_title);
            contentText = itemView.findViewById(R.id.tv_task_content);
            timeText = itemView.findViewById(R.id.tv_task_time);
            statusText = itemView.findViewById(R.id.tv_status);
            contentContainer = itemView.findViewById(R.id.rl_content);
            qrCodeOne = itemView.findViewById(R.id.iv_code1);
            qrCodeTwo = itemView.findViewById(R.id.iv_code2);
            redDot = itemView.findViewById(R.id.tv_red_point);
        }
    }

    /**
     * Passing null turns all row clicks into no-ops, since each click handler checks the listener
     * first.
     */
    public void setListener(TaskActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run from view click handlers, so they arrive on the main thread.
     */
    public interface TaskActionListener {

        void onTaskClicked(ClassTask task);

        void onGroupFoldToggled(ClassTaskItem group, int index);

        void onFoldStateChanged(boolean fold);

        void onTaskActionClicked(ClassTask task);
    }
}
